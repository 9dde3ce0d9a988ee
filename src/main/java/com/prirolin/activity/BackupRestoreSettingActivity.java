/*
 * Lets the user run and restore database backups, both to local storage and to Google Drive.
 * findViewById wires the rows and switch and restores their state from PzSharedPreferences. Each
 * radio-dialog choice comes back through onPositiveClick, which uses the clicked field to tell
 * which dialog was open. Drive work starts in SyncDatabase.initializeSync, then continues through
 * onActivityResult for sign-in results and through the Kotlin function callbacks. Those callbacks
 * show and hide one shared progressDialog. Permission replies arrive in
 * onRequestPermissionsResult, keyed by the REQ_*_PERMISSION codes.
 */
package com.prirolin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.prirolin.R;
import com.prirolin.dialog.AlertDialogRadio;
import com.prirolin.utils.BackupGD;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.FlurryUtil;
import com.prirolin.utils.MyTypeface;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.SyncDatabase;
import com.prirolin.utils.ToastUtil;
import com.prirolin.utils.VersionUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class BackupRestoreSettingActivity extends AppCompatActivity implements View.OnClickListener,
        AlertDialogRadio.AlertDialogListener, BackupGD.GDCallBack {

    private static final String TAG = BackupRestoreSettingActivity.class.getSimpleName();
    /**
     * Kept apart from SyncDatabase.REQ_BACK_UP and REQ_RESTORE, which onActivityResult treats as
     * the backup and restore sign-in request codes.
     */
    public final static int RESOLVE_CONNECTION_REQUEST_CODE = 12;
    /**
     * Values for the clicked field. They record which AlertDialogRadio is open, because every
     * dialog reports back through the same onPositiveClick.
     */
    private final int ACC_CLICKED = 1, TYPE_CLICKED = 2, CHOOSE_RESTORE_CLICKED = 3,
            RESTORE_ACC_CLICKED = 4;
    /**
     * Request codes passed to VersionUtils.isStoragePermissionGranted; onRequestPermissionsResult
     * switches on them to decide what to do once a reply arrives.
     */
    private final int REQ_BU_PERMISSION = 19, REQ_RESTORE_PERMISSION = 18,
            REQ_ACC_PERMISSION = 17;
    /**
     * Stays -1 until a dialog opens. No case in onPositiveClick matches -1, so a stray callback
     * does nothing.
     */
    private int clicked = -1;
    /**
     * chooser and buWhen are rebuilt just before their dialogs open, so onPositiveClick can turn
     * the selected index back into a label. accounts comes from Common.getAccountType and is
     * reloaded after the account permission is granted.
     */
    private String[] chooser, buWhen, accounts;
    private View accountView, typeView;
    /**
     * These labels are shown to the user and also serve as switch labels in getBuWhenKey, so
     * changing the text changes the stored mapping as well.
     */
    private final String WF_ONLY = "Wi-fi Only", WF_MD = "Wi-fi and Cellular Data", LOCAL = "Local",
            G_D = "Google Drive";
    private SwitchCompat switchGD;
    private SyncDatabase syncDatabase;
    private ProgressDialog progressDialog;

    /**
     * Stores the Drive backup flag and enables the account and type rows only when the switch is
     * on and at least one account exists. Turning it on goes straight into account selection.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = (view, isChecked) -> {
        // Only real taps count. The setChecked call in findViewById also fires this listener, and
        // without this guard it would log an event and open the account dialog on every launch.
        if (!view.isPressed()) {
            return;
        }
        FlurryAgent.logEvent("GoogleDriveBackupEnabled");
        PzSharedPreferences.getInstance().setBooleanPreference("gd_bu_switch_key", isChecked);
        // The rows follow the switch, as findViewById sets them.
        accountView.setEnabled(accounts.length > 0 && isChecked);
        typeView.setEnabled(accounts.length > 0 && isChecked);
        if (isChecked) {
            onClick(accountView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_setting_layout);
        findViewById();
    }

    /**
     * Runs once from onCreate. It has to finish before any click or callback, because they all use
     * accountView, typeView and accounts.
     */
    private void findViewById() {
        progressDialog = Common.getProgressDialog(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // get Accounts
        accounts = Common.getAccountType(this);

        findViewById(R.id.btn_backup).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);

        accountView = findViewById(R.id.account1);
        accountView.setBackgroundResource(R.drawable.btn_selector);
        accountView.setOnClickListener(this);

        typeView = findViewById(R.id.backup_type);
        typeView.setBackgroundResource(R.drawable.btn_selector);
        typeView.setOnClickListener(this);
        switchGD = (SwitchCompat) findViewById(R.id.gd_backup_switch);
        switchGD.setOnCheckedChangeListener(changeListener);
        boolean isChecked = PzSharedPreferences.getInstance().getBooleanPreference("gd_bu_switch_key");
        switchGD.setChecked(isChecked);
        setLocalBackupDetails();
        setGDBackupDetails();
        TextView text = (TextView) accountView.findViewById(android.R.id.text1);
        text.setText(getResources().getString(R.string.account));
        // The switch is disabled only when the account permission is held and still no accounts
        // were found. The stored flag is cleared too, so gdBackup returns early.
        if (VersionUtils.checkPermission(this, Manifest.permission.GET_ACCOUNTS)
                && accounts.length == 0) {
            switchGD.setEnabled(false);
            PzSharedPreferences.getInstance().setBooleanPreference("gd_bu_switch_key",
                false);
        }
        String accountKey = PzSharedPreferences.getInstance().getStringPreference("account_key");
        text = (TextView) accountView.findViewById(android.R.id.text2);
        text.setText(accountKey == null ? getResources().getString(R.string.select_acc)
                : accountKey);

        text = (TextView) typeView.findViewById(android.R.id.text1);
        text.setText(getResources().getString(R.string.bu_only_when));

        String buWhenKey = PzSharedPreferences.getInstance().getStringPreference("backup_when");
        text = (TextView) typeView.findViewById(android.R.id.text2);
        // Any stored value other than "WM", null included, shows "Wi-fi Only". The default written
        // below keeps the stored key matching that label.
        text.setText(buWhenKey != null && buWhenKey.equals("WM") ? WF_MD
                : WF_ONLY);
        if (buWhenKey == null) {
            PzSharedPreferences.getInstance().setStringPreference("backup_when",
                "W");
        }

        accountView.setEnabled(accounts.length > 0 && isChecked);
        typeView.setEnabled(accounts.length > 0 && isChecked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == accountView.getId()) {
            // check permission
            if (!VersionUtils.isStoragePermissionGranted(this, Manifest.permission.GET_ACCOUNTS,
                    "Contact Permission is needed to select an account", REQ_ACC_PERMISSION)) {
                return;
            }
            // The row stays disabled while its dialog is open, which blocks a second tap.
            // onPositiveClick or onNegativeClick enables it again.
            accountView.setEnabled(false);
            clicked = ACC_CLICKED;
            showAlertDialog(getResources().getString(R.string.select_acc), accounts, "account");
        } else if (view.getId() == typeView.getId()) {
            typeView.setEnabled(false);
            clicked = TYPE_CLICKED;
            buWhen = new String[]{WF_ONLY, WF_MD};
            showAlertDialog(getResources().getString(R.string.bu_only_when), buWhen, "backup_type");
        } else if (view.getId() == R.id.btn_backup) {
            // If the permission is missing, the method returns here. onRequestPermissionsResult
            // replays this click once the permission is granted.
            if (!VersionUtils.isStoragePermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "Storage Permission is needed to take backup", REQ_BU_PERMISSION)) {
                return;
            }
            // The local copy runs first. gdBackup then returns silently when the Drive switch is
            // off, so turning the switch off gives a local-only backup.
            localBackup();
            gdBackup();
            FlurryAgent.logEvent("ManualBackup");
        } else if (view.getId() == R.id.btn_restore) {
            clicked = CHOOSE_RESTORE_CLICKED;
            chooser = new String[]{LOCAL, G_D};
            showAlertDialog(getResources().getString(R.string.choose_restore), chooser,
                "choose-option");
        }
    }

    @Override
    public void onPositiveClick(int which) {
        switch (clicked) {
            case ACC_CLICKED:
                accountView.setEnabled(true);
                if (accounts.length == 0) {
                    return;
                }
                PzSharedPreferences.getInstance().setStringPreference("account_key", accounts[which]);
                // setting account text
                TextView text = (TextView) accountView.findViewById(android.R.id.text2);
                text.setText(accounts[which]);
                // The backup-type dialog opens straight after an account is picked only when no
                // backup_when key is stored.
                if (PzSharedPreferences.getInstance().getStringPreference("backup_when") ==
                        null) {
                    onClick(typeView);
                }
                break;
            case TYPE_CLICKED:
                typeView.setEnabled(true);
                // The label is mapped back to "W" or "WM". For example, index 1 gives "Wi-fi and
                // Cellular Data", which is stored as "WM".
                PzSharedPreferences.getInstance().setStringPreference("backup_when", getBuWhenKey(buWhen[which]));
                TextView textView = (TextView) typeView.findViewById(android.R.id.text2);
                textView.setText(buWhen[which]);
                break;
            case CHOOSE_RESTORE_CLICKED:
                // The early returns below skip the Flurry log. A restore choice is logged only
                // once a restore actually starts or the account dialog opens.
                if (chooser[which].equals(LOCAL)) {
                    if (!VersionUtils.isStoragePermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            "Storage Permission is needed to restore database", REQ_RESTORE_PERMISSION)) {
                        return;
                    }
                    BackupUtil.restoreDB(this);
                } else {
                    if (accounts.length == 0) {
                        ToastUtil.makeToast(this, "There is no google account to select");
                        return;
                    }
                    // This starts a second step: the account dialog reuses the same callback, so
                    // clicked is switched before it opens.
                    clicked = RESTORE_ACC_CLICKED;
                    showAlertDialog(getResources().getString(R.string.select_acc), accounts, "account");
                }
                FlurryUtil.updateRestoreFlurry(chooser[which]);
                break;
            case RESTORE_ACC_CLICKED:
                // The restore account is saved as account_key, the same key the backup setting
                // uses, so restoring also changes the account used for later Drive backups.
                PzSharedPreferences.getInstance().setStringPreference("account_key", accounts[which]);

                if (PzSharedPreferences.getInstance().getStringPreference("account_key") != null) {
                    if (syncDatabase == null) {
                        syncDatabase = new SyncDatabase(this);
                    }
                    // REQ_RESTORE goes with restoreCallback, and gdBackup uses REQ_BACK_UP with
                    // backupCallback. onActivityResult treats REQ_RESTORE as the restore sign-in
                    // and REQ_BACK_UP as the backup sign-in.
                    syncDatabase.initializeSync(SyncDatabase.REQ_RESTORE, restoreCallback);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.select_g_acc),
                        Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Returns null for any label outside the two Wi-fi options. In TYPE_CLICKED that would store
     * null as backup_when.
     */
    private String getBuWhenKey(String str) {
        switch (str) {
            case WF_ONLY:
                return "W";
            case WF_MD:
                return "WM";
            default:
                return null;
        }
    }

    @Override
    public void onNegativeClick() {
        // Both rows are enabled again without looking at the switch or the account count,
        // whichever dialog was dismissed.
        accountView.setEnabled(true);
        typeView.setEnabled(true);
    }

    private void localBackup() {
        if (BackupUtil.backupDB(this) == BackupUtil.SUCCESS) {
            ToastUtil.makeToast(this, "Database Backup in SD Card Successfully");
            // The pattern gives month/day/year plus a 12-hour time with an AM/PM marker. The
            // screen text, though, comes from BackupUtil.getBackupFileDetails and not from this
            // saved string.
            String date = DateUtils.getTodayDate("MM/dd/yyyy, hh:mm a");
            PzSharedPreferences.getInstance().setStringPreference("sd_bu_time_key", date);
            setLocalBackupDetails();
        } else {
            ToastUtil.makeToast(this, "Backup failed!");
        }
    }

    private void setLocalBackupDetails() {
        // The "No Last Backup" placeholder appears whenever BackupUtil finds no details.
        TextView textView = (TextView) findViewById(R.id.last_sd_bu_time);
        String date = BackupUtil.getBackupFileDetails();
        MyTypeface.getInstance().setIconPrefix(this, textView, "fa", R.string.fa_history,
            R.color.grey_700, date == null ? "No Last Backup" : date);
    }

    private void setGDBackupDetails() {
        TextView textView = (TextView) findViewById(R.id.last_gd_bu_time);
        String date = PzSharedPreferences.getInstance().getStringPreference("gd_bu_time_key");
        MyTypeface.getInstance().setIconPrefix(this, textView, "fa", R.string.fa_history,
            R.color.grey_700, date == null ? "No Last Backup" : date);
    }

    /**
     * Needs both the switch preference and a stored account. The sign-in result for REQ_BACK_UP
     * comes back through onActivityResult, and the signed-in account is passed to backupCallback.
     */
    private void gdBackup() {
        if (!PzSharedPreferences.getInstance().getBooleanPreference("gd_bu_switch_key")) {
            return;
        }
        String accountKey = PzSharedPreferences.getInstance().getStringPreference("account_key");
        if (accountKey != null) {
            if (syncDatabase == null) {
                syncDatabase = new SyncDatabase(this);
            }
            syncDatabase.initializeSync(SyncDatabase.REQ_BACK_UP, backupCallback);
        } else {
            ToastUtil.makeToast(this, "Select a Google Account");
        }
    }

    @Override
    public void onResult(String message, boolean success) {
        hideProgressDialog();
        if (success) {
            String date = DateUtils.getTodayDate("MM/dd/yyyy, hh:mm a");
            PzSharedPreferences.getInstance().setStringPreference("gd_bu_time_key", date);
            setGDBackupDetails();
        }

        if (message != null && !message.isEmpty()) {
            ToastUtil.makeToast(this, message);
        }
        BackupGD.disConnectGAC();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a connection resolution succeeds, the BackupGD upload is tried again. Any other
        // result code does nothing here.
        if (requestCode == RESOLVE_CONNECTION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                BackupGD.getInstance().backupGD(this, this);
            }
        } else if (requestCode == SyncDatabase.REQ_BACK_UP) {
            // backup sign-in
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // syncDatabase is set only by gdBackup or the restore-account step in this
                // activity instance. If it is null, the sign-in result is dropped.
                if (syncDatabase != null) {
                    // The progress dialog is shown before handing the sign-in task to
                    // syncDatabase. backupResultCallback hides it.
                    showProgressDialog(null);
                    syncDatabase.handleBackupSignIn(task, backupResultCallback);
                }
            } else {
                // The dialog cannot be cancelled, so the user has to tap OK before returning to
                // the screen.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Sign-in Failed")
                        .setMessage("Unable to sign-in")
                        .setPositiveButton("OK", null)
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (requestCode == SyncDatabase.REQ_RESTORE) {
            // restore sign-in
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (syncDatabase != null) {
                    // Unlike the backup branch, no progress dialog is shown here before the task
                    // is handed over, although restoreResultCallback still calls
                    // hideProgressDialog.
                    syncDatabase.handleRestoreSignIn(task, restoreResultCallback);
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Sign-in Failed")
                        .setMessage("Unable to sign-in")
                        .setPositiveButton("OK", (dialog1, which) -> {
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * This is a Kotlin Function2, so it must return Unit.INSTANCE. The message argument is ignored
     * and fixed toasts are shown instead.
     */
    private Function2<Boolean, String, Unit> backupResultCallback = (success, message) -> {
        if (success) {
            ToastUtil.makeToast(BackupRestoreSettingActivity.this,
                "Sync successfully");
        } else {
            ToastUtil.makeToast(BackupRestoreSettingActivity.this,
                "Backup failed!");
        }
        hideProgressDialog();
        return Unit.INSTANCE;
    };

    /**
     * Passed to initializeSync with REQ_BACK_UP. It shows progress and then uploads with the given
     * account, and backupResultCallback closes the dialog.
     */
    private Function1<GoogleSignInAccount, Unit> backupCallback = account -> {
        if (syncDatabase != null) {
            showProgressDialog(null);
            syncDatabase.uploadBackup(account, backupResultCallback);
        }
        return Unit.INSTANCE;
    };

    private Function2<Boolean, String, Unit> restoreResultCallback = (success, message) -> {
        if (success) {
            ToastUtil.makeToast(BackupRestoreSettingActivity.this,
                "Success");
        } else {
            ToastUtil.makeToast(BackupRestoreSettingActivity.this,
                "Restore failed");
        }
        hideProgressDialog();
        return Unit.INSTANCE;
    };

    /**
     * Same pattern as backupCallback, but it calls restoreFile. Passed with REQ_RESTORE from the
     * restore-account step.
     */
    private Function1<GoogleSignInAccount, Unit> restoreCallback = account -> {
        if (syncDatabase != null) {
            showProgressDialog(null);
            syncDatabase.restoreFile(account, restoreResultCallback);
        }
        return Unit.INSTANCE;
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAlertDialog(String title, String[] items, String tag) {
        // The tag names the fragment in the fragment manager. All results come back through the
        // AlertDialogListener methods, not through the tag.
        AlertDialogRadio.getInstance(title, items).show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_BU_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replaying the click runs the permission check again, which now passes, and
                    // then the backup proceeds.
                    onClick(findViewById(R.id.btn_backup));
                    Log.d(TAG, "####permission granted");
                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
            case REQ_RESTORE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // No restore starts here. The user has to pick Local again from the restore
                    // chooser.
                    ToastUtil.makeToast(this, "Permission granted to restore file from storage");
                    Log.d(TAG, "####permission granted");
                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
            case REQ_ACC_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "####acc permission granted");
                    // Accounts are reloaded now that they can be read, and the rows are enabled
                    // whenever at least one is found.
                    accounts = Common.getAccountType(this);
                    accountView.setEnabled(accounts.length > 0);
                    typeView.setEnabled(accounts.length > 0);
                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When a dialog is already showing, only its message changes. An empty or null message becomes
     * "Processing...".
     */
    private void showProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(TextUtils.isEmpty(message) ? "Processing..." : message);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(TextUtils.isEmpty(message) ? "Processing..." : message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Setting the field to null makes the next showProgressDialog build a fresh dialog, even
        // one created earlier in findViewById.
        progressDialog = null;
    }
}
