package com.prirolin.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.prirolin.database.PzDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupUtil {
	private static final String PREFIX = "tempfile";
	private static final String SUFFIX = ".tmp";
	protected static final String TAG = BackupUtil.class.getSimpleName();
	public static final int FAILED = 0;
	public static final int SUCCESS = 1;

	public static int backupDB(Context mContext) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canWrite()) {
				File currentDB = FileUtil.getInstance().getAppDBFileDir(mContext);
				File backupDB = FileUtil.getInstance().getLocalFileDir(mContext, "Prirolin");
				return writeFile(currentDB.getAbsolutePath(), backupDB.getAbsolutePath());
			}
		} catch (IOException e) {
			Log.d(TAG, "BackupException " + e.getMessage().toString());
		}
		return FAILED;
	}

	public static int restoreDB(Context mContext) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canWrite()) {
				File currentDB = FileUtil.getInstance().getAppDBFileDir(mContext);
				File backupDB = new File(sd, "/Prirolin/Prirolin");
				if (!backupDB.exists()) {
					ToastUtil.makeToast(mContext, "Backup not found");
					return FAILED;
				}
				SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(backupDB.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				if (checkDB == null || checkDB.getVersion() > PzDatabase.DB_VERSION) {
					if (checkDB != null) checkDB.close();
					ToastUtil.makeToast(mContext, "Invalid Backup");
					return FAILED;
				}
				if (checkDB.getVersion() < PzDatabase.DB_VERSION) {
					boolean upGraded = upgradeBackUpDb(mContext, checkDB);
					if (!upGraded) {
						checkDB.close();
						ToastUtil.makeToast(mContext, "Upgrade Failed");
						return FAILED;
					}
				}
				checkDB.close();
				writeFile(backupDB.getAbsolutePath(), currentDB.getAbsolutePath());
				ToastUtil.makeToast(mContext, "Restored data successfully!");
				return SUCCESS;
			}
		} catch (IOException | SQLiteException e) {
			Log.d(TAG, "####Restore Exception " + e.getMessage().toString());
			ToastUtil.makeToast(mContext, "Restore Failed " + e.getMessage().toString());
		}
		return FAILED;
	}

	/**
	 * Copy a file to another location
	 *
	 * @param src source file path
	 * @param dst destination file path
	 * @throws IOException
	 */
	private static int writeFile(String src, String dst) throws IOException {
		Log.d(TAG, "#####in " + src);
		Log.d(TAG, "#####out " + dst);
		FileInputStream fis;
		FileOutputStream fos;
		fis = new FileInputStream(src);
		fos = new FileOutputStream(dst);
		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		outChannel.transferFrom(inChannel, 0, inChannel.size());
		inChannel.close();
		outChannel.close();
		fis.close();
		fos.close();
		return SUCCESS;
	}

	/**
	 * Upgrade database version
	 *
	 * @param checkDB backup database to upgrade
	 * @return true if upgraded
	 */
	private static boolean upgradeBackUpDb(Context context, SQLiteDatabase checkDB) {
		try {
			PzDatabase pzDB = new PzDatabase(context, "", checkDB.getVersion());
			pzDB.onOpen(checkDB); // call onOpen() of DATABASE which will contain details regarding to association of table
			pzDB.onUpgrade(checkDB, checkDB.getVersion(), PzDatabase.DB_VERSION); // by using this we can add constraints and details regarding upgrade
			checkDB.setVersion(PzDatabase.DB_VERSION); // updating the version to the new
			pzDB.close();
			return true;
		} catch (SQLiteException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); // to display the error message
		}
		return false;
	}

	/**
	 * To write database file to Google Drive
	 *
	 * @param context      Context
	 * @param outputStream OutputStream
	 * @throws IOException
	 */
	public static void backupGDrive(Context context, OutputStream outputStream) throws IOException {
		File inputFile = FileUtil.getInstance().getAppDBFileDir(context);
		byte[] buffer = new byte[1024];
		BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(inputFile));
		int n = 0;
		while (-1 != (n = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, n);
		}
		inputStream.close();
	}

	public static String createTempFile(InputStream inputStream) throws IOException {
		File file = File.createTempFile(PREFIX, SUFFIX);
		file.deleteOnExit();
		OutputStream outputStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int n = 0;
		while (-1 != (n = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, n);
		}
		outputStream.close();
		return file.getPath();
	}

	/**
	 * Save downloaded db file from Google Drive to Prirolin directory
	 *
	 * @param inputStream downloaded file contents
	 * @return path of the saved file
	 * @throws IOException
	 */
	public static String saveLocalDBPath(InputStream inputStream) throws IOException {
		File file = getLocalDBPath();
		OutputStream outputStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int n = 0;
		while (-1 != (n = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, n);
		}
		outputStream.close();
		return file.getPath();
	}

	/**
	 * Restore from Google Drive
	 *
	 * @param context context
	 * @param tmpPath path of the downloaded database file
	 * @return SUCCESS or FAILED
	 * @throws IOException
	 */
	public static int restoreGFile(Context context, String tmpPath) throws IOException {
		int status = FAILED;
		File outputDBFile = FileUtil.getInstance().getAppDBFileDir(context);
		SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(tmpPath, null, SQLiteDatabase.OPEN_READWRITE);
		if (checkDB == null || checkDB.getVersion() > PzDatabase.DB_VERSION) {
			if (checkDB != null) checkDB.close();
			ToastUtil.makeToast(context, "Invalid File");
			return status;
		}
		if (checkDB.getVersion() < PzDatabase.DB_VERSION) {
			boolean upGraded = upgradeBackUpDb(context, checkDB);
			if (!upGraded) {
				checkDB.close();
				ToastUtil.makeToast(context, "Upgrade Failed");
				return status;
			}
		}
		checkDB.close();
		FileInputStream fis;
		FileOutputStream fos;
		fis = new FileInputStream(tmpPath);
		fos = new FileOutputStream(outputDBFile);
		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		outChannel.transferFrom(inChannel, 0, inChannel.size());
		inChannel.close();
		outChannel.close();
		fis.close();
		fos.close();

		status = SUCCESS;
		return status;
	}

	/**
	 * It will return true if local data present.
	 *
	 * @param context context
	 * @return true if backup exist otherwise false
	 */
	public static boolean isBackupExist(Context context) {
		boolean isExist = false;
		// check directory exist
		File backupDir = new File(Environment.getExternalStorageDirectory(), "/Prirolin/");
		if (!backupDir.exists()) {
			return isExist;
		}
		// check database file exist
		File backupDbFile = new File(backupDir.getPath() + File.separator + "Prirolin");
		if (!backupDbFile.exists()) {
			return isExist;
		}
		isExist = true;
		return isExist;
	}

	/**
	 * To get local database path
	 *
	 * @return local backup database file
	 */
	public static File getLocalDBPath() {
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, "/Prirolin/Prirolin");
		if (!dir.exists()) {
			// create only the parent directory so the file itself can be written
			dir.getParentFile().mkdirs();
		}
		return dir;
	}

	/**
	 * To get backup created date and time from local
	 *
	 * @return backup file timestamp text
	 */
	public static String getBackupFileDetails() {
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, "/Prirolin/Prirolin");
		if (!dir.exists()) {
			return null;
		}
		return "" + new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(dir.lastModified()));
	}

	/**
	 * It will calculate on system standard to find out human readable file size
	 *
	 * @param bytes Bytes
	 * @param si    true for SI units (1000), false for binary units (1024)
	 * @return String contains human readable file size
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.getDefault(), "%.2f %sB", bytes / Math.pow(unit, exp), pre);
	}

}
