// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    DriveFolder getRootFolder(GoogleApiClient client);

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
