/*
 * Tests the Coupons tabs and the coupon screens under Robolectric against a local stub service,
 * and also supplies the static helpers that AdminFeedbackTest imports. Service calls run on their
 * own threads and post back to the main looper, so tests poll: waitFor runs the looper and sleeps
 * in turns until a condition holds or its tries run out, and waitForRows and settle build on it.
 * Before each test the tabs' statics are reset, a stub server is started and its address is put in
 * the host property. After each test every started activity is destroyed, FileProvider's root
 * cache is emptied, and the server and both system properties are cleared. The last test calls
 * CouponUIHelper's parsers directly, without any screen.
 */
package com.prirolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.prirolin.R;
import com.prirolin.adapter.CouponPagerAdapter;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Coupons tab (home → Coupons) against the web service's replacement (stubs/webservice),
 * started on a free local port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * The Robolectric application, used for permissions, system services, the clipboard and the
     * app's database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start(), destroyed in stopServer.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The stub service; failNextPage points the app at its "/down" path to get failing answers.
     */
    private stubserver.StubServer server;

    /** The host's Geocoder with one address for every position (job 9). */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "33 E 20th St, New York, NY 10003");
            address.setCountryName("United States");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so no tab reuses lists or flags left by an earlier test.
        resetCouponTabs();
        server = stubserver.StubServer.start(0);
        // The app reads its service host from this property on each request, so failNextPage can
        // redirect it in the middle of a test.
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> c : started) {
            c.destroy(); // stops the ad rows' reload threads
        }
        // Emptied after each test as well as in allowSharing, so no later test inherits roots
        // built over another test's storage.
        forgetSharingRoots();
        server.stop();
        System.clearProperty(Constants.SERVICE_HOST_PROPERTY);
        // Set only by the category test; cleared so other tests keep the default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The tabs keep their lists and flags in statics, which outlive one test in this JVM. */
    static void resetCouponTabs() throws Exception {
        // Each name must match a static field in the class, and each value must fit its type, or
        // setup fails before the test runs.
        statics("fragment.CouponAll", "selectedCategory", "", "isServiceCalled", false, "isCategoryServiceCalled", false,
                "allCouponList", null, "categoryList", null, "loading", true, "pageNumber", 1);
        // Lists go back to null, the service flags to false, loading to true and pageNumber to 1,
        // so every tab reloads from its first page.
        statics("fragment.CouponHotDeals", "featuredList", null, "isServiceCalled", false, "loading", true, "pageNumber", 1);
        statics("fragment.CouponFavorite", "favoriteList", null, "isServiceCalled", false);
        statics("fragment.CouponNearBy", "nearbyList", null, "isServiceCalled", false, "selectedCategory", "",
                "isCategoryServiceCalled", false, "categoryList", null);
        statics("fragment.CouponPagerFragment", "couponStoreList", null);
    }

    /**
     * namesAndValues alternates a field name and its value; an odd count fails on the last name,
     * and the class is looked up under the "com.prirolin." prefix.
     */
    static void statics(String cls, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field f = Class.forName("com.prirolin." + cls).getDeclaredField((String) namesAndValues[i]);
            f.setAccessible(true);
            // A null target object is enough because the fields are static.
            f.set(null, namesAndValues[i + 1]);
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start and resume and visible() attaches the window, so views are
        // laid out and clickable.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
        started.add(c);
        return c.get();
    }

    /** Home screen → Coupons card → the tabs activity it starts. */
    private MenuTabActivity coupons() {
        Activity home = start(MenuPageActivity.class, null);
        home.findViewById(R.id.cv_coupon).performClick();
        // The tabs activity is started from the intent the card click produced, so it gets the
        // extras the app passes.
        return start(MenuTabActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Selects the coupon tab at position (non-admin: Hot Deals, All, Favorites, Near By, My Coupon). */
    static Fragment tab(MenuTabActivity tabs, int position) {
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Selecting the page only posts work; idle() lets the fragment create its view before it
        // is returned.
        pager.setCurrentItem(position);
        idle();
        // The fragment comes from the app's adapter rather than the fragment manager, so it is the
        // instance the pager shows.
        return ((CouponPagerAdapter) pager.getAdapter()).getFragment(position);
    }

    static RecyclerView list(Fragment tab) {
        // Requires the fragment's view to exist, which tab() ensures; before that getView() is
        // null.
        return tab.getView().findViewById(R.id.recycler_view);
    }

    static void idle() {
        // Runs every main-looper task that is due now, including the callbacks that service
        // threads have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the service calls run on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 tries with 20 ms sleeps, about 8 seconds plus the checks; the condition is
        // tested once more so a late success still passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for a second, for answers still on their way. */
    static void settle() throws InterruptedException {
        // Unlike waitFor there is no condition: it always spends 50 rounds of 20 ms, for answers
        // the test has no way to observe.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static void waitForRows(RecyclerView rv, int count) throws InterruptedException {
        // The adapter stays null until the first answer arrives, and the count must match exactly,
        // so a list that grows past the count also times out.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
    }

    static View row(RecyclerView rv, int position) {
        // Scrolling and then idling lets the row be bound; a position that still has no holder
        // makes the final dereference throw.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts under v, each followed by '|'. */
    static String texts(View v) {
        // Hidden or gone subtrees give nothing, so a hidden ad card reads as an empty string.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews, so their labels count as well: a row with a name, a description
        // and two buttons reads "name|description|Save|Share|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        // Children are visited in layout order, which fixes the order of the '|'-separated texts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Matches the whole text exactly and returns the first hit depth-first; a null result makes
     * the caller's click throw.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sharing writes the image to Pictures, which on a device lies under external storage. */
    private void allowSharing() throws Exception {
        // The sharing code needs the write permission granted before it saves the image.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pictures is placed under the emulated external storage, which makes it lie under a root
        // that FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        forgetSharingRoots();
    }

    /** FileProvider keeps the storage roots it found first, those of an earlier test. */
    private static void forgetSharingRoots() throws Exception {
        // FileProvider's private static cache of roots, reached by reflection; the field name must
        // stay as it is in the library.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Scrolls to the list's end with the web service answering 404, until the tab offers Retry. */
    private View failNextPage(MenuTabActivity tabs, RecyclerView rv) throws InterruptedException {
        // The stub answers 404 under "/down", so the next page request fails.
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl() + "/down");
        // A scroll far past the end makes the tab ask for its next page.
        rv.scrollBy(0, 100000);
        // The Retry action appears in a snackbar once the failure lands.
        waitFor(() -> tabs.findViewById(R.id.snackbar_action) != null);
        // The host is restored before Retry is returned, so pressing it reaches the working
        // server.
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
        return tabs.findViewById(R.id.snackbar_action);
    }

    private static String chooserSubject(Intent chooser) {
        // The chooser holds the send intent in EXTRA_INTENT, and the subject is read from that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void allCouponsAreGroupedByMerchantFilteredByCategoryAndOpenTheMerchantsCoupons() throws Exception {
        MenuTabActivity tabs = coupons();
        Fragment all = tab(tabs, 1);
        RecyclerView rv = list(all);
        // Position 0 is an ad row, present but hidden in this test, as the next check shows.
        waitForRows(rv, 9); // ad row, 7 merchants, footer
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ad_parent_cv).getVisibility());
        assertEquals("Amazon|Save $10 on your first Amazon Fresh grocery order of $50 or more.|Save|Share|2 More|",
                texts(row(rv, 1)));
        assertEquals("Walmart|$10 off your first grocery pickup order of $50.|Save|Share|2 More|", texts(row(rv, 7)));
        // After Retry the list reloads from its first page, so it again holds nine rows with the
        // same first merchant.
        failNextPage(tabs, rv).performClick(); // Retry reloads the list from its first page
        waitForRows(rv, 9);
        assertEquals("Amazon|Save $10 on your first Amazon Fresh grocery order of $50 or more.|Save|Share|2 More|",
                texts(row(rv, 1)));

        // Set before setSelection, so the selection reaches the fragment's listener; stopServer
        // clears it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Spinner categories = all.getView().findViewById(R.id.spinner_categories);
        // Scrolling to the top first keeps the spinner's refresh from mixing with a pending scroll
        // to the end.
        rv.scrollToPosition(0);
        categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition("Home & Garden"));
        // Filtering replaces the list: one merchant row between the ad row and the footer.
        waitForRows(rv, 3);
        View homeDepot = row(rv, 1);
        assertEquals("Home Depot|Save $5 when you spend $50 on garden supplies.|Save|Share|2 More|", texts(homeDepot));

        homeDepot.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(tabs).getNextStartedActivity();
        // "2 More" starts the search screen for this merchant, with SearchKey "coupon" selecting
        // its coupons.
        assertEquals("Home Depot", more.getStringExtra("StoreName"));
        assertEquals("coupon", more.getStringExtra("SearchKey"));
        SearchResultActivity result = start(SearchResultActivity.class, more);
        RecyclerView found = result.findViewById(R.id.cardList);
        waitForRows(found, 3);
        // Search result rows have no "More" button, unlike the grouped rows in the tab.
        assertEquals("Home Depot|Save $5 when you spend $50 on garden supplies.|Save|Share|", texts(row(found, 0)));
        assertEquals("Home Depot|10% off interior and exterior paint.|Save|Share|", texts(row(found, 1)));
    }

    @Test
    public void favoriteStoresPickedInTheDialogListTheirCoupons() throws Exception {
        MenuTabActivity tabs = coupons();
        Fragment favorites = tab(tabs, 2);
        RecyclerView rv = list(favorites);
        waitForRows(rv, 2); // no favourites yet: ad row and footer
        // The second answer would otherwise land after the dialog opens and might replace the
        // list.
        settle(); // the tab asks twice (created, then selected): let the second answer land too
        favorites.getView().findViewById(R.id.btn_favorite).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView stores = dialog.findViewById(R.id.rv_fav_list);
        for (int position : new int[]{0, 5}) { // Amazon, Target
            CheckBox store = stores.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.checkbox);
            // Each box is pressed before the click, as a touch would leave it.
            store.setPressed(true);
            store.performClick();
        }
        // Favourites are written to the database as soon as they are ticked, before Done is
        // pressed.
        assertEquals(Arrays.asList("Amazon", "Target"), new PzDBHelper(app).getFavoriteList());
        ((Toolbar) dialog.findViewById(R.id.toolbar_search)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // Done reloads the tab: the ad row, one row for each chosen store, and the footer.
        waitForRows(rv, 4);
        assertEquals("Amazon|Save $10 on your first Amazon Fresh grocery order of $50 or more.|Save|Share|2 More|",
                texts(row(rv, 1)));
        assertEquals("Target|$15 off a $75 purchase of home essentials.|Save|Share|3 More|", texts(row(rv, 2)));
    }

    @Test
    public void hotDealsPageOnScrollAndADealOpensToShopAndShare() throws Exception {
        MenuTabActivity tabs = coupons();
        Fragment hotDeals = tab(tabs, 0);
        RecyclerView rv = list(hotDeals);
        waitForRows(rv, 11); // ad row and the first page of 10, newest first
        // The Retry action is not pressed here; the failed page is left pending.
        failNextPage(tabs, rv);
        rv.scrollBy(0, -100); // the failed page is asked for again on the next scroll to the end
        rv.scrollBy(0, 100000);
        // The retried page adds four deals to the eleven rows.
        waitForRows(rv, 15);
        assertTrue(texts(row(rv, 14)), texts(row(rv, 14)).startsWith("Best Buy|Instore|65-inch 4K TV for $449|"));
        ((SwipeRefreshLayout.OnRefreshListener) hotDeals).onRefresh();
        // A refresh drops the extra page and reloads only the first one.
        waitForRows(rv, 11);
        assertTrue(texts(row(rv, 1)), texts(row(rv, 1)).startsWith("Best Buy|Instore / online|MacBook Air M3 $200 off|"));

        row(rv, 1).performClick();
        // The deal screen is started from the intent the row click queued on the tabs.
        CouponDealViewActivity deal = start(CouponDealViewActivity.class, shadowOf(tabs).getNextStartedActivity());
        View screen = deal.getWindow().getDecorView();
        assertTrue(texts(screen), texts(screen).contains("Valid From|07/04/2025|Expires On|07/31/2090|"));
        withText(screen, "Shop now").performClick();
        // "Shop now" starts a view intent on the deal's link.
        assertEquals("https://www.bestbuy.com/site/macbook-air", shadowOf(deal).getNextStartedActivity().getDataString());

        // Sharing needs storage set up; allowSharing also empties the roots cache left by this
        // test's earlier work.
        allowSharing();
        for (int i = 0; i < 2; i++) {
            withText(screen, "Share").performClick();
            assertEquals("Best Buy (Coupon) - Shared Using Prirolin", chooserSubject(shadowOf(deal).getNextStartedActivity()));
            // the deal keeps its own dates, so the next share renders them again
            assertEquals("2090-07-31 23:59:59", deal.coupon.getCouponExpiry());
        }
    }

    @Test
    public void nearByListsCouponsOfStoresAroundTheHostsPosition() throws Exception {
        // The permission and the position are set before the tabs open, so the tab can read a
        // location on its first load.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7826); // San Francisco, Market Street
        here.setLongitude(-122.4046);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        PzSharedPreferences.setGenerateKey("expired-key"); // the categories' first answer asks for a new key
        Fragment nearBy = tab(coupons(), 3);
        RecyclerView rv = list(nearBy);
        // Stores farther away are left out and the rest are ordered by distance.
        waitForRows(rv, 8); // ad row, 6 stores within 50 km nearest first, footer
        // The category spinner gets "All" at position 0, added by parseCategoryResponse, as the
        // last test shows.
        assertEquals("All", ((Spinner) nearBy.getView().findViewById(R.id.spinner_categories)).getAdapter().getItem(0));
        assertEquals("Best Buy|Take $50 off select laptops priced $500 and up.|Save|Share|", texts(row(rv, 1)));
        assertEquals("Walmart|$10 off your first grocery pickup order of $50.|Save|Share|2 More|", texts(row(rv, 6)));
    }

    @Test
    public void myCouponsListSavedCouponsAndPocketCouponsInSections() throws Exception {
        // The database is filled before the tabs open, so the tab lists these records on its first
        // load.
        PzDBHelper db = new PzDBHelper(app);
        Coupon saved = new Coupon();
        saved.setCouponId("201");
        saved.setCouponName("Best Buy");
        saved.setCouponDescription("Take $50 off select laptops priced $500 and up.");
        db.saveCoupon(saved);
        Card pocket = new Card();
        // A card saved through saveCardInfo shows up under the pocket header.
        pocket.setCardType("C");
        pocket.setCardName("Target");
        pocket.setCardNumber("4455");
        db.saveCardInfo(pocket);

        MenuTabActivity tabs = coupons();
        RecyclerView rv = list(tab(tabs, 4));
        // Each section gets a header row, and each header is followed by its records.
        waitForRows(rv, 6); // ad row, two headers, two coupons, footer
        assertEquals("Saved Coupons|", texts(row(rv, 1)));
        assertEquals("Best Buy|Take $50 off select laptops priced $500 and up.|Remove|Share|", texts(row(rv, 2)));
        assertEquals("My Pocket Coupons|", texts(row(rv, 3)));
        // A pocket row opens the stored-coupon screen rather than the deal screen, and passes the
        // name as CouponName.
        row(rv, 4).performClick();
        Intent stored = shadowOf(tabs).getNextStartedActivity();
        assertEquals(StoredCouponViewActivity.class.getName(), stored.getComponent().getClassName());
        assertEquals("Target", stored.getStringExtra("CouponName"));
    }

    @Test
    public void couponDetailsSaveUnsaveFavouriteShareAndShop() throws Exception {
        // The search screen is opened directly with the extras that the "More" button would pass.
        Intent search = new Intent(app, SearchResultActivity.class).putExtra("StoreName", "Amazon").putExtra("SearchKey", "coupon");
        SearchResultActivity result = start(SearchResultActivity.class, search);
        RecyclerView rv = result.findViewById(R.id.cardList);
        waitForRows(rv, 3);
        row(rv, 0).performClick();
        CouponViewActivity details = start(CouponViewActivity.class, shadowOf(result).getNextStartedActivity());
        // The code is read from the info block's texts, which join labels and values with '|'.
        assertTrue(texts(details.findViewById(R.id.ll_coupon_info)).contains("Coupon Code|FRESH10|"));
        PzDBHelper db = new PzDBHelper(app);
        View save = details.findViewById(R.id.btn_save);
        save.performClick();
        // Saving stores the full coupon, title included.
        assertEquals("$10 off $50 on Amazon Fresh", db.getSavedCouponList(null).get(0).getCouponTitle());
        assertEquals("Saved|", texts(save));
        save.performClick();
        // A second click removes it again, so the saved list is empty.
        assertTrue(db.getSavedCouponList(null).isEmpty());
        details.findViewById(R.id.fab_fav).performClick();
        // The favourite button adds the coupon's store as a favourite.
        assertEquals(Collections.singletonList("Amazon"), db.getFavoriteList());

        allowSharing();
        details.findViewById(R.id.btn_share).performClick();
        assertEquals("Amazon (Coupon) - Shared Using Prirolin", chooserSubject(shadowOf(details).getNextStartedActivity()));
        // Shop opens the coupon's link.
        details.findViewById(R.id.btn_shop).performClick();
        assertEquals("https://www.amazon.com/fresh", shadowOf(details).getNextStartedActivity().getDataString());
        // Shop also copies the coupon code to the clipboard.
        assertEquals("FRESH10", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toolbarSearchOpensAStoresCouponsOrTheHotDealsForAKeyword() throws Exception {
        MenuTabActivity tabs = coupons();
        // On the All tab the search button opens a list of stores.
        tab(tabs, 1);
        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        idle();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.store_list);
        // The list has seven stores once the key has been replaced.
        waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 7); // after a new key
        // The view argument may be null here; position and id 1 pick the second store.
        stores.performItemClick(null, 1, 1);
        Intent result = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Best Buy", result.getStringExtra("StoreName"));
        assertEquals("coupon", result.getStringExtra("SearchKey"));

        // On Hot Deals the same button opens a keyword field instead.
        tab(tabs, 0);
        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        idle();
        EditText keyword = ShadowDialog.getLatestDialog().findViewById(R.id.search_store);
        keyword.setText("amazon");
        // The search key on the soft keyboard submits the keyword; no button is pressed.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HotDealResultActivity deals = start(HotDealResultActivity.class, shadowOf(tabs).getNextStartedActivity());
        RecyclerView rv = deals.findViewById(R.id.rv_list);
        // Only deals that match the keyword are listed.
        waitForRows(rv, 2);
        assertTrue(texts(row(rv, 0)).contains("Echo Dot (5th Gen) for $22.99"));
        assertTrue(texts(row(rv, 1)).contains("Fire TV Stick 4K half price"));
    }

    @Test
    public void anExpiredKeyIsReplacedStoredAndTheRequestRepeated() throws Exception {
        MenuTabActivity tabs = coupons();
        // Waiting for the All tab also lets the other tabs' first loads finish.
        waitForRows(list(tab(tabs, 1)), 9); // every tab has loaded with a key of its own
        // An empty list makes the search button fetch the stores again rather than reuse them.
        statics("fragment.CouponPagerFragment", "couponStoreList", new ArrayList<String>()); // its first try had failed
        // The stub refuses this key, so the app must obtain a new one.
        PzSharedPreferences.setGenerateKey("expired-key");
        shadowOf(tabs).clickMenuItem(R.id.search_btn);
        idle();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.store_list);
        waitFor(() -> stores.getAdapter().getCount() == 7);
        // The new key is stored in preferences, replacing the refused one.
        assertNotEquals("expired-key", PzSharedPreferences.getGenerateKey());

        PzSharedPreferences.setGenerateKey("expired-key");
        // The key is expired again before the search result loads, so the replacement is tested on
        // a second request.
        stores.performItemClick(null, 5, 5);
        RecyclerView rv = start(SearchResultActivity.class, shadowOf(tabs).getNextStartedActivity()).findViewById(R.id.cardList);
        waitForRows(rv, 4); // three Target coupons and the footer
        // The row proves the request was repeated after the key was replaced.
        assertEquals("Target|30% off kids' apparel and shoes.|Save|Share|", texts(row(rv, 1)));
        assertNotEquals("expired-key", PzSharedPreferences.getGenerateKey());
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void myLocationShowsTheAddressAndPositionFromTheHost() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7381);
        here.setLongitude(-73.9888);
        // The fix is pushed before the tabs open, so the location dialog can read it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MenuTabActivity tabs = coupons();
        shadowOf(tabs).clickMenuItem(R.id.location_btn);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button asks for the current fix; the shadow geocoder then supplies the address text.
        dialog.findViewById(R.id.fab_location).performClick();
        TextView latLong = dialog.findViewById(R.id.text_latlong);
        // The text fills in only after the fix is read, so the test waits for it.
        waitFor(() -> latLong.getText().length() > 0);
        assertEquals("33 E 20th St, New York, NY 10003, \nUnited States",
                ((TextView) dialog.findViewById(R.id.edit_location)).getText().toString());
        // The coordinates are shown as given, with no rounding.
        assertEquals("Latitude: 40.7381 -  Longitude: -73.9888", latLong.getText().toString());
    }

    /**
     * Builds one coupon object whose values derive from id: id 1 gives code "C1", title "t1",
     * description "d1" and a link ending in "/1".
     */
    private static String coupon(String id, String merchant) {
        return "{\"restrictions\":\"\",\"merchant\":\"" + merchant + "\",\"percentage\":\"10\",\"coupon_id\":\"" + id
                + "\",\"vendor\":\"v\",\"coupon_code\":\"C" + id + "\",\"image\":\"\",\"url\":\"https://shop/" + id
                + "\",\"expiry\":\"2030-12-31\",\"title\":\"t" + id + "\",\"description\":\"d" + id
                + "\",\"start_date\":\"2025-01-02\"}";
    }

    @Test
    public void couponResponsesAreParsedGroupedByMerchantAndMarkedSavedAndFavourite() {
        CouponUIHelper helper = new CouponUIHelper(app);
        Coupon saved = new Coupon();
        saved.setCouponId("2");
        saved.setCouponName("Best Buy");
        // Saved through the helper, so the parser finds it by id when it sets the saved flag.
        helper.saveCoupon(saved);
        for (String store : new String[]{"Walmart", "Amazon"}) {
            Coupon favourite = new Coupon();
            favourite.setCouponName(store);
            helper.addFavorite(favourite);
        }
        // Three coupons from two merchants, with the first merchant's coupons split apart by the
        // second.
        String coupons = "{\"coupons\":[" + coupon("1", "Amazon") + "," + coupon("2", "Best Buy") + ","
                + coupon("3", "Amazon") + "]}";

        List<Coupon> grouped = helper.parseGroupCoupon(coupons);
        // Coupons are grouped by merchant in order of first appearance; the first group keeps its
        // first coupon's fields.
        assertEquals(2, grouped.size());
        Coupon amazon = grouped.get(0);
        // Dates come back as month/day/year.
        assertEquals(Arrays.asList("Amazon", "1", "C1", "12/31/2030", "01/02/2025"), Arrays.asList(amazon.getCouponName(),
                amazon.getCouponId(), amazon.getCouponCode(), amazon.getCouponExpiry(), amazon.getCouponStartDate()));
        // The group's count covers both of its coupons, including the one after the second
        // merchant.
        assertEquals(2, amazon.getCouponCount());
        // The first merchant is a favourite; the saved coupon belongs to the second.
        assertTrue(amazon.isFavAdded() && !amazon.isSaved());
        assertEquals(1, grouped.get(1).getCouponCount());
        // A coupon without the restrictions key is still parsed and grouped.
        List<Coupon> noRestrictions = helper.parseGroupCoupon("{\"coupons\":[" + coupon("4", "Target")
                .replace("\"restrictions\":\"\",", "") + "," + coupon("5", "Target") + "]}");
        assertEquals(Arrays.asList("Target", 2), Arrays.asList(noRestrictions.get(0).getCouponName(),
                noRestrictions.get(0).getCouponCount()));
        assertTrue(grouped.get(1).isSaved() && !grouped.get(1).isFavAdded());

        // favourites without coupons are listed by name, all by name
        List<Coupon> favourites = helper.parseCouponFavoriteJson(coupons);
        assertEquals(Arrays.asList("Amazon", "Best Buy", "Walmart"), Arrays.asList(favourites.get(0).getCouponName(),
                favourites.get(1).getCouponName(), favourites.get(2).getCouponName()));
        assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(favourites.get(0).getCouponCount(),
                favourites.get(1).getCouponCount(), favourites.get(2).getCouponCount()));

        // The summary takes its count from the answer, and a missing count reads as 0.
        List<Coupon> summary = helper.parseCouponAllJson("{\"coupons\":[{\"count\":3,\"merchant\":\"Target\","
                + "\"coupon_id\":\"601\",\"expiry\":\"2030-02-28\",\"start_date\":\"2025-01-01\"},{\"merchant\":\"Walmart\"}]}");
        assertEquals(3, summary.get(0).getCouponCount());
        assertEquals("02/28/2030", summary.get(0).getCouponExpiry());
        assertEquals(0, summary.get(1).getCouponCount());

        // a deal without its product image ends the list
        List<Coupon> deals = helper.parseCouponDeals("{\"deals\":[{\"merchant_name\":\"Amazon\",\"product_image\":\"/p1\","
                + "\"deals_type\":\"Online\",\"expired\":1},{\"merchant_name\":\"Target\",\"deals_type\":\"Online\",\"expired\":0}]}");
        assertEquals(1, deals.size());
        // The expired value is read as a number.
        assertEquals(1, deals.get(0).getCouponExpired());

        // "All" is always put first, ahead of the categories from the service.
        assertEquals(Arrays.asList("All", "Clothing"), helper.parseCategoryResponse("{\"category\":[\"Clothing\"]}"));
        assertEquals("202", helper.validateSession("{\"code\":\"202\"}"));
        // The code is returned as text, whether the service sends it as a string or a number.
        assertEquals("202", helper.validateSession("{\"code\":202}"));
        assertEquals("", helper.validateSession("{\"coupons\":[]}"));
        // An answer without a code, or an empty one, gives an empty string.
        assertEquals("", helper.validateSession(""));

        // with the saved and favourites tables emptied, no coupon keeps its flag
        helper.removeSavedCoupon(saved);
        for (String store : new String[]{"Walmart", "Amazon"}) {
            Coupon favourite = new Coupon();
            favourite.setCouponName(store);
            helper.removeFavorite(favourite);
        }
        // Both updates are rerun over the groups parsed earlier, and the favourite flags are
        // applied to the result of the saved update.
        helper.updateFavoriteList(helper.updateSavedList(grouped));
        // The flags are cleared on the same objects that were checked earlier.
        assertTrue(!amazon.isFavAdded() && !grouped.get(1).isSaved());
    }
}
