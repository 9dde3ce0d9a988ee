/*
 * Shows search results for a deal keyword as a paged list that loads more as it scrolls. onCreate
 * takes the keyword from the intent or saved state, sets up the RecyclerView and scroll listener,
 * requests page 1 and installs an adapter over featuredList. Each "coupon_deals_result" reply is
 * validated. A "202" code triggers a "get_generate_key" request, and once that key is stored, the
 * same page is requested again. Parsed coupons are appended and passed to the adapter, and the
 * loading flag lets the scroll listener fetch the next page.
 */
package com.prirolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.adapter.CouponDealsAdapter;
import com.prirolin.aysntask.PzAsyncTask;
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

public class HotDealResultActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewClickListener, ServiceCallbackListener {

    public static final String KEYWORD = "keyword";

    private RecyclerView rvHotDeals;
    private ProgressWheel progress;
    private RelativeLayout rlNoNetwork; // network layout to show no network connected

    private List<Coupon> featuredList;

    private PzAsyncTask pzAsyncTask;
    /**
     * The page the next deals request asks for. The scroll listener increments it and retry resets
     * it to 1.
     */
    private int pageNumber = 1;
    private String keyword;

    /**
     * True when another page may be requested. It is cleared when a scroll triggers a request and
     * set again in updateData, so one bottom-of-list scroll cannot start several requests.
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_deal_result_activity);
        // On recreation the keyword comes from onSaveInstanceState rather than the intent.
        if (savedInstanceState == null) {
            keyword = getIntent().getStringExtra(KEYWORD);
        } else {
            keyword = savedInstanceState.getString(KEYWORD);
        }
        findViewById();
    }

    private void findViewById() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // For example, keyword pizza gives the title Search for "pizza".
        setTitle("Search for \"" + keyword + "\"");

        ImageView ivNoFavorite = (ImageView) findViewById(R.id.img_no_fav);

        ivNoFavorite.setBackground(null);
        rvHotDeals = (RecyclerView) findViewById(R.id.rv_list);

        rvHotDeals.setHasFixedSize(true);
        LinearLayoutManager rlLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        rvHotDeals.setLayoutManager(rlLayoutManager);
        rvHotDeals.addOnScrollListener(rvScollListener);

        progress = ((ProgressWheel) findViewById(R.id.progress_wheel)); // progress wheel
        rlNoNetwork = ((RelativeLayout) findViewById(R.id.rl_no_network)); // network layout

        progress.setVisibility(View.VISIBLE);
        // featuredList is created by initAdapter just after this, and the reply handlers read it,
        // so they must not run before this method returns.
        callCouponDealsService();
        initAdapter();
    }

    private void initAdapter() {
        featuredList = new ArrayList<Coupon>();
        // The adapter gets the same list object that parseResponse appends to.
        CouponDealsAdapter adapter = new CouponDealsAdapter(this, -1, featuredList);
        adapter.setClickListener(this);
        rvHotDeals.setAdapter(adapter);
    }

    @Override
    public void onCompleted(String tagValue, String serviceData) {
        if (tagValue.equals("coupon_deals_result")) {
            parseResponse(serviceData);
        } else if (tagValue.equals("get_generate_key")) {
            PzSharedPreferences.setGenerateKey(serviceData);
            // New key stored, request the deals again
            callCouponDealsService();
        }
    }

    /**
     * validateSession returns a code string. "202" means the key must be regenerated and the data
     * is not parsed; any other code is treated as deal data.
     */
    private void parseResponse(String data) {
        CouponUIHelper uiHelper = new CouponUIHelper(this);
        String code = uiHelper.validateSession(data);
        if (code.equals("202")) {
            callGenerateKeyService();
        } else {
            featuredList.addAll(uiHelper.parseCouponDeals(data));
            updateData();
        }
    }

    private void updateData() {

        // An empty list after a reply means no results. The message highlights the keyword and is
        // shown only if the no-network view is not already visible.
        if (featuredList.size() == 0) {
            String msg = "No Hot Deals in the name " + keyword;
            Common.highlightColor(this, (TextView) findViewById(R.id.text_no_data), msg, keyword);
            if (rlNoNetwork.getVisibility() == View.GONE) {
                findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        }

        loading = true;
        CouponDealsAdapter adapter = (CouponDealsAdapter) rvHotDeals.getAdapter();
        adapter.addItem(featuredList);
        progress.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);

    }

    @Override
    public void onFailure(String tagName, String message) {
        Common.showSnackBar(findViewById(android.R.id.content), "No Connection", "Retry", this);
        progress.setVisibility(View.GONE);
        findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
        // The full no-network view appears only when nothing has loaded yet; with results already
        // listed, only the snackbar shows.
        if (featuredList.size() == 0) {
            rlNoNetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(Object item, String tag, View view, int position) {
        Coupon coupon = (Coupon) item;

        // On Lollipop and later, with a clicked view present, the detail screen opens with a
        // shared-element transition named "imageproduct". Otherwise it starts without one, and
        // both paths pass the coupon under COUPON_DATA_KEY.
        if (VersionUtils.isLollipopAboveEqualto() && view != null) {
            Intent intent = new Intent(this, CouponDealViewActivity.class);
            intent.putExtra(CouponViewBaseActivity.COUPON_DATA_KEY, coupon);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "imageproduct").toBundle());

        } else {
            Intent intent = new Intent(this, CouponDealViewActivity.class);
            intent.putExtra(CouponViewBaseActivity.COUPON_DATA_KEY, coupon);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.snackbar_action) { // retry click
            progress.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_no_fav).setVisibility(View.GONE);
            rlNoNetwork.setVisibility(View.GONE);
            // Retry discards everything loaded and restarts from page 1, so results are not
            // appended twice.
            pageNumber = 1;
            featuredList.clear();
            callCouponDealsService();

        }
    }

    protected void callCouponDealsService() {
        pzAsyncTask = new PzAsyncTask(this, this, "coupon_deals_result", null);
        // Arguments are the keyword from the intent and the page number as text, e.g. page 3 is
        // sent as "3".
        pzAsyncTask.execute(new String[]{getIntent().getStringExtra(KEYWORD), String.valueOf(pageNumber)});
    }


    protected void callGenerateKeyService() {
        pzAsyncTask = new PzAsyncTask(this, this, "get_generate_key", null);
        // No arguments are needed; onCompleted stores the reply itself as the new key.
        pzAsyncTask.execute(new String[]{});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private RecyclerView.OnScrollListener rvScollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // visibleItemCount is the number of attached child views, so first visible position
            // plus that count reaching the total means the last item is on screen. For example,
            // with 10 items, first visible 6 and 4 children, 6 + 4 >= 10 loads the next page.
            int visibleItemCount =  recyclerView.getChildCount();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            // Only a scroll down counts: the (0, 0) call after a layout comes before page 1 is there.
            if (loading && dy > 0) {
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    pageNumber++;
                    callCouponDealsService();
                    loading = false;
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the keyword lets onCreate restore it without reading the intent.
        outState.putString(KEYWORD, keyword);
        super.onSaveInstanceState(outState);
    }
}
