/*
 * Provides the shared base for the coupon tab fragments. It keeps the tab position passed to init
 * across fragment recreation through the saved-instance Bundle, and offers one helper per backend
 * call. Each helper builds a PzAsyncTask from a service-name string and the given listener, then
 * runs it with positional parameters gathered from DgcUIHelper, CouponUIHelper or GPSTracker.
 * Replies return through the listener, which tells them apart by that service name. Subclasses
 * supply parsing, view refresh, store names and scrolling through the four abstract methods.
 */
package com.prirolin.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.locationservices.GPSTracker;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.PzSharedPreferences;

import java.util.List;

public abstract class CouponBaseFragment extends Fragment {

    /**
     * Set by init or restored in onCreate, and read by subclasses for their adapters. If neither
     * happens it stays 0.
     */
    private int tabPosition;
    private static final String LAST_POSITIONKEY = "lastposition";
    /**
     * Refers only to the most recently started task, because every call helper overwrites it.
     */
    private PzAsyncTask pzAsyncTask;

    public void init(int position) {
        tabPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A non-null Bundle means the fragment is being recreated, so the value written in
        // onSaveInstanceState replaces the default.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt(LAST_POSITIONKEY);
        }
        super.onCreate(savedInstanceState);
    }

    public int getTabPosition() {
        return tabPosition;
    }

    protected abstract void parseResponse(String result);

    protected abstract void updateData();

    protected abstract List<String> getStoreList();

    protected abstract void toScrollUp();

    protected void callGenerateKeyService(ServiceCallbackListener listener) {
        // Sends no parameters. Subclasses call it when a reply fails the session check, then store
        // the returned key and repeat their own call from onCompleted.
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "get_generate_key", null);
        pzAsyncTask.execute();
    }

    protected void callCouponFeaturedService(ServiceCallbackListener listener) {
        DgcUIHelper dgcHelper = new DgcUIHelper(getActivity());
        String myPocketList = dgcHelper.getMyPocketList();
        String favoritesName = dgcHelper.getFavoritesName();

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_featured", null);
        // The parameters are positional: the pocket list first, then the favorites name in the
        // second and third slots.
        pzAsyncTask.execute(myPocketList, favoritesName, favoritesName);
    }

    protected void callCouponDealsService(ServiceCallbackListener listener, int pageno) {

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_deals", null);
        // The page number travels as a decimal string; CouponHotDeals starts it at 1 and raises it
        // while scrolling.
        pzAsyncTask.execute(String.valueOf(pageno));
    }

    protected void callCouponUserDealsService(ServiceCallbackListener listener, int pageno) {

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "unapproved_deals", null);
        pzAsyncTask.execute(String.valueOf(pageno));
    }

    protected void callCouponFavoriteService(ServiceCallbackListener listener) {
        String favoritesName = new DgcUIHelper(getActivity()).getFavoritesName();

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_favorite", null);
        pzAsyncTask.execute(favoritesName);
    }

    protected void callCouponNearByService(ServiceCallbackListener listener, String searchKey) {

        // The location is read once and GPS is stopped before the task runs, so the request
        // carries a fixed snapshot, with latitude and longitude sent as strings after the search
        // key.
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        double lat, lon;
        lat = gpsTracker.getLatitude();
        lon = gpsTracker.getLongitude();
        gpsTracker.stopUsingGPS();

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_nearby", null);
        pzAsyncTask.execute(searchKey, String.valueOf(lat), String.valueOf(lon));
    }

    protected void callCouponAllService(ServiceCallbackListener listener, String searchKey, int index) {

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_all", null);
        pzAsyncTask.execute(searchKey, String.valueOf(index));
    }

    protected void callMyCouponService(ServiceCallbackListener listener) {

        CouponUIHelper helper = new CouponUIHelper(getActivity());
        String savedCouponNames = helper.getSavedCouponsName();

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "my_coupon", null);
        pzAsyncTask.execute(savedCouponNames);
    }

    protected void callCouponCategoryService(ServiceCallbackListener listener) {

        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "coupon_category", null);
        pzAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        // Clears the favorites-updated flag whenever any coupon tab fragment is destroyed.
        PzSharedPreferences.setFavUpdated(false);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back on recreation.
        outState.putInt(LAST_POSITIONKEY, tabPosition);
        super.onSaveInstanceState(outState);
    }
}
