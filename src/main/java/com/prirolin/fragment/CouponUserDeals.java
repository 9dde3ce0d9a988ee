/*
 * A fragment that shows a vertical, paged list of coupons, with pull-to-refresh, a Retry snackbar
 * and a no-network panel. Pages are requested through the inherited callCouponUserDealsService.
 * Only replies tagged unapproved_deals are parsed by CouponUIHelper, appended to featuredList and
 * handed to the adapter in updateData. featuredList, pageNumber, loading and isServiceCalled are
 * static, so a recreated fragment shows the stored list instead of fetching it again. Refresh and
 * retry go back to page 1 with an emptied list. Tapping a coupon opens CouponUserDealViewActivity
 * with the coupon as a parcelable extra.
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

import com.prirolin.R;
import com.prirolin.activity.CouponUserDealViewActivity;
import com.prirolin.adapter.UserDealsAdapter;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.ProgressWheel;
import com.prirolin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponUserDeals extends CouponBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener,ServiceCallbackListener {
    /**
     * Set from getActivity in onCreate and used for the helper, layout manager, adapter and
     * intents, so it is null before onCreate runs.
     */
    private Context context;
    /**
     * Static, so the flag is shared by every instance. Once any instance has parsed a reply,
     * onActivityCreated skips the first request and onResume redraws the stored list.
     */
    private static boolean isServiceCalled = false;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvCoupon;
    private ProgressWheel progress;
    private RelativeLayout rlNoNetwork;
    private UserDealsAdapter couponAdapter;
    private CouponUIHelper couponHelper;
    /**
     * Static and shared across instances. initAdapter passes this same list object to the adapter,
     * and refresh and retry clear it in place rather than replacing it.
     */
    private static List<Coupon> featuredList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Created here because the helper needs the context assigned on the line above.
        couponHelper = new CouponUIHelper(context);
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
        // The refresh spinner cycles through these three colours.
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor
                        (R.color.green), getActivity().getResources().getColor(R.color.primary),
                getActivity().getResources().getColor(R.color.pink)
        );
        view.findViewById(R.id.rl_header).setVisibility(View.GONE);
        swipeRefresh.setOnRefreshListener(this);

        rvCoupon.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvCoupon.setLayoutManager(layoutManager);
        rvCoupon.setItemAnimator(new DefaultItemAnimator());
        // This listener is the only place that asks for pages after the first.
        rvCoupon.addOnScrollListener(rvScollListener);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created once per process. A later instance finds it already filled.
        if (featuredList == null) {
            featuredList = new ArrayList<>();
        }

        initAdapter();
        // pageNumber is static and starts at 1. The progress wheel shows until updateData or
        // onFailure hides it.
        if (!isServiceCalled) {
            callCouponUserDealsService(this, pageNumber);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // The adapter gets the same list object that parseResponse appends to.
        couponAdapter = new UserDealsAdapter(context, getTabPosition(), featuredList);
        couponAdapter.setClickListener(this);
        rvCoupon.setAdapter(couponAdapter);
    }

    @Override
    public void onCompleted(String task, String response) {
        System.out.println("######### task = [" + task + "], response = [" + response + "]");
        // A reply that arrives after the view is gone is dropped and leaves isServiceCalled false,
        // so the next instance asks again.
        if (getView() != null && task.equals("unapproved_deals")) {
            isServiceCalled = true;
            parseResponse(response);
        }
    }

    @Override
    public void onFailure(String task, String response) {
        if (getView() != null) {
            // Passing this routes the snackbar's Retry tap to onClick.
            Common.showSnackBar(getView(), "No Connection", "Retry", this);
            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // A failed next page is asked for again on the next scroll.
            if (!loading && pageNumber > 1) {
                // Example: the page 3 request fails after the scroll set loading to false.
                // pageNumber falls back to 2 and loading turns true, so the next qualifying scroll
                // raises it to 3 again.
                pageNumber--;
                loading = true;
            }
            // The panel appears only when nothing is listed; coupons already loaded stay on
            // screen.
            if (featuredList.size() == 0) {
                rlNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static like pageNumber, so a new instance inherits whether paging is open.
     */
    private static boolean loading = true;
    private static int pageNumber = 1;
    private RecyclerView.OnScrollListener rvScollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // getChildCount counts every attached row, including rows only partly on
                    // screen.
                    int visibleItemCount = recyclerView.getChildCount();
                    // The cast holds because onViewCreated installs a LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // loading blocks further page requests until updateData sets it back to true.
                    // Example: with 20 items, the first visible at 14 and 6 children attached, 14
                    // + 6 >= 20 requests the next page once. Only a scroll down counts: the (0, 0)
                    // call after each layout would ask for page after page.
                    if (loading && dy > 0) {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            pageNumber++;
                            callCouponUserDealsService(CouponUserDeals.this, pageNumber);
                            loading = false;
                        }
                    }
                }
            };

    /**
     * Appends, so each page adds to the pages already loaded. Refresh and retry clear the list
     * first. An empty page is the end of the list, so no page after it is asked for.
     */
    protected void parseResponse(String response) {
        List<Coupon> deals = couponHelper.parseUnApprovedDeals(response);
        featuredList.addAll(deals);
        updateData();
        // This must follow updateData, which sets loading to true. It stays false until a later
        // reply reaches updateData again.
        if (deals.isEmpty()) loading = false;
    }

    protected void updateData() {
        // Reopening paging here lets the scroll listener ask for the next page.
        loading = true;
        // The whole accumulated list is passed each time, not only the new page.
        couponAdapter.addItem(featuredList);
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
        // Hides a panel left by an earlier failure now that data has arrived.
        rlNoNetwork.setVisibility(View.GONE);
    }

    @Override
    protected List<String> getStoreList() {
        // Coupon names in list order. The result is empty when featuredList has not been created
        // yet.
        List<String> list = new ArrayList<>();
        if (featuredList != null) {
            for (Coupon data : featuredList) {
                list.add(data.getCouponName());
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Only the snackbar's Retry action acts here. The list is emptied before the request and
        // reaches the adapter again when the reply arrives.
        if (v.getId() == R.id.snackbar_action && getView() != null) {
            pageNumber = 1;
            featuredList.clear();
            callCouponUserDealsService(this, pageNumber);
        }
    }

    @Override
    public void onRefresh() {
        System.out.println("###### CouponUserDeals.onRefresh");
        // Same reset as Retry. The refresh spinner stops in updateData or onFailure.
        pageNumber = 1;
        featuredList.clear();
        callCouponUserDealsService(this, pageNumber);

    }

    @Override
    public void onItemClicked(Object object, String tag, View view, int position) {
        // The cast throws ClassCastException if the adapter passes anything other than a Coupon.
        final Coupon data = (Coupon) object;
        if (VersionUtils.isLollipopAboveEqualto() && view != null) {
            Intent intent = new Intent(context, CouponUserDealViewActivity.class);
            Bundle bundle = new Bundle();
             bundle.putParcelable("coupon-data", data);
            intent.putExtras(bundle);

            // The clicked view is paired with the view that carries the transition name
            // imageproduct in the started activity.
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this.getActivity(), view, "imageproduct");

            getActivity().startActivity(intent, options.toBundle());
        } else {
            // Without the transition, the activity starts plainly with the same extra under
            // coupon-data.
            Intent intent = new Intent(context, CouponUserDealViewActivity.class);
            Bundle bundle = new Bundle();
             bundle.putParcelable("coupon-data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored list, but only after a reply has been parsed; before that the
        // adapter is left as it is.
        if (isServiceCalled) {
            updateData();
        }
    }

    /**
     * Jumps straight to the first row without animating.
     */
    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager) rvCoupon.getLayoutManager()).scrollToPosition(0);
    }
}
