/*
 * Runs the Gift Cards tab end to end under Robolectric against a StubServer, and also calls the
 * DgcUIHelper parsers directly. setUp extends the stub's bundled data and serves a per-test copy
 * of it. Every UI test goes home → Gift Cards through openGiftCards, which keeps the activity
 * controller in giftCards so tearDown can destroy it. Network replies come through AsyncTask's
 * serial executor and then the main looper. Tests therefore wait with waitFor, which polls the
 * looper until a condition holds, or with answered, which drains the executor and then runs the
 * looper. resetTabs clears the tabs' static fields before each test and again whenever a test
 * imitates a new app start.
 */
package com.prirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirolin.activity.MenuPageActivity;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.activity.SearchResultActivity;
import com.prirolin.adapter.DgcAdapter;
import com.prirolin.adapter.DgcPagerAdapter;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.fragment.DGCAll;
import com.prirolin.fragment.DGCFavorite;
import com.prirolin.fragment.DGCFeatured;
import com.prirolin.fragment.DGCNearBy;
import com.prirolin.fragment.DGCPagerFragment;
import com.prirolin.model.DiscountCard;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The Gift Cards tab (home → Gift Cards) against the web service's replacement. The server's data
 * gets five more merchants (two pages in "All") and a second raise.com card for Amazon (popup).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardsTest {

    /**
     * The Robolectric application of this test; the database and UI helpers the tests seed are
     * built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Path data;
    /**
     * Controller of the last Gift Cards activity opened; stays null in tests that never open the
     * tab, such as the parser tests.
     */
    private ActivityController<MenuTabActivity> giftCards;

    @Before
    public void setUp() throws Exception {
        // Runs before the data is built, so no list left behind by an earlier test shows before
        // the new data loads.
        resetTabs();
        // The stub's bundled data is parsed and extended in memory, never edited on disk; only the
        // temp copy below carries the additions.
        JsonObject json = JsonParser.parseString(Files.readString(StubServer.dataFile())).getAsJsonObject();
        JsonArray offers = json.getAsJsonArray("giftcard_offers");
        // Gives a vendor a second entry for a merchant it already sells, so that vendor has two
        // entries. The Featured test checks this entry's "Physical - 1.5%" text and the popup test
        // uses it.
        offers.add(offer("Amazon", "raise.com", "Physical", "1.5", "https://www.raise.com/amazon-physical"));
        // Adds five merchants, Shop A to Shop E, with one offer each. This brings All to 12
        // merchants, so it spans two pages: 10 on the first and 2 on the second.
        for (char c = 'A'; c <= 'E'; c++) {
            JsonObject m = new JsonObject();
            m.addProperty("name", "Shop " + c);
            json.getAsJsonArray("merchants").add(m);
            offers.add(offer("Shop " + c, "cardpool.com", "eGift", "8.0", "https://www.cardpool.com/shop"));
        }
        // Each test writes its own copy, which tearDown deletes.
        data = Files.createTempFile("giftcards", ".json");
        Files.writeString(data, json.toString());
        server = StubServer.start(0, data);
        // Points the service host property at the stub's base URL; tearDown clears it again.
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
    }

    /** The tabs keep their lists in statics, which outlive one test in this JVM (and one visit). */
    private static void resetTabs() throws Exception {
        // Only static fields that can be reassigned are touched; final ones keep their values.
        for (Class<?> c : new Class<?>[]{DGCPagerFragment.class, DGCFeatured.class, DGCFavorite.class, DGCNearBy.class, DGCAll.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Booleans go back to false, ints to 1, Strings to the empty string, and every
                    // other type, lists included, to null. A static of another primitive type,
                    // such as long, would make set throw.
                    f.set(null, t == boolean.class ? false : t == int.class ? 1 : t == String.class ? "" : null);
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // the tabs drop late answers once destroyed; the requests still queued run out here
        if (giftCards != null) {
            // Null when the test opened no Gift Cards activity.
            giftCards.pause().stop().destroy();
        }
        CountDownLatch drained = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order. This countdown
        // therefore fires only after every request queued before it has finished, with the wait
        // capped at 15 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(15, TimeUnit.SECONDS);
        // Stopped only after the drain, so queued requests still meet a running server rather than
        // a refused connection.
        server.stop();
        System.clearProperty(Constants.SERVICE_HOST_PROPERTY);
        Files.deleteIfExists(data);
    }

    /**
     * Builds one giftcard_offers row. The discount stays a string, and every offer is in Clothing,
     * so the Electronics filter in the Near By and All tests never shows the added offers.
     */
    private static JsonObject offer(String merchant, String vendor, String type, String discount, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("merchant", merchant);
        o.addProperty("vendorname", vendor);
        o.addProperty("card_type", type);
        o.addProperty("url", url);
        o.addProperty("discount", discount);
        o.addProperty("category", "Clothing");
        // Only offers for one merchant name are flagged featured, so Shop A to Shop E stay off the
        // Featured tab.
        o.addProperty("featured", merchant.equals("Amazon"));
        return o;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of wall-clock time, because the answers come from real
        // threads and not from the looper's virtual clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the paused main looper by 20 ms of virtual time before each check, running
            // any callbacks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                // One more idle after success lets work posted by the step that met the condition,
                // such as a layout pass, run before the test reads the views.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep gives the executor thread and the stub server time to answer.
            Thread.sleep(20);
        }
    }

    /** Lets the requests sent so far be answered, then runs their callbacks. */
    private static void answered() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // Uses the same serial-executor barrier as tearDown. Unlike waitFor it waits for no
        // condition, so a test can step through the requests one round at a time.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(15, TimeUnit.SECONDS);
        // idle runs every task due now, including the result callbacks of the finished requests.
        // Requests those callbacks send are left for the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home → Gift Cards, as the user opens it. */
    private MenuTabActivity openGiftCards() {
        // setup takes the home screen through create, start and resume; the idle lets its posted
        // work finish before the tile is clicked.
        MenuPageActivity home = Robolectric.buildActivity(MenuPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.discount_cv).performClick();
        // The click only records an intent, so the Gift Cards activity is built from it here.
        // Keeping the controller lets tearDown destroy it.
        giftCards = Robolectric.buildActivity(MenuTabActivity.class, shadowOf(home).getNextStartedActivity());
        return giftCards.setup().get();
    }

    /** The page of tab position (0 Featured, 1 Favorites, 2 Near By, 3 All), made the current one. */
    private static View page(MenuTabActivity tabs, int position) {
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Selecting the position makes the pager create and attach that tab's fragment; the idle
        // commits it, so getView is not null.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DgcPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    /** The card names an adapter holds (its last row is the progress footer). */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        DgcAdapter adapter = (DgcAdapter) rv.getAdapter();
        // getItemCount() - 1 leaves out the footer row. An adapter holding only the footer, or a
        // null adapter, gives an empty list, which the waitFor calls keep polling on.
        for (int i = 0; adapter != null && i < adapter.getItemCount() - 1; i++) {
            names.add(adapter.getItem(i).getCardName());
        }
        return names;
    }

    /** The shown texts under a view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Invisible and gone views are pruned together with all their children, so hidden vendor
        // strips or placeholders add nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            // A view's own text comes before its children's. Buttons and check boxes are
            // TextViews, so their labels count too.
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The shown row (card or vendor strip) whose texts include text. */
    private static View row(ViewGroup parent, String text) {
        // Only direct children are searched, so in a RecyclerView only the rows currently laid out
        // can match; the first match wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        // The failure message lists every shown text under parent, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(parent));
    }

    private static void select(Spinner spinner, String category) {
        // Selects each position whose item equals category. With no match the spinner keeps its
        // selection, and the waitFor that follows times out.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(category)) {
                spinner.setSelection(i);
            }
        }
    }

    /** The window of the dialog shown under tag by the Gift Cards pager or one of its tabs. */
    private static View dialog(MenuTabActivity tabs, String tag) {
        // Idles first, so the transaction that shows the dialog fragment has been committed.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = tabs.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Some dialogs are added to the activity's fragment manager and others to the pager
        // fragment's child manager; the activity's manager is searched first.
        Fragment dialog = tabs.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            dialog = pager.getChildFragmentManager().findFragmentByTag(tag);
        }
        // Returns the decor view of the dialog's window, the root that holds the dialog's own
        // layout ids.
        return ((DialogFragment) dialog).getDialog().getWindow().getDecorView();
    }

    @Test
    public void featuredListsFeaturedPocketAndFavouriteMerchantsWithVendorDiscounts() throws Exception {
        // A pocket gift card and a favourite each bring a merchant into Featured beside the
        // featured offers; the four names are expected in name order.
        new PzDBHelper(app).saveCardInfo(StartTest.card("G", "Best Buy", "1", 25));
        new DgcUIHelper(app).addFavorite("Starbucks");

        MenuTabActivity tabs = openGiftCards();
        RecyclerView rv = list(page(tabs, 0), R.id.recycler_view);
        waitFor(() -> !names(rv).isEmpty());

        assertEquals(Arrays.asList("Amazon", "Best Buy", "Macy's", "Starbucks"), names(rv));
        // Each vendor is one strip in ll_vendor_list, labelled with its capitalised short name. A
        // vendor with two entries lists both entry lines under that one label.
        View amazon = row(rv, "Amazon");
        View raise = row(amazon.findViewById(R.id.ll_vendor_list), "Raise");
        assertEquals(Arrays.asList("Raise", "eGift - 2.5%", "Physical - 1.5%"), texts(raise));
        assertEquals(Arrays.asList("Cardpool", "eGift - 3.0%"),
                texts(row(amazon.findViewById(R.id.ll_vendor_list), "Cardpool")));
    }

    @Test
    public void favoritesListsTheStoresPickedInTheDialogAndFavouritesWithoutOffers() throws Exception {
        // A favourite with no offer is expected in the list as a placeholder row.
        new DgcUIHelper(app).addFavorite("Costco");
        MenuTabActivity tabs = openGiftCards();
        View page = page(tabs, 1);
        RecyclerView rv = list(page, R.id.recycler_view);
        waitFor(() -> names(rv).equals(Arrays.asList("Costco")));

        // btn_favorite opens the favourite picker under the tag "favorite"; ticking a store and
        // then tapping done adds that store.
        page.findViewById(R.id.btn_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialog(tabs, "favorite");
        CheckBox target = (CheckBox) row(list(dialog, R.id.rv_fav_list), "Target");
        // The click is made while the box is pressed, as it would be during a finger tap.
        target.setPressed(true);
        target.performClick();
        ((Toolbar) dialog.findViewById(R.id.toolbar_search)).getMenu().performIdentifierAction(R.id.action_done, 0);

        // The new favourite joins in name order; its row shows its vendor offer with the favourite
        // mark selected.
        waitFor(() -> names(rv).equals(Arrays.asList("Costco", "Target")));
        assertEquals(Arrays.asList("Costco", "No discount available at this time"), texts(row(rv, "Costco")));
        View targetRow = row(rv, "Target");
        assertTrue(targetRow.findViewById(R.id.chk_fav_store).isSelected());
        assertEquals(Arrays.asList("Saveya", "eGift - 4.0%"), texts(row(targetRow.findViewById(R.id.ll_vendor_list), "Saveya")));
    }

    @Test
    public void nearByListsOffersNearTheGpsPositionAndFiltersByCategory() throws Exception {
        // Near By needs the fine location permission and a last known GPS position; the shadow
        // LocationManager hands back this fixed position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7410);
        here.setLongitude(-73.9897);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MenuTabActivity tabs = openGiftCards();
        View page = page(tabs, 2);
        RecyclerView rv = list(page, R.id.recycler_view);
        waitFor(() -> !names(rv).isEmpty());
        // Six of the twelve merchants are expected near the position, in name order.
        assertEquals(Arrays.asList("Best Buy", "Home Depot", "Macy's", "Starbucks", "Target", "Walmart"), names(rv));

        // Choosing a category reloads the tab with only that category's offers, leaving the one
        // Electronics merchant.
        select(page.findViewById(R.id.spinner_categories), "Electronics");
        waitFor(() -> names(rv).equals(Arrays.asList("Best Buy")));
        assertEquals(Arrays.asList("Saveya", "eGift - 5.5%"),
                texts(row(row(rv, "Best Buy").findViewById(R.id.ll_vendor_list), "Saveya")));
    }

    @Test
    public void allListsEveryOfferPageByPageOnScrollAndFiltersByCategory() throws Exception {
        MenuTabActivity tabs = openGiftCards();
        View page = page(tabs, 3);
        RecyclerView rv = list(page, R.id.recycler_view);
        waitFor(() -> !names(rv).isEmpty());
        // The first page holds ten names in name order; the last two merchants by name arrive only
        // with page two.
        assertEquals(Arrays.asList("Amazon", "Best Buy", "Home Depot", "Macy's", "Shop A", "Shop B", "Shop C",
                "Shop D", "Shop E", "Starbucks"), names(rv));

        // page 2 fails offline; Retry loads the list again from page 1
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the app sees offline here. The saved NetworkInfo is put
        // back before Retry is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolling to row 9, the last row of page one, is what asks for the next page.
        rv.scrollToPosition(9);
        waitFor(() -> tabs.findViewById(R.id.snackbar_action) != null);
        shadowOf(cm).setActiveNetworkInfo(network);
        tabs.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> !names(rv).isEmpty());
        // Ten rows again means Retry started over instead of appending to the failed list.
        assertEquals(10, names(rv).size());

        rv.scrollToPosition(9);
        // A second scroll to row 9 fetches page two: 10 + 2 = 12 names.
        waitFor(() -> names(rv).size() == 12);
        assertEquals(Arrays.asList("Target", "Walmart"), names(rv).subList(10, 12));

        select(page.findViewById(R.id.spinner_categories), "Electronics");
        waitFor(() -> names(rv).equals(Arrays.asList("Best Buy")));

        // a later start of the app, with the key from this one stored
        giftCards.pause().stop().destroy();
        // openGiftCards below replaces giftCards, so tearDown destroys this second activity; the
        // first one was destroyed just above.
        resetTabs();
        RecyclerView again = list(page(openGiftCards(), 3), R.id.recycler_view);
        waitFor(() -> !names(again).isEmpty());
        assertEquals(Arrays.asList("Amazon", "Best Buy", "Home Depot", "Macy's", "Shop A", "Shop B", "Shop C",
                "Shop D", "Shop E", "Starbucks"), names(again));
    }

    @Test
    public void tappingAVendorOpensItsUrlAndSeveralEntriesGoThroughThePopup() throws Exception {
        MenuTabActivity tabs = openGiftCards();
        RecyclerView rv = list(page(tabs, 0), R.id.recycler_view);
        waitFor(() -> !names(rv).isEmpty());
        ViewGroup vendors = row(rv, "Amazon").findViewById(R.id.ll_vendor_list);

        // A vendor with a single entry opens its URL at once in an ACTION_VIEW intent.
        row(vendors, "Cardpool").performClick();
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.cardpool.com/amazon-gift-cards", web.getDataString());

        // A vendor with two entries starts nothing. It opens a popup that lists each entry as
        // "vendor - type - discount%".
        row(vendors, "Raise").performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView entries = popup.getContentView().findViewById(R.id.lv_simple);
        // Position 1 is the Physical entry added in setUp, after the vendor's existing eGift
        // entry.
        assertEquals("raise.com - Physical - 1.5%", entries.getItemAtPosition(1));
        // Clicking an entry opens that entry's own URL, not the vendor's first one.
        entries.performItemClick(null, 1, 1);
        assertEquals("https://www.raise.com/amazon-physical", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchOpensTheStoreResultsAndAnUnknownStoreShowsOnePlaceholderCard() throws Exception {
        MenuTabActivity tabs = openGiftCards();
        // The search button shows a dialog tagged "search", whose store list is filled from the
        // service.
        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        ListView stores = dialog(tabs, "search").findViewById(R.id.store_list);
        // 12 stores: the seven base merchants seen in the All test plus Shop A to Shop E.
        waitFor(() -> stores.getCount() == 12);
        // Position 3 is the fourth store in name order. Picking it starts SearchResultActivity
        // with the store name and the search key "dgc".
        stores.performItemClick(null, 3, 3);
        Intent search = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Macy's", search.getStringExtra("StoreName"));
        assertEquals("dgc", search.getStringExtra("SearchKey"));
        // The result screen is built from the started intent; its card list should hold only that
        // store, with its Physical offer text.
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        RecyclerView cards = list(result.getWindow().getDecorView(), R.id.cardList);
        waitFor(() -> names(cards).equals(Arrays.asList("Macy's")));
        assertTrue(texts(cards).contains("Physical - 12.0%"));

        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        View dialog = dialog(tabs, "search");
        ((TextView) dialog.findViewById(R.id.search_store)).setText("Costco");
        // The typed name is in no store list; tapping no_result_found still starts a search for
        // it.
        dialog.findViewById(R.id.no_result_found).performClick();
        search = shadowOf(tabs).getNextStartedActivity();
        assertEquals("Costco", search.getStringExtra("StoreName"));
        result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        RecyclerView none = list(result.getWindow().getDecorView(), R.id.cardList);
        // An unknown store gets one placeholder card carrying the no-discount text.
        waitFor(() -> names(none).equals(Arrays.asList("Costco")));
        assertEquals(Arrays.asList("Costco", "No discount available at this time"), texts(row(none, "Costco")));
    }

    @Test
    public void anExpiredKeyIsReplacedAndTheStoreListRequestRepeated() throws Exception {
        // The key is seeded before the app starts, so the first service calls use it.
        PzSharedPreferences.setGenerateKey("expired-key");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline at open, so the Featured tab shows rl_no_network instead of a list.
        shadowOf(cm).setActiveNetworkInfo(null);
        MenuTabActivity tabs = openGiftCards();
        View featured = page(tabs, 0);
        waitFor(() -> featured.findViewById(R.id.rl_no_network).getVisibility() == View.VISIBLE);

        // back online, the search dialog asks the pager again for the store list
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        ListView stores = dialog(tabs, "search").findViewById(R.id.store_list);
        // The list reaching 12 entries, together with the stored key changing, shows the old key
        // was replaced and the request repeated.
        waitFor(() -> stores.getCount() == 12);
        assertNotEquals("expired-key", PzSharedPreferences.getGenerateKey());
    }

    @Test
    public void anUnreachableServiceShowsNoConnectionAndKeepsTheStoredKey() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Opening offline puts rl_no_network up before the refresh is tried.
        shadowOf(cm).setActiveNetworkInfo(null);
        MenuTabActivity tabs = openGiftCards();
        View featured = page(tabs, 0);
        View noNetwork = featured.findViewById(R.id.rl_no_network);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(network);

        // the stored key has expired, and the service goes away before a new one is had
        PzSharedPreferences.setGenerateKey("expired-key");
        ViewPager pager = tabs.findViewById(R.id.pager);
        // The Featured fragment is itself the refresh listener; calling onRefresh directly skips
        // the swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh =
                (SwipeRefreshLayout.OnRefreshListener) ((DgcPagerAdapter) pager.getAdapter()).getFragment(0);
        refresh.onRefresh();
        // Answers the refresh's first request while the stub is still up.
        answered();
        // With the stub stopped, the follow-up requests queued by the first answer cannot reach
        // it.
        server.stop();
        // Each round delivers one layer of follow-up requests and runs their callbacks; three
        // rounds let a chain of renewal and retry requests finish.
        for (int i = 0; i < 3; i++) {
            answered();
        }
        // The failed renewal leaves the stored key untouched and the no-network view up.
        assertEquals("expired-key", PzSharedPreferences.getGenerateKey());
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        // a refresh with the connection refused
        refresh.onRefresh();
        // With the server gone the connection is refused outright, and the tab stays on
        // rl_no_network.
        answered();
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
    }

    @Test
    public void parsingGroupsVendorsByNameAndStopsAtABrokenEntry() {
        DgcUIHelper helper = new DgcUIHelper(app);
        // Four entries: a merchant with four vendor rows, one with no vendors key, one with no
        // merchant key, and a last merchant with an empty vendors array.
        List<DiscountCard> cards = helper.parseDgcJson("{\"discountgiftcards\":["
                + "{\"merchant\":\"Target\",\"vendors\":["
                + "{\"vendorname\":\"raise.com\",\"card_type\":\"eGift\",\"url\":\"https://r/1\",\"discount\":\"4\"},"
                + "{\"vendorname\":\"saveya.com\",\"card_type\":\"eGift\",\"url\":\"https://s/1\",\"discount\":\"3\"},"
                + "{\"vendorname\":\"raise.com\",\"card_type\":\"Physical\",\"url\":\"https://r/2\",\"discount\":\"2\"},"
                + "{\"vendorname\":\"cardpool.com\",\"card_type\":\"eGift\"}]},"
                + "{\"merchant\":\"Costco\"},"
                + "{\"vendors\":[]},"
                + "{\"merchant\":\"Walmart\",\"vendors\":[]}]}");
        // Two cards means parsing ended at the entry with no merchant, so the last merchant never
        // appears.
        assertEquals(2, cards.size());
        Map<String, List<DiscountCard>> vendors = cards.get(0).getVendorMap();
        // Vendor rows are grouped by vendorname, keeping input order. Two of the four rows share a
        // name, which gives three keys.
        assertEquals(3, vendors.size());
        List<DiscountCard> raise = vendors.get("raise.com");
        assertEquals(Arrays.asList("eGift", "Physical"), Arrays.asList(raise.get(0).getVendorCardType(), raise.get(1).getVendorCardType()));
        assertEquals("https://r/2", raise.get(1).getVendorUrl());
        assertEquals("2", raise.get(1).getVendorDiscount());
        // The row without url and discount keeps its vendor key but adds no entry, leaving an
        // empty list.
        assertTrue(vendors.get("cardpool.com").isEmpty());
        assertEquals("Costco", cards.get(1).getCardName());
        assertTrue(cards.get(1).getVendorMap().isEmpty());

        // A body carrying only a code, and a null body, both parse to an empty list.
        assertTrue(helper.parseDgcJson("{\"code\":\"202\"}").isEmpty());
        assertTrue(helper.parseDgcJson(null).isEmpty());
        // validateSession returns the code as a string even when the JSON holds it as a number.
        assertEquals("202", helper.validateSession("{\"code\":202}"));
    }

    @Test
    public void favouritesParsingAddsStoredFavouritesWithoutOffersInNameOrder() {
        DgcUIHelper helper = new DgcUIHelper(app);
        // One favourite is stored in lower case and the others spelled as the merchants are.
        helper.addFavorite("walmart");
        helper.addFavorite("Costco");
        helper.addFavorite("Best Buy");
        List<DiscountCard> cards = helper.parseDgcFavJson("{\"discountgiftcards\":[{\"merchant\":\"Walmart\",\"vendors\":"
                + "[{\"vendorname\":\"raise.com\",\"card_type\":\"eGift\",\"url\":\"https://r\",\"discount\":\"2\"}]}]}");
        List<String> names = new ArrayList<>();
        for (DiscountCard c : cards) {
            names.add(c.getCardName() + ":" + c.getCardFav() + ":" + c.getVendorMap().size());
        }
        // Each entry is name:fav:vendor count. The lower-case favourite merges with the offer's
        // merchant instead of adding a placeholder. Favourites without offers get an empty vendor
        // map, and all three are flagged 1 and come back in name order.
        assertEquals(Arrays.asList("Best Buy:1:0", "Costco:1:0", "Walmart:1:1"), names);
        // The stored names come back comma-joined in name order, spelled as they were added.
        assertEquals("Best Buy,Costco,walmart", helper.getFavoritesName());

        List<DiscountCard> offers = helper.parseDgcJson("{\"discountgiftcards\":[{\"merchant\":\"Costco\",\"vendors\":[]},"
                + "{\"merchant\":\"Walmart\",\"vendors\":[]}]}");
        // updateFavoriteList sets getCardFav on the given cards in place.
        helper.updateFavoriteList(offers);
        assertEquals(1, offers.get(0).getCardFav());
        assertEquals(0, offers.get(1).getCardFav());
    }
}
