/*
 * Checks the running Android API level and runtime permissions. isStoragePermissionGranted returns
 * true at once below API 23 or when the permission is held. Otherwise it may show a rationale
 * toast, starts the system request with the given request code and returns false. The user's
 * answer then arrives later in the activity's permission-result callback.
 */
package com.prirolin.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class VersionUtils {
    private static final String TAG = VersionUtils.class.getSimpleName();


    /**
     * True on API 21 or later.
     */
    public static boolean isLollipopAboveEqualto(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    /**
     * True on API 23 or later, the level where runtime permissions start.
     */
    public static boolean isOSAboveEqualtoM(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return true;
        }
        return false;

    }


    /**
     * checkCallingOrSelfPermission outside an incoming IPC call checks the app's own grant.
     */
    public static boolean checkPermission(Activity activity, String androidPermission) {
        if (activity.checkCallingOrSelfPermission(androidPermission)
              == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    public static boolean isStoragePermissionGranted(final AppCompatActivity activity,
                                                   String permissionStr, String message, int item) {
        Log.i(TAG, "###checkWriteExternalPermission " + checkPermission(activity,permissionStr));
        // Below API 23 permissions are granted at install, so only newer levels check and request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(activity, permissionStr)) {
                Log.v(TAG, "###Permission is granted");
                return true;
            } else {
                // The system reports true after an earlier denial where the user did not choose to
                // stop being asked. Only then is the message toast shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, permissionStr)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG)
                            .show();
                }
                Log.v(TAG, "####Permission is revoked");
                // item is the request code handed back to the activity's result callback. False is
                // returned now because the answer comes later.
                ActivityCompat.requestPermissions(activity,
                        new String[]{permissionStr}, item);
                return false;
            }
        } else { // permission is automatically granted on sdk<23 upon
            // installation
            Log.v(TAG, "####Permission is granted");
            return true;

        }
    }
}
