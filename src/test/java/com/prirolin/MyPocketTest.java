/*
 * Exercises My Pocket under Robolectric. It covers adding cards and stores, the store view's
 * filters and sections, and the card pager with edit, delete, transactions and share. It also
 * covers search, scanning, photos, and then the database and adapter helpers called directly. Each
 * screen is built from the intent the previous screen started, and results are passed back by hand
 * with receiveResult, since nothing runs the chain between activities here. The helpers chain:
 * pocket opens My Pocket from home, storeView taps a store row, and pager seeds a loyalty and a
 * gift card for one store and opens one of them.
 */
package com.prirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prirolin.activity.AddCardActivity;
import com.prirolin.activity.AddStoreActivity;
import com.prirolin.activity.BarcodeViewActivity;
import com.prirolin.activity.CardViewPagerActivity;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.activity.QRScannerActivity;
import com.prirolin.activity.StoreViewActivity;
import com.prirolin.activity.StoredCouponViewActivity;
import com.prirolin.activity.TransactionListActivity;
import com.prirolin.adapter.SimpleSectionAdapter;
import com.prirolin.adapter.StoreViewAdapter;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.fragment.SearchResultFragment;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.model.Store;
import com.prirolin.model.Transaction;
import com.prirolin.uihelper.CardViewUIHelper;
import com.prirolin.uihelper.MyPocketUIHelper;
import com.prirolin.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** My Pocket: cards, their transactions and barcodes, each job from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyPocketTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both to seed cards before a screen opens and to check what a screen saved.
     */
    private final PzDBHelper db = new PzDBHelper(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** For work that a background thread hands back (the store filter). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds, each 20 ms of looper time plus 20 ms of real sleep, about five
        // seconds in all. A final check then fails the test if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // visible gives the views a real layout, so RecyclerView rows exist for row(); the idle
        // then runs posted work.
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static Intent nextForResult(Activity activity) {
        // Reads the next startActivityForResult; this throws if the screen started nothing that
        // way.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a holder, so the position must be on screen, otherwise this
        // throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickCardType(int position) {
        // The card-type dialog is the latest one. In these tests position 0 gives loyalty "L" and
        // position 2 a gift card.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.cardtype_list);
        types.performItemClick(null, position, position);
        idle();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 JPEG at quality 90: small but real image bytes for card photos and the fake
        // gallery file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Home screen, then its My Pocket tile. */
    private MenuTabActivity pocket() {
        MenuPageActivity home = start(MenuPageActivity.class, null);
        home.findViewById(R.id.mypocket_imgv).performClick();
        // The tile only records an intent; the tab activity is built from it.
        return start(MenuTabActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** My Pocket, then a tap on the store's row. */
    private StoreViewActivity storeView(int row) {
        MenuTabActivity tab = pocket();
        // row is a position in the store list, which the pocket test shows sorted by store name.
        row(tab.findViewById(R.id.cardList), row).performClick();
        return start(StoreViewActivity.class, shadowOf(tab).getNextStartedActivity());
    }

    /** A gift card as the add screen saves it, with a PIN, notes, expiry and a front photo. */
    private int giftCard() {
        Card gift = StartTest.card("G", "Target", "6006491", 42.5);
        gift.setPin("9876");
        gift.setNotes("birthday");
        gift.setExpiryDate("12/31/2099");
        gift.setScanedBcFormat("CODE_128");
        gift.setCardFrontPictureURI("/sdcard/front.jpg");
        // The photo bytes are stored with the card, beside a front picture path that is only a
        // string.
        gift.setFrontCardImage(jpeg());
        // saveCardInfo returns a long row id, cast here to the int card id the screens pass
        // around.
        return (int) db.saveCardInfo(gift);
    }

    /** Target's store view (a loyalty card, then a gift card), then a tap on one card. */
    private CardViewPagerActivity pager(int position) {
        // The loyalty card is saved first; in the store view row 1 is then the loyalty card and
        // row 2 the gift card.
        Card loyalty = StartTest.card("L", "Target", "111", 0);
        loyalty.setScanedBcFormat("CODE_128");
        db.saveCardInfo(loyalty);
        giftCard();
        StoreViewActivity store = storeView(0);
        // The +1 skips the section header at row 0, so position 0 opens on the loyalty card and 1
        // on the gift card.
        row(store.findViewById(R.id.rv_card), position + 1).performClick();
        return start(CardViewPagerActivity.class, nextForResult(store));
    }

    private static View page(CardViewPagerActivity pager) {
        ViewPager cards = pager.findViewById(R.id.card_pager);
        // instantiateItem hands back the current page's fragment, whose view holds the card on
        // screen.
        return ((Fragment) cards.getAdapter().instantiateItem(cards, cards.getCurrentItem())).getView();
    }

    /** The pager's bottom bar button with this text (Edit and Delete have no id). */
    private static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText collects views whose text contains label; the first one is taken, and
        // an empty result throws.
        return found.get(0);
    }

    /** Whether the row's background leaves white while the looper runs (the highlight animation). */
    private static boolean flashes(RecyclerView rows, int position) {
        // Runs up to 500 looper tasks one at a time. Returns true as soon as the row's card colour
        // is anything but opaque white 0xffffffff; a holder not yet laid out is skipped.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null && ((CardView) holder.itemView).getCardBackgroundColor().getDefaultColor() != 0xffffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addCardFromMyPocketSavesItAndHighlightsTheStore() throws Exception {
        MenuTabActivity tab = pocket();
        tab.findViewById(R.id.fab).performClick();
        idle();
        ShadowDialog.getLatestDialog().cancel(); // closed without a pick: the tutorial shows
        idle();
        // The single child in demo_frame_container is the tutorial overlay added after the cancel.
        assertEquals(1, ((ViewGroup) tab.findViewById(R.id.demo_frame_container)).getChildCount());
        tab.findViewById(R.id.fab).performClick();
        idle();
        pickCardType(0);
        Intent storeIntent = nextForResult(tab);
        // Position 0 is the loyalty type, carried on as CardType "L".
        assertEquals("L", storeIntent.getStringExtra("CardType"));

        AddStoreActivity stores = start(AddStoreActivity.class, storeIntent);
        StickyListHeadersListView list = stores.findViewById(R.id.listView1);
        type(stores, R.id.edit_store, "targ");
        // The store filter answers from a background thread, hence waitFor. "targ" leaves one
        // store, in a single section headed "T".
        waitFor(() -> list.getAdapter().getCount() == 1);
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        assertEquals(1, sections.getSections().length);
        assertEquals("T", String.valueOf(sections.getSections()[0]));
        type(stores, R.id.edit_store, "Acme Books");
        View newStore = stores.findViewById(R.id.no_result_found);
        waitFor(() -> newStore.getVisibility() == View.VISIBLE);
        // A name with no match shows no_result_found. Tapping it starts the add-card screen for a
        // result while the store list stays open.
        newStore.performClick();
        assertFalse(stores.isFinishing());
        Intent cardIntent = nextForResult(stores);
        assertEquals("Acme Books", cardIntent.getStringExtra("StoreName"));

        AddCardActivity add = start(AddCardActivity.class, cardIntent);
        type(add, R.id.edit_card_number, "12345");
        type(add, R.id.edit_notes, "front desk");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The results travel back by hand: the add screen's result reaches the store list, which
        // then finishes and passes its own result on to My Pocket.
        shadowOf(stores).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(stores.isFinishing());
        shadowOf(tab).receiveResult(storeIntent, Activity.RESULT_OK, shadowOf(stores).getResultIntent());

        RecyclerView rows = tab.findViewById(R.id.cardList);
        // The new store's row is highlighted, then checked for its name and a loyalty count of 1.
        assertTrue(flashes(rows, 0));
        assertEquals("Acme Books", text(row(rows, 0), R.id.text_store_name));
        assertEquals("1", text(row(rows, 0), R.id.loyalty_count));
        Card saved = db.getCardListByStore("Acme Books").get(0);
        assertEquals("L", saved.getCardType());
        assertEquals("12345", saved.getCardNumber());
        assertEquals("front desk", saved.getNotes());

        // The typed store is listed by the next add.
        AddStoreActivity again = start(AddStoreActivity.class, storeIntent);
        StickyListHeadersListView listAgain = again.findViewById(R.id.listView1);
        type(again, R.id.edit_store, "acme");
        waitFor(() -> listAgain.getAdapter().getCount() == 1);
    }

    @Test
    public void storeViewShowsCardsAndSavedCouponsInSectionsFiltersAndAddsACard() {
        // One loyalty card, one coupon card and one saved coupon, all for the same store.
        db.saveCardInfo(StartTest.card("L", "Target", "111", 0));
        db.saveCardInfo(StartTest.card("C", "Target", "222", 5));
        Coupon coupon = new Coupon();
        coupon.setCouponId("77");
        coupon.setCouponName("Target");
        coupon.setCouponDescription("10% off shoes");
        db.saveCoupon(coupon);

        StoreViewActivity store = storeView(0);
        RecyclerView cards = store.findViewById(R.id.rv_card);
        // Five rows: header, loyalty card, coupon card, the Saved Coupons header and the saved
        // coupon.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("Loyalty", text(row(cards, 1), R.id.card_type));
        assertEquals("Saved Coupons", text(row(cards, 3), R.id.section_text));
        assertEquals("10% off shoes", text(row(cards, 4), R.id.text_description));
        // The loyalty filter cuts the list down to its header and the one loyalty card.
        store.findViewById(R.id.loyalty_filter).performClick();
        idle();
        assertEquals(2, cards.getAdapter().getItemCount());

        shadowOf(store).clickMenuItem(R.id.btn_add);
        idle();
        ShadowDialog.getLatestDialog().cancel(); // the closed dialog is reported with no dialog
        idle();
        // Cancelling the type dialog leaves the store view open.
        assertFalse(store.isFinishing());
        shadowOf(store).clickMenuItem(R.id.btn_add);
        idle();
        // Position 2 is the gift type.
        pickCardType(2);
        Intent addIntent = nextForResult(store);
        assertEquals("Target", addIntent.getStringExtra("StoreName"));
        AddCardActivity add = start(AddCardActivity.class, addIntent);
        type(add, R.id.edit_card_number, "333");
        type(add, R.id.edit_amount, "25");
        shadowOf(add).clickMenuItem(R.id.action_save);
        shadowOf(store).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // 600 ms of looper time lets the store view reload after the result.
        idleFor(600);

        // After a gift card is added the gift filter is checked. Only its header and the new card
        // show, with the amount formatted as $25.00.
        assertTrue(((RadioButton) store.findViewById(R.id.gift_filter)).isChecked());
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("$25.00", text(row(cards, 1), R.id.text_amount));
        assertEquals("333", db.getCardListByType("Target", "G").get(0).getCardNumber());
    }

    @Test
    public void cardPagerShowsTheCardsWithBarcodePinAndPhotoAndOpensTheFullBarcode() {
        // Opens on the loyalty card, whose page is titled Redeem Loyalty; page 1 is the gift card.
        CardViewPagerActivity pager = pager(0);
        assertEquals("Redeem Loyalty", text(pager, R.id.text_card_type));
        ((ViewPager) pager.findViewById(R.id.card_pager)).setCurrentItem(1);
        idle();
        assertEquals("Redeem Gift", text(pager, R.id.text_card_type));

        View page = page(pager);
        assertEquals("Target", text(page, R.id.text_store_name));
        assertEquals("6006491", text(page, R.id.text_card_num));
        assertEquals("birthday", text(page, R.id.text_notes));
        // The expiry shows with an "Expires On: " prefix, and the amount with a dollar sign and
        // two decimals.
        assertEquals("Expires On: 12/31/2099", text(page, R.id.expiry_date));
        assertEquals("$42.50", text(page, R.id.text_amount));
        TextView pin = page.findViewById(R.id.text_pin);
        // The PIN starts masked, and show_pin unmasks it.
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
        page.findViewById(R.id.show_pin).performClick();
        assertFalse(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNotNull(((ImageView) page.findViewById(R.id.img_barcode)).getDrawable());

        // Tapping the front photo opens a dialog showing the full image.
        page.findViewById(R.id.img_front).performClick();
        idle();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.full_image_view)).getDrawable());

        // Tapping the barcode starts BarcodeViewActivity, which shows the number and draws the
        // barcode again.
        page.findViewById(R.id.img_barcode).performClick();
        BarcodeViewActivity full = start(BarcodeViewActivity.class, shadowOf(pager).getNextStartedActivity());
        assertEquals("6006491", text(full, R.id.text_barcode));
        assertNotNull(((ImageView) full.findViewById(R.id.img_barcode)).getDrawable());
    }

    @Test
    public void storedCouponViewShowsOneStoredCard() {
        int id = giftCard();
        // CouponId carries the card id as a string, and CouponName the store.
        StoredCouponViewActivity view = start(StoredCouponViewActivity.class, new Intent()
                .putExtra("CouponName", "Target").putExtra("CouponId", String.valueOf(id)));
        assertEquals("6006491", text(view, R.id.text_card_num));
        assertEquals("birthday", text(view, R.id.text_notes));
        assertEquals("$42.50", text(view, R.id.text_amount));
        assertNotNull(((ImageView) view.findViewById(R.id.img_barcode)).getDrawable());
        view.findViewById(R.id.fullview_barcode).performClick();
        // The full barcode screen gets the same id as the int extra "id".
        assertEquals(id, shadowOf(view).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void editFromThePagerUpdatesTheCardAndDeleteRemovesItWithItsTransactions() {
        CardViewPagerActivity pager = pager(1);
        int id = db.getCardListByType("Target", "G").get(0).getCardId();
        button(pager, "Edit").performClick();
        Intent editIntent = nextForResult(pager);
        AddCardActivity edit = start(AddCardActivity.class, editIntent);
        assertEquals("6006491", text(edit, R.id.edit_card_number));
        // The edit form is prefilled from the card, with the amount shown to two decimals.
        assertEquals("42.50", text(edit, R.id.edit_amount));
        type(edit, R.id.edit_notes, "for mum");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(pager).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        // After the edit result the pager stays open and shows the new notes.
        assertFalse(pager.isFinishing());
        assertEquals("for mum", text(page(pager), R.id.text_notes));
        Card saved = db.getCardDetailById(id);
        assertEquals("for mum", saved.getNotes());
        // Fields the form left alone (the PIN, the amount and the front image) survive the save.
        assertEquals("9876", saved.getPin());
        assertEquals(42.5, saved.getAmount(), 0.001);
        assertNotNull(saved.getFrontCardImage());

        Transaction spent = new Transaction();
        spent.setCardId(id);
        spent.setTransAmount("5");
        // A transaction on the card, so the delete can be seen removing it too.
        db.saveTransInfo(spent);
        // Delete asks for confirmation first; its positive button carries out the delete.
        button(pager, "Delete").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getCardDetailById returns a card with id -1 for a missing row.
        assertEquals(-1, db.getCardDetailById(id).getCardId());
        assertTrue(db.getTransactionByCardId(id).isEmpty());
        // The pager then finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertTrue(pager.isFinishing());
    }

    private static void transactionDialog(String amount, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_trans_amount)).setText(amount);
        dialog.findViewById(button).performClick();
        idle();
    }

    /** Taps the first transaction, then an item of the action mode it starts. */
    private static void rowAction(TransactionListActivity list, int action) {
        ListView rows = list.findViewById(R.id.trans_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        list.findViewById(action).performClick();
        idle();
    }

    @Test
    public void transactionsLowerTheBalanceAndEditOrDeleteAdjustIt() {
        CardViewPagerActivity pager = pager(1);
        int id = db.getCardListByType("Target", "G").get(0).getCardId();
        View more = pager.findViewById(R.id.btn_more);
        // btn_more is expected visible on the gift card's page; its menu items are invoked here
        // directly through onMenuItemClick.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        pager.onMenuItemClick(new RoboMenuItem(R.id.add_trans));
        idle();
        // A spend of 10 lowers 42.5 to 32.5, both in the database and on the page.
        transactionDialog("10", R.id.btn_save);
        assertEquals(32.5, db.getCardDetailById(id).getAmount(), 0.001);
        assertEquals("$32.50", text(page(pager), R.id.text_amount));

        pager.onMenuItemClick(new RoboMenuItem(R.id.show_trans));
        TransactionListActivity list = start(TransactionListActivity.class, nextForResult(pager));
        assertEquals(1, ((ListView) list.findViewById(R.id.trans_list)).getAdapter().getCount());
        // Edits the only transaction through its action mode.
        rowAction(list, R.id.edit_item);
        Dialog edit = ShadowDialog.getLatestDialog();
        Editable amount = ((EditText) edit.findViewById(R.id.edit_trans_amount)).getText();
        amount.delete(0, 2); // "10.0" down to "."
        amount.delete(1, 2);
        // The lone point is not kept, so the field ends up empty.
        assertEquals("", text(edit.getWindow().getDecorView(), R.id.edit_trans_amount));
        // Updating with an empty amount changes nothing: the transaction stays at 10.
        edit.findViewById(R.id.btn_update).performClick();
        assertEquals(10, db.getTransactionByCardId(id).get(0).getTransAmount(), 0.001);
        transactionDialog("15", R.id.btn_update);
        assertEquals(15, db.getTransactionByCardId(id).get(0).getTransAmount(), 0.001);
        // Changing the spend from 10 to 15 takes the balance from 32.5 to 27.5, which is 42.5 less
        // the new amount.
        assertEquals(27.5, db.getCardDetailById(id).getAmount(), 0.001);

        rowAction(list, R.id.delete_item);
        assertTrue(db.getTransactionByCardId(id).isEmpty());
        // Deleting the transaction gives its 15 back, 27.5 + 15 = 42.5, and the empty-list layout
        // shows.
        assertEquals(42.5, db.getCardDetailById(id).getAmount(), 0.001);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_transcation_not_available).getVisibility());
        list.onBackPressed();
        // Back returns RESULT_OK to the pager.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    /** Grants the storage permission the screen asked for and hands it the answer. */
    private void grantStorage(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The first permission requested must be write storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by calling onRequestPermissionsResult directly, with the
        // request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Nothing the screen started is the gallery picker. */
    private static void assertNoGallery(Activity activity) {
        // Drains every started intent, so later checks on this screen start from an empty queue.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, i.getAction());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shared picture is drawn for real
    public void shareSendsTheCardAsAJpegOnceStorageIsGrantedWithoutOpeningTheGallery() throws Exception {
        // On a device the public Pictures folder lies under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Denied at first, so the share has to ask for storage and then wait for grantStorage.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardViewPagerActivity pager = pager(1);
        // The image server comes up now, so the share's logo is not cached yet.
        stubserver.StubServer server = stubserver.StubServer.start(0);
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
        try {
            pager.findViewById(R.id.btn_share).performClick();
            grantStorage(pager);
            // peek leaves the chooser queued for the checks below; waitFor polls until the share's
            // picture work has handed the chooser over.
            waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(pager).peekNextStartedActivity().getAction()));
        } finally {
            // The stub is stopped and the property cleared even if the wait fails.
            server.stop();
            System.clearProperty(Constants.SERVICE_HOST_PROPERTY);
        }
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND_MULTIPLE intent, with the store name in the
        // subject and the picture's content URI as the first stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("Target - Shared Using Prirolin", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://com.prirolin.authority/external/Pictures/PriroLin/IMG_Share.jpg",
                share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
        byte[] jpeg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Pictures/PriroLin/IMG_Share.jpg").toPath());
        // The first byte must be 0xFF and the second 0xD8, the start-of-image marker that opens
        // every JPEG file.
        assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | (jpeg[0] & 0xFF));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotEquals(picture.getPixel(4, 4), picture.getPixel(92, 92)); // the logo, top left inside the padding
        assertNoGallery(pager);

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stored coupon view asks for storage the same way from its share menu item.
        StoredCouponViewActivity stored = start(StoredCouponViewActivity.class, new Intent().putExtra("CouponName", "Target")
                .putExtra("CouponId", String.valueOf(db.getCardListByType("Target", "G").get(0).getCardId())));
        shadowOf(stored).clickMenuItem(R.id.menu_share);
        grantStorage(stored);
        assertNoGallery(stored);
    }

    @Test
    public void searchNarrowsMyPocketToOneStoreAndTheResultFragmentOpensItsCards() {
        db.saveCardInfo(StartTest.card("L", "Target", "1", 0));
        db.saveCardInfo(StartTest.card("G", "Costco", "2", 25));
        MenuTabActivity tab = pocket();
        RecyclerView stores = tab.findViewById(R.id.cardList);
        assertEquals(2, stores.getAdapter().getItemCount());

        shadowOf(tab).clickMenuItem(R.id.search_btn);
        idle();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_store)).setText("targ");
        ListView names = search.findViewById(R.id.store_list);
        // "targ" leaves one of the two store names in the dialog list.
        assertEquals(1, names.getAdapter().getCount());
        names.performItemClick(null, 0, 0);
        // One second of looper time lets the pocket list narrow to the picked store.
        idleFor(1000);
        assertEquals(1, stores.getAdapter().getItemCount());
        assertEquals("Target", text(row(stores, 0), R.id.text_store_name));
        View root = tab.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // Back on the fragment's root view restores the full list of two stores.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, stores.getAdapter().getItemCount());

        SearchResultFragment result = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("StoreName", "Costco");
        result.setArguments(args);
        // commitNow adds the fragment at once, so its view exists after the idle.
        tab.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, result).commitNow();
        idle();
        View costco = row(result.getView().findViewById(R.id.cardList), 0);
        // The store's row shows its gift total of $25.00. Tapping the gift part opens that store's
        // cards for type "G".
        assertEquals("$25.00", text(costco, R.id.gift_card));
        costco.findViewById(R.id.gift_layout).performClick();
        Intent cards = shadowOf(tab).getNextStartedActivity();
        assertEquals(StoreViewActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("Costco", cards.getStringExtra("StoreName"));
        assertEquals("G", cards.getStringExtra("CardType"));
    }

    /**
     * An add-card intent for a coupon card ("C") at one store, with "Card" set to "add".
     */
    private Intent addCoupon() {
        return new Intent(app, AddCardActivity.class)
                .putExtra("CardType", "C").putExtra("StoreName", "Target").putExtra("Card", "add");
    }

    @Test
    public void scanFillsTheCardNumberAndADeniedCameraClosesTheScanner() {
        AddCardActivity add = start(AddCardActivity.class, addCoupon());
        add.findViewById(R.id.btn_scan).performClick();
        Intent scan = nextForResult(add);
        QRScannerActivity scanner = start(QRScannerActivity.class, scan);
        // handleResult takes the decoded text, finishes the scanner and returns the number as its
        // result.
        scanner.handleResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The relayed result fills edit_card_number.
        assertEquals("4006381333931", text(add, R.id.edit_card_number));

        QRScannerActivity denied = start(QRScannerActivity.class, scan);
        // A new scanner asks for the camera permission first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // Answering with a denial, passing 10 as the request code, closes the scanner.
        denied.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    /** The media store: every image row is the given file. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection, and returns one row whose DATA column is
         * path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Stores nothing and reports the uri with "8" appended as the new row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "8"); }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addCardSavesPinAmountTypeDatesAndPhotosFromGalleryAndCamera() throws Exception {
        File photo = new File(app.getCacheDir(), "front.jpg");
        Files.write(photo.toPath(), jpeg());
        Media.path = photo.getPath();
        // Registered under the media store authority, so the screen's lookup of the picked image
        // reaches this provider.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Both permissions and the camera feature are set up front, so neither photo option stops
        // to ask.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        AddCardActivity add = start(AddCardActivity.class, addCoupon());
        // 100 ms lets the tutorial overlay appear before btn_got_it dismisses it.
        idleFor(100);
        add.findViewById(R.id.btn_got_it).performClick();
        assertEquals(0, ((ViewGroup) add.findViewById(R.id.demo_frame_container)).getChildCount());
        // Saving with no card number leaves the screen open.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertFalse(add.isFinishing());
        type(add, R.id.edit_card_number, "C-1");
        type(add, R.id.edit_pin, "42");
        type(add, R.id.edit_amount, "1.5");
        ((EditText) add.findViewById(R.id.edit_amount)).getText().insert(0, "."); // a second point is dropped
        assertEquals("1.5", text(add, R.id.edit_amount));
        // After the retype to 15, position 1 of the amount type spinner is chosen below; it is
        // saved as "Discount".
        type(add, R.id.edit_amount, "15");
        ((Spinner) add.findViewById(R.id.spinner_amount_type)).setSelection(1);
        add.findViewById(R.id.edit_valid_from).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: (2030, 0, 15) is saved as "01/15/2030".
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        add.findViewById(R.id.img_front).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        Intent pick = nextForResult(add);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a media URI; the provider resolves it to photo's path, which is
        // saved as the front picture URI.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        add.findViewById(R.id.img_back).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        Intent camera = nextForResult(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data intent, yet the back image is still expected to be saved.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(add).clickMenuItem(R.id.action_save);

        // The save result carries the new row id as "CardRow".
        Card saved = db.getCardDetailById(shadowOf(add).getResultIntent().getIntExtra("CardRow", -1));
        assertEquals("C-1", saved.getCardNumber());
        assertEquals("42", saved.getPin());
        assertEquals(15, saved.getAmount(), 0.001);
        assertEquals("Discount", saved.getAmountType());
        assertEquals("01/15/2030", saved.getValidFrom());
        // No scan was made, yet the format is stored as CODE_128.
        assertEquals("CODE_128", saved.getScanedBcFormat());
        assertEquals(photo.getPath(), saved.getCardFrontPictureURI());
        assertNotNull(saved.getFrontCardImage());
        assertNotNull(saved.getBackCardImage());
    }

    @Test
    public void cardAndTransactionQueriesAndBalanceArithmetic() {
        int gift = (int) db.saveCardInfo(StartTest.card("G", "Target", "9", 25));
        db.saveCardInfo(StartTest.card("C", "Target", "8", 5));
        db.saveCardInfo(StartTest.card("L", "Target", "7", 0));
        db.saveCardInfo(StartTest.card("L", "Costco", "7", 0));
        // A fifth card repeating the type, store and number of an earlier one is refused with -2.
        // The same type and number at another store was accepted above.
        assertEquals(-2, db.saveCardInfo(StartTest.card("L", "Target", "7", 0)));
        StringBuilder types = new StringBuilder();
        for (Card card : db.getCardListByStore("Target")) types.append(card.getCardType());
        // The store's cards were saved as G, C, L but are listed as "LCG".
        assertEquals("LCG", types.toString());
        assertEquals(1, db.getCardListByType("Costco", "L").size());
        // An unknown id gives a card with id -1, not null.
        assertEquals(-1, db.getCardDetailById(999).getCardId());
        // Notes that were never set read back as the empty string.
        assertEquals("", db.getCardDetailById(gift).getNotes());

        CardViewUIHelper cards = new CardViewUIHelper(app);
        Transaction spent = new Transaction();
        spent.setCardId(gift);
        spent.setTransAmount("10");
        int trans = (int) cards.saveTransInDB(spent);
        // updateCardAmt subtracts the spend: 25 - 10 = 15.
        cards.updateCardAmt(gift, 10);
        assertEquals(15, db.getCardDetailById(gift).getAmount(), 0.001);
        cards.updateCardAmt(gift, 40);
        // A spend of 40 on 15 computes -25, but the stored balance stops at 0.
        assertEquals(-25, cards.getComputedCardAmount(), 0.001);
        assertEquals(0, db.getCardDetailById(gift).getAmount(), 0.001);

        spent.setTransAmount("12.5");
        // Returns the number of rows changed.
        assertEquals(1, db.updateTranscationInfo(trans, spent));
        assertEquals(12.5, db.getTransactionByCardId(gift).get(0).getTransAmount(), 0.001);
        db.deleteCardInfo(gift);
        // Deleting the card leaves its transactions; deleteTransaction, given the card id, then
        // removes the one left.
        assertEquals(1, db.getTransactionByCardId(gift).size());
        assertEquals(1, db.deleteTransaction(gift));
        assertTrue(db.getTransactionByCardId(gift).isEmpty());
    }

    @Test
    public void sectionAdapterPutsHeadersAtSectionStartsAndMapsPositions() {
        List<Card> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) list.add(new Card());
        StoreViewAdapter base = new StoreViewAdapter(app, list);
        SimpleSectionAdapter sections = new SimpleSectionAdapter(app, base);
        // Sections at base positions 3 and 0, given out of order; each section adds a header
        // before its first item.
        sections.setSections(new SimpleSectionAdapter.Section[]{
                new SimpleSectionAdapter.Section(3, "Saved Coupons"), new SimpleSectionAdapter.Section(0, "")});
        // 5 items + 2 headers = 7 rows. The header for 0 sits at row 0, and the one for 3 at row 4
        // (3 plus the one header before it).
        assertEquals(7, sections.getItemCount());
        assertTrue(sections.isSectionHeaderPosition(0));
        assertTrue(sections.isSectionHeaderPosition(4));
        // Header rows map to NO_POSITION. Item rows map back by subtracting the headers before
        // them: 1→0, 3→2, 5→3, 6→4.
        assertEquals(RecyclerView.NO_POSITION, sections.sectionedPositionToPosition(4));
        assertEquals(0, sections.sectionedPositionToPosition(1));
        assertEquals(2, sections.sectionedPositionToPosition(3));
        assertEquals(3, sections.sectionedPositionToPosition(5));
        assertEquals(4, sections.sectionedPositionToPosition(6));
        // Item rows keep the base adapter's view type, while headers use another.
        assertEquals(base.getItemViewType(0), sections.getItemViewType(1));
        assertNotEquals(base.getItemViewType(0), sections.getItemViewType(0));
        // With mValid false the adapter reports no rows at all.
        sections.mValid = false;
        assertEquals(0, sections.getItemCount());
    }

    @Test
    public void pocketCountsCardsPerTypeAndSavedCouponsPerStore() {
        db.saveCardInfo(StartTest.card("L", "Target", "1", 0));
        db.saveCardInfo(StartTest.card("L", "Target", "2", 0));
        db.saveCardInfo(StartTest.card("C", "Target", "3", 5));
        db.saveCardInfo(StartTest.card("G", "Target", "4", 10));
        db.saveCardInfo(StartTest.card("G", "Target", "5", 2.5));
        Coupon coupon = new Coupon();
        coupon.setCouponId("1");
        coupon.setCouponName("Target");
        db.saveCoupon(coupon);
        coupon.setCouponId("2");
        coupon.setCouponName("Amazon");
        // The same Coupon object is saved again with a new id and store, giving a second store
        // that has only a saved coupon.
        db.saveCoupon(coupon);

        List<Store> stores = new MyPocketUIHelper(app).getStoreList();
        assertEquals(2, stores.size());
        // The coupon-only store is still listed, and it comes first by name.
        assertEquals("Amazon", stores.get(0).getStoreName());
        assertEquals(1, stores.get(0).getCoupon());
        Store target = stores.get(1);
        assertEquals(2, target.getLoyalty());
        // The coupon count adds the coupon card and the saved coupon: 1 + 1 = 2.
        assertEquals(2, target.getCoupon());
        assertEquals(2, target.getGiftCount());
        // The gift total sums the two balances: 10 + 2.5 = 12.5.
        assertEquals(12.5, target.getGift(), 0.001);
    }
}
