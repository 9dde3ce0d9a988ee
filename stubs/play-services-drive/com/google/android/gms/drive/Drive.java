// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.drive.query.Query;

/** Entry points: the Api to add to a GoogleApiClient, its scopes, and DriveApi. */
public final class Drive {

    private static final Api.ClientKey<DriveClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<DriveClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<DriveClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DriveClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                        OnConnectionFailedListener failedListener) {
                    return new DriveClient(context, looper, settings, callbacks, failedListener);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    /** Every call answers with a failed Status (API_NOT_CONNECTED). */
    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
            return UnavailableResult.of(MetadataBufferResult.class);
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
            return UnavailableResult.of(DriveContentsResult.class);
        }

        @Override
        public DriveFolder getRootFolder(GoogleApiClient client) {
            return new DriveId("root").asDriveFolder();
        }
    };

    private Drive() {
    }

    /**
     * Client for the Drive service on Google Play services. That service no longer exists, so
     * connecting through it fails and the GoogleApiClient reports onConnectionFailed.
     */
    private static final class DriveClient extends GmsClient<IInterface> {
        /** Service id passed on to GmsClient; unused, as the service is never reached. */
        private static final int SERVICE_ID = 11;

        DriveClient(Context context, Looper looper, ClientSettings settings,
                ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            super(context, looper, SERVICE_ID, settings, callbacks, failedListener);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.drive.ApiService.START";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.drive.internal.IDriveService";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
