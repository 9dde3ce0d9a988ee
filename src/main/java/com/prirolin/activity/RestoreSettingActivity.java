/*
 * Offers two ways to restore the app database: from a local backup through BackupUtil.restoreDB,
 * or from Google Drive through an account dialog and SyncActivity. onCreate shows the backup file
 * details, hides the Drive button when no accounts exist, and shows the local button only when
 * BackupUtil.isBackupExist finds a backup. A successful restore by either route sets the
 * "app-start-key" preference to true. The local route sets it directly; the Drive route sets it
 * when SyncActivity returns RESULT_OK for RESTORE_REQ_CODE.
 */
package com.prirolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prirolin.R;
import com.prirolin.dialog.AlertDialogRadio;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.PzSharedPreferences;

/**
 * Activity for the restoring the database from SD Card and Google Drive.
 * 
 */

public class RestoreSettingActivity extends AppCompatActivity implements View.OnClickListener,AlertDialogRadio.AlertDialogListener {
	
	/**
	 * Account names from Common.getAccountType. The position chosen in the dialog indexes into
	 * this array in onPositiveClick.
	 */
	private String[] accounts;
	private static final String TAG = RestoreSettingActivity.class.getSimpleName();
	/**
	 * Links the SyncActivity launch in onPositiveClick to its result in onActivityResult.
	 */
	private static final int RESTORE_REQ_CODE = 112;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_setting_layout);
		accounts = Common.getAccountType(this);
		String backupDetails = BackupUtil.getBackupFileDetails();
		TextView file_details = (TextView) findViewById(R.id.file_details);
		// A null from getBackupFileDetails is shown as "File not found".
		file_details.setText(backupDetails == null ? "File not found" : backupDetails);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		findViewById(R.id.btn_restore).setOnClickListener(this);
		findViewById(R.id.btn_g_restore).setOnClickListener(this);
		findViewById(R.id.btn_g_restore).setVisibility(accounts.length == 0 ? View.GONE : View.VISIBLE);
		// Hidden by default and shown only when a backup exists. The SD card caption changes only
		// in that case too.
		findViewById(R.id.btn_restore).setVisibility(View.GONE);
		if(BackupUtil.isBackupExist(this)){
			findViewById(R.id.btn_restore).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.sdcard_caption);
			tv.setText(getResources().getString(R.string.sd_bu_found));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_restore) {
			// Disabled during the restore to block repeat taps. It is re-enabled only on failure,
			// because success leaves the screen through gotoActivity.
			v.setEnabled(false);
			int status = BackupUtil.restoreDB(this);
			if (status == BackupUtil.SUCCESS) {
				gotoActivity(MenuPageActivity.class);
				PzSharedPreferences.getInstance().setBooleanPreference("app-start-key", true);
			} else {
				v.setEnabled(true);
			}
		} else if (v.getId() == R.id.btn_g_restore) {
			// The button stays disabled while the account dialog is open. OK or Cancel re-enables
			// it, in onPositiveClick or onNegativeClick.
			v.setEnabled(false);
			AlertDialogRadio.getInstance(getResources().getString(R.string.select_acc), accounts).show(getSupportFragmentManager(), "alert_dialog_radio");
		}
	}

	@Override
	public void onPositiveClick(int position) {
		Log.d(TAG, "####Selected Account Name "+accounts[position]);
		findViewById(R.id.btn_g_restore).setEnabled(true);
		// The chosen account name is saved under "account_key" before SyncActivity is started.
		PzSharedPreferences.getInstance().setStringPreference("account_key", accounts[position]);
		if(PzSharedPreferences.getInstance().getStringPreference("account_key") != null){
			Intent intent = new Intent(this, SyncActivity.class);
			intent.putExtra(SyncActivity.BACKUP_RESTORE_ACTION, SyncActivity.RESTORE_ACTION);
			startActivityForResult(intent, RESTORE_REQ_CODE);
		} else{
			Toast.makeText(this, "Select a Google Account", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: any other request code, or a sync that did not return RESULT_OK,
		// leaves the flag unchanged.
		if(resultCode == RESULT_OK && requestCode == RESTORE_REQ_CODE){
			PzSharedPreferences.getInstance().setBooleanPreference("app-start-key", true);
		}
	}

	@Override
	public void onNegativeClick() {
		findViewById(R.id.btn_g_restore).setEnabled(true);
	}
	
	/**
	 * Calls finish after starting the target, so this screen is removed from the back stack.
	 */
	private void gotoActivity(Class<?> intentClass) {
		Intent intent = new Intent(this, intentClass);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button simply closes the screen, as back would.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
