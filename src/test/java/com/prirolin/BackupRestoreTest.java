/*
 * Drives the app's backup and restore features end to end under Robolectric: the settings, restore
 * and sync screens through their buttons and chooser dialogs, the Drive helper against a recording
 * HTTP transport, the background services, the alarms armed at application start and on boot, and
 * the platform backup agent. Tests share the application, its preference singleton and its
 * database, and read results back through toasts, view text, started intents and scheduled alarms.
 * Main-thread work is run by draining the looper, and work finished on other threads is polled for
 * with a timeout before anything is asserted.
 */
package com.prirolin;

import static com.prirolin.StartTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDebug;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.google.android.gms.tasks.Task;
import com.prirolin.activity.AppStart;
import com.prirolin.activity.BackupRestoreSettingActivity;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.PzController;
import com.prirolin.activity.RestoreGDriveActivity;
import com.prirolin.activity.RestoreSettingActivity;
import com.prirolin.activity.SyncActivity;
import com.prirolin.database.PzBackupAgent;
import com.prirolin.database.PzDatabase;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.gdriverest.DriveServiceHelper;
import com.prirolin.gdriverest.GoogleDriveFileHolder;
import com.prirolin.service.AlarmReceiver;
import com.prirolin.service.BackupService;
import com.prirolin.service.BootReceiver;
import com.prirolin.service.NotificationService;
import com.prirolin.service.WeeklyAlarmReceiver;
import com.prirolin.utils.BackupUtil;
import com.prirolin.utils.FileUtil;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.SyncDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Backup and restore (device and Google Drive), the daily and weekly alarms, boot, Android backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * The application Robolectric set up for the test; its start has already run the app class's
     * onCreate, which the alarm tests rely on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's preference singleton; tests seed keys in it before building screens and read back
     * the keys the code under test writes.
     */
    private final PzSharedPreferences prefs = PzSharedPreferences.getInstance();

    /**
     * Runs every task queued on the main looper, so posted callbacks, toasts, dialogs and
     * broadcast deliveries take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 5 s, draining the main looper and sleeping 20 ms between checks so
     * background threads can finish and post back; that is at most about 250 rounds before the
     * assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads a TextView's current text by id; an id that is not found ends in a
     * NullPointerException rather than an assertion failure.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest toast's message from the text_message view inside its custom view, which is
     * how the app lays out its toasts; with no toast shown this throws instead of returning.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_message)).getText().toString();
    }

    /** Presses OK on the latest single-choice dialog, with the given row checked. */
    private static void choose(int row) {
        // Draining first makes sure a dialog shown from a posted task is the latest one; draining
        // after the click lets the OK handler's posted work land.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(row, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the home screen, clicks a menu item and returns the intent it started; Robolectric
     * only records started activities, so the caller builds the next screen from this intent.
     */
    private Intent fromHomeMenu(int item) {
        MenuPageActivity home = Robolectric.buildActivity(MenuPageActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Saves a loyalty card of the store and copies the app database to the backup file. */
    private File backupOf(String store) throws IOException {
        new PzDBHelper(app).saveCardInfo(card("L", store, "1", 0));
        // The returned file is the one BackupUtil.restoreDB reads, as the version test shows by
        // editing it; REPLACE_EXISTING overwrites any copy already there.
        File backup = FileUtil.getInstance().getLocalFileDir(app, "Prirolin");
        Files.copy(FileUtil.getInstance().getAppDBFileDir(app).toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    /**
     * The shadow alarm manager, which lists every alarm the app has set and can fire one.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    /**
     * Finds an alarm by the receiver class named in the saved intent of its pending intent; the
     * first match wins, and null means none is scheduled, which tests use to show an alarm is off.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmTo(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runService(Class<? extends IntentService> service) {
        // Creates the service and sends it one start command (flags 0, start id 1) with an intent
        // naming it; its work finishes on its own thread, so callers poll for the effects with
        // waitFor.
        Robolectric.buildIntentService((Class) service, new Intent(app, service)).create().startCommand(0, 1);
    }

    @Test
    public void backupThenLocalRestoreThroughTheSettingsScreen() throws Exception {
        // Saved before the backup, so it is the one card the restore must bring back.
        new PzDBHelper(app).saveCardInfo(card("L", "Target", "1", 0));
        Intent next = fromHomeMenu(R.id.backup_restore);
        assertEquals(BackupRestoreSettingActivity.class.getName(), next.getComponent().getClassName());
        // Storage permission is granted before the screen is built, so the screen has it from
        // creation on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupRestoreSettingActivity settings = Robolectric.buildActivity(BackupRestoreSettingActivity.class, next).setup().get();
        assertTrue(text(settings, R.id.last_sd_bu_time).endsWith("No Last Backup"));

        settings.findViewById(R.id.btn_backup).performClick();
        assertEquals("Database Backup in SD Card Successfully", toast());
        assertTrue(BackupUtil.isBackupExist(app));
        // After the backup the label ends with the backup file's details, so it is refreshed in
        // place without rebuilding the screen.
        assertTrue(text(settings, R.id.last_sd_bu_time).endsWith(BackupUtil.getBackupFileDetails()));

        // A card saved after the backup; a working restore must drop it again.
        new PzDBHelper(app).saveCardInfo(card("G", "Costco", "2", 5));
        settings.findViewById(R.id.btn_restore).performClick();
        choose(0); // Local
        assertEquals("Restored data successfully!", toast());
        // A fresh home screen rereads the database, so its counts reflect the restored file: one
        // store and one card, the later card gone.
        MenuPageActivity home = Robolectric.buildActivity(MenuPageActivity.class).setup().get();
        idle();
        assertEquals("1 Stores\n1 Loyalty Cards\n0 Coupons\n$0 in Gift Cards\n", text(home, R.id.text_store));
    }

    @Test
    public void restoreScreenFromHomeMenuRestoresLocallyAndSendsDriveRestoreToSyncActivity() throws Exception {
        // The backup holds only the first store; the store saved after it must be gone once the
        // local restore runs at the end.
        backupOf("Target");
        new PzDBHelper(app).saveCardInfo(card("L", "Costco", "2", 0));
        // A Google account on the device gives the account chooser a row to pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        Intent next = fromHomeMenu(R.id.restore);
        RestoreSettingActivity restore = Robolectric.buildActivity(RestoreSettingActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.sd_bu_found), text(restore, R.id.sdcard_caption));

        // The Drive button opens an account chooser; picking row 0 stores that account under
        // account_key and hands the restore to SyncActivity with RESTORE_ACTION.
        restore.findViewById(R.id.btn_g_restore).performClick();
        choose(0);
        assertEquals("me@example.com", prefs.getStringPreference("account_key"));
        assertTrue(restore.findViewById(R.id.btn_g_restore).isEnabled());
        ShadowActivity.IntentForResult sync = shadowOf(restore).getNextStartedActivityForResult();
        assertEquals(SyncActivity.class.getName(), sync.intent.getComponent().getClassName());
        assertEquals(SyncActivity.RESTORE_ACTION, sync.intent.getStringExtra(SyncActivity.BACKUP_RESTORE_ACTION));
        // Building SyncActivity from the forwarded intent shows that it starts Google Sign-In
        // itself, under its own sign-in request code.
        SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync.intent).setup().get();
        assertSignIn(shadowOf(syncActivity).getNextStartedActivityForResult(), SyncActivity.REQUEST_CODE_SIGN_IN);
        // The sync result comes back as RESULT_OK with no data, which is enough for app-start-key
        // to be set.
        shadowOf(restore).receiveResult(sync.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBooleanPreference("app-start-key"));

        // The local restore ends by starting the home screen, and the database then holds only the
        // store from the backup.
        restore.findViewById(R.id.btn_restore).performClick();
        assertEquals(MenuPageActivity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList("Target"), new PzDBHelper(app).getStoreNameList());
    }

    /**
     * Checks that an activity was started for Google Sign-In through the Play services hub and
     * under the expected request code, which is what routes its result to the matching handler on
     * return.
     */
    private static void assertSignIn(ShadowActivity.IntentForResult started, int requestCode) {
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void driveBackupAndRestoreFromSettingsSignInToGoogle() {
        // The preferences and the account are set before the screen is built, so onCreate finds
        // the Drive switch on and an account already chosen.
        new PzDBHelper(app).saveCardInfo(card("L", "Target", "1", 0));
        prefs.setBooleanPreference("gd_bu_switch_key", true);
        prefs.setStringPreference("account_key", "me@example.com");
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        BackupRestoreSettingActivity settings = Robolectric.buildActivity(BackupRestoreSettingActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.gd_backup_switch)).isChecked());
        // With the switch on, one press of Backup both writes the local copy and starts Drive
        // sign-in under REQ_BACK_UP.
        settings.findViewById(R.id.btn_backup).performClick();
        assertTrue(BackupUtil.isBackupExist(app));
        assertSignIn(shadowOf(settings).getNextStartedActivityForResult(), SyncDatabase.REQ_BACK_UP);

        // Restore goes through two choosers, the source and then the account, before sign-in
        // starts under REQ_RESTORE.
        settings.findViewById(R.id.btn_restore).performClick();
        choose(1); // Google Drive
        choose(0); // the account
        assertSignIn(shadowOf(settings).getNextStartedActivityForResult(), SyncDatabase.REQ_RESTORE);
    }

    /**
     * ShadowDialog keeps returning the last dialog after it is dismissed, so isShowing is what
     * tells whether one is still up; null means none was ever shown.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void signInResultsLeaveNoProgressDialogAndALaterLegacyDriveResultIsShown() throws Exception {
        // Drive backup is switched on with an account already chosen, so Backup goes straight to
        // sign-in.
        prefs.setBooleanPreference("gd_bu_switch_key", true);
        prefs.setStringPreference("account_key", "me@example.com");
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        ActivityController<BackupRestoreSettingActivity> controller = Robolectric.buildActivity(BackupRestoreSettingActivity.class).setup();
        controller.get().findViewById(R.id.btn_backup).performClick();
        // The sign-in intent is kept so the same result can be delivered twice: once to this
        // screen and once to the recreated one.
        Intent signIn = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(signIn, Activity.RESULT_OK, null); // a sign-in that gives no account
        idle();
        // A RESULT_OK without data still ends as a failed backup, and no progress dialog may stay
        // up after it.
        assertEquals("Backup failed!", toast());
        assertFalse(dialogShown());

        // the legacy Drive backup retried after its resolution screen
        Intent resolution = new Intent("resolution");
        // Recording a request for a made-up intent under the resolution code lets receiveResult
        // find that code, since Robolectric looks the request code up by intent when delivering a
        // result.
        controller.get().startActivityForResult(resolution, BackupRestoreSettingActivity.RESOLVE_CONNECTION_REQUEST_CODE);
        shadowOf(controller.get()).receiveResult(resolution, Activity.RESULT_OK, null);
        waitFor(BackupRestoreTest::dialogShown); // the stand-in Drive client fails: its error dialog
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(dialogShown());

        controller.recreate(); // a sign-in result reaching the re-created screen
        // The recreated screen receives the sign-in result with an empty data intent; handling it
        // must show no dialog.
        shadowOf(controller.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        assertFalse(dialogShown());
    }

    @Test
    public void driveRestoreScreenTakesAResolutionResultBeforeItsFirstResume() {
        // The controller stops after start, so the screen has not been resumed when the resolution
        // result arrives.
        ActivityController<RestoreGDriveActivity> controller = Robolectric.buildActivity(RestoreGDriveActivity.class).create().start();
        Intent resolution = new Intent("resolution");
        // Starting the made-up intent under REQUEST_CODE_RESOLUTION records the code for
        // receiveResult to use.
        controller.get().startActivityForResult(resolution, RestoreGDriveActivity.REQUEST_CODE_RESOLUTION);
        shadowOf(controller.get()).receiveResult(resolution, Activity.RESULT_OK, null);
        // The first resume runs only after the result has been handled, and the API client must
        // exist once it has.
        controller.resume();
        idle();
        assertNotNull(controller.get().getGoogleApiClient());
    }

    @Test
    public void settingsRowsFollowTheSwitchAndAnsweredDialogsSendNoCancel() {
        // The account gives the chooser a row, and both permissions are granted before the screen
        // is built.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        ActivityController<BackupRestoreSettingActivity> controller = Robolectric.buildActivity(BackupRestoreSettingActivity.class).setup();
        BackupRestoreSettingActivity settings = controller.get();
        // The account and backup-type rows; their enabled state follows the Drive switch.
        View account = settings.findViewById(R.id.account1), type = settings.findViewById(R.id.backup_type);
        settings.findViewById(R.id.btn_restore).performClick();
        choose(0); // Local
        // No backup file exists in this test, so the local restore reports "Backup not found".
        assertEquals("Backup not found", toast());
        assertFalse(account.isEnabled() || type.isEnabled()); // the switch is off

        View drive = settings.findViewById(R.id.gd_backup_switch);
        // The switch is marked pressed before the click, as it is during a real tap.
        drive.setPressed(true);
        drive.performClick();
        choose(0); // the account
        assertEquals("me@example.com", prefs.getStringPreference("account_key"));
        assertTrue(account.isEnabled() && type.isEnabled());

        // Clicking the account row opens its dialog; the rotation then tears this instance down
        // while the dialog is open, and account still refers to this instance's view.
        account.performClick();
        controller.recreate(); // a rotation while the account dialog is open
        assertFalse(account.isEnabled()); // no cancel reached the screen it leaves
    }

    @Test
    public void driveServiceHelperCreatesThenReplacesAndDownloadsTheBackup() throws Exception {
        final List<String> calls = new ArrayList<>();
        final boolean[] exists = {false};
        // The transport records each request as method and URL without its query, and fakes the
        // Drive replies: a session location for resumable upload starts, bytes for media
        // downloads, a file list for searches, and file metadata for anything else.
        MockHttpTransport transport = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        // The query is stripped so the recorded URLs stay fixed, and only
                        // upload-start requests, whose URL carries uploadType, log their metadata
                        // body.
                        calls.add(method + " " + url.replaceAll("\\?.*", "") + (url.contains("uploadType") ? " " + getContentAsString() : ""));
                        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContentType("application/json");
                        if (url.contains("uploadType=resumable")) {
                            return response.addHeader("Location", "https://upload.example/session");
                        } else if (url.contains("alt=media")) {
                            return response.setContent("backup bytes");
                        } else if (method.equals("GET")) {
                            // Every search must ask for the PZ_DB file that is not in the trash;
                            // the reply lists it only once a session upload has happened.
                            assertTrue(url.contains("q=name%20%3D%20'PZ_DB'%20and%20trashed%20%3D%20false"));
                            return response.setContent(exists[0] ? "{\"files\":[{\"id\":\"f1\",\"name\":\"PZ_DB\"}]}" : "{\"files\":[]}");
                        }
                        // In this test only the session PUT reaches here, so the first finished
                        // upload makes the file exist for later searches.
                        exists[0] = true;
                        return response.setContent("{\"id\":\"f1\",\"name\":\"PZ_DB\"}");
                    }
                };
            }
        };
        // No request initializer is passed, so the helper's requests go to the mock transport
        // without credentials.
        DriveServiceHelper helper = new DriveServiceHelper(
                new Drive.Builder(transport, GsonFactory.getDefaultInstance(), null).setApplicationName("Prirolin").build());
        File db = FileUtil.getInstance().getAppDBFileDir(app);
        new PzDBHelper(app).getStoreNameList(); // creates the database file
        // uploadFileV2 returns a Task, so the test polls until it completes.
        Task<GoogleDriveFileHolder> upload = helper.uploadFileV2(db, SyncDatabase.MIME_TYPE_SQLITE);
        waitFor(upload::isComplete);
        // First upload: the search finds nothing, so the file is created by a POST that starts a
        // resumable session and a PUT that sends the data, giving id f1.
        assertEquals("f1", upload.getResult().getId());
        // executeFileV2 runs on the calling thread; now the search finds f1, so it is updated by a
        // PATCH to its id followed by the session PUT.
        assertEquals("f1", helper.executeFileV2(db, SyncDatabase.MIME_TYPE_SQLITE).getId());
        // restoreFile searches again and downloads f1's content with alt=media, which here is the
        // mock's bytes.
        Task<InputStream> restore = helper.restoreFile();
        waitFor(restore::isComplete);
        assertEquals("backup bytes", new String(restore.getResult().readAllBytes(), StandardCharsets.UTF_8));
        // Both upload starts send this metadata; the leading space matches the separator added
        // when the body is logged.
        String metadata = " {\"mimeType\":\"application/x-sqlite3\",\"name\":\"PZ_DB\"}";
        assertEquals(Arrays.asList(
                "GET https://www.googleapis.com/drive/v3/files",
                "POST https://www.googleapis.com/upload/drive/v3/files" + metadata,
                "PUT https://upload.example/session",
                "GET https://www.googleapis.com/drive/v3/files",
                "PATCH https://www.googleapis.com/upload/drive/v3/files/f1" + metadata,
                "PUT https://upload.example/session",
                "GET https://www.googleapis.com/drive/v3/files",
                "GET https://www.googleapis.com/download/drive/v3/files/f1"), calls);
    }

    @Test
    public void appStartArmsTheDailyBackupAndWeeklyNotificationAlarmsWhenTheirPrefsAreOff() {
        // PzController ran at this test's application start
        assertTrue(prefs.getBooleanPreference("alarm_on") && prefs.getBooleanPreference("notify_alarm"));
        ShadowAlarmManager.ScheduledAlarm daily = alarmTo(AlarmReceiver.class);
        // Reading the trigger time through a local Calendar checks the hour and minute in the
        // device's time zone, whatever day it falls on.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(Arrays.asList(2, 0, AlarmManager.INTERVAL_DAY),
                Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), daily.getIntervalMs()));
        // The weekly alarm falls on a Saturday at 09:00 and repeats every 7 × INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm weekly = alarmTo(WeeklyAlarmReceiver.class);
        at.setTimeInMillis(weekly.getTriggerAtMs());
        assertEquals(Arrays.asList(Calendar.SATURDAY, 9, 0, 7 * AlarmManager.INTERVAL_DAY),
                Arrays.asList(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), weekly.getIntervalMs()));
        // The boot receiver has been explicitly enabled, since a default state would not match, so
        // the alarms can be re-armed after a restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        // With both prefs now on, running onCreate again arms nothing, so arming happens only
        // while a pref is off.
        cancelAlarms();
        ((PzController) app).onCreate();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * Cancels each scheduled alarm through the real AlarmManager by its pending intent, leaving
     * the shadow's list empty for tests that then look alarms up.
     */
    private void cancelAlarms() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
    }

    @Test
    @Config(instrumentedPackages = "com.prirolin.utils.AlarmUtil") // its clock is SystemClock's
    public void weeklyAlarmArmedOnASaturdayAfterNineFirstRingsTheNextSaturday() {
        // The clock is set to a Saturday at 10:00, an hour past the weekly time, so that week's
        // slot has gone; clear() zeroes the seconds and milliseconds first.
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(1970, Calendar.JANUARY, 10, 10, 0); // a Saturday, 10 am
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
        cancelAlarms();
        // The boot broadcast makes the boot receiver re-arm the alarms against the clock just set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The expected trigger is the next Saturday at 09:00: seven days less one hour, 167 hours
        // after the clock's time.
        at.set(1970, Calendar.JANUARY, 17, 9, 0);
        assertEquals(at.getTimeInMillis(), alarmTo(WeeklyAlarmReceiver.class).getTriggerAtMs());
    }

    @Test
    public void alarmsReachTheirReceiversWhichStartTheServices() {
        // The alarms armed at application start are already scheduled, so firing them needs no
        // setup; each reaches its receiver, which starts a service.
        alarms().fireAlarm(alarmTo(AlarmReceiver.class));
        idle();
        assertEquals(BackupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        alarms().fireAlarm(alarmTo(WeeklyAlarmReceiver.class));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // The notification service's start intent carries a servicetest extra.
        assertEquals("service-response-working", service.getStringExtra("servicetest"));
    }

    @Test
    public void backupServiceCopiesTheDatabaseAfterItsFirstRunAndLeavesDriveForLaterWithoutWifi() throws Exception {
        // Drive backup is on, with backup_when set to "W" and only a mobile network active.
        new PzDBHelper(app).saveCardInfo(card("L", "Target", "1", 0));
        prefs.setBooleanPreference("gd_bu_switch_key", true);
        prefs.setStringPreference("backup_when", "W");
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The first run only marks FirstTime; no local backup file exists after it.
        runService(BackupService.class);
        waitFor(() -> prefs.getBooleanPreference("FirstTime"));
        assertFalse(BackupUtil.isBackupExist(app));

        // The second run copies the database, records the backup time and sets gd_bu_later rather
        // than uploading, as the active network is mobile.
        runService(BackupService.class);
        waitFor(() -> prefs.getBooleanPreference("gd_bu_later"));
        assertNotNull(prefs.getStringPreference("sd_bu_time_key"));
        // Files.mismatch returns -1 only when both files have identical bytes, so the backup is an
        // exact copy.
        assertEquals(-1, Files.mismatch(FileUtil.getInstance().getAppDBFileDir(app).toPath(), BackupUtil.getLocalDBPath().toPath()));
    }

    @Test
    public void weeklyNotificationServicePostsCouponsAndDealsOpeningTheApp() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The service posts its notification from its own thread, so the test waits until the
        // manager holds exactly one.
        runService(NotificationService.class);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Coupons & Deals", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Checkout PriroLin Deals and Coupons to maximize your savings",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens AppStart, the class its content intent names.
        assertEquals(AppStart.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReArmsTheAlarmsWhosePrefsAreOn() {
        // All alarms are cleared and only the weekly pref is turned off, while alarm_on stays on
        // from application start, so boot must re-arm the daily alarm alone.
        cancelAlarms();
        prefs.setBooleanPreference("notify_alarm", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(alarmTo(AlarmReceiver.class));
        assertNull(alarmTo(WeeklyAlarmReceiver.class));
    }

    @Test
    public void androidBackupAgentBacksUpTheDatabaseFile() throws Exception {
        // The manifest names PzBackupAgent as the app's backup agent.
        assertEquals(PzBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        PzBackupAgent agent = new PzBackupAgent();
        // attach gives the agent its context before onCreate, as the system does.
        agent.attach(app);
        agent.onCreate();
        // The dispatcher keeps its helpers in a private map keyed by name and the helper keeps its
        // file names in a private array, so reflection reads them; the helper looked up is the one
        // registered under the database name.
        Object helper = ((Map<?, ?>) field(agent.getDispatcher(), "mHelpers")).get(PzDatabase.DB_NAME);
        String[] files = (String[]) field(helper, "mFiles");
        // The first file name is resolved against the files directory, and canonical forms compare
        // the locations rather than the spellings of the paths.
        assertEquals(FileUtil.getInstance().getAppDBFileDir(app).getCanonicalFile(),
                new File(app.getFilesDir(), files[0]).getCanonicalFile());
    }

    private static Object field(Object target, String name) throws Exception {
        // Walks up from the object's class until one declares the field; a name found nowhere ends
        // in a NullPointerException once the walk passes Object.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    @Test
    public void restoreChecksTheBackupsVersion() throws Exception {
        // The second store is saved before any backup exists, so the first restore fails with
        // "Backup not found".
        new PzDBHelper(app).saveCardInfo(card("L", "Costco", "2", 0));
        assertEquals(BackupUtil.FAILED, BackupUtil.restoreDB(app));
        assertEquals("Backup not found", toast());

        // backupOf adds the first store, so both stores are now in the app database and in the
        // backup.
        File backup = backupOf("Target");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A backup at version 10 is refused by both restore paths, and the app data keeps both
        // stores.
        db.setVersion(10);
        db.close();
        assertEquals(BackupUtil.FAILED, BackupUtil.restoreDB(app));
        assertEquals("Invalid Backup", toast());
        // restoreGFile's failure here is 0, while its success further on is BackupUtil.SUCCESS.
        assertEquals(0, BackupUtil.restoreGFile(app, backup.getPath()));
        assertEquals("Invalid File", toast());
        assertEquals(Arrays.asList("Costco", "Target"), new PzDBHelper(app).getStoreNameList());

        // The backup is turned into an older layout: version 8, without the second store and
        // without the two card image columns.
        db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM cards WHERE card_name = 'Costco'");
        db.execSQL("ALTER TABLE cards DROP COLUMN front_card_image");
        db.execSQL("ALTER TABLE cards DROP COLUMN back_card_image");
        db.setVersion(8);
        db.close();
        // The copy is taken before restoreDB runs, so the later restoreGFile gets the version-8
        // file exactly as it was written.
        File copy = new File(backup.getPath() + ".copy");
        Files.copy(backup.toPath(), copy.toPath());
        assertEquals(BackupUtil.SUCCESS, BackupUtil.restoreDB(app));
        assertEquals(Collections.singletonList("Target"), new PzDBHelper(app).getStoreNameList());
        // After the restore the app database is at version 9 and a query over both image columns
        // runs, so the older layout was upgraded.
        db = SQLiteDatabase.openDatabase(FileUtil.getInstance().getAppDBFileDir(app).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, db.getVersion());
        db.rawQuery("SELECT front_card_image, back_card_image FROM cards", null).close();
        db.close();

        // The second store is saved again so the Drive-file restore has something to drop.
        new PzDBHelper(app).saveCardInfo(card("L", "Costco", "2", 0));
        assertEquals(BackupUtil.SUCCESS, BackupUtil.restoreGFile(app, copy.getPath()));
        // SQLiteDebug lists the open connections; none may point at the file just restored from.
        for (SQLiteDebug.DbStats stats : SQLiteDebug.getDatabaseInfo().dbStats) {
            assertFalse(stats.dbName, stats.dbName.contains(copy.getPath())); // closed before the copy
        }
        db = SQLiteDatabase.openDatabase(FileUtil.getInstance().getAppDBFileDir(app).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, db.getVersion());
        db.rawQuery("SELECT front_card_image, back_card_image FROM cards", null).close();
        db.close();
        assertEquals(Collections.singletonList("Target"), new PzDBHelper(app).getStoreNameList());

        // A file that is not a database fails with a message starting "Restore Failed", and the
        // data from the last restore stays.
        Files.write(backup.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        assertEquals(BackupUtil.FAILED, BackupUtil.restoreDB(app));
        assertTrue(toast().startsWith("Restore Failed"));
        assertEquals(Collections.singletonList("Target"), new PzDBHelper(app).getStoreNameList());
    }
}
