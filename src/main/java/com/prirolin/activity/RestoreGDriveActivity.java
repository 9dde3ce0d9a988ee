/*
 * Restores the app database from a Google Drive backup. Once the Drive client connects, it
 * searches Drive for a non-trashed item titled "Prirolin" and keeps the DriveId of the first match
 * in mFolderId; a failed search or no match shows a toast and closes the screen. The list rows
 * hold Drive Metadata, and tapping one shows the progress dialog. When a DriveContentsResult
 * reaches contentsOpenedCallback, the contents are copied to a temp file and restored through
 * BackupUtil. The activity then finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.prirolin.activity;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.prirolin.R;
import com.prirolin.adapter.ResultAdapter;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Activity for the restoring the database from Google Drive.
 * 
 */

public class RestoreGDriveActivity extends BaseGoogleDriveActivity implements AdapterView.OnItemClickListener {

	private ResultAdapter mResultsAdapter;
	private ListView mResultsListView;
	/**
	 * Created in onCreate and shown by onItemClick. contentsOpenedCallback dismisses it before
	 * checking the status, so a failed download also hides it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Stays null until searchFolderResult finds a match, then holds the DriveId of the first
	 * result.
	 */
	private DriveId mFolderId = null;
	private static final String TAG = RestoreGDriveActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResultsListView = (ListView) findViewById(R.id.listView1);
		mResultsListView.setOnItemClickListener(this);
		mResultsAdapter = new ResultAdapter(this);
		mResultsListView.setAdapter(mResultsAdapter);
		progressDialog = Common.getProgressDialog(this);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs once the Drive client is connected. It looks for an item titled "Prirolin" that is
		// not in the trash.
		Query query = new Query.Builder()
				.addFilter(Filters.eq(SearchableField.TITLE, "Prirolin"))
				.addFilter(Filters.eq(SearchableField.TRASHED, false)).build();
		Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(searchFolderResult);
	}

	private final ResultCallback<DriveApi.MetadataBufferResult> searchFolderResult = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			// If the query fails, the activity closes without recording any folder.
			if (!result.getStatus().isSuccess()) {
				ToastUtil.makeToast(RestoreGDriveActivity.this.getApplicationContext(),"Failed to search folder");
				finish();
				return;
			}
			final MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			Log.d(TAG, "####Folder Count " + metadataBuffer.getCount());
			// No match also ends the activity, and the buffer is released before finishing.
			if (metadataBuffer.getCount() == 0) {
				ToastUtil.makeToast(RestoreGDriveActivity.this,"Folder not found, Please check drive");
				metadataBuffer.release();
				finish();
				return;
			}
			// Only the first match is used when several items share the title. The DriveId is read
			// before the buffer is released.
			mFolderId = metadataBuffer.get(0).getDriveId();
			metadataBuffer.release();
		}
	};

	private ResultCallback<DriveApi.MetadataBufferResult> searchFileResult = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			// Handles a file search the same way as searchFolderResult: a failed status or zero
			// hits shows a toast and closes the activity.
			if (!result.getStatus().isSuccess()) {
				ToastUtil.makeToast(RestoreGDriveActivity.this.getApplicationContext(),"Failed to search file");
				finish();
				return;
			}
			MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			Log.d(TAG, "####File Count " + metadataBuffer.getCount());
			if (metadataBuffer.getCount() == 0) {
				ToastUtil.makeToast(RestoreGDriveActivity.this,"File not found");
				finish();
				return;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter's items are Metadata objects, so the clicked position maps directly to the
		// Drive entry shown in that row.
		Metadata metaData = (Metadata)parent.getItemAtPosition(position);
		progressDialog.show();
		Log.d(TAG, "####DriveId "+metaData.getDriveId());
	}

	private final ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			progressDialog.dismiss();
			if (!result.getStatus().isSuccess()) {
				ToastUtil.makeToast(RestoreGDriveActivity.this,"Failed to download");
				finish();
				return;
			}
			// BackupUtil.createTempFile copies this stream into a temp file, and restoreGFile
			// restores from the path it returns.
			InputStream in = result.getDriveContents().getInputStream();
			try {
				String copyTo = BackupUtil.createTempFile(in);
				// Only a return value of SUCCESS counts as success. Any other value, or an IOException or
				// SQLiteException, reports failure with RESULT_CANCELED.
				if (BackupUtil.restoreGFile(RestoreGDriveActivity.this, copyTo) == BackupUtil.SUCCESS) {
					ToastUtil.makeToast(RestoreGDriveActivity.this,"Restored Successfully");
					RestoreGDriveActivity.this.setResult(RESULT_OK);
				} else {
					ToastUtil.makeToast(RestoreGDriveActivity.this,"Restored Failed");
					RestoreGDriveActivity.this.setResult(RESULT_CANCELED);
				}
			} catch (IOException | SQLiteException e) {
				ToastUtil.makeToast(RestoreGDriveActivity.this,"Restored Failed");
				RestoreGDriveActivity.this.setResult(RESULT_CANCELED);
			}
			// Every path past the status check reaches this line, so the caller always receives
			// the RESULT_OK or RESULT_CANCELED set above.
			finish();
		}
	};

	/**
	 * Example: 512 of 2048 bytes gives 512*100/2048 = 25. Multiplying before dividing, in long,
	 * keeps the integer division from truncating to 0.
	 */
	DriveFile.DownloadProgressListener progressListener = new DriveFile.DownloadProgressListener() {
		@Override
		public void onProgress(long bytesDownloaded, long bytesExpected) {
			// Log the latest download progress.
			int progress = (int) (bytesDownloaded * 100 / bytesExpected);
			Log.d(TAG, String.format("####Loading progress: %d percent", progress));
		}
	};

	@Override
	protected int getContentView() {
		// This layout must contain listView1, which onCreate looks up.
		return R.layout.restore_layout;
	}

}
