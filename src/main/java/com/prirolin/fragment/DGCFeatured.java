/*
 * Shows featured discounted gift cards in the shared dgc_layout with pull-to-refresh and a Retry
 * snackbar. The card list and loaded flag are static and, unlike the favorites tab, onCreate does
 * not reset the list, so a new instance starts with the cards from the last reply.
 * onActivityCreated fetches only before the first reply. After that, onResume redraws the cached
 * list through updateData without a network call. Replies pass through parseResponse, which either
 * renews the generate key and repeats the featured call, or parses the cards for updateData.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.adapter.DgcAdapter;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.DiscountCard;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.ProgressWheel;
import com.prirolin.utils.PzSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured discounted gift cards
 */

public class DGCFeatured extends DGCBaseFragment implements ServiceCallbackListener, RecyclerViewClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private DgcUIHelper dgcHelper;
    private DgcAdapter dgcAdapter;
    /**
     * Static cache of the last parsed featured cards, kept across fragment instances and rebuilt
     * in updateData on every redraw.
     */
    private static List<DiscountCard> featuredList;
    /**
     * Set by the first "featured" reply and never cleared in this class; after that,
     * onActivityCreated skips the fetch and onResume redraws from featuredList.
     */
    private static boolean isServiceCalled;
    private RelativeLayout rlNoNetwork;
    private ProgressWheel progress;
    private SwipeRefreshLayout swipeRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dgcHelper = new DgcUIHelper(context);

        // Timed Flurry event that onCompleted ends when a "featured" reply arrives.
        FlurryAgent.logEvent("DGCFeatLoad", true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dgc_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        progress = view.findViewById(R.id.progress_wheel);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        rlNoNetwork = view.findViewById(R.id.rl_no_network);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.green),
                context.getResources().getColor(R.color.primary), context.getResources().getColor(R.color.pink));
        swipeRefresh.setOnRefreshListener(this);
        // This tab hides the header area of the shared layout.
        view.findViewById(R.id.rl_header).setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        // Fetches only before the first reply. Otherwise the adapter already holds the cached
        // cards, so the wheel is hidden.
        if (!isServiceCalled) {
            callDgcFeaturedService(this);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // A list kept from an earlier instance is reused here, so the new adapter shows those
        // cards at once.
        if (featuredList == null)
            featuredList = new ArrayList<>();
        dgcAdapter = new DgcAdapter(context, getTabPosition(), featuredList);
        dgcAdapter.setAdEnable(false);
        dgcAdapter.setClickListener(DGCFeatured.this);
        recyclerView.setAdapter(dgcAdapter);
    }

    @Override
    public void onCompleted(String tag, String response) {
        if (getView() != null) {
            if (tag.equals("featured")) {
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("DGCFeatLoad");
            } else if (tag.equals("get_generate_key")) {
                PzSharedPreferences.setGenerateKey(response);
                callDgcFeaturedService(this);
            }

        }
    }

    @Override
    public void onFailure(String tag, String error) {
        if (getView() != null) {
            // Only the exact error string "time-out" gets the timed-out message; any other error
            // shows "No Connection".
            if (error.equals("time-out"))
                Common.showSnackBar(getView(), "Connection has timed out ", "Retry", this);
            else
                Common.showSnackBar(getView(), "No Connection", "Retry", this);
            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The no-network panel appears only when there are no cards to show; otherwise only
            // the snackbar appears.
            if (featuredList.size() == 0)
                rlNoNetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void parseResponse(String response) {
        String status = dgcHelper.validateSession(response);
        // Only "202" takes the key path; every other status is parsed as card data.
        if (status.equals("202")) {
            // get generate key for session expired
            callGenerateKeyService(this);
        } else {
            featuredList = dgcHelper.parseDgcJson(response);
            updateData();
        }
    }

    @Override
    protected void updateData() {
        // List.remove(Object) drops only the first null entry: [A, null, B] becomes [A, B].
        featuredList.remove(null);
        // The list returned by updateFavoriteList replaces the static list, so later redraws and
        // getStoreList use it. This runs again on each resume.
        featuredList = dgcHelper.updateFavoriteList(featuredList);
        dgcAdapter.addItem(featuredList);
        // This tab has no empty-list panel. It only hides the no-network panel and stops both
        // progress indicators.
        rlNoNetwork.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Refetches without emptying the adapter. The spinner is stopped in updateData or
        // onFailure.
        callDgcFeaturedService(this);
    }

    @Override
    public void onItemClicked(Object object, String tag, View view, int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.snackbar_action) {
            // Retry refetches without emptying the adapter and without showing the progress wheel.
            if (getView() != null)
                callDgcFeaturedService(this);
        }
    }

    @Override
    public void onResume() {
        // After the first reply, resuming redraws the cached list and makes no request.
        if (isServiceCalled) {
            updateData();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        dgcAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    protected List<String> getStoreList() {
        // Returns the card names in list order, or an empty list when featuredList is null.
        List<String> storeNames = new ArrayList<>();
        if (featuredList != null) {
            for (DiscountCard discountCard : featuredList) {
                storeNames.add(discountCard.getCardName());
            }
        }
        return storeNames;
    }

    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(0);
    }
}
