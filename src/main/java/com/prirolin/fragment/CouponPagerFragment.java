/*
 * Hosts the coupon tabs in a ViewPager linked to a TabLayout, with search and location items in
 * the options menu. The list of coupon store names is requested once per process and kept in a
 * static field, which the search dialog reads through getItemList. A "202" session result triggers
 * key regeneration, then the store list is requested again. Each page change records the tab and
 * calls onResume on coupon pages so they refresh; the Near By page also checks fine location
 * permission. A Flurry timed event measures time from onResume to onPause, ending with favourite
 * and saved coupon counts.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.prirolin.R;
import com.prirolin.activity.SearchResultActivity;
import com.prirolin.adapter.CouponPagerAdapter;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.dialog.NearByDialog;
import com.prirolin.dialog.SearchDialog;
import com.prirolin.listener.OnSearchListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, OnSearchListener, ServiceCallbackListener, TabLayout.OnTabSelectedListener {

    private ViewPager pager;
    private Context context;
    private CouponPagerAdapter couponPagerAdapter;
    private TabLayout tabLayout;
    private SearchDialog searchDialog;
    /**
     * The location item is hidden as soon as the menu is inflated.
     */
    private MenuItem menuLocation;

    private static final String TAG = CouponPagerFragment.class.getSimpleName();
    /**
     * Static and set to an empty list before the request returns, so later instances skip the
     * request even while it is still pending.
     */
    private static List<String> couponStoreList;
    private static final int REQ_GPS_PERMISSION = 3;

    /**
     * Starts at 0 and is updated on each page change; the search button uses it to choose the
     * dialog type.
     */
    private int selectedTabPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);

        // Tab callbacks are needed for reselection, which scrolls the current page to the top.
        tabLayout.addOnTabSelectedListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The store list is fetched only when the static list has never been created in this
        // process.
        if (couponStoreList == null) {
            couponStoreList = new ArrayList<>();
            callCouponStoreService();
        }

        initPagerTab();
        // Enables onCreateOptionsMenu so the search and location items appear.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Initialize the view pager tab.
     */
    private void initPagerTab() {
        couponPagerAdapter = new CouponPagerAdapter(getChildFragmentManager());
        pager.setAdapter(couponPagerAdapter);
        pager.addOnPageChangeListener(this);
        // Pages within four positions of the current one keep their fragments, so switching tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onPageSelected(int position) {
        selectedTabPosition = position;
        Fragment fragment = ((CouponPagerAdapter) pager.getAdapter()).getFragment(position);
        if (fragment instanceof CouponBaseFragment) {
            // Calling onResume directly makes the page rerun its resume work; for CouponNearBy
            // that reapplies favourite and saved state to loaded coupons.
            fragment.onResume();
        }

        // Only the Near By tab checks fine location permission, passing REQ_GPS_PERMISSION and
        // a rationale text.
        if (fragment instanceof CouponNearBy) {
            if (!VersionUtils.isStoragePermissionGranted((AppCompatActivity) getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION, "GPS Permission is needed to find nearby stores", REQ_GPS_PERMISSION)) {
                return;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onDialogResponse(DialogInterface dialogInterface, Object object, String actionType) {
        // A chosen store closes the dialog and opens a coupon search for that store name.
        if (actionType.equals("search-result")) {
            String storeName = (String) object;
            dialogInterface.dismiss();

            Bundle b = new Bundle();
            b.putString("StoreName", storeName);
            b.putString("SearchKey", "coupon");

            Intent i = new Intent(context, SearchResultActivity.class);
            i.putExtras(b);
            startActivity(i);
        } else if (actionType.equals("call-service")) {
            // The dialog asks for the store list again, after an earlier failure.
            callCouponStoreService();
        }
    }

    @Override
    public List<String> getItemList() {
        // May still be empty while the first request is pending.
        return couponStoreList;
    }

    @Override
    public void onCompleted(String serviceName, String response) {
        // The new key is stored before the store list request is repeated, so the retry can use
        // it.
        if (serviceName.equals("get_generate_key")) {
            PzSharedPreferences.setGenerateKey(response);
            callCouponStoreService();
        } else if (serviceName.equals("coupon_store_list")) {
            CouponUIHelper couponUIHelper = new CouponUIHelper(context);
            if (couponUIHelper.validateSession(response).equals("202")) {
                callGenerateKeyService();
            } else {
                couponStoreList = couponUIHelper.parseCouponStores(response);
            }

            // The open dialog is refreshed in both branches, including after a "202" result, when
            // the list has not changed yet.
            if (searchDialog != null && searchDialog.isAdded()) {
                searchDialog.refreshDialog("coupon");
            }
        }
    }

    @Override
    public void onFailure(String serviceName, String response) {
        // Only store list failures are forwarded, and only to a dialog that is currently shown.
        if (serviceName.equals("coupon_store_list")) {
            if (searchDialog != null && searchDialog.isAdded()) {
                searchDialog.responseFailed("coupon");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_menu, menu);
        menuLocation = menu.findItem(R.id.location_btn);
        menuLocation.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog type follows the current tab: a hot deals page gets the "hot_deals" mode and
        // request code, every other page gets "coupon".
        if (item.getItemId() == R.id.search_btn) {
            Fragment fragment = ((CouponPagerAdapter) pager.getAdapter()).getFragment(selectedTabPosition);
            if (fragment instanceof CouponHotDeals) {
                searchDialog = SearchDialog.newInstance("hot_deals");
                searchDialog.setTargetFragment(this, SearchDialog.HOT_DEALS_SEARCH_CODE);
                searchDialog.show(getFragmentManager(), "hot_deals");
            } else {
                searchDialog = SearchDialog.newInstance("coupon");
                searchDialog.setTargetFragment(this, SearchDialog.COUPON_SEARCH_CODE);
                searchDialog.show(getFragmentManager(), "search");
            }
            return true;
        } else if (item.getItemId() == R.id.location_btn) {
            // Links the nearby dialog back to this fragment with its own request code.
            NearByDialog locationDialog = NearByDialog.getInstance();
            locationDialog.setTargetFragment(this, NearByDialog.NEARBYCODE);
            locationDialog.show(getFragmentManager(), "NearBy");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Started here and ended in onPause, so each visible stretch of the screen is timed
        // separately.
        FlurryAgent.logEvent("CoupTimeSpent", true);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The counts are read at pause time and attached to the ending timed event.
        CouponUIHelper helper = new CouponUIHelper(context);
        Map<String, String> eventDetails = new HashMap<>();
        eventDetails.put("CoupFavCount", String.valueOf(helper.getFavCouponCount()));
        eventDetails.put("SavedCoupCount", String.valueOf(helper.getSavedCouponCount()));
        FlurryAgent.endTimedEvent("CoupTimeSpent", eventDetails);
        super.onPause();
    }

    private void callCouponStoreService() {
        // The service name passed here is the one onCompleted and onFailure match on.
        PzAsyncTask task = new PzAsyncTask(getActivity(), this, "coupon_store_list", null);
        task.execute();
    }

    public void callGenerateKeyService() {
        new PzAsyncTask(getActivity(), this, "get_generate_key", null).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "#####" + "onRequestPermissionsResult ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting a tab asks its page to scroll back to the top.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        ((CouponPagerAdapter) pager.getAdapter()).getCouponBaseFragment(tab.getPosition()).toScrollUp();
    }

}
