/*
 * Hosts a tabbed ViewPager of discount store pages and loads a list of store names through an
 * async request. The list is held in a static field, so only the first creation that finds it null
 * starts the request, and the empty list created at that point stays in place until a response
 * replaces it. Responses arrive in onCompleted: a "202" session result starts a key request, and
 * when that completes the key is stored and the list is requested again. Any open search dialog is
 * refreshed or told of the failure. A result from that dialog opens a search result screen.
 */
package com.prirolin.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.prirolin.R;
import com.prirolin.activity.SearchResultActivity;
import com.prirolin.adapter.DgcPagerAdapter;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.dialog.NearByDialog;
import com.prirolin.dialog.SearchDialog;
import com.prirolin.listener.OnSearchListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DGCPagerFragment extends Fragment implements ViewPager.OnPageChangeListener,
        OnSearchListener,ServiceCallbackListener,TabLayout.OnTabSelectedListener {

    private final static String TAG = DGCPagerFragment.class.getSimpleName();
    /**
     * Static, so the list outlives this fragment and is shared by every instance; getItemList
     * returns it as it stands, which may still be the empty list while the first request is
     * pending.
     */
    private static List<String> dgcStoreList;

    private ViewPager pager;
    private Context context;
    private TabLayout tabsDgc;
    private MenuItem menuLocation;
    private Fragment fragment;
    private SearchDialog searchDialog;
    /**
     * Request code passed with the fine location permission check made when the page at index 2 is
     * selected.
     */
    private static final int REQ_GPS_PERMISSION = 3;
    private DgcPagerAdapter dgcAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached here because later callbacks use it to build DgcUIHelper instances and the search
        // result intent.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.view_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        pager = (ViewPager)view.findViewById(R.id.pager);
        tabsDgc = (TabLayout) view.findViewById(R.id.tabs);
        tabsDgc.addOnTabSelectedListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        // Later instances skip the request and reuse whatever the static list already holds.
        if (dgcStoreList == null) {
            dgcStoreList = new ArrayList<>();
            callDgcStoreService();
        }
        initPagerTab();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    private void callDgcStoreService() {
        new PzAsyncTask(getActivity(), this, "dgc_store_list", null).execute();
    }

    private void initPagerTab() {

        dgcAdapter = new DgcPagerAdapter(getChildFragmentManager());
        pager.setAdapter(dgcAdapter);
        // Keeps up to three pages on each side of the current one attached, so moving between tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(3);
        tabsDgc.setupWithViewPager(pager);
        pager.addOnPageChangeListener(this);
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px, and
        // the cast drops any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Set the margin between each page
        pager.setPageMargin(pageMargin);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page instance comes from the adapter. Calling onResume by hand makes a
        // DGCBaseFragment page rerun its resume work each time it is selected, not only when the
        // host resumes.
        fragment = ((DgcPagerAdapter)pager.getAdapter())
                .getFragment(position);

        if (fragment instanceof DGCBaseFragment) {
            fragment.onResume();
        }
        /*ask for gps permission here*/
        if (position == 2) {
            if(!VersionUtils.isStoragePermissionGranted((AppCompatActivity)getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION,"GPS Permission is needed to find nearby stores",REQ_GPS_PERMISSION )){
            }

        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public List<String> getItemList() {
        return dgcStoreList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_menu, menu);
        menuLocation = menu.findItem(R.id.location_btn);
        // The location item is inflated but hidden when the menu is built.
        menuLocation.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == R.id.search_btn) {
            searchDialog = SearchDialog.newInstance("discount");
            // Setting this fragment as the target lets the dialog reach it through
            // getTargetFragment.
            searchDialog.setTargetFragment(this, SearchDialog.DISCOUNT_SEARCH_CODE);
            searchDialog.show(getFragmentManager(), "search");
            return true;
        } else if (id == R.id.location_btn) {

            NearByDialog mPopup = NearByDialog.getInstance();
            mPopup.setTargetFragment(this, NearByDialog.NEARBYCODE);
            mPopup.show(getFragmentManager(), "NearBy");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object data, String event) {
        // "search-result" carries the chosen store name as data; the dialog is dismissed before
        // the result screen starts with SearchKey "dgc". "call-service" requests the list again.
        if (event.equals("search-result")) {
            String storeName = (String) data;
            dialog.dismiss();
            Bundle b = new Bundle();
            b.putString("StoreName", storeName);
            b.putString("SearchKey", "dgc");
            Intent i = new Intent(context, SearchResultActivity.class);
            i.putExtras(b);
            startActivity(i);
        }else if(event.equals("call-service")){
            callDgcStoreService();
        }
    }

    @Override
    public void onResume() {

        // Timed event started here; onPause ends it and attaches the favourite count.
        FlurryAgent.logEvent("DGCTimeSpent", true);
        super.onResume();
    }

    @Override
    public void onPause() {

        // The favourite count is read at pause time and sent as a string.
        DgcUIHelper uiHelper = new DgcUIHelper(context);
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("DGCFavCount", String.valueOf(uiHelper.getFavDgcCount()));
        FlurryAgent.endTimedEvent("DGCTimeSpent", eventParams);
        super.onPause();
    }

    @Override
    public void onCompleted(String responseType, String response) {

        // Once a key has been generated and stored, the store list is requested again.
        if(responseType.equals("get_generate_key")) {
            PzSharedPreferences.setGenerateKey(response);
            callDgcStoreService();
        }
        else if (responseType.equals("dgc_store_list")) {
            DgcUIHelper uiHelper = new DgcUIHelper(context);
            // A "202" code sends control into the key request, and the list is fetched again once
            // the key arrives. Any other code parses the response into the static list.
            String resultCode = uiHelper.validateSession(response);
            if (resultCode.equals("202"))
                callGenerateKeyService();
            else
                dgcStoreList = uiHelper.parseDgcStoreJson(response);

            // Runs on both branches, so an open dialog is refreshed even when only a key request
            // was started; isAdded skips a dialog that is not currently shown.
            if (searchDialog != null && searchDialog.isAdded()) {
                searchDialog.refreshDialog("discount");
            }
        }
    }

    @Override
    public void onFailure(String responseType, String message) {
        // Only failures of the list request reach the dialog; a failed key request produces no
        // call here.
        if (responseType.equals("dgc_store_list")) {
            if (searchDialog != null && searchDialog.isAdded()) {
                searchDialog.responseFailed("discount");
            }
        }
    }

    public void callGenerateKeyService() {
        new PzAsyncTask(getActivity(), this, "get_generate_key", null).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG,"#####onRequestPermissionsResult ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {


    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // Reselecting the current tab scrolls that tab's page back to its first item.
        dgcAdapter.getDgcBaseFragment(tab.getPosition()).toScrollUp();
    }


}
