package com.prirolin.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.prirolin.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The database backup on the user's Google Drive (Drive REST v3, drive.file scope): one file
 * named Constants.GD_DB_NAME, created on the first upload and replaced on later ones.
 */
public class DriveServiceHelper {

    private static final String FIELDS = "id, name, mimeType, size, modifiedTime";
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(appName)
                .build();
    }

    /** Uploads the file as the backup, replacing the one already there. */
    public Task<GoogleDriveFileHolder> uploadFileV2(final java.io.File file, final String mimeType) {
        return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws Exception {
                return executeFileV2(file, mimeType);
            }
        });
    }

    /** The same as uploadFileV2, on the calling thread. */
    public GoogleDriveFileHolder executeFileV2(java.io.File file, String mimeType) throws IOException {
        FileContent content = new FileContent(mimeType, file);
        File backup = findBackup();
        File metadata = new File().setName(Constants.GD_DB_NAME).setMimeType(mimeType);
        File result;
        if (backup == null) {
            result = mDriveService.files().create(metadata, content).setFields(FIELDS).execute();
        } else {
            result = mDriveService.files().update(backup.getId(), metadata, content).setFields(FIELDS).execute();
        }
        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
        holder.setId(result.getId());
        holder.setName(result.getName());
        holder.setMimeType(result.getMimeType());
        if (result.getSize() != null) {
            holder.setSize(result.getSize());
        }
        if (result.getModifiedTime() != null) {
            holder.setModifiedTime(result.getModifiedTime().getValue());
        }
        return holder;
    }

    /** The content of the newest backup; fails when there is none. */
    public Task<InputStream> restoreFile() {
        return Tasks.call(mExecutor, new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                File backup = findBackup();
                if (backup == null) {
                    throw new IOException("No backup on Google Drive");
                }
                return mDriveService.files().get(backup.getId()).executeMediaAsInputStream();
            }
        });
    }

    private File findBackup() throws IOException {
        FileList list = mDriveService.files().list()
                .setQ("name = '" + Constants.GD_DB_NAME + "' and trashed = false")
                .setSpaces("drive")
                .setOrderBy("modifiedTime desc")
                .setFields("files(" + FIELDS + ")")
                .execute();
        List<File> files = list.getFiles();
        return files == null || files.isEmpty() ? null : files.get(0);
    }
}
