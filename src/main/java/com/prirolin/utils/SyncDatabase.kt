/*
 * Backs up and restores the app's SQLite database file on Google Drive for a signed-in Google
 * account. initializeSync either passes an already signed-in account that holds the Drive file
 * scope straight to the callback, or launches the sign-in screen with the given request code. The
 * caller then hands the sign-in result to handleBackupSignIn or handleRestoreSignIn, which store
 * the account email and continue into uploadBackup or restoreFile. Each Drive operation builds a
 * fresh DriveServiceHelper and reports its outcome through a (Boolean, String) callback.
 */
package com.prirolin.utils

import android.app.Activity
import android.content.Context
import android.util.Log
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
import java.io.InputStream

/**
 * context is cast to Activity when sign-in must be launched and when a restore result is posted,
 * so those paths need an Activity.
 */
class SyncDatabase(private val context: Context) {
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var email: String? = null
    /**
     * Rebuilt on every upload, execute or restore call for the account passed in.
     */
    private var mDriveServiceHelper: DriveServiceHelper? = null
    private val appName: String = context.getString(R.string.app_name)

    fun initializeSync(
        requestCode: Int,
        callback: (GoogleSignInAccount) -> Unit
    ) {
        var signInOptionsBuilder= GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(DriveScopes.DRIVE_FILE))

        // A blank stored name is treated as no account, so the builder is only given a real
        // account name to preselect.
        var account = PzSharedPreferences.getInstance().getStringPreference("account_key")
        if (account.isNullOrEmpty()) {
            account = null
        }
        if (account != null) {
            signInOptionsBuilder = signInOptionsBuilder.setAccountName(account)
        }

        // The email requested here is what the sign-in handlers save under account_key, which this
        // method reads on the next call.
        signInOptionsBuilder.requestEmail()
        val signInOptions = signInOptionsBuilder.build()

        mGoogleSignInClient = GoogleSignIn.getClient(context.applicationContext, signInOptions)

        val signInAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
        // The sign-in screen is skipped only when the last account has already granted DRIVE_FILE.
        // Otherwise the result arrives in the Activity's result handler with requestCode, for
        // example REQ_BACK_UP, and must be passed to the matching handle method.
        if (signInAccount != null && GoogleSignIn.hasPermissions(
                signInAccount,
                Scope(DriveScopes.DRIVE_FILE)
            )
        ) {
            callback(signInAccount)
        } else {
            (context as Activity).startActivityForResult(mGoogleSignInClient?.signInIntent, requestCode)
        }
    }

    /**
     * Asynchronous: uploadFileV2 returns a Task, and onBackup is called later from its success or
     * failure listener.
     */
    fun uploadBackup(
        googleSignInAccount: GoogleSignInAccount,
        onBackup: (Boolean, String) -> Unit,
    ) {
        mDriveServiceHelper = DriveServiceHelper(
            DriveServiceHelper.getGoogleDriveService(
                context,
                googleSignInAccount, appName
            )
        )

        if (mDriveServiceHelper == null) {
            onBackup(false, "Backup failed!")
            return
        }

        val dbFile = FileUtil.getInstance().getAppDBFileDir(context)
        Log.d("SyncDatabase", "####DBFile - $dbFile")

        val fileUploadTask: Task<GoogleDriveFileHolder>? =
            mDriveServiceHelper?.uploadFileV2(dbFile, MIME_TYPE_SQLITE)
        fileUploadTask?.addOnSuccessListener { googleDriveFileHolder: GoogleDriveFileHolder ->
            Log.d("SyncDatabase", "####onSuccess: ${Gson().toJson(googleDriveFileHolder)}")
            // The last backup time is written only after Drive confirms the upload, as text in MMM
            // dd, yyyy hh:mm a form.
            PzSharedPreferences.getInstance()
                .setStringPreference("gd_bu_time_key", DateUtils.getTodayDate("MMM dd, yyyy hh:mm a"))
            onBackup(true, "Success")
        }?.addOnFailureListener { exception ->
            Log.d("SyncDatabase", "####onFailure: ${exception.message}")
            onBackup(false, "Backup failed!")
        }
    }

    /**
     * Blocking form of uploadBackup. executeFileV2 returns its result directly, so onBackup runs
     * on the calling thread before this returns, and any exception from the path lookup, upload or
     * time write is reported as a failed backup.
     */
    fun executeBackup(
        googleSignInAccount: GoogleSignInAccount,
        onBackup: (Boolean, String) -> Unit,
    ) {
        mDriveServiceHelper = DriveServiceHelper(
            DriveServiceHelper.getGoogleDriveService(
                context,
                googleSignInAccount, appName
            )
        )

        if (mDriveServiceHelper == null) {
            onBackup(false, "Backup failed!")
            return
        }

        try {
            val dbFile = FileUtil.getInstance().getAppDBFileDir(context)
            val googleDriveFileHolder = mDriveServiceHelper?.executeFileV2(dbFile, MIME_TYPE_SQLITE)
            Log.d("SyncDatabase", "####onSuccess: ${Gson().toJson(googleDriveFileHolder)}")
            PzSharedPreferences.getInstance()
                .setStringPreference("gd_bu_time_key", DateUtils.getTodayDate("MMM dd, yyyy hh:mm a"))
            onBackup(true, "Success")
        }catch (exception:Exception){
            Log.d("SyncDatabase", "####onFailure: ${exception.message}")
            onBackup(false, "Backup failed!")
        }
    }

    fun restoreFile(
        googleSignInAccount: GoogleSignInAccount,
        onRestore: (Boolean, String) -> Unit
    ) {
        mDriveServiceHelper = DriveServiceHelper(
            DriveServiceHelper.getGoogleDriveService(
                context,
                googleSignInAccount,
                appName
            )
        )
        if (mDriveServiceHelper == null) {
            onRestore(false, "Restore not success")
            return
        }
        val fileRestoreTask: Task<InputStream>? = mDriveServiceHelper?.restoreFile()
        fileRestoreTask?.addOnSuccessListener { result: InputStream? ->
            var isSuccess = BackupUtil.FAILED
            // Saving the downloaded stream and restoring from it run on a new thread, and the
            // outcome is posted back with runOnUiThread so onRestore runs on the UI thread.
            Thread {
                try {
                    val dbPath = BackupUtil.saveLocalDBPath(result)
                    isSuccess = BackupUtil.restoreGFile(context, dbPath)
                } catch (ignored: java.lang.Exception) {
                }
                // Takes the value left after the work above, FAILED unless restoreGFile returned
                // normally.
                val finalIsSuccess = isSuccess
                (context as Activity).runOnUiThread {
                    // Only a result of exactly SUCCESS counts as success. If saving or restoring
                    // throws, isSuccess stays FAILED and the restore is reported as failed.
                    if (finalIsSuccess != BackupUtil.SUCCESS) onRestore(
                        false,
                        "Restored Failed"
                    ) else  onRestore(true,
                        "Restored Successfully")
                }
            }.start()
        }?.addOnFailureListener { exception: Exception ->
            Log.d("SyncDatabase", "####onFailure: ${exception.message}")
            // A failed Drive download reports failure without starting the restore thread.
            onRestore(false, "Not success")
        }
    }

    fun handleBackupSignIn(
        completedTask: Task<GoogleSignInAccount>,
        onBackup: (Boolean, String) -> Unit,
    ) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // reported as "Sign-in failed" below.
            val account = completedTask.getResult(ApiException::class.java)
            email = account?.email
            PzSharedPreferences.getInstance().setStringPreference("account_key", email)
            if (account != null) {
                uploadBackup(account, onBackup)
            } else {
                // This NullPointerException is not caught by the ApiException handler, so it
                // reaches the caller, and onBackup is never called.
                throw NullPointerException()
            }
            // Logged after uploadBackup has replaced the helper.
            Log.d("SyncDatabase", "####handleBackupSignIn: $mDriveServiceHelper")
        } catch (exception: ApiException) {
            Log.w("SyncDatabase", "####handleBackupSignIn", exception)
            onBackup(false, "Sign-in failed")
        }
    }

    fun handleRestoreSignIn(
        completedTask: Task<GoogleSignInAccount>,
        onRestore: (Boolean, String) -> Unit,
    ) {
        try {
            // Same flow as handleBackupSignIn, ending in restoreFile instead of an upload.
            val account = completedTask.getResult(ApiException::class.java)
            email = account?.email
            PzSharedPreferences.getInstance().setStringPreference("account_key", email)
            if (account != null) {
                restoreFile(account, onRestore)
            } else {
                // As in handleBackupSignIn, this NullPointerException reaches the caller and
                // onRestore is never called.
                throw NullPointerException()
            }
            Log.d("SyncDatabase", "####handleRestoreSignIn: $mDriveServiceHelper")
        } catch (exception: ApiException) {
            Log.w("SyncDatabase", "####handleRestoreSignIn", exception)
            onRestore(false, "Sign-in failed")
        }
    }

    companion object {
        const val TAG = "SyncDatabase"
        /**
         * Request codes a caller can pass to initializeSync to tell a backup sign-in result from a
         * restore one.
         */
        const val REQ_BACK_UP = 1
        const val REQ_RESTORE = 2
        /**
         * MIME type given to both upload calls for the database file.
         */
        const val MIME_TYPE_SQLITE = "application/x-sqlite3"
    }
}
