// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Identifies a Drive resource by the string it is given. */
public final class DriveId {

    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** A folder handle for this id; every call on it answers with a failed Status. */
    public DriveFolder asDriveFolder() {
        return new Folder(this);
    }

    public String encodeToString() {
        return resourceId;
    }

    @Override
    public String toString() {
        return resourceId;
    }

    private static final class Folder implements DriveFolder {
        private final DriveId id;

        Folder(DriveId id) {
            this.id = id;
        }

        @Override
        public DriveId getDriveId() {
            return id;
        }

        @Override
        public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
            return UnavailableResult.of(MetadataResult.class);
        }

        @Override
        public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
            return UnavailableResult.of(DriveFolderResult.class);
        }

        @Override
        public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                DriveContents contents) {
            return UnavailableResult.of(DriveFileResult.class);
        }
    }
}
