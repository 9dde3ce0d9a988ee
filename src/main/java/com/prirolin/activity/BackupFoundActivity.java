/*
 * Offers to restore a backup or skip it before the first entry into MenuPageActivity. It shows the
 * backup file details, and the restore button appears only when BackupUtil reports a backup.
 * Restoring first checks write-storage permission with request code 22; when the check returns
 * false, the click ends, and onRequestPermissionsResult repeats it after a grant. A successful
 * restore or a skip sets "app-start-key" so AppStart goes straight to the menu next time.
 */
package com.prirolin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prirolin.R;
import com.prirolin.uihelper.MyPocketUIHelper;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.VersionUtils;

public class BackupFoundActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BackupFoundActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_found_layout);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String fileDetails = BackupUtil.getBackupFileDetails();
        TextView textView = (TextView) findViewById(R.id.file_details);
        // A null detail string is shown as "File not found".
        textView.setText((fileDetails == null) ? "File not found" : fileDetails);

        MyPocketUIHelper myPocketUIHelper = new MyPocketUIHelper(this);
        myPocketUIHelper.getStoreNameList();

        findViewById(R.id.btn_restore).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);

        // The button starts hidden with the not-found caption, and both change only when a backup
        // exists.
        findViewById(R.id.btn_restore).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.sdcard_caption)).setText(getResources().getString(R.string.sd_bu_no_found));

        if (BackupUtil.isBackupExist(this)) {
            findViewById(R.id.btn_restore).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sdcard_caption)).setText(getResources().getString(R.string.sd_bu_found));
        }


    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btn_restore) {

            // The request code 22 must match the case in onRequestPermissionsResult so a later
            // grant can resume the restore.
            boolean canDo = VersionUtils.isStoragePermissionGranted(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "Storage Permission is needed to restore",
                    22);
            if (!canDo) return;


            // Disabled so a second tap cannot start another restore; it is re-enabled unless
            // restoreDB returns SUCCESS.
            view.setEnabled(false);
            int val = BackupUtil.restoreDB(this);
            if (val == BackupUtil.SUCCESS) {
                // finish does not end this method, so the flag below is still set after the
                // navigation call.
                gotoActivity(MenuPageActivity.class);
                PzSharedPreferences.getInstance().setBooleanPreference("app-start-key", true);
            } else view.setEnabled(true);
        } else if (view.getId() == R.id.btn_skip) {
            PzSharedPreferences.getInstance().setBooleanPreference("app-start-key", true);
            gotoActivity(MenuPageActivity.class);
        }
    }

    private void gotoActivity(Class<?> className) {
        startActivity(new Intent(this, className));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean val = true;
        switch (id) {
            case android.R.id.home:
                // Leaving by Up sets no flag, so the next launch repeats AppStart's delayed backup
                // check.
                finish();
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 22: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-runs the restore branch of onClick with the restore button as the view,
                    // as if it had been tapped again.
                    onClick(findViewById(R.id.btn_restore));
                    Log.d(TAG, "####permission granted");
                } else {
                    Log.d(TAG, "####permission denied");

                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
