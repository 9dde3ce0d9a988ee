/*
 * Shows coupons for shops near the user in a RecyclerView, filtered by a category spinner. Loading
 * happens in two stages: the category list is fetched and bound to the spinner first, then coupons
 * are fetched for the selected category. onActivityCreated uses static flags to pick the stage to
 * start from. Responses come back through onCompleted, keyed by service name. A "202" session
 * result from either request triggers key regeneration, after which the pending request is sent
 * again. The lists, flags and selected category are static, so a recreated fragment reuses data
 * already loaded instead of calling again.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

/**
 * Fragment to show coupons based on the user location
 */
public class CouponNearBy extends CouponBaseFragment implements ServiceCallbackListener, AdapterView.OnItemSelectedListener, RecyclerViewClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private Spinner spinnerCategories;
    private ArrayAdapter<String> spinnerAdapter;
    private LinearLayoutManager layoutManager;
    private CouponAdapter couponAdapter;
    private ProgressWheel progress;
    private RelativeLayout rlNoNetwork;
    /**
     * Static, so parsed coupons outlive this instance; after updateData it starts with a null
     * placeholder item.
     */
    private static List<Coupon> nearbyList;
    private CouponUIHelper couponHelper;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set as soon as any coupon_nearby response arrives, before the session check, and never
     * cleared in this class.
     */
    private static boolean isServiceCalled;

    /**
     * Empty until the spinner reports a selection; updateData treats empty and "All" alike as no
     * category filter.
     */
    private static String selectedCategory = "";
    /**
     * Set only after a category response passes the session check, so after a key regeneration the
     * category request is repeated rather than the coupon one.
     */
    private static boolean isCategoryServiceCalled;
    private static List<String> categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so the helper and later callbacks can use it; the timed
        // Flurry event started here is ended when the first coupon_nearby response arrives.
        context = getActivity();
        couponHelper = new CouponUIHelper(context);
        FlurryAgent.logEvent("CoupNearLoad", true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dgc_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        spinnerCategories = (Spinner) view.findViewById(R.id.spinner_categories);
        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        rlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.primary)
                , context.getResources().getColor(R.color.pink), context.getResources().getColor(R.color.green));
        swipeRefresh.setOnRefreshListener(this);

        ImageView imageView = (ImageView) view.findViewById(R.id.img_no_fav);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place_grey));

        // The favourite button in this layout's empty-state panel is hidden, and the panel's image
        // is set to a place icon above.
        view.findViewById(R.id.btn_favorite).setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only once per process because the fields are static; a later instance keeps the
        // existing content and hands it to the new adapter.
        if (nearbyList == null) {
            nearbyList = new ArrayList<>();
        }
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        initAdapter();

        // Resumes at the first unfinished stage. Categories loaded but coupons not: rebind the
        // spinner and fetch coupons. Both loaded: just rebind. Categories not loaded: fetch them
        // first, and the coupon request follows once the spinner gets a selection.
        if (isCategoryServiceCalled && !isServiceCalled) {
            setSpinnerAdapter();
            callCouponNearByService(this,selectedCategory);
            progress.setVisibility(View.VISIBLE);
        } else if (isCategoryServiceCalled && isServiceCalled) {
            setSpinnerAdapter();
            progress.setVisibility(View.GONE);
        } else {
            callCouponCategoryService(this);
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize RecyclerView.Adapter for Coupon
     */
    private void initAdapter() {
        // The adapter wraps the static nearbyList, so it must exist before this call; ads are
        // enabled and item clicks come back to onItemClicked.
        couponAdapter = new CouponAdapter(context, getTabPosition(), nearbyList);
        couponAdapter.setAdEnable(true);
        couponAdapter.setClickListener(this);
        recyclerView.setAdapter(couponAdapter);
    }

    /**
     * Used when the category changes: clears the shown items and shows progress before asking for
     * coupons in selectedCategory.
     */
    private void reInitializeService() {
        progress.setVisibility(View.VISIBLE);
        rlNoNetwork.setVisibility(View.GONE);
        couponAdapter.removeAllItems();
        callCouponNearByService(this,selectedCategory);
    }

    /**
     * Initialize spinnerAdapter
     */
    private void setSpinnerAdapter() {
        // The adapter is rebuilt from categoryList each time, since parseCategoryResponse replaces
        // that list with a new one.
        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategories.setAdapter(spinnerAdapter);
        spinnerCategories.setOnItemSelectedListener(this);
    }

    @Override
    public void onCompleted(String serviceName, String response) {
        // A response that arrives after the view is gone is dropped, so the views touched below
        // always exist.
        if (getView() != null) {
            if (serviceName.equalsIgnoreCase("coupon_category")) {
                parseCategoryResponse(response);
            } else if (serviceName.equalsIgnoreCase("coupon_nearby")) {
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("CoupNearLoad");
            } else if (serviceName.equalsIgnoreCase("get_generate_key")) {
                // The new key is stored before the retry, so the repeated request can use it; the
                // flag picks whichever stage was interrupted.
                PzSharedPreferences.setGenerateKey(response);
                if (isCategoryServiceCalled) {
                    callCouponNearByService(this,selectedCategory);
                } else {
                    callCouponCategoryService(this);
                }
            }
        }
    }

    @Override
    public void onFailure(String serviceName, String response) {
        if (getView() != null) {
            Common.showSnackBar(getView(), "No Connection", "Retry", this);

            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The no-network panel is shown only when there is nothing to display (position 0 is
            // the ad placeholder), so coupons loaded earlier stay visible after a failed refresh.
            if (nearbyList.size() <= 1) {
                rlNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * selectedCategory is stored before any early return, so even an ignored callback changes the
     * category used by refresh and retry. The spinner's activated state marks that a real
     * selection was seen. Example: the first callback with a non-null view and the spinner not
     * activated sets the flag, and fetches only if coupons were never loaded. Every later callback
     * with a view refetches for the new category.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedCategory = (String) adapterView.getSelectedItem();
        Spinner spinner = (Spinner) adapterView;
        // Ignore the selection callback fired when the spinner is first set up
        if (!spinner.isActivated() && view == null) {
            return;
        }

        if (spinner.isActivated() && view != null) {
            reInitializeService();
        } else {
            spinner.setActivated(true);
            if (!isServiceCalled) {
                reInitializeService();
            }
        }
    }

    /**
     * On "202" the flag stays false, so after the key arrives onCompleted repeats the category
     * request.
     */
    private void parseCategoryResponse(String response) {
        if (couponHelper.validateSession(response).equals("202")) {
            callGenerateKeyService(this);
        } else {
            isCategoryServiceCalled = true;
            categoryList = couponHelper.parseCategoryResponse(response);
            setSpinnerAdapter();
        }
    }

    /**
     * Parse {@link CouponNearBy#nearbyList} response from the {@link ServiceCallbackListener}
     *
     * @param response
     */
    @Override
    protected void parseResponse(String response) {
        // A valid response replaces the static list outright; updateData then adds the placeholder
        // and refreshes the adapter.
        if (couponHelper.validateSession(response).equals("202")) {
            callGenerateKeyService(this);
        } else {
            nearbyList = couponHelper.parseGroupCoupon(response);
            updateData();
        }
    }

    /**
     * Also runs from onResume, which the pager calls on each page change. The contains(null) check
     * keeps that from adding a second placeholder, so repeated calls leave exactly one.
     */
    @Override
    protected void updateData() {
        // The no-network panel goes first, so an empty answer after a failed load shows the
        // empty-state layout.
        rlNoNetwork.setVisibility(View.GONE);
        // position 0 holds a null placeholder item, so a list of one has no coupon
        if (!nearbyList.contains(null))
            nearbyList.add(0, null);

        // A size of 1 means the list holds only the placeholder. Example: an empty response
        // becomes [null], so the empty-state panel is shown.
        if (nearbyList.size() == 1 && getView() != null) {

            String message = "No Coupons for shops Nearby at this time";
            // With a category such as "Food", the message names it; with "All" or no selection,
            // the generic text is used.
            if (!selectedCategory.equalsIgnoreCase("All") && !selectedCategory.isEmpty() ) {
                message = "No Coupons for shops Nearby in " + selectedCategory + " category at this time";
            } else {
                ((TextView) getView().findViewById(R.id.text_no_data)).setText("No Coupons for shops Nearby at this time");
            }
            // Common.highlightColor gets the text view, the message and the category name.
            Common.highlightColor(getActivity(), (TextView) getView().findViewById(R.id.text_no_data), message, selectedCategory);

            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);

        } else if (getView() != null) {
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        }

        // Favourite state is merged first, then saved state, each returning the list kept as
        // nearbyList before it goes to the adapter.
        nearbyList = couponHelper.updateFavoriteList(nearbyList);
        nearbyList = couponHelper.updateSavedList(nearbyList);
        couponAdapter.addItem(nearbyList);
        // Clears both the pull-to-refresh and the initial progress indicators, whichever started
        // the load.
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemClicked(Object object, String actionType, View view, int position) {
        // "morecoupon" opens a coupon search for that coupon's name within the current category;
        // any other action opens the coupon detail screen.
        Coupon coupon = (Coupon) object;
        if (actionType.equals("morecoupon")) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("StoreName", coupon.getCouponName());
            intent.putExtra("SearchKey", "coupon");
            intent.putExtra("category", selectedCategory);
            startActivity(intent);
        } else if (VersionUtils.isLollipopAboveEqualto()) {
            Intent intent = new Intent(context, CouponViewActivity.class);
            intent.putExtra("coupon-data", coupon);
            // On Lollipop and above, the clicked view becomes a shared element named "imagestore"
            // in the transition to the detail screen.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "imagestore");
            getActivity().startActivity(intent, options.toBundle());
        } else {
            Intent intent = new Intent(context, CouponViewActivity.class);
            intent.putExtra("coupon-data", coupon);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh repeats whichever stage has not finished: categories if they never
        // loaded, otherwise coupons for the current category.
        if (isCategoryServiceCalled) {
            callCouponNearByService(this,selectedCategory);
        } else {
            callCouponCategoryService(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies favourite and saved state to coupons already loaded, since they may have
        // changed on another screen.
        if (isServiceCalled) {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        // Ads in the adapter are stopped before the fragment is torn down.
        couponAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the snackbar's Retry action is handled; it picks a stage the same way onRefresh
        // does.
        if (v.getId() == R.id.snackbar_action) {
            if (getView() != null) {
                if (!isCategoryServiceCalled) {
                    callCouponCategoryService(this);
                } else {
                    callCouponNearByService(this,selectedCategory);
                }
            }
        }
    }

    @Override
    protected List<String> getStoreList() {
        // Returns an empty list when nothing was loaded, so callers never receive null.
        List<String> stringList = new ArrayList<>();
        if (nearbyList != null) {
            for (Coupon coupon : nearbyList) {
                stringList.add(coupon.getCouponName());
            }
        }
        return stringList;
    }

    /**
     * Called by the pager when this tab is reselected; moves the list back to its first position.
     */
    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(0);
    }
}
