/*
 * Lists favorite coupons in a RecyclerView, fetched through the "coupon_favorite" service. The
 * list and a loaded flag are static, so they outlive each fragment and are shared between
 * instances. onActivityCreated fetches and shows the progress wheel only before the first
 * successful load, and onResume refetches after one. parseResponse either requests a new key,
 * retried from onCompleted, or replaces the list and passes it to updateData. updateData switches
 * the empty-state, no-network and progress views and puts a null placeholder at position 0 for the
 * adapter. Failures show a Retry snackbar. That action, pull-to-refresh and an "ok" from
 * FavoriteDialog all repeat the same call.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.activity.CouponViewActivity;
import com.prirolin.activity.SearchResultActivity;
import com.prirolin.adapter.CouponAdapter;
import com.prirolin.dialog.FavoriteDialog;
import com.prirolin.listener.DialogListener;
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

public class CouponFavorite extends CouponBaseFragment implements RecyclerViewClickListener, View.OnClickListener, DialogListener, ServiceCallbackListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Static, so it survives fragment recreation. parseResponse replaces it whole, and after
     * updateData it holds null at index 0.
     */
    private static List<Coupon> favoriteList;
    /**
     * Set on the first favorite reply and never cleared here. It turns onActivityCreated from
     * fetching to reusing the cached list, and makes onResume refetch.
     */
    private static boolean isServiceCalled;

    private Context context;
    private CouponUIHelper couponHelper;
    private CouponAdapter couponAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView rvCoupon;
    private Button btnAddFavorite;
    private ProgressWheel progress;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout rlNoNetwork;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured once and used later for the adapter, views and helpers.
        context = getActivity();
        couponHelper = new CouponUIHelper(context);

        // Timed event, ended in onCompleted after the favorite reply is parsed.
        FlurryAgent.logEvent("CoupFavLoad",true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dgc_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rvCoupon = (RecyclerView) view.findViewById(R.id.recycler_view);
        btnAddFavorite = (Button) view.findViewById(R.id.btn_favorite);
        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        rlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);
        // The shared dgc_layout contains a category spinner that this tab does not use.
        View spnCategory = view.findViewById(R.id.spinner_categories);
        spnCategory.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.green), context.getResources().getColor(R.color.primary),
                context.getResources().getColor(R.color.pink));
        swipeRefresh.setOnRefreshListener(this);

        TextView textNoData = (TextView) view.findViewById(R.id.text_no_data);
        textNoData.setText("No Coupons on Favorites at this time. Please check back soon");

        ImageView imageView = (ImageView) view.findViewById(R.id.img_no_fav);
        imageView.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_favorite_grey_svg));

        rvCoupon.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvCoupon.setLayoutManager(layoutManager);

        rvCoupon.setItemAnimator(new DefaultItemAnimator());
        btnAddFavorite.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The adapter is built before any fetch, so replies always have one to update and any
        // cached list appears at once.
        initAdapter();

        // Only the first load comes from here. Later displays rely on onResume, which runs
        // afterwards and refetches once isServiceCalled is true.
        if (!isServiceCalled) {

            callCouponFavoriteService(CouponFavorite.this);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void initAdapter() {

        // Created only the first time; later instances reuse the static list, placeholder
        // included.
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();
        }

        couponAdapter = new CouponAdapter(context, getTabPosition(), favoriteList);
        couponAdapter.setAdEnable(true);
        couponAdapter.setClickListener(this);
        rvCoupon.setAdapter(couponAdapter);
    }

    @Override
    public void onItemClicked(Object object, String situation, View view, int position) {
        Intent intent;

        final Coupon coupon = (Coupon) object;

        // "morecoupon" opens a search for the coupon's name; every other situation opens the
        // coupon's detail screen.
        if (situation.equals("morecoupon")) {

            intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("StoreName", coupon.getCouponName());
            intent.putExtra("SearchKey", "coupon");
            startActivity(intent);

        } else {

            // From Lollipop on, a shared-element transition named "imagestore" animates from the
            // clicked view; older versions start the activity without it.
            if (VersionUtils.isLollipopAboveEqualto()) {
                intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("coupon-data", coupon);

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "imagestore");
                getActivity().startActivity(intent, options.toBundle());
            } else {
                intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("coupon-data", coupon);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_favorite) {

            FavoriteDialog dialog = FavoriteDialog.newInstance();
            // The target fragment lets the dialog answer through onDialogResponse under
            // FAVORITE_SEARCH_CODE.
            dialog.setTargetFragment(CouponFavorite.this, FavoriteDialog.FAVORITE_SEARCH_CODE);
            dialog.show(getFragmentManager(), "favorite");

        } else if (view.getId() == R.id.snackbar_action) {
            // Retry is ignored once the view is gone, because the reply handling touches views.
            if (getView() != null) {
                callCouponFavoriteService(CouponFavorite.this);
            }
        }
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object fragment, String argument) {
        // Only "ok" refetches; any other answer leaves the current list.
        if (argument.equals("ok")) {
            callCouponFavoriteService(CouponFavorite.this);
        }
    }

    @Override
    public void onCompleted(String serviceName, String result) {

        // Replies arriving after the view is destroyed are dropped, since parsing ends in
        // updateData, which changes views.
        if (getView() != null) {
            if (serviceName.equals("coupon_favorite")) {
                isServiceCalled = true;
                parseResponse(result);
                FlurryAgent.endTimedEvent("CoupFavLoad");
            } else if (serviceName.equals("get_generate_key")) {
                // Stores the new key, then repeats the favorite call, whose reply comes back here
                // as "coupon_favorite".
                PzSharedPreferences.setGenerateKey(result);
                callCouponFavoriteService(CouponFavorite.this);
            }
        }
    }

    @Override
    public void onFailure(String serviceName, String errormsg) {
        if (getView() != null) {

            // Passing this fragment as the listener means the Retry action arrives in onClick
            // under snackbar_action.
            Common.showSnackBar(getView(), "No Connection", "Retry", CouponFavorite.this);
            progress.setVisibility(View.GONE);
            // The empty-state layout is hidden so it cannot show alongside the no-network layout.
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The no-network layout appears only when there is nothing to show (position 0 is the
            // ad placeholder). A non-empty list stays visible with just the snackbar.
            if (favoriteList.size() <= 1) {
                rlNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void parseResponse(String response) {

        // When validateSession returns "202", the list is left untouched and a key is requested;
        // onCompleted then repeats the favorite call.
        String session = couponHelper.validateSession(response);

        if (session.equals("202")) {
            callGenerateKeyService(CouponFavorite.this);
        } else {
            // Assigning a freshly parsed list drops the old entries and the old placeholder;
            // updateData adds the placeholder again.
            favoriteList = couponHelper.parseCouponFavoriteJson(response);
            updateData();
        }
    }

    @Override
    protected void updateData() {

        // The no-network layout is hidden first, so an empty answer after a failed load shows the
        // empty-state layout, and the two never overlap.
        rlNoNetwork.setVisibility(View.GONE);
        // Checked before the placeholder is inserted, so a size of 0 means the reply held no
        // coupons.
        if (favoriteList.size() == 0 && getView() != null) {
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        } else {
            if (getView() != null)
                getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        }

        // position 0 holds a null placeholder item
        if (!favoriteList.contains(null))
            favoriteList.add(0, null);

        // The adapter receives the list only after the placeholder is in place.
        couponAdapter.addItem(favoriteList);
        swipeRefresh.setRefreshing(false);

        progress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the full fetch; the spinner stops in updateData or onFailure.
        callCouponFavoriteService(CouponFavorite.this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // After a completed load, every resume refetches, including the one that follows
        // onActivityCreated when it reused cached data.
        if (isServiceCalled)
            callCouponFavoriteService(CouponFavorite.this);
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's ad before the base class clears the favorites flag.
        couponAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    protected List<String> getStoreList() {

        // Null entries, such as the placeholder, are skipped. The result is empty when no list
        // exists yet.
        final List<String> categoryStoreList = new ArrayList<>();
        if (favoriteList != null) {

            for (Coupon coupon : favoriteList) {
                if (coupon != null) {
                    categoryStoreList.add(coupon.getCouponName());
                }
            }
        }
        return categoryStoreList;
    }

    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager) rvCoupon.getLayoutManager()).scrollToPosition(0);
    }

    @Override
    public Object getObject() {
        // This fragment supplies no object to the listener interface.
        return null;
    }
}
