/*
 * A base fragment for gift-card tabs that keeps the tab position across saved state and starts
 * network requests through PzAsyncTask. Each call method builds a new task from the activity, the
 * listener that gets the result and a task name. It then executes the task with that request's
 * parameters as strings, and subclasses dispatch the replies on that name. Subclasses supply
 * parsing, redrawing, the store-name list and scroll-to-top.
 */
package com.prirolin.fragment;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.locationservices.GPSTracker;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.PzSharedPreferences;

import java.util.List;

abstract public class DGCBaseFragment extends Fragment {
    private static final String LAST_POSITIONKEY = "lastposition";
    /**
     * Holds only the latest task, since each call method replaces it.
     */
    private PzAsyncTask pzAsyncTask;
    private int tabPosition;

    /**
     * Should be called by whoever creates the fragment. Until then, or until a saved state
     * restores it, the position is 0.
     */
    public void init(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the value that onSaveInstanceState wrote under the same key.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt(LAST_POSITIONKEY);
        }
        super.onCreate(savedInstanceState);
    }

    protected void callGenerateKeyService(ServiceCallbackListener listener) {
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "get_generate_key", null);
        pzAsyncTask.execute();
    }

    protected void callDgcFeaturedService(ServiceCallbackListener listener) {
        DgcUIHelper dgcHelper = new DgcUIHelper(getActivity());
        // The featured request sends the pocket list and the favourite names, in that order.
        String myPocketList = dgcHelper.getMyPocketList();

        String favoritesName = dgcHelper.getFavoritesName();
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "featured", null);
        pzAsyncTask.execute(myPocketList, favoritesName);
    }

    protected void callDgcFavoriteService(ServiceCallbackListener listener) {
        DgcUIHelper dgcHelper = new DgcUIHelper(getActivity());
        String favoritesName = dgcHelper.getFavoritesName();
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "favorite", null);
        pzAsyncTask.execute(favoritesName);
    }

    protected void callDgcNearByService(ServiceCallbackListener listener, String category) {
        GPSTracker mGPS = new GPSTracker(getActivity());
        Double latitude = mGPS.getLatitude();
        Double longitude = mGPS.getLongitude();
        // Takes one location reading, then stops GPS before sending the coordinates as strings.
        mGPS.stopUsingGPS();
        Log.d(DGCBaseFragment.class.getSimpleName(), "####Lat " + latitude + " Lng " + longitude);
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "nearby", null);
        pzAsyncTask.execute(category, String.valueOf(latitude), String.valueOf(longitude));
    }

    protected void callDgcAllService(ServiceCallbackListener listener, String category, int page) {
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "alldiscount", null);
        // The page number is sent as a string after the category.
        pzAsyncTask.execute(category, String.valueOf(page));
    }

    protected void callCategoryService(ServiceCallbackListener listener) {
        pzAsyncTask = new PzAsyncTask(getActivity(), listener, "dgc_category", null);
        pzAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        // Runs whenever a subclass's onDestroy calls up to this method.
        PzSharedPreferences.setFavUpdated(false);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAST_POSITIONKEY, tabPosition);
        super.onSaveInstanceState(outState);
    }

    abstract protected void parseResponse(String response);

    abstract protected void updateData();

    abstract protected List<String> getStoreList();

    abstract protected void toScrollUp();
}
