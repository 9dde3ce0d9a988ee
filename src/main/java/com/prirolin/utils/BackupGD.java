/*
 * Backs up the app's database file to Google Drive through a chain of asynchronous callbacks that
 * end in the caller's GDCallBack. backupGD stores the context and listener on the shared instance
 * and connects a client that is built once and kept in a static field. onConnected searches for a
 * non-trashed folder titled Prirolin, and folderIdResult either reuses the first match or creates
 * the folder; both paths store its id in mFolderDriveId before requesting new contents.
 * driveContentsResult writes the database into those contents and creates the PZ_DB file, whose
 * metadata callback reports success. A failed step in the Drive chain reports false with a message
 * and stops there.
 */
package com.prirolin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.prirolin.activity.BackupRestoreSettingActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class BackupGD implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DialogInterface.OnDismissListener {
	private String TAG = BackupGD.class.getSimpleName();
	/**
	 * Created lazily by getInstance and then shared, so context, callBack and mFolderDriveId
	 * always hold whatever the latest backupGD call set.
	 */
	private static BackupGD backupGD;
	/**
	 * Set by folderIdResult or createFolderResult before driveContentsResult reads it to choose
	 * the parent folder.
	 */
	private DriveId mFolderDriveId;
	/**
	 * Static and built only once, so the account name from preferences and the registered
	 * callbacks come from the first backupGD call; later calls only connect it again.
	 */
	private static GoogleApiClient mGoogleApiClient;
	private GDCallBack callBack;

	/**
	 * msg is null when failure comes from a dismissed error dialog or a suspended connection.
	 */
	public interface GDCallBack {
		public void onResult(String msg, boolean success);
	}

	public static BackupGD getInstance() {
		if (backupGD == null) {
			backupGD = new BackupGD();
		}
		return backupGD;
	}

	/**
	 * Must be an Activity whenever a connection fails, because onConnectionFailed casts it to show
	 * the error dialog or start resolution; the upload callbacks also pass it to BackupUtil.
	 */
	private Context context;

	/**
	 * <p/>
	 * Connect to google api client to taking backup of database in Google drive
	 *
	 * @param context  Activity reference
	 * @param callBack result listener
	 */
	public void backupGD(Context context, GDCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		if (mGoogleApiClient == null) {
			// Create the API client and bind it to an instance variable.
			// We use this instance as the callback for connection and connection
			// failures.
			mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addScope(Drive.SCOPE_APPFOLDER).setAccountName(PzSharedPreferences.getInstance().getStringPreference("account_key")).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		}
		// The outcome arrives asynchronously through onConnected or onConnectionFailed, not as a
		// return value.
		mGoogleApiClient.connect();
	}

	/**
	 * <p/>
	 * It will callback method if google api client is connected successfully
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Matching on title alone can return several folders, and folderIdResult uses only the
		// first.
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "Prirolin")).addFilter(Filters.eq(SearchableField.TRASHED, false)).build(); // the search query
		Drive.DriveApi.query(mGoogleApiClient, query).setResultCallback(folderIdResult); // to access the drive id from the result
	}

	/**
	 * <p/>
	 * It will callback if any google api client connection error occurred.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "######hasResolution " + result.hasResolution());
		// With no resolution available the user only sees the error dialog; closing it reaches
		// onDismiss, which reports failure to the listener.
		if (!result.hasResolution()) {
			// show the localized error dialog.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), (Activity) context, 0);
			dialog.setOnDismissListener(this);
			dialog.show();
			return;
		}
		// With a resolution, the activity receives the outcome under
		// BackupRestoreSettingActivity's request code; nothing is reported to the listener here,
		// and a failure to start resolution is only logged.
		try {
			result.startResolutionForResult((Activity) context, BackupRestoreSettingActivity.RESOLVE_CONNECTION_REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Exception while starting resolution activity", e);
		}
	}

	/**
	 * <p/>
	 * It will call when google api error popup gets dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered only on the error dialog built in onConnectionFailed, so closing that dialog
		// ends the backup with a failure and no message.
		dialog.dismiss();
		onResultCallBack(null, false);
	}

	/**
	 * <p/>
	 * Google api client connection suspended callback listener.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		// Failure is reported before the toast for every cause, including causes not matched
		// below.
		onResultCallBack(null, false);
		switch (cause) {
			case CAUSE_NETWORK_LOST:
				ToastUtil.makeToast(context, "Connection suspended - Cause: Connection lost");
				Log.i(TAG, "####Connection suspended - Cause:  Connection lost");
				break;
			case CAUSE_SERVICE_DISCONNECTED:
				ToastUtil.makeToast(context, "Connection suspended - Cause: Service disconnected");
				Log.i(TAG, "####Connection suspended - Cause:  Service disconnected");
				break;
			default:
				ToastUtil.makeToast(context, "Connection suspended - Cause: Unknown");
				Log.i(TAG, "####Connection suspended - Cause:  Unknown");
				break;
		}
	}

	/**
	 * Disconnect google api client
	 */
	public static void disConnectGAC() {
		Log.d("", "##### mGoogleApiClient disconnected...");
		// The static client is disconnected but kept, so the next backupGD call reuses it instead
		// of building a new one.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Search folder result
	 */
	private final ResultCallback<DriveApi.MetadataBufferResult> folderIdResult = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Failed to search folder", false);
				return;
			}
			MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			Log.d(TAG, "##### Folder Count " + metadataBuffer.getCount());
			// No folder was found, so it is created under the Drive root and createFolderResult
			// continues the chain.
			if (metadataBuffer.getCount() == 0) {
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("Prirolin").setDescription("For backup card details").build(); // folder creation setting
				Drive.DriveApi.getRootFolder(mGoogleApiClient).createFolder(mGoogleApiClient, changeSet).setResultCallback(createFolderResult);
			} else {
				mFolderDriveId = metadataBuffer.get(0).getDriveId(); // to get the drive id from the metadata buffer which holds the search result
				// folder already exists, continue with the upload
				Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsResult);
			}
			// Released in both branches, after the drive id has already been read out of the first
			// entry.
			metadataBuffer.release();
		}
	};

	/**
	 * Folder creation result
	 */
	private final ResultCallback<DriveFolder.DriveFolderResult> createFolderResult = new ResultCallback<DriveFolder.DriveFolderResult>() {
		@Override
		public void onResult(DriveFolder.DriveFolderResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Failed to create folder", false);
				return;
			}
			// This is the same step as the else branch of folderIdResult, now using the new
			// folder's id.
			mFolderDriveId = result.getDriveFolder().getDriveId();
			Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsResult);
		}
	};

	/**
	 * It will upload database file to google drive
	 */
	private final ResultCallback<DriveApi.DriveContentsResult> driveContentsResult = new ResultCallback<DriveApi.DriveContentsResult>() {
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Error while creating new file contents", false);
				return;
			}
			final DriveContents driveContents = result.getDriveContents();
			OutputStream outputStream = driveContents.getOutputStream(); // to upload the database file contents to the new folder
			// The whole database is copied into the contents stream before any file exists; on an
			// IOException no file is created.
			try {
				BackupUtil.backupGDrive(context, outputStream);
			} catch (IOException e1) {
				onResultCallBack("Failed to write", false);
				e1.printStackTrace();
				return;
			}
			// createFile makes a new PZ_DB entry with the SQLite MIME type each time, so repeated
			// backups add files rather than overwriting one.
			DriveFolder folder = mFolderDriveId.asDriveFolder();
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("PZ_DB").setLastViewedByMeDate(new Date()).setMimeType("application/x-sqlite3").setDescription("Prirolin Database").build(); // creating a metadata
			folder.createFile(mGoogleApiClient, changeSet, driveContents).setResultCallback(createFileResult);
		}
	};

	/**
	 * To notify result file create
	 */
	private final ResultCallback<DriveFolder.DriveFileResult> createFileResult = new ResultCallback<DriveFolder.DriveFileResult>() {
		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Error adding file to Drive", false);
				return;
			}
			result.getDriveFile().getMetadata(mGoogleApiClient).setResultCallback(fileMetadataResult); // to get the metadata received by result object
		}
	};

	/* Update existing file contents */
	private final ResultCallback<DriveApi.DriveContentsResult> updateFile = new ResultCallback<DriveApi.DriveContentsResult>() {
		// Writes the database into existing file contents and commits them. statusResult reports
		// the commit outcome, while the backup time is saved as soon as the commit is requested,
		// before that outcome is known.
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Error while creating new file contents", false);
				return;
			}
			final DriveContents driveContents = result.getDriveContents();
			OutputStream outputStream = driveContents.getOutputStream(); // to upload the database file contents to the new folder
			try {
				BackupUtil.backupGDrive(context, outputStream);
			} catch (IOException e1) {
				onResultCallBack("Failed to update", false);
				e1.printStackTrace();
				return;
			}
			driveContents.commit(mGoogleApiClient, null).setResultCallback(statusResult);
			Log.i(TAG, "####File updated");
			PzSharedPreferences.getInstance().setStringPreference("gd_bu_time_key", DateUtils.getTodayDate("MMM dd, yyyy hh:mm a")); // set today backup date timestamp
		}
	};

	private ResultCallback<DriveResource.MetadataResult> fileMetadataResult = new ResultCallback<DriveResource.MetadataResult>() {

		@Override
		public void onResult(DriveResource.MetadataResult result) {
			if (result.getStatus().isSuccess()) {
				Log.d(TAG, "#### metadata.setResultCallback");
				Metadata metadata = result.getMetadata();
				// Success needs both a successful status and non-null metadata. The listener is
				// notified before the timestamp is saved. The remaining lines only log details,
				// with the size in SI units, e.g. 1500000 bytes logs as 1.50 MB.
				if (metadata != null) {
					// metadata will contain all the details about the newly created file
					onResultCallBack("File successfully added to Drive", true);
					PzSharedPreferences.getInstance().setStringPreference("gd_bu_time_key", DateUtils.getTodayDate("MMM dd, yyyy hh:mm a"));
					String id = metadata.getDriveId().encodeToString();
					Log.i(TAG, "####DrivId: " + id);
					Log.i(TAG, "####Title: " + metadata.getTitle());
					Log.i(TAG, "####File size: " + BackupUtil.humanReadableByteCount(metadata.getFileSize(), true));
				} else {
					onResultCallBack("File was not added successfully", false);
				}
			} else {
				onResultCallBack("File details not found", false);
			}
		}
	};


	private ResultCallback<DriveApi.MetadataBufferResult> searchFileResult = new ResultCallback<DriveApi.MetadataBufferResult>() {

		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Failed", false);
				return;
			}
			MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			// When no file matched, a fresh upload starts through driveContentsResult, the same
			// path as a first backup.
			if (metadataBuffer.getCount() == 0) {
				Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsResult);
			} else {
				metadataBuffer.get(0);
			}
		}
	};

	/**
	 * Receives the result of the commit requested in updateFile.
	 */
	private final ResultCallback<Status> statusResult = new ResultCallback<Status>() {
		@Override
		public void onResult(Status result) {
			Log.d(TAG, "####Update Status Result");
			if (!result.getStatus().isSuccess()) {
				onResultCallBack("Error while backup", false);
				return;
			}
			onResultCallBack("File successfully added to Drive", true);
		}
	};

	/**
	 * Every report passes through here, and a null listener turns each one into a no-op.
	 */
	private void onResultCallBack(String message, boolean isSuccess) {
		if (callBack != null) {
			callBack.onResult(message, isSuccess);
		}
	}
}
