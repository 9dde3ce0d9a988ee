/*
 * Lists coupons in pages with a category filter. It uses network calls inherited from
 * CouponBaseFragment, whose results return through onCompleted or onFailure. Categories load
 * first, then page 1 of coupons for the selected category. Whenever a response reports session
 * code 202, a new key is fetched and the pending call is replayed. The coupon and category lists,
 * selected category, page number, loading flag and the two completion flags are static, so they
 * outlive this fragment and let a recreated instance reuse loaded data. updateData re-arms paging,
 * clears the progress indicators and hands the list to the adapter.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

public class CouponAll extends CouponBaseFragment
        implements ServiceCallbackListener, RecyclerViewClickListener, AdapterView.OnItemSelectedListener
        , SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Shared by every instance of this fragment. An empty value is treated like "All" when the
     * empty message is built, and it is also sent as the category in service calls.
     */
    private static String selectedCategory = "";

    /**
     * Set once a coupon response or the category list has been received. onActivityCreated uses
     * them to choose which call to make on start.
     */
    private static boolean isServiceCalled;
    private static boolean isCategoryServiceCalled;
    private static List<Coupon> allCouponList;

    private static List<String> categoryList;


    private ArrayAdapter<String> spinnerAdapter;
    private ProgressWheel progress;

    private RecyclerView recyclerView;
    private RelativeLayout rlNoNetwork;

    private CouponAdapter couponAdapter;
    private CouponUIHelper couponHelper;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True while the scroll listener may request the next page. It is cleared when a request goes
     * out and set back in updateData or after a failed page.
     */
    private static boolean loading = true;
    /**
     * The page last requested, counting from 1. A category change, refresh or retry resets it to
     * 1.
     */
    private static int pageNumber = 1;
    private Spinner spinnerCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This context is captured once and used by all view setup and helper calls.
        context = getActivity();
        couponHelper = new CouponUIHelper(context);

        // Starts a timed analytics event, which onCompleted ends when a coupon_all response
        // arrives.
        FlurryAgent.logEvent("CoupAllLoad", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dgc_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.pink),
                context.getResources().getColor(R.color.green),
                context.getResources().getColor(R.color.primary));

        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        spinnerCategories = (Spinner) view.findViewById(R.id.spinner_categories);
        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        view.findViewById(R.id.btn_favorite).setVisibility(View.GONE);
        rlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);
        ((ImageView) view.findViewById(R.id.img_no_fav)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_card_coupon_grey_144dp));

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Paging is driven entirely by the scroll listener below.
        recyclerView.addOnScrollListener(rvScollListener);

    }

    // RecyclerView scroll listener to check if last item of
    // list is visible to user and load next set of data
    private RecyclerView.OnScrollListener rvScollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int totalItemCount = recyclerView.getChildCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Fetches the next page when the last item is on screen. For example, first visible 14
            // plus 6 attached views reaches 20 items. loading stays false until updateData re-arms
            // it, so each page is requested once. Only a scroll down counts: the (0, 0) call after a
            // layout would ask for page 2 before page 1 is there.
            if (loading && dy > 0) {
                if ((firstVisibleItemPosition + totalItemCount) >= visibleItemCount) {

                    // The page counter is advanced before the call, so onFailure can step it back
                    // if that page fails.
                    pageNumber++;
                    callCouponAllService(CouponAll.this, selectedCategory, pageNumber);
                    loading = false;
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The static lists are created only once, so a recreated fragment keeps their earlier
        // contents.
        if (allCouponList == null)
            allCouponList = new ArrayList<>();

        if (categoryList == null)
            categoryList = new ArrayList<>();

        initAdapter();

        // There are three start states. If categories are loaded but no coupons yet, the spinner
        // is rebuilt and the current page is fetched. If both are loaded, only the spinner is
        // rebuilt over the cached data. If neither is loaded, categories are fetched first, and
        // the spinner selection later triggers the coupon call.
        if (isCategoryServiceCalled && !isServiceCalled) {
            setSpinnerAdapter();
            callCouponAllService(CouponAll.this, selectedCategory, pageNumber);
            progress.setVisibility(View.VISIBLE);
        } else if (isCategoryServiceCalled && (isServiceCalled)) {
            setSpinnerAdapter();
            progress.setVisibility(View.GONE);

        } else {
            callCouponCategoryService(CouponAll.this);
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the coupon names of the loaded coupon list
     */
    @Override
    protected List<String> getStoreList() {
        List<String> storeList = new ArrayList<>();

        if (allCouponList != null) {
            for (Coupon c : allCouponList)
                storeList.add(c.getCouponName());
        }

        return storeList;
    }

    private void initAdapter() {

        // The adapter is built over the static list with ads enabled, and this fragment receives
        // its item clicks.
        couponAdapter = new CouponAdapter(context, getTabPosition(), allCouponList);
        couponAdapter.setAdEnable(true);
        couponAdapter.setClickListener(this);
        recyclerView.setAdapter(couponAdapter);
    }


    /**
     * Empties both the adapter and the list before fetching, so a new category's results are not
     * appended to the old ones. Callers set pageNumber first.
     */
    private void reinitializeService() {
        progress.setVisibility(View.VISIBLE);
        rlNoNetwork.setVisibility(View.GONE);

        couponAdapter.removeAllItems();
        allCouponList.clear();

        callCouponAllService(this, selectedCategory, pageNumber);
    }

    @Override
    public void onCompleted(String serviceName, String responseData) {
        View view = getView();
        if (view == null)
            return;

        // A new key is saved and then replays whichever call was pending: categories if they never
        // loaded, otherwise the current coupon page.
        if (serviceName.equalsIgnoreCase("get_generate_key")) {

            PzSharedPreferences.setGenerateKey(responseData);
            if (!isCategoryServiceCalled) {
                Log.d("DBG", "Calling cpn category svc");
                callCouponCategoryService(this);

            } else {
                Log.d("DBG", "Calling cpn all svc");
                callCouponAllService(this, selectedCategory, pageNumber);
            }

        } else if (serviceName.equalsIgnoreCase("coupon_category")) {

            parseCategoryResponse(responseData);

        } else if (serviceName.equalsIgnoreCase("coupon_all")) {

            // Any coupon_all response marks the list as fetched and ends the timed load event.
            isServiceCalled = true;
            parseResponse(responseData);
            FlurryAgent.endTimedEvent("CoupAllLoad");
        }

    }

    private void parseCategoryResponse(String responseData) {

        //if Session is expired this method will return 202
        String session = couponHelper.validateSession(responseData);
        // Code 202 means the session expired. A new key is requested, and because
        // isCategoryServiceCalled is still false, onCompleted then repeats the category call.
        if (session.equals("202")) {
            Log.d("DBG", "Session expired");
            callGenerateKeyService(this);
        } else {

            isCategoryServiceCalled = true;
            categoryList = couponHelper.parseCategoryResponse(responseData);
            setSpinnerAdapter();
        }
    }

    @Override
    protected void parseResponse(String response) {

        String status = couponHelper.validateSession(response);

        // On 202 the key is refreshed. Since categories are already loaded, the same pageNumber is
        // requested again afterwards.
        if (status.equals("202")) {
            callGenerateKeyService(this);
        } else {
            List<Coupon> list = couponHelper.parseCouponAllJson(response);

            // New pages are appended, so later pages follow earlier ones in the same list.
            allCouponList.addAll(list);
            updateData();
        }
    }

    private void setSpinnerAdapter() {

        // The adapter is rebuilt over the static categoryList, and the selection listener is
        // attached only after it is set.
        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategories.setAdapter(spinnerAdapter);
        spinnerCategories.setOnItemSelectedListener(this);
    }

    @Override
    protected void updateData() {

        // The no-network panel goes first, so an empty answer after a failed load shows the
        // empty panel.
        rlNoNetwork.setVisibility(View.GONE);
        // position 0 holds a null placeholder item, so a list of one has no coupon
        if (!allCouponList.contains(null))
            allCouponList.add(0, null);

        // A size of 1 means only the placeholder is present, so the empty panel shows. For
        // example, the category "Food" gives "No coupons available in the Food category at this
        // time...", and Common.highlightColor styles the category name within that text.
        if (allCouponList.size() == 1 && getView() != null) {
            String msg;
            if (!selectedCategory.equalsIgnoreCase("All") && !selectedCategory.isEmpty()) {
                msg = "No coupons available in the " + selectedCategory + " category at this time. Please check back soon";
            } else {
                msg = "No coupons available at this time. Please check back soon";
                ((TextView) getView().findViewById(R.id.text_no_data)).setText("No coupons available at this time. Please check back soon");
            }

            Common.highlightColor(getActivity(), (TextView) getView().findViewById(R.id.text_no_data), msg, selectedCategory);

            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        }
        else if(getView() != null)
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);

        // Re-arms paging, so the next scroll to the end asks for the following page.
        loading = true;
        progress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        // Saved and favourite state are merged in by the helper, and the results replace the
        // static list before the adapter receives it.
        allCouponList = couponHelper.updateSavedList(allCouponList);
        allCouponList = couponHelper.updateFavoriteList(allCouponList);
        couponAdapter.addItem(allCouponList);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The category is recorded even when no reload follows.
        selectedCategory = (String) parent.getSelectedItem();

        //Skip the call unless the spinner is activated or an item view was selected

        if ((((Spinner) parent).isActivated() || view != null)) {

            // Being activated marks that the first selection was already handled. Later user
            // choices reset to page 1 and reload. The first selection activates the spinner, then
            // loads coupons only if none were fetched, or else loads categories if they never
            // arrived.
            if (((Spinner) parent).isActivated() && view != null) {
                pageNumber = 1;
                reinitializeService();
            } else {
                ((Spinner) parent).setActivated(true);
                if (!isServiceCalled) {

                    pageNumber = 1;
                    reinitializeService();

                } else if (!isCategoryServiceCalled)
                    callCouponCategoryService(this);

            }
        }

    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }


    @Override
    public void onFailure(String requestName, String errorMessage) {

        if (getView() != null) {
            // The Retry action comes back to onClick with the snackbar_action id.
            Common.showSnackBar(getView(), "No Connection", "Retry", this);

            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // A failed next page is asked for again on the next scroll.
            if (!loading && pageNumber > 1) {
                pageNumber--;
                loading = true;
            }
            // The no-network panel appears only when nothing has loaded (position 0 is the ad
            // placeholder), so existing results stay visible after a failed page.
            if (allCouponList.size() <= 1)
                rlNoNetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(Object item, String action, View v, int position) {

        // Click payloads are Coupon objects. The "morecoupon" action opens a search for that store
        // within the current category, and any other action opens the coupon detail screen.
        Coupon mCoupon = (Coupon) item;

        if (action.equals("morecoupon")) {

            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("StoreName", mCoupon.getCouponName());
            intent.putExtra("SearchKey", "coupon");
            intent.putExtra("category", selectedCategory);
            startActivity(intent);
        } else {
            // On Lollipop and above, the tapped view is shared under the name "imagestore" for a
            // scene transition. Older versions start the detail screen without it.
            if (VersionUtils.isLollipopAboveEqualto()) {
                Intent intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("coupon-data", mCoupon);

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), v,
                                "imagestore");
                getActivity().startActivity(intent, options.toBundle());

            } else {
                Intent intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("coupon-data", mCoupon);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the list and reloads page 1 once categories exist; otherwise it
        // asks for the categories again.
        if (isCategoryServiceCalled) {
            pageNumber = 1;
            allCouponList.clear();
            callCouponAllService(CouponAll.this, selectedCategory, pageNumber);
        } else {
            callCouponCategoryService(CouponAll.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning to the screen, updateData runs again over the cached list, which merges in
        // current saved and favourite state.
        if (isServiceCalled)
            updateData();
    }

    @Override
    public void onDestroy() {
        // Ads in the adapter are stopped before the fragment is destroyed.
        couponAdapter.stopAd();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.snackbar_action:

                if (getView() != null) {

                    // The snackbar Retry repeats whichever step failed: categories if they never
                    // loaded, otherwise the coupon list from page 1.
                    if (isCategoryServiceCalled) {
                        pageNumber = 1;
                        reinitializeService();
                    } else {
                        callCouponCategoryService(CouponAll.this);
                    }
                }

                break;
        }

    }

    @Override
    public void toScrollUp() {
        // Jumps straight to position 0 without a scroll animation.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPosition(0);
    }


}
