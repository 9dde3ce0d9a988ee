/*
 * Shows the user's favorite discounted gift cards in a vertical list with pull-to-refresh, a Retry
 * snackbar, and separate panels for "no network" and "no favorites". The card list and a loaded
 * flag are static, so they are shared by every instance of this fragment. onActivityCreated binds
 * a new adapter to the shared list and requests data only before the first reply. Replies come
 * back through onCompleted: a "favorite" reply goes through parseResponse, which either asks for a
 * new generate key and then repeats the favorites call, or parses the cards and hands them to
 * updateData.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.adapter.DgcAdapter;
import com.prirolin.dialog.FavoriteDialog;
import com.prirolin.listener.DialogListener;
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
 * Favorite discounted gift cards
 */

public class DGCFavorite extends DGCBaseFragment implements RecyclerViewClickListener, DialogListener,
        ServiceCallbackListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView rvDgc;
    private LinearLayoutManager layoutManager;
    private DgcAdapter dgcAdapter;
    private Context context;
    private DgcUIHelper dgcHelper;
    /**
     * Static and shared across instances: onCreate replaces it with an empty list, and each parsed
     * reply replaces it again, so getStoreList always reads the latest reply.
     */
    private static List<DiscountCard> favoriteList;
    /**
     * Static flag set when the first "favorite" reply arrives and not reset anywhere in this
     * class; it decides whether onActivityCreated fetches with the progress wheel showing, and
     * whether onResume fetches again.
     */
    private static boolean isServiceCalled;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout rlNoNetwork;
    private Button btnAddFavorite;
    private ProgressWheel progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        dgcHelper = new DgcUIHelper(context);
        favoriteList = new ArrayList<>();

        // Starts a timed Flurry event that onCompleted ends when a favorites reply arrives, so the
        // event spans the first load.
        FlurryAgent.logEvent("DGCFavLoad", true);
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
        rvDgc = view.findViewById(R.id.recycler_view);
        btnAddFavorite = view.findViewById(R.id.btn_favorite);
        progress = view.findViewById(R.id.progress_wheel);
        rlNoNetwork = view.findViewById(R.id.rl_no_network);
        // The shared dgc_layout also carries the category spinner, which this tab hides because
        // favorites are not filtered by category.
        view.findViewById(R.id.spinner_categories).setVisibility(View.GONE);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.green),
                context.getResources().getColor(R.color.primary), context.getResources().getColor(R.color.pink));
        swipeRefresh.setOnRefreshListener(this);
        TextView noFavText = view.findViewById(R.id.text_no_data);
        // This text and the grey heart image appear only when updateData finds an empty favorites
        // list.
        noFavText.setText("No Gift Cards on Favorites at this time. Please check back soon");

        ImageView imgFav = view.findViewById(R.id.img_no_fav);
        imgFav.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_favorite_grey_svg));
        rvDgc.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvDgc.setLayoutManager(layoutManager);
        rvDgc.setItemAnimator(new DefaultItemAnimator());
        btnAddFavorite.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The adapter is built before any request, so every later reply finds a non-null
        // dgcAdapter to add to.
        initAdapter();
        // Only the first load fetches here. Once a reply has been received, onResume issues the
        // request instead, so the wheel stays hidden here.
        if (!isServiceCalled) {
            callDgcFavoriteService(this);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void initAdapter() {
        // Null guard so that the adapter is never built around a null list.
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();
        }
        dgcAdapter = new DgcAdapter(context, getTabPosition(), favoriteList);
        // Ads are off for this list, though onDestroy still calls stopAd on the adapter.
        dgcAdapter.setAdEnable(false);
        dgcAdapter.setClickListener(DGCFavorite.this);
        rvDgc.setAdapter(dgcAdapter);
    }


    @Override
    public Object getObject() {
        // This fragment passes no object through getObject.
        return null;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_favorite) {
            FavoriteDialog favoriteDialog = FavoriteDialog.newInstance();
            // Making this fragment the dialog's target with FAVORITE_SEARCH_CODE is how the
            // dialog's answer reaches onDialogResponse.
            favoriteDialog.setTargetFragment(this, FavoriteDialog.FAVORITE_SEARCH_CODE);
            favoriteDialog.show(getFragmentManager(), "favorite");
        } else if (v.getId() == R.id.snackbar_action) {
            if (getView() != null)
                reInitializeService();
        }
    }

    /**
     * this method initiate service call after network connection
     */
    private void reInitializeService() {
        // Hides the no-network panel and shows the wheel, then empties the adapter before
        // fetching, so no old cards stay on screen while the reply is pending.
        rlNoNetwork.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        dgcAdapter.removeAllItems();
        callDgcFavoriteService(this);
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object data, String tag) {
        // Only an "ok" tag from the favorite dialog reloads the list; any other tag leaves it as
        // it is.
        if (tag.equals("ok")) {
            reInitializeService();
        }
    }

    @Override
    public void onCompleted(String tag, String response) {
        // A reply that arrives after the view is destroyed is dropped, and isServiceCalled stays
        // unchanged.
        if (getView() != null) {
            if (tag.equals("favorite")) {
                isServiceCalled = true;
                parseResponse(response);
                FlurryAgent.endTimedEvent("DGCFavLoad");
            } else if (tag.equals("get_generate_key")) {
                // The new key is saved first, then the favorites request that hit the expired
                // session is sent again.
                PzSharedPreferences.setGenerateKey(response);
                callDgcFavoriteService(this);
            }
        }
    }

    @Override
    public void onFailure(String tag, String error) {
        if (getView() != null) {
            Common.showSnackBar(getView(), "No Connection", "Retry", this);
            progress.setVisibility(View.GONE);
            // Hides the empty-favorites panel so that it never shows together with the no-network
            // panel.
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // With cards already on screen, a failure shows only the snackbar; the full no-network
            // panel appears only when the list is empty.
            if (favoriteList.size() == 0)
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
            favoriteList = dgcHelper.parseDgcFavJson(response);
            updateData();
        }
    }

    @Override
    protected void updateData() {
        // An answer has arrived, so the no-network panel is hidden first; the empty-favorites
        // message then shows for an empty list.
        rlNoNetwork.setVisibility(View.GONE);
        if (favoriteList.size() == 0 && getView() != null) {
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        } else if (getView() != null)
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        // The adapter gets the list even when it is empty, after the panel state has been set.
        dgcAdapter.addItem(favoriteList);
        swipeRefresh.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh fetches without emptying the adapter, unlike reInitializeService. The
        // spinner is stopped again in updateData or onFailure.
        callDgcFavoriteService(this);
    }

    @Override
    public void onItemClicked(Object object, String tag, View view, int position) {

    }

    @Override
    public void onResume() {
        // Before the first reply, resume does nothing, because the request from onActivityCreated
        // is still pending. After it, every resume fetches the favorites again.
        if (isServiceCalled) {
            callDgcFavoriteService(this);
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
        List<String> storeNames = new ArrayList<>();
        // Returns the card names in list order, or an empty list when favoriteList is null.
        if (favoriteList != null) {
            for (DiscountCard discountCard : favoriteList) {
                storeNames.add(discountCard.getCardName());
            }
        }
        return storeNames;
    }

    /**
     * Jumps to the first row. The cast holds because onViewCreated installs a LinearLayoutManager.
     */
    @Override
    protected void toScrollUp() {
        ((LinearLayoutManager)rvDgc.getLayoutManager()).scrollToPosition(0);
    }
}
