/*
 * Signs the user in with Google, asking for the Drive file scope, then backs up or restores data
 * depending on the action extra. A backup uploads the app database file to Drive; a restore
 * downloads a backup and restores it. onCreate reuses the last signed-in account if it already
 * holds the scope. Otherwise it launches the sign-in intent, whose result reaches
 * handleSignInResult through onActivityResult. Both paths end in uploadBackup, which builds a
 * DriveServiceHelper and chooses backup or restore. The account email is saved under "account_key"
 * and given to the sign-in builder next time. Every outcome shows a toast or dialog and then
 * finishes the activity.
 */
package com.prirolin.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.api.services.drive.DriveScopes
import com.google.gson.Gson
import com.prirolin.R
import com.prirolin.gdriverest.DriveServiceHelper
import com.prirolin.gdriverest.GoogleDriveFileHolder
import com.prirolin.utils.BackupUtil
import com.prirolin.utils.DateUtils
import com.prirolin.utils.FileUtil
import com.prirolin.utils.PzSharedPreferences
import com.prirolin.utils.ToastUtil
import java.io.File
import java.io.InputStream

class SyncActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SyncActivity"
        /**
         * Used both as the intent extra key and as the default action value; BACKUP_ACTION holds
         * the same string.
         */
        const val BACKUP_RESTORE_ACTION = "backup_restore_action"
        const val RESTORE_ACTION = "restore_action"
        const val BACKUP_ACTION = "backup_restore_action"
        const val REQUEST_CODE_SIGN_IN = 100
    }

    /**
     * Set once in onCreate; only the exact RESTORE_ACTION value selects a restore, and any other
     * value leads to a backup.
     */
    private lateinit var action: String
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var email: String? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)

        // A missing intent, missing extras or missing key all fall back to BACKUP_RESTORE_ACTION,
        // which means a backup.
        action = this.intent?.extras?.getString(BACKUP_RESTORE_ACTION) ?: BACKUP_RESTORE_ACTION

        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Scope(DriveScopes.DRIVE_FILE))
        // The email stored by an earlier handleSignInResult is passed to the builder as the
        // account name; null or empty values are ignored.
        val account = PzSharedPreferences.getInstance().getStringPreference("account_key")
        if (!account.isNullOrEmpty()) {
            builder.setAccountName(account)
        }
        builder.requestEmail()
        val signInOptions = builder.build()

        mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, signInOptions)
        val lastSignedAccount = GoogleSignIn.getLastSignedInAccount(this)
        // The sign-in UI is skipped only when the cached account has already granted DRIVE_FILE.
        // Otherwise the result comes back to onActivityResult with REQUEST_CODE_SIGN_IN.
        if (lastSignedAccount != null && GoogleSignIn.hasPermissions(lastSignedAccount, Scope(DriveScopes.DRIVE_FILE))) {
            uploadBackup(lastSignedAccount)
        } else {
            startActivityForResult(mGoogleSignInClient?.signInIntent, REQUEST_CODE_SIGN_IN)
        }
    }

    private fun signIn() {
    }

    private fun copyInputStreamToFile(file: File, inputStream: InputStream) {
        Log.d(TAG, "####copyInputStreamToFile - " + inputStream.available())
        // Both streams are closed by use, even if copyTo throws; available() in the log above is
        // only an estimate of the bytes readable without blocking.
        inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    private fun uploadBackup(account: GoogleSignInAccount) {
        mDriveServiceHelper = DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(applicationContext, account, getString(R.string.app_name)))
        if (mDriveServiceHelper == null) {
            ToastUtil.makeToast(this, "Failed to Backup")
            finish()
            return
        }
        // Any action other than RESTORE_ACTION uploads the database file with the SQLite MIME
        // type.
        if (action != RESTORE_ACTION) {
            val dbFile = FileUtil.getInstance().getAppDBFileDir(this@SyncActivity)
            Log.d(TAG, "####DBFile - " + dbFile)
            //backup
            mDriveServiceHelper?.uploadFileV2(dbFile, "application/x-sqlite3")?.addOnSuccessListener { googleFile: GoogleDriveFileHolder? ->
                Log.d(TAG, "####onSuccess: " + Gson().toJson(googleFile))
                // Stores the backup time as text in the pattern "MMM dd, yyyy hh:mm a", that is,
                // abbreviated month and a 12-hour clock with AM/PM.
                PzSharedPreferences.getInstance().setStringPreference("gd_bu_time_key", DateUtils.getTodayDate("MMM dd, yyyy hh:mm a"))
                Toast.makeText(this@SyncActivity, "Success", Toast.LENGTH_LONG).show()
                finish()
            }?.addOnFailureListener { exception: Exception ->
                Log.d(TAG, "####onFailure: " + exception.message)
                ToastUtil.makeToast(this, exception.message)
                finish()
            }
        } else {
            Log.d(TAG, "####Action -> " + action)
            //restore
            mDriveServiceHelper?.restoreFile()?.addOnSuccessListener { inputStream: InputStream? ->
                Thread {
                    var restoreResult: Int
                    try {
                        val tmpPath = BackupUtil.createTempFile(inputStream)
                        // Only a return value of SUCCESS counts as success. Any other value, or any
                        // exception, is reported as a failed restore.
                        restoreResult = BackupUtil.restoreGFile(this@SyncActivity, tmpPath)
                    } catch (ex: Exception) {
                        restoreResult = BackupUtil.FAILED
                    }
                    Log.d(TAG, "####onSuccess Download")
                    // A val copy of the outcome is captured by the UI-thread lambda.
                    val finalResult: Int = restoreResult
                    runOnUiThread {
                        // The caller gets RESULT_OK only for SUCCESS; FAILED, any other code or a
                        // thrown exception gives RESULT_CANCELED.
                        if (finalResult != BackupUtil.SUCCESS) {
                            ToastUtil.makeToast(this, "Restored Failed")
                            setResult(Activity.RESULT_CANCELED)
                        } else {
                            ToastUtil.makeToast(this, "Restored Successfully")
                            setResult(Activity.RESULT_OK)
                        }
                        finish()
                    }
                }.start()
            }?.addOnFailureListener { exception: Exception? ->
                Log.d(TAG, "####onFailure: " + exception!!.message)
                ToastUtil.makeToast(this, exception.message)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Only the sign-in request code is handled here; any other request code shows a sign-in
        // failure dialog.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(resultData)
            handleSignInResult(task)
        } else {
            val mAlertDialog: AlertDialog = AlertDialog.Builder(this).setTitle("Sign-in Failed").setMessage("Unable to sign-in").setPositiveButton("OK") { _: DialogInterface?, _: Int -> finish() }.create()
            // Back presses and taps outside the dialog cannot close it, so its OK button, which
            // calls finish, is the only way out.
            mAlertDialog.setCancelable(false)
            mAlertDialog.setCanceledOnTouchOutside(false)
            mAlertDialog.show()
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        Log.d(TAG, "handleSignInResult:" + completedTask.isSuccessful)
        var mAlertDialog: AlertDialog
        try {
            // getResult(ApiException::class.java) throws ApiException when sign-in failed, which
            // sends control to the catch block and its dialog.
            val account = completedTask.getResult(ApiException::class.java)
            email = account?.email
            // The email, which may be null, is saved so that onCreate can preset this account on
            // the next launch.
            PzSharedPreferences.getInstance().setStringPreference("account_key", email)
            // Continues into the same backup or restore path used when a cached account already
            // held the scope.
            uploadBackup(account!!)
            Log.d(TAG, "handleSignInResult: $mDriveServiceHelper")
        } catch (e: ApiException) {
            Log.w(TAG, "handleSignInResult:error", e)
            mAlertDialog = AlertDialog.Builder(this).setTitle("Sign-in Failed").setMessage(e.message).setPositiveButton("OK") { _: DialogInterface?, _: Int -> finish() }.create()
            mAlertDialog.setCancelable(false)
            mAlertDialog.setCanceledOnTouchOutside(false)
            mAlertDialog.show()
        }
    }
}
