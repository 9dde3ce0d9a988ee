package com.prirolin.database;

import android.app.backup.BackupAgentHelper;

/**
 * Android's own backup of the app database (android:backupAgent in the manifest).
 */
public class PzBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        addHelper(PzDatabase.DB_NAME, new DbBackupHelper(this, PzDatabase.DB_NAME));
    }
}
