/*
 * Shows discounted gift cards for nearby shops, filtered by a category spinner, and loads in two
 * stages: first the category list, then the cards for the selected category. The stage flags, the
 * category list, the card list and the selected category are all static, so a re-created fragment
 * picks up where the last one stopped. After categories arrive, parseCategoryResponse only fills
 * the spinner; the spinner's first selection callback, in onItemSelected, then starts the card
 * request. Key renewal, refresh and Retry each repeat whichever stage is still pending.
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
 * discounted gift cards for nearby shops
 * (based on Category)
 */

public class DGCNearBy extends DGCBaseFragment implements ServiceCallbackListener,
        AdapterView.OnItemSelectedListener, RecyclerViewClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Context context;
    private DgcAdapter dgcAdapter;
    /**
     * Set only when a category reply is parsed rather than sent to key renewal. Refresh, Retry,
     * key renewal and onActivityCreated use it to choose between fetching categories and fetching
     * cards.
     */
    private static boolean isCategoryServiceCalled;
    /**
     * Set by the first "nearby" reply. onItemSelected uses it to decide whether the spinner's
     * first callback should load cards, and onResume uses it to decide whether to redraw.
     */
    private static boolean isServiceCalled;
    private static List<String> categoryList;
    private static List<DiscountCard> nearbyList;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DgcUIHelper dgcHelper;
    private Spinner spinnerCategories;
    /**
     * Starts empty and is sent as-is until the spinner reports a choice. updateData shows the
     * generic empty message for "" and for "All".
     */
    private static String selectedCategory = "";
    private ArrayAdapter<String> spinnerAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout rlNoNetwork;
    private ProgressWheel progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        dgcHelper = new DgcUIHelper(context);

        // Timed Flurry event that onCompleted ends when a "nearby" reply arrives.
        FlurryAgent.logEvent("DGCNearLoad", true);
        super.onCreate(savedInstanceState);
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
        spinnerCategories = view.findViewById(R.id.spinner_categories);
        // This tab hides the favorite button from the shared layout.
        view.findViewById(R.id.btn_favorite).setVisibility(View.GONE);
        progress = view.findViewById(R.id.progress_wheel);
        rlNoNetwork = view.findViewById(R.id.rl_no_network);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.primary),
                context.getResources().getColor(R.color.pink), context.getResources().getColor(R.color.green));
        swipeRefresh.setOnRefreshListener(this);
        TextView noFavText = view.findViewById(R.id.text_no_data);
        noFavText.setText("No Discounted Gift Cards for shops Nearby");

        ImageView imgFav = view.findViewById(R.id.img_no_fav);
        imgFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place_grey));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        // Three cases: categories loaded but no cards yet means rebuild the spinner and fetch
        // cards; both loaded means rebuild the spinner from cache; no categories yet means fetch
        // categories first.
        if (isCategoryServiceCalled && !isServiceCalled) {
            setSpinnerAdapter();
            callDgcNearByService(this, selectedCategory);
            progress.setVisibility(View.VISIBLE);
        } else if (isCategoryServiceCalled && isServiceCalled) {
            setSpinnerAdapter();
            progress.setVisibility(View.GONE);
        } else {
            // call service
            callCategoryService(this);
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        if (nearbyList == null) {
            nearbyList = new ArrayList<>();
        }
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }
        dgcAdapter = new DgcAdapter(context, getTabPosition(), nearbyList);
        dgcAdapter.setAdEnable(false);
        dgcAdapter.setClickListener(DGCNearBy.this);
        recyclerView.setAdapter(dgcAdapter);
    }

    private void reInitializeService() {
        progress.setVisibility(View.VISIBLE);
        rlNoNetwork.setVisibility(View.GONE);
        dgcAdapter.removeAllItems();
        callDgcNearByService(this, selectedCategory);
    }

    private void setSpinnerAdapter() {
        // The spinner adapter is rebuilt from categoryList each time categories arrive or the
        // fragment is re-created.
        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategories.setAdapter(spinnerAdapter);
        // The listener is set after the adapter, so the spinner's first selection report reaches
        // onItemSelected, which tells it apart from a user's choice.
        spinnerCategories.setOnItemSelectedListener(this);
    }

    public void onCompleted(String tag, String response) {
        if (getView() != null) {
            // This tab matches reply tags without regard to case.
            if (tag.equalsIgnoreCase("dgc_category")) {
                parseCategoryResponse(response);
            } else if (tag.equalsIgnoreCase("nearby")) {
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("DGCNearLoad");
            } else if (tag.equalsIgnoreCase("get_generate_key")) {
                PzSharedPreferences.setGenerateKey(response);
                // After a new key, the stage that was pending is repeated: cards once categories
                // exist, otherwise categories.
                if (isCategoryServiceCalled) {
                    callDgcNearByService(this, selectedCategory);
                } else {
                    callCategoryService(this);
                }
            }
        }
    }

    public void onFailure(String tag, String error) {
        if (getView() != null) {
            Common.showSnackBar(getView(), "No Connection", "Retry", this);
            progress.setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (nearbyList.size() == 0)
                rlNoNetwork.setVisibility(View.VISIBLE);
        }
    }


    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The category is recorded before any early return, so even an ignored callback updates
        // what later requests send.
        selectedCategory = (String) parent.getSelectedItem();
        Spinner spinner = ((Spinner) parent);
        // The spinner's activated state marks whether a selection has been handled. Not activated
        // with no view means ignore. Activated with a view means the user picked a category, so
        // reload. Any other case marks the spinner activated and loads cards only if none have
        // arrived yet; on first launch, this is the path that fetches cards after the categories
        // load.
        if (!spinner.isActivated() && view == null) {
            return;
        } else if (spinner.isActivated() && view != null) {
            reInitializeService();
        } else {
            spinner.setActivated(true);
            if (!isServiceCalled)
                reInitializeService();
        }
    }


    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void parseCategoryResponse(String response) {
        String status = dgcHelper.validateSession(response);
        if (status.equals("202")) {
            // get generate key for session expired
            callGenerateKeyService(this);
        } else {
            // Set only on a real category reply; the "202" path leaves it false, so key renewal
            // asks for categories again.
            isCategoryServiceCalled = true;
            categoryList = dgcHelper.parseCategoryResponse(response);
            // Only the spinner is filled here; the card request follows from onItemSelected.
            setSpinnerAdapter();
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
            nearbyList = dgcHelper.parseDgcJson(response);
            updateData();
        }
    }

    @Override
    protected void updateData() {
        rlNoNetwork.setVisibility(View.GONE);
        if (nearbyList.size() == 0 && getView() != null) {
            // For a category named Books, for example, this reads "No Discounted Gift Cards for
            // shops Nearby in Books category at this time".
            String msg = "No Discounted Gift Cards for shops Nearby in " + selectedCategory + " category at this time";
            // For "All" or an empty category, the generic text is set directly; highlightColor is
            // still called with selectedCategory afterward.
            if (selectedCategory.equalsIgnoreCase("All") || selectedCategory.isEmpty()) {
                msg = "No Discounted Gift Cards for shops NearBy at this time";
                ((TextView) getView().findViewById(R.id.text_no_data)).setText(msg);
            }
            Common.highlightColor(getActivity(), (TextView) getView().findViewById(R.id.text_no_data),
                    msg, selectedCategory);
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        } else if (getView() != null)
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);

        // The emptiness check above runs before this line, which drops only the first null entry
        // from the parsed list.
        nearbyList.remove(null);
        // The list returned by updateFavoriteList replaces the static list used by later redraws
        // and getStoreList.
        nearbyList = dgcHelper.updateFavoriteList(nearbyList);
        dgcAdapter.addItem(nearbyList);
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Before categories exist, a refresh fetches them instead of cards.
        if (isCategoryServiceCalled) {
            callDgcNearByService(this, selectedCategory);
        } else {
            // call service
            callCategoryService(this);
        }

    }

    @Override
    public void onItemClicked(Object object, String tag, View view, int position) {

    }

    @Override
    public void onDestroy() {
        dgcAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // After the first card reply, resuming redraws the cached list without a network call.
        if (isServiceCalled) {
            updateData();
        }
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.snackbar_action) {
            if (getView() != null) {
                // Retry repeats the pending stage: cards if categories are loaded, otherwise
                // categories.
                if (isCategoryServiceCalled) {
                    callDgcNearByService(this, selectedCategory);
                } else
                    callCategoryService(this);
            }
        }
    }

    @Override
    protected List<String> getStoreList() {
        List<String> storeNames = new ArrayList<>();
        // Returns the card names in list order, or an empty list when nearbyList is null.
        if (nearbyList != null) {
            for (DiscountCard discountCard : nearbyList) {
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
