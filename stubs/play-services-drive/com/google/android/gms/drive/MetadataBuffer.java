// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

public interface MetadataBuffer {

    int getCount();

    Metadata get(int position);

    void release();
}
