/*
 * A fragment that lists discounted gift cards page by page, filtered by a category chosen in a
 * spinner. It first fetches the categories and fills the spinner, then requests card pages for the
 * selected category through callDgcAllService. onCompleted routes each reply by its task name.
 * When validateSession returns 202, a generate-key request goes out instead, and its reply is
 * stored and then repeats the category or card request. The cards, categories, selected category,
 * page number and both service flags are static, so a recreated fragment reuses them and skips
 * requests already done. Refresh, retry and a new spinner choice restart from page 1.
 */
package com.prirolin.fragment;

import android.content.Context;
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

public class DGCAll extends DGCBaseFragment implements ServiceCallbackListener, RecyclerViewClickListener
        , AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Context context;
    /**
     * isCategoryServiceCalled is set once categories parse, and isServiceCalled when an
     * alldiscount reply arrives. Together they pick one of the three start paths in
     * onActivityCreated.
     */
    private static boolean isServiceCalled = false, isCategoryServiceCalled = false;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvDgc;
    private Spinner spinnerCategories;
    private ProgressWheel progress;
    private RelativeLayout rlNoNetwork;
    private ArrayAdapter<String> spinnerAdapter;
    private DgcAdapter dgcAdapter;
    private DgcUIHelper dgcHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Sent as the category parameter of each card request. Static, so a recreated fragment keeps
     * the last choice.
     */
    private static String selectedCategory = "";
    private static List<DiscountCard> allDgcList;
    private static List<String> categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        dgcHelper = new DgcUIHelper(context);
        // Starts a timed analytics event, which onCompleted ends when a card page arrives.
        FlurryAgent.logEvent("DGCAllLoad", true);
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
        swipeRefresh.setColorSchemeColors(context.getResources().getColor
                        (R.color.pink), context.getResources().getColor
                        (R.color.green), context.getResources().getColor
                        (R.color.primary)
        );
        swipeRefresh.setOnRefreshListener(this);
        rvDgc = (RecyclerView) view.findViewById(R.id.recycler_view);
        spinnerCategories = (Spinner) view.findViewById(R.id.spinner_categories);
        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        view.findViewById(R.id.btn_favorite).setVisibility(View.GONE);
        rlNoNetwork = (RelativeLayout) view.findViewById(R.id.rl_no_network);
        rvDgc.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvDgc.setLayoutManager(layoutManager);
        rvDgc.setItemAnimator(new DefaultItemAnimator());
        rvDgc.setOnScrollListener(rvScrollListener);
        ((TextView) view.findViewById(R.id.text_no_data)).setText("No Discount gift card avaialble for this " + selectedCategory + " at this time, check back later");
        ((ImageView) view.findViewById(R.id.img_no_fav)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_discounted_grey_96dp));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        // Three start paths. If categories are known but no cards are loaded, fill the spinner and
        // request a page. If both are loaded, fill the spinner only and let onResume redraw. If
        // categories are not known, ask for them first; cards follow once a spinner selection
        // arrives.
        if (isCategoryServiceCalled && !isServiceCalled) {
            setSpinnerAdapter();
            callDgcAllService(this, selectedCategory, pageNumber);
            progress.setVisibility(View.VISIBLE);
        } else if (isCategoryServiceCalled && isServiceCalled) {
            setSpinnerAdapter();
            progress.setVisibility(View.GONE);
        } else {
            callCategoryService(this);
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        // Both lists are created once and shared by every instance.
        if (allDgcList == null) {
            allDgcList = new ArrayList<>();
        }
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        dgcAdapter = new DgcAdapter(context, getTabPosition(), allDgcList);
        // Ads are disabled for this list.
        dgcAdapter.setAdEnable(false);
        dgcAdapter.setClickListener(this);
        rvDgc.setAdapter(dgcAdapter);
    }

    /**
     * Empties both the adapter and the list so the reply fills a clean list. The caller sets
     * pageNumber beforehand.
     */
    private void callService() {
        progress.setVisibility(View.VISIBLE);
        rlNoNetwork.setVisibility(View.GONE);
        dgcAdapter.removeAllItems();
        allDgcList.clear();
        callDgcAllService(this, selectedCategory, pageNumber);
    }

    @Override
    public void onCompleted(String task, String response) {
        if (getView() != null) {

            // Stores the new key, then repeats whichever stage was pending: categories if none
            // have loaded yet, otherwise the current card page.
            if (task.equalsIgnoreCase("get_generate_key")) {
                PzSharedPreferences.setGenerateKey(response);
                if (!isCategoryServiceCalled)
                    callCategoryService(this);
                else
                    callDgcAllService(this, selectedCategory, pageNumber);
            } else if (task.equalsIgnoreCase("dgc_category")) {
                parseCategoryResponse(response);
            } else if (task.equalsIgnoreCase("alldiscount")) {
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("DGCAllLoad");
            }
        }
    }

    private void parseCategoryResponse(String response) {
        String validationCode = dgcHelper.validateSession(response);
        // On 202, the category reply is discarded and a key is requested. The categories are
        // fetched again when that key arrives.
        if (validationCode.equals("202")) {
            callGenerateKeyService(this);
        } else {
            isCategoryServiceCalled = true;
            // Replaces the static list with a new object, which the spinner adapter built next
            // wraps.
            categoryList = dgcHelper.parseCategoryResponse(response);
            setSpinnerAdapter();
        }
    }

    protected void parseResponse(String response) {
        String validationCode = dgcHelper.validateSession(response);
        // Same 202 gate as for categories. Otherwise the page is appended to the cards already
        // loaded.
        if (validationCode.equals("202")) {
            callGenerateKeyService(this);
        } else {
            allDgcList.addAll(dgcHelper.parseDgcJson(response));
            updateData();
        }
    }

    /**
     * A new ArrayAdapter is built on each call. Attaching the listener lets spinner selections
     * reach onItemSelected.
     */
    private void setSpinnerAdapter() {
        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategories.setAdapter(spinnerAdapter);
        spinnerCategories.setOnItemSelectedListener(this);
    }

    protected void updateData() {
        rlNoNetwork.setVisibility(View.GONE);
        // An empty result shows a message. A named category other than All gets the category
        // wording; All or an empty category gets the nearby wording. highlightColor receives the
        // text and the category.
        if (allDgcList.size() == 0 && getView() != null) {
            String text;
            if (!selectedCategory.equalsIgnoreCase("All") && !selectedCategory.isEmpty()) {
                text = "No Discounted Gift Cards in the " + selectedCategory + " category at this time. Please check back soon";
            } else {
                text = "No Discounted Gift Cards for shops NearBy at this time";
                ((TextView) getView().findViewById(R.id.text_no_data)).setText("No Discounted Gift Cards for shops NearBy at this time");
            }
            Common.highlightColor(getActivity(), (TextView) getView().findViewById(R.id.text_no_data), text, selectedCategory);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        } else if (getView() != null){
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        }
        // Reopens paging so the scroll listener can ask for the next page.
        loading = true;
        progress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // List.remove(Object) drops only the first null entry, if there is one.
        allDgcList.remove(null);
        // The static field is reassigned to whatever the helper returns, and that list is what the
        // adapter receives.
        allDgcList = dgcHelper.updateFavoriteList(allDgcList);
        dgcAdapter.addItem(allDgcList);
    }

    @Override
    public void onRefresh() {
        // Before any categories have loaded, a refresh asks for categories instead of cards.
        if (isCategoryServiceCalled) {
            pageNumber = 1;
            allDgcList.clear();
            callDgcAllService(this, selectedCategory, pageNumber);
        } else {
            callCategoryService(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isServiceCalled) {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's ad before the base onDestroy clears the favourites-updated
        // preference.
        dgcAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    public void onFailure(String task, String response) {
        if (getView() != null) {
            Common.showSnackBar(getView(), "No Connection", "Retry", this);
            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The panel shows only when no cards are loaded; loaded cards stay visible.
            if (allDgcList.size() == 0) {
                rlNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Unlike pageNumber, this flag belongs to the instance. A new instance pages only once
     * updateData has shown a list, so the empty list's first layout asks for no page.
     */
    private boolean loading = false;
    /**
     * Static, so a recreated fragment continues from the same page count.
     */
    private static int pageNumber = 1;
    private RecyclerView.OnScrollListener rvScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = recyclerView.getChildCount();
                    // Uses the layoutManager field assigned in onViewCreated.
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 10 cards, first visible at 5, 5 rows attached. Since 5 + 5 >=
                        // 10, page 2 is requested and paging closes until updateData reopens it.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            pageNumber++;
                            callDgcAllService(DGCAll.this, selectedCategory, pageNumber);
                            loading = false;
                        }
                    }

                }
            };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.snackbar_action && getView() != null) {
            // Once categories are known, retry restarts the card list at page 1 through
            // callService; otherwise it asks for categories again.
            if (isCategoryServiceCalled) {
                pageNumber = 1;
                callService();
            } else {
                callCategoryService(this);
            }
        }
    }

    @Override
    public void onItemClicked(Object dgc, String tag, View view, int position) {

    }

    @Override
    protected List<String> getStoreList() {
        List<String> list = new ArrayList<>();
        if (allDgcList != null) {
            for (DiscountCard data : allDgcList) {
                list.add(data.getCardName());
            }
        }
        return list;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recorded before the early return, so even a skipped callback updates the category used
        // by later requests.
        selectedCategory = (String) parent.getSelectedItem();
        Spinner spinner = (Spinner) parent;
        // The activated state marks a spinner whose first selection has been handled. An unhandled
        // callback with no row view makes no request.
        if (!spinner.isActivated() && view == null) {
            return;
        }
        // A selection with a row view on an already handled spinner restarts the card list at page
        // 1 for the new category.
        if (spinner.isActivated() && view != null) {
            pageNumber = 1;
            callService();
        } else {
            // This is the first handled selection. Page 1 is requested only if no cards have
            // loaded, so a recreated fragment with stored cards does not fetch again.
            spinner.setActivated(true);
            if (!isServiceCalled) {
                pageNumber = 1;
                callService();
            } else if (!isCategoryServiceCalled) {
                callCategoryService(this);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager) rvDgc.getLayoutManager()).scrollToPosition(0);
    }

}
