/*
 * Splash screen that picks the first real screen. While the "app-start-key" preference is false it
 * waits 2000 ms, then opens BackupFoundActivity if a backup exists, or sets the flag and opens
 * MenuPageActivity. Once the flag is set, launches go to MenuPageActivity at once.
 */
package com.prirolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.prirolin.R;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.PzSharedPreferences;

public class AppStart extends AppCompatActivity {

    private static final String TAG = AppStart.class.getSimpleName();
    /**
     * Created with the activity on the main thread, so the delayed runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The flag is not set on the backup path; BackupFoundActivity sets it after a skip or
            // a successful restore.
            if (BackupUtil.isBackupExist(AppStart.this)) gotoActivity(BackupFoundActivity.class);
            else {
                PzSharedPreferences.getInstance().setBooleanPreference("app-start-key", true);
                gotoActivity(MenuPageActivity.class);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_layout);
        Log.d(TAG, "onCreate");

        if (!PzSharedPreferences.getInstance().getBooleanPreference("app-start-key")) {
            handler.postDelayed(runnable, 2000);
        } else {
            gotoActivity(MenuPageActivity.class);
        }

    }

    private void gotoActivity(Class<?> className) {
        // Finishing the splash keeps Back from returning to it.
        startActivity(new Intent(this, className));
        finish();
    }


    public void deprecated() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends drops the pending launch.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


}
