// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {

    InputStream getInputStream();

    OutputStream getOutputStream();

    PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet);
}
