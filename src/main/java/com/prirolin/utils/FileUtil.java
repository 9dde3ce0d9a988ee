package com.prirolin.utils;

import android.content.Context;
import android.os.Environment;

import com.prirolin.database.PzDatabase;

import java.io.File;

/**
 * Where the app's files are: the SQLite database and the local backup on external storage.
 */
public class FileUtil {

    private static FileUtil fileUtil;

    public static FileUtil getInstance() {
        if (fileUtil == null) {
            fileUtil = new FileUtil();
        }
        return fileUtil;
    }

    /** The app's database file. */
    public File getAppDBFileDir(Context context) {
        return context.getDatabasePath(PzDatabase.DB_NAME);
    }

    /** The file &lt;external storage&gt;/name/name; its folder is created. */
    public File getLocalFileDir(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return new File(dir, name);
    }
}
