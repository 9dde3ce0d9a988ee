/*
 * Base for screens that use the Google Drive API. Subclasses supply their layout through
 * getContentView, and the activity keeps one GoogleApiClient tied to its visible lifetime. The
 * client is built on the first onResume with the account saved under "account_key", connected on
 * every resume and disconnected on every pause. A failed connection either starts the Play
 * services resolution flow, whose result reconnects in onActivityResult, or shows an error dialog
 * whose dismissal closes the activity through onDismiss.
 */
package com.prirolin.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.prirolin.utils.PzSharedPreferences;

public abstract class BaseGoogleDriveActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,DialogInterface.OnDismissListener {

    /**
     * Request code of the resolution flow; NEXT_AVAILABLE_REQUEST_CODE is the next value after it.
     */
    public static final int REQUEST_CODE_RESOLUTION = 1;
    protected static final int NEXT_AVAILABLE_REQUEST_CODE = 2;
    private static final String TAG = "BaseDriveActivity";
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs inside onCreate, so getContentView is called before any subclass
        // code that follows super.onCreate.
        setContentView(getContentView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "##### mGoogleApiClient is connecting");
        // The client is built only once per instance, so later resumes reconnect the same client
        // with the account name read at first build. A changed preference is used only after the
        // activity is recreated.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .setAccountName(PzSharedPreferences.getInstance().getStringPreference("account_key"))
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reconnect only after the user finished the resolution flow. If it was cancelled, the
        // client stays disconnected. A re-created instance has no client yet; its onResume, which
        // follows, builds and connects it.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "##### mGoogleApiClient disconnected...");
        // The null check covers a pause that happens before any onResume has built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "####GoogleApiClient onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Each cause gets both a long toast and a log line; no reconnect is attempted here.
        switch (cause) {
            case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                Toast.makeText(this, "Connection suspended - Cause: Connection lost", Toast.LENGTH_LONG).show();
                Log.i(TAG, "####Connection suspended - Cause:  Connection lost");
                break;
            case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                Toast.makeText(this, "Connection suspended - Cause: Service disconnected", Toast.LENGTH_LONG).show();
                Log.i(TAG, "####Connection suspended - Cause:  Service disconnected");
                break;
            default:
                Toast.makeText(this, "Connection suspended - Cause: Unknown", Toast.LENGTH_LONG).show();
                Log.i(TAG, "####Connection suspended - Cause:  Unknown");
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "######hasResolution "+result.hasResolution());
        // Without a resolution the user can only read the error. This activity is the dialog's
        // dismiss listener, so closing the dialog ends the screen.
        if (!result.hasResolution()) {
            // Request code 0 is passed to the error dialog; onActivityResult here does not check
            // for it.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0);
            dialog.setOnDismissListener(this);
            dialog.show();
        } else {
            try {
                // On SendIntentException the failure is only logged, and the client stays
                // disconnected until the next resume.
                result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Exception while starting resolution activity", e);
            }
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected abstract int getContentView();

    /**
     * Null until the first onResume.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.i(TAG, "####onDismiss");
        dialogInterface.dismiss();
        finish();
    }
}
