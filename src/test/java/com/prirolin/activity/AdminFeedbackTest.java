/*
 * Drives the home menu's admin, user-deal review, feedback, recommend, FAQ and near-by entries
 * through real activities under Robolectric, checking both the screens and what the stub server
 * recorded. Each test builds activities with start(), clicks views, then polls with the static
 * helpers imported from CouponsTest (waitFor, waitForRows, settle), because the service answers
 * arrive on other threads and land only when the main looper runs. The coupon tabs keep static
 * state, so startServer resets it before the server starts and the service host property is set.
 * stopServer destroys every controller that start() recorded and then stops the server and clears
 * the property.
 */
package com.prirolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prirolin.activity.CouponsTest.resetCouponTabs;
import static com.prirolin.activity.CouponsTest.statics;
import static com.prirolin.activity.CouponsTest.idle;
import static com.prirolin.activity.CouponsTest.waitFor;
import static com.prirolin.activity.CouponsTest.settle;
import static com.prirolin.activity.CouponsTest.tab;
import static com.prirolin.activity.CouponsTest.list;
import static com.prirolin.activity.CouponsTest.row;
import static com.prirolin.activity.CouponsTest.waitForRows;
import static com.prirolin.activity.CouponsTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.prirolin.R;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.fragment.CouponUserDeals;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home menu's admin login, user-deal review, feedback, recommend and FAQ entries against the
 * web service's replacement (stubs/webservice), started on a free local port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminFeedbackTest {

    /**
     * The Robolectric application, used to grant permissions, reach the location service and open
     * the app's database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start(), so that stopServer can destroy each activity a test
     * opened, including ones it never finished.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The stub web service; besides answering the app, the tests read back what it stored through
     * approval, approvalReason and feedback.
     */
    private stubserver.StubServer server;

    @Before
    public void startServer() throws Exception {
        // The tabs keep their lists and flags in statics, which outlive one test in this JVM
        statics("fragment.CouponUserDeals", "featuredList", null, "isServiceCalled", false, "loading", true, "pageNumber", 1);
        // The five coupon tabs shared with CouponsTest are reset there; only the admin-only
        // user-deals tab is reset on the line above.
        resetCouponTabs();
        // Port 0 lets the stub take any free port; baseUrl reports the one it got.
        server = stubserver.StubServer.start(0);
        // The app builds its service URLs from this property, so every request made during the
        // test reaches this stub.
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // Activities are destroyed before the server stops, so their work ends while the service
        // still answers.
        for (ActivityController<?> c : started) {
            c.destroy();
        }
        server.stop();
        // Cleared so that nothing after this test points at a stopped server.
        System.clearProperty(Constants.SERVICE_HOST_PROPERTY);
    }


    /**
     * setup() runs the activity through create, start and resume, and visible() attaches its
     * window, so views can be laid out and clicked; the controller is kept for destruction in
     * stopServer.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
        started.add(c);
        return c.get();
    }

    /** Home screen → menu item → the intent it starts. */
    private Intent fromHomeMenu(int item) {
        // A fresh home activity for each call, so two menu entries tested in one method do not
        // share state.
        Activity home = start(MenuPageActivity.class, null);
        shadowOf(home).clickMenuItem(item);
        // Robolectric's queue of started intents; null here means the menu item started nothing,
        // and the caller would then fail on the null intent.
        return shadowOf(home).getNextStartedActivity();
    }



    /**
     * The id must name a TextInputLayout that wraps an edit text, otherwise the cast or
     * getEditText fails.
     */
    private static void type(Activity a, int field, String text) {
        ((TextInputLayout) a.findViewById(field)).getEditText().setText(text);
    }

    /**
     * The login stores the role under "acl"; before any successful login the preference is unset
     * and this returns null.
     */
    private static String acl() {
        return PzSharedPreferences.getInstance().getStringPreference("acl");
    }

    /**
     * Validation runs in a fixed order: an empty user name is reported first, then an empty
     * password, and only a filled pair goes to the service.
     */
    @Test
    public void adminLogsInFromTheHomeMenuAndAWrongPasswordIsRefused() throws Exception {
        Intent intent = fromHomeMenu(R.id.admin_login);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, intent);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("enter username", ((TextInputLayout) login.findViewById(R.id.edit_user_name)).getError());
        type(login, R.id.edit_user_name, "admin");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("enter password", ((TextInputLayout) login.findViewById(R.id.edit_password)).getError());

        type(login, R.id.edit_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives as a toast after the service answers on another thread, so the main
        // looper is polled until it shows.
        waitFor(() -> "Incorrect username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave the role unset and keep the screen open for another try.
        assertNull(acl());
        assertFalse(login.isFinishing());

        type(login, R.id.edit_password, "pz-admin-2024");
        login.findViewById(R.id.btn_login).performClick();
        // Finishing is the only sign of success the screen gives, so the test waits for it before
        // reading preferences.
        waitFor(login::isFinishing);
        assertEquals("admin", acl());
        // Only the length of the stored session key is checked, since its value comes from the
        // service.
        assertEquals(32, PzSharedPreferences.getAdminSessionKey().length());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Logs the admin in through the home menu's login screen. */
    private void adminLogin() throws Exception {
        // Same path as the test above, stopping once the screen finishes, by which time the admin
        // role is stored for the tabs opened next.
        LoginActivity login = start(LoginActivity.class, fromHomeMenu(R.id.admin_login));
        type(login, R.id.edit_user_name, "admin");
        type(login, R.id.edit_password, "pz-admin-2024");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Home screen → Coupons card → the tabs activity it starts. */
    private MenuTabActivity coupons() {
        // The tabs activity is started from the intent the card click produced, so it receives the
        // same extras the app passes.
        Activity home = start(MenuPageActivity.class, null);
        home.findViewById(R.id.cv_coupon).performClick();
        return start(MenuTabActivity.class, shadowOf(home).getNextStartedActivity());
    }






    /**
     * Opens the deal at position. The scene transition to it holds the list's layout until the
     * deal screen takes over, which Robolectric does not play: the list is released here.
     */
    private CouponUserDealViewActivity openDeal(MenuTabActivity tabs, RecyclerView rv, int position) {
        // row() scrolls the position into view first, so the click reaches a bound row.
        row(rv, position).performClick();
        CouponUserDealViewActivity deal = start(CouponUserDealViewActivity.class, shadowOf(tabs).getNextStartedActivity());
        ((ViewGroup) tabs.getWindow().getDecorView()).suppressLayout(false);
        // Returned only after the list is released, so later rows of the same list can still be
        // laid out and clicked.
        return deal;
    }

    /**
     * Depth-first search from v itself: returns the first view of the type in child order, or null
     * when the subtree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The loop condition stops at once for a plain View, so leaves are handled without a
        // separate branch.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAdminSeesTheUserDealsTabAndOpensADeal() throws Exception {
        adminLogin();
        MenuTabActivity tabs = coupons();
        ViewPager pager = tabs.findViewById(R.id.pager);
        // An admin gets six pages, one more than the five non-admin tabs listed in
        // CouponsTest.tab, with User Deals placed first.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("User Deals", pager.getAdapter().getPageTitle(0));
        RecyclerView rv = list(tab(tabs, 0));
        // row(), texts() and waitForRows come from CouponsTest; a row's texts are joined with '|',
        // so the status shows as " Pending " between separators.
        waitForRows(rv, 5);
        assertTrue(texts(row(rv, 0)), texts(row(rv, 0)).startsWith("Target|Instore| Pending |"));
        assertTrue(texts(row(rv, 3)), texts(row(rv, 3)).startsWith("Starbucks| Pending |"));
        settle(); // the deals fit on the screen: no page after the first is asked for
        // The page counter is a private static, read by reflection; a value still at 1 after
        // settle() shows that no second page was fetched.
        Field page = CouponUserDeals.class.getDeclaredField("pageNumber");
        page.setAccessible(true);
        assertEquals(1, page.get(null));

        row(rv, 1).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CouponUserDealViewActivity.class.getName(), intent.getComponent().getClassName());
        CouponUserDealViewActivity deal = start(CouponUserDealViewActivity.class, intent);
        assertEquals("Best Buy", ((TextView) deal.findViewById(R.id.text_coupon_name)).getText().toString());
        assertEquals("Open-box iPad Air $399", ((TextView) deal.findViewById(R.id.text_coupon_title)).getText().toString());
        // The approve button is visible because the user is an admin and the deal is still
        // pending.
        assertEquals(View.VISIBLE, deal.findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void approvingAndRejectingADealIsRecordedAndShownInTheList() throws Exception {
        adminLogin();
        MenuTabActivity tabs = coupons();
        Fragment userDeals = tab(tabs, 0);
        RecyclerView rv = list(userDeals);
        waitForRows(rv, 5);

        // openDeal releases the list's layout after each deal opens, so the second deal can be
        // opened from the same list.
        CouponUserDealViewActivity target = openDeal(tabs, rv, 0);
        target.findViewById(R.id.btn_approve).performClick();
        // The server side is polled because the approval request runs on its own thread; the stub
        // stores "1" after an approval.
        waitFor(() -> "1".equals(server.approval("9001")));
        // The button hides only after the answer reaches the screen, so this is awaited separately
        // from the server record.
        waitFor(() -> target.findViewById(R.id.btn_approve).getVisibility() == View.GONE);
        assertEquals("Approved", server.approvalReason("9001"));

        CouponUserDealViewActivity bestBuy = openDeal(tabs, rv, 1);
        bestBuy.findViewById(R.id.btn_reject).performClick();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by type under its window; the reason holds '&' and '+',
        // which must reach the server unchanged.
        find(reason.getWindow().getDecorView(), EditText.class).setText("Not open-box & sold out (was 1+1)");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A rejection is stored as "3" together with the typed reason.
        waitFor(() -> "3".equals(server.approval("9002")));
        assertEquals("Not open-box & sold out (was 1+1)", server.approvalReason("9002"));
        waitFor(() -> bestBuy.findViewById(R.id.btn_reject).getVisibility() == View.GONE);

        ((SwipeRefreshLayout.OnRefreshListener) userDeals).onRefresh();
        waitForRows(rv, 5);
        assertTrue(texts(row(rv, 0)).startsWith("Target|Instore| Approved |"));
        assertTrue(texts(row(rv, 1)).startsWith("Best Buy|Instore / online| Rejected |"));
        assertTrue(texts(row(rv, 2)).startsWith("Walmart|Online| Pending |"));
    }

    @Test
    public void feedbackFromTheHomeMenuIsPostedAndStored() throws Exception {
        Intent intent = fromHomeMenu(R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = start(FeedbackActivity.class, intent);
        feedback.findViewById(R.id.btn_feedback).performClick();
        // Without a rating the click posts nothing, and the stub's feedback list stays empty.
        assertTrue(server.feedback().isEmpty()); // no rating chosen

        RadioGroup options = feedback.findViewById(R.id.grp_option);
        ((RadioButton) options.getChildAt(1)).performClick(); // "Like it"
        LinearLayout features = feedback.findViewById(R.id.feature_layout);
        ((CheckBox) features.getChildAt(0)).setChecked(true); // My Pocket
        ((CheckBox) features.getChildAt(4)).setChecked(true); // Discounted Gift Cards, after two dividers
        ((EditText) feedback.findViewById(R.id.edit_mail)).setText("jo@example.com");
        ((EditText) feedback.findViewById(R.id.edit_comment)).setText("Handy wallet");
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor(feedback::isFinishing);
        // One post for one click; the body is JSON, parsed back to check each field.
        assertEquals(1, server.feedback().size());
        JSONObject sent = new JSONObject(server.feedback().get(0));
        // The stub receives 4 stars for the second rating option and 5 for the two features ticked
        // above.
        assertEquals(4, sent.getInt("stars"));
        assertEquals(5, sent.getInt("features_used"));
        assertEquals("jo@example.com", sent.getString("email"));
        assertEquals("Handy wallet", sent.getString("description"));
        // Only the prefix is checked, since the rest of the platform string depends on the running
        // SDK.
        assertTrue(sent.getString("platform").startsWith("Android-"));

        // with the service gone, a feedback is not taken for sent
        FeedbackActivity again = start(FeedbackActivity.class, intent);
        ((RadioButton) ((RadioGroup) again.findViewById(R.id.grp_option)).getChildAt(1)).performClick();
        // Stopped before the click, so this post fails to connect.
        server.stop();
        again.findViewById(R.id.btn_feedback).performClick();
        // The screen finishes even on failure; the failure is reported only by the toast.
        waitFor(again::isFinishing);
        // This toast uses a custom view, so its message is read from the view's text_message
        // rather than the plain toast text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_message);
        assertEquals("Failed to Post", toast.getText().toString());
    }

    @Test
    public void theHomeMenuRecommendsTheAppAndOpensTheFaq() {
        Intent chooser = fromHomeMenu(R.id.recommend);
        // Recommend wraps a plain-text send intent in a chooser; the inner intent sits in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text carries the app's store page link, built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.prirolin"));

        // A second home activity is started by fromHomeMenu, so the FAQ item is checked on a fresh
        // screen.
        Intent faq = fromHomeMenu(R.id.faq);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // FAQ is a plain view intent on the constant URL, with no in-app screen.
        assertEquals(Constants.FAQ_URL, faq.getDataString());
    }

    @Test
    public void forAnAdminTheNearByTabAsksForLocationAndKeepsUnsavedCoupons() throws Exception {
        adminLogin();
        MenuTabActivity tabs = coupons();
        // For an admin the tabs shift by one: position 3 is Favorites and position 4 is Near By.
        tab(tabs, 3); // Favorites
        // Selecting Favorites asks for no permission; only Near By asks for fine location, as the
        // next check shows.
        assertNull(shadowOf(tabs).getLastRequestedPermission());
        Fragment nearBy = tab(tabs, 4);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);

        // Granted only after the request, then a fix is pushed to the location service, so the
        // refresh below can find nearby stores.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7826);
        here.setLongitude(-122.4046);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ((SwipeRefreshLayout.OnRefreshListener) nearBy).onRefresh();
        RecyclerView rv = list(nearBy);
        waitForRows(rv, 8); // ad row, 6 stores, footer
        View save = row(rv, 1).findViewById(R.id.btn_save);
        // Saving toggles the button label between "Saved" and "Save" in place, without reloading
        // the list.
        save.performClick();
        assertEquals("Saved|", texts(save));
        save.performClick();
        assertEquals("Save|", texts(save));
        // The row count stays at eight, since unsaving does not remove a row from this list.
        assertEquals(8, rv.getAdapter().getItemCount());
        // After the save and unsave the saved-coupons table is empty again.
        assertTrue(new PzDBHelper(app).getSavedCouponList(null).isEmpty());
    }
}
