package com.prirolin.database;

import android.app.backup.FileBackupHelper;
import android.content.Context;

public class DbBackupHelper extends FileBackupHelper {

    public DbBackupHelper(final Context context, final String dbName) {
        // Only the main database file is listed for backup; no journal or side files go with it.
        // FileBackupHelper takes names relative to the app's files folder.
        super(context, "../databases/" + dbName);
    }
}
