/*
 * Shows deals from the paged "coupon_deals" service in a RecyclerView with endless scrolling. The
 * list, page number, loaded flag and loading gate are all static, so they carry across fragment
 * instances. A downward scroll that reaches the end raises pageNumber and requests that page,
 * closing the gate until updateData reopens it or onFailure rolls the page back. Replies are
 * appended to the list. Swipe refresh and Retry clear it and start again from page 1. A "202"
 * session result triggers a key request and then a retry of the current page.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.activity.CouponDealViewActivity;
import com.prirolin.adapter.CouponDealsAdapter;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.ProgressWheel;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponHotDeals extends CouponBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewClickListener, ServiceCallbackListener {

    /**
     * Accumulates every loaded page, with a single null placeholder at index 0 after updateData.
     */
    private static List<Coupon> featuredList;
    private static boolean isServiceCalled;
    /**
     * Last page requested, shared across instances; reset to 1 by refresh and Retry.
     */
    private static int pageNumber = 1;
    /**
     * True while another page may be requested; false from a scroll-triggered request until
     * updateData or onFailure reopens it.
     */
    private static boolean loading = true;


    private Context context;
    private CouponUIHelper couponHelper;
    private CouponDealsAdapter couponAdapter;
    private RecyclerView rvCoupon;

    private ProgressWheel progress;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout rlNoNetwork;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        couponHelper = new CouponUIHelper(context);

        FlurryAgent.logEvent("CoupFeatLoad",true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dgc_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rvCoupon = (RecyclerView) view.findViewById(R.id.recycler_view);

        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        rlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);

        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.green),
                getActivity().getResources().getColor(R.color.primary),
                getActivity().getResources().getColor(R.color.pink));

        // This tab does not use the layout's header row.
        view.findViewById(R.id.rl_header).setVisibility(View.GONE);

        swipeRefresh.setOnRefreshListener(this);
        rvCoupon.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvCoupon.setLayoutManager(layoutManager);
        rvCoupon.setItemAnimator(new DefaultItemAnimator());

        // The scroll listener drives the endless paging below.
        rvCoupon.addOnScrollListener(rvScollListener);
        super.onViewCreated(view, savedInstanceState);

    }

    private RecyclerView.OnScrollListener rvScollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // The child count covers only the rows currently laid out. For example, with 10 items,
            // the first visible at 6 and 4 children, 4 + 6 >= 10 triggers the next page.
            int visibleItemCount = rv.getChildCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();

            // load the next page once the end of the list is reached by a scroll down (not by the
            // (0, 0) call after a layout, which comes before page 1 is there)
            if (loading && dy > 0) {
                if (visibleItemCount + firstVisibleItems >= totalItemCount) {

                    // The page is raised before the call, and the gate closes so further scrolls
                    // do not repeat the request.
                    pageNumber += 1;
                    callCouponDealsService(CouponHotDeals.this, pageNumber);
                    loading = false;

                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only once; later instances keep appending to the same static list.
        if (featuredList == null)
            featuredList = new ArrayList<>();

        initAdapter();
        // The first load requests the current pageNumber, which starts at 1.
        if (!isServiceCalled) {
            callCouponDealsService(CouponHotDeals.this, pageNumber);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }


    }

    private void initAdapter() {
        couponAdapter = new CouponDealsAdapter(context, getTabPosition(), featuredList);
        couponAdapter.setAdEnable(true);
        couponAdapter.setClickListener(CouponHotDeals.this);
        rvCoupon.setAdapter(couponAdapter);
    }


    @Override
    public void onCompleted(String serviceName, String response) {

        if (getView() != null) {
            if (serviceName.equals("coupon_deals")) {
                // Marks that a load completed, so later instances and onResume reuse the cached
                // list.
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("CoupFeatLoad");
            } else if (serviceName.equals("get_generate_key")) {
                PzSharedPreferences.setGenerateKey(response);
                // Stores the new key, then retries the same page that failed the session check.
                callCouponDealsService(CouponHotDeals.this, pageNumber);
            }
        }

    }

    @Override
    public void onFailure(String serviceName, String errormsg) {

        if (getView() != null) {
            Common.showSnackBar(getView(), "No Connection", "Retry", CouponHotDeals.this);
            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // A failed next page is asked for again on the next scroll.
            if (!loading && pageNumber > 1) {
                pageNumber--;
                loading = true;
            }

            // The no-network layout appears only when no deals are cached (position 0 is the ad
            // placeholder).
            if (featuredList.size() <= 1)
                rlNoNetwork.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void parseResponse(String response) {
        // When validateSession returns "202", nothing is appended and a key is requested instead.
        String session = couponHelper.validateSession(response);
        if (session.equals("202")) {
            callGenerateKeyService(CouponHotDeals.this);
        } else {
            // Appends, so the placeholder from an earlier updateData stays at index 0, and the
            // contains(null) check stops a second one being added.
            featuredList.addAll(couponHelper.parseCouponDeals(response));
            updateData();
        }
    }

    @Override
    protected void updateData() {
        // position 0 holds a null placeholder item
        if (!featuredList.contains(null))
            featuredList.add(0, null);

        // Reopens the gate so the next scroll to the end can load another page.
        loading = true;
        couponAdapter.addItem(featuredList);
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
    }

    @Override
    protected List<String> getStoreList() {

        final List<String> categoryStoreList = new ArrayList<>();
        // Returns an empty list until onActivityCreated first creates featuredList.
        if (featuredList != null) {
            for (Coupon coupon : featuredList) {
                categoryStoreList.add(coupon.getCouponName());
            }
        }

        return categoryStoreList;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.snackbar_action) {
            if (getView() != null) {
                // Retry restarts from page 1 with an emptied list, so the reply is not appended
                // after stale pages.
                pageNumber = 1;
                featuredList.clear();
                callCouponDealsService(CouponHotDeals.this, pageNumber);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the request. The gate is reopened by updateData when the
        // reply arrives.
        pageNumber = 1;
        featuredList.clear();
        callCouponDealsService(CouponHotDeals.this, pageNumber);
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's ad before the base class clears the favorites flag.
        couponAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    public void onItemClicked(Object object, String situation, View view, int position) {

        final Coupon couponDeal = (Coupon) object;
        FlurryAgent.logEvent("HotDealsShopClick");
        // With no view to animate from, it falls back to a plain start without the "imageproduct"
        // transition.
        if (VersionUtils.isLollipopAboveEqualto() && view != null) {
            Intent intent = new Intent(context, CouponDealViewActivity.class);
            intent.putExtra("coupon-data", couponDeal);

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "imageproduct");
            getActivity().startActivity(intent, options.toBundle());
        } else {
            Intent intent = new Intent(context, CouponDealViewActivity.class);
            intent.putExtra("coupon-data", couponDeal);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the cached list without a new request, which also reopens the paging gate.
        if (isServiceCalled)
            updateData();
    }

    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager) rvCoupon.getLayoutManager()).scrollToPosition(0);
    }


}
