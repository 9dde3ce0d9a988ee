/*
 * Drives the app's start-up under Robolectric and checks which activity each step starts next.
 * Most tests build the splash activity and advance the main looper past its delay before reading
 * the started intent. All tests share the app's database, preferences and the local backup file.
 * The "app-start-key" preference is true once home has been reached, and a backup file at the
 * local path sends the first launch to the backup screen instead.
 */
package com.prirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prirolin.activity.AppStart;
import com.prirolin.activity.BackupFoundActivity;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.utils.FileUtil;
import com.prirolin.utils.PzSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: splash, the first-run backup offer, and the home screen's summary. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric's application, passed to PzDBHelper and FileUtil so the database and backup
     * paths resolve under the same app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved card for saveCardInfo; in the summary test "L" counts as a loyalty card,
     * "C" as a coupon and "G" as a gift card whose amount is totalled.
     */
    static Card card(String type, String store, String number, double amount) {
        Card card = new Card();
        card.setCardType(type);
        card.setCardName(store);
        card.setCardNumber(number);
        card.setAmount(amount);
        return card;
    }

    /**
     * Builds and resumes the splash, advances the main looper 2000 ms so its delayed start runs,
     * then returns the started intent, or null if none was started.
     */
    private Intent launch() {
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsHomeAfterSplashAndLaterLaunchesGoStraightHome() {
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // Nothing is started during setup on a first launch, so the move to home waits on the
        // looper.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MenuPageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Reaching home on the first run stores the key as true.
        assertTrue(PzSharedPreferences.getInstance().getBooleanPreference("app-start-key"));

        // With the key already true, home is started during setup without idling the looper.
        Activity again = Robolectric.buildActivity(AppStart.class).setup().get();
        assertEquals(MenuPageActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupFoundOnFirstLaunchIsRestoredOverTheAppDatabase() throws Exception {
        // Saving one card creates the database file, which is copied to the backup path and then
        // deleted, so only the backup still holds "Target".
        new PzDBHelper(app).saveCardInfo(card("L", "Target", "1234", 0));
        File db = FileUtil.getInstance().getAppDBFileDir(app);
        File backup = FileUtil.getInstance().getLocalFileDir(app, "Prirolin");
        Files.copy(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        app.deleteDatabase(db.getName());
        assertTrue(new PzDBHelper(app).getStoreNameList().isEmpty());

        Intent next = launch();
        assertEquals(BackupFoundActivity.class.getName(), next.getComponent().getClassName());
        // The key stays false while the backup is offered and is set only after restore or skip.
        assertFalse(PzSharedPreferences.getInstance().getBooleanPreference("app-start-key"));
        // The backup screen is built with write permission to external storage granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupFoundActivity found = Robolectric.buildActivity(BackupFoundActivity.class, next).setup().get();
        assertTrue(((TextView) found.findViewById(R.id.file_details)).getText().length() > 0);
        assertEquals(app.getString(R.string.sd_bu_found),
                ((TextView) found.findViewById(R.id.sdcard_caption)).getText().toString());

        // Restore puts the backup over the app database, so the store list afterwards starts with
        // "Target" again.
        found.findViewById(R.id.btn_restore).performClick();
        assertEquals(MenuPageActivity.class.getName(),
                shadowOf(found).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PzSharedPreferences.getInstance().getBooleanPreference("app-start-key"));
        assertEquals("Target", new PzDBHelper(app).getStoreNameList().get(0));
    }

    @Test
    public void skippingTheBackupGoesHome() throws Exception {
        File backup = FileUtil.getInstance().getLocalFileDir(app, "Prirolin");
        // A one-byte file is enough here, since launch() only needs a file at the backup path to
        // route to the backup screen.
        Files.write(backup.toPath(), new byte[]{1});
        assertTrue(Environment.getExternalStorageDirectory().canWrite());
        BackupFoundActivity found = Robolectric.buildActivity(BackupFoundActivity.class, launch()).setup().get();
        found.findViewById(R.id.btn_skip).performClick();
        assertEquals(MenuPageActivity.class.getName(),
                shadowOf(found).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PzSharedPreferences.getInstance().getBooleanPreference("app-start-key"));
    }

    @Test
    public void homeSummaryCountsStoresAndCardsFromTheDatabase() {
        PzDBHelper db = new PzDBHelper(app);
        db.saveCardInfo(card("L", "Target", "1", 0));
        db.saveCardInfo(card("L", "Costco", "2", 0));
        db.saveCardInfo(card("C", "Target", "3", 0));
        db.saveCardInfo(card("G", "Starbucks", "4", 25));
        db.saveCardInfo(card("G", "Target", "5", 10.5));

        MenuPageActivity home = Robolectric.buildActivity(MenuPageActivity.class).setup().get();
        // Lets posted work on the main thread finish before the summary text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView summary = home.findViewById(R.id.text_store);
        // Traced: Target, Costco and Starbucks make 3 distinct stores, two "L" cards, one "C", and
        // gift amounts 25 + 10.5 give $35.50.
        assertEquals("3 Stores\n2 Loyalty Cards\n1 Coupons\n$35.50 in Gift Cards\n", summary.getText().toString());

        // Each tapped card opens MenuTabActivity with Position equal to its index plus one: pocket
        // 1, coupon 2, discount 3.
        int[] cards = {R.id.mypocket_imgv, R.id.cv_coupon, R.id.discount_cv};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            Intent tab = shadowOf(home).getNextStartedActivity();
            assertEquals(MenuTabActivity.class.getName(), tab.getComponent().getClassName());
            assertEquals(i + 1, tab.getIntExtra("Position", 0));
        }
    }
}
