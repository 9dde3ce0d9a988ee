/*
 * Runs one backup pass per alarm delivery on the IntentService worker thread: a local database
 * backup, then a Google Drive backup through SyncDatabase when it is enabled and the network
 * allows. State lives in PzSharedPreferences: "FirstTime" gates the very first run,
 * "sd_bu_time_key" holds the last local success time and "gd_bu_later" marks a Drive backup that
 * could not run now. Both return paths of onHandleIntent end in
 * AlarmReceiver.completeWakefulIntent, releasing the wake lock AlarmReceiver took.
 */
package com.prirolin.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.prirolin.utils.BackupGD;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.Connectivity;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.SyncDatabase;

public class BackupService extends IntentService implements BackupGD.GDCallBack{
    private static final String TAG = "BackupService";

    public BackupService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "#####onHandleIntent");
        boolean firstTime =  PzSharedPreferences.getInstance().getBooleanPreference("FirstTime");
        // The first delivery only sets "FirstTime" to true and skips both backups; later
        // deliveries run them.
        if (!firstTime) {
            PzSharedPreferences.getInstance().setBooleanPreference("FirstTime", true);
            AlarmReceiver.completeWakefulIntent(intent);
            return;
        }
        // backup local
        int retVal = BackupUtil.backupDB(this);
        // Only a return value of BackupUtil.SUCCESS records the local backup time.
        if (retVal == BackupUtil.SUCCESS) {
            String today = DateUtils.getTodayDate("MM/dd/yyyy, hh:mm a");

            PzSharedPreferences.getInstance().setStringPreference("sd_bu_time_key", today);
        }
        // backup On Google Drive
        backupGD(this,this);

        // Reached after both backup steps return, whatever their outcome, so the wake lock is
        // released on this path too.
        AlarmReceiver.completeWakefulIntent(intent);


    }

    /**
     * Nothing happens when "gd_bu_switch_key" is off. With no connection, with "W" but no Wi-Fi,
     * or with any "backup_when" other than "W" or "WM", it sets "gd_bu_later" instead. "W" needs
     * Wi-Fi and "WM" accepts any connection; in both the backup runs only for a last signed-in
     * account that holds the drive.file scope, otherwise nothing is recorded.
     */
    public void backupGD(Context context, BackupGD.GDCallBack callBack){

        boolean gd =  PzSharedPreferences.getInstance().getBooleanPreference("gd_bu_switch_key");
        if (!gd) return;

        if (!Connectivity.isConnected(context)) {
            PzSharedPreferences.getInstance().setBooleanPreference("gd_bu_later", true);
            return;
        }

        String when = PzSharedPreferences.getInstance().getStringPreference("backup_when");
        if (when.equals("W") && Connectivity.isConnectedWifi(context)) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null
                    && GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/drive.file"))) {
                SyncDatabase sync = new SyncDatabase(this);
                sync.executeBackup(account, (c, s) -> {
                    return null;
                });

            }
        } else if (when.equals("WM")) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null
                    && GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/drive.file"))) {
                SyncDatabase sync = new SyncDatabase(this);
                sync.executeBackup(account, (c, s) -> {
                    return null;
                });
            }
        } else {
            PzSharedPreferences.getInstance().setBooleanPreference("gd_bu_later", true);
        }
    }

    /**
     * The lifecycle overrides from here to onDestroy only log and then delegate to IntentService
     * unchanged.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "####onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    public ComponentName startService(Intent service) {
        Log.d(TAG, "####startService");

        return super.startService(service);
    }

    public void onCreate() {
        Log.d(TAG, "####onCreate");

        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        Log.d(TAG, "####onBind");

        return super.onBind(intent);
    }

    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "####onUnbind");

        return super.onUnbind(intent);
    }

    public void onRebind(Intent intent) {
        Log.d(TAG, "####onRebind");

        super.onRebind(intent);
    }

    public void onDestroy() {
        Log.d(TAG, "####onDestroy");

        super.onDestroy();
    }


    @Override
    public void onResult(String result, boolean success) {
        if (result == null) return;

        if (result.isEmpty()) {

        }

    }
}
