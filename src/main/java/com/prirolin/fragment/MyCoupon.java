/*
 * A coupon tab page that lists saved coupons followed by stored coupons in one RecyclerView, with
 * a section header above the first item of each coupon type. updateData rebuilds the list from
 * CouponUIHelper, inserts a null placeholder at index 0, hands the list to the adapter and toggles
 * an empty-state layout. It runs on creation, on every resume and on each pull to refresh. A data
 * observer on the inner adapter recomputes the section positions after a full change or a removal
 * and passes them to the wrapping SimpleSectionAdapter.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirolin.R;
import com.prirolin.activity.CouponViewActivity;
import com.prirolin.activity.StoredCouponViewActivity;
import com.prirolin.adapter.CouponAdapter;
import com.prirolin.adapter.SimpleSectionAdapter;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.ProgressWheel;
import com.prirolin.utils.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCoupon extends CouponBaseFragment implements RecyclerViewClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rvCoupon;
    private List<Coupon> myCouponList;
    private Context context;
    private CouponAdapter couponAdapter;
    private CouponUIHelper couponHelper;
    private SimpleSectionAdapter mSectionedAdapter;
    /**
     * Maps each coupon type to the list index of its first item; initSection rebuilds it from
     * scratch each time.
     */
    private HashMap<String, Integer> sectionMap;
    private ProgressWheel progress;
    private SwipeRefreshLayout swipeRefresh;

    public MyCoupon() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper and a non-null empty list are created before the view exists, so initAdapter
        // can build the adapter on them.
        context = getActivity();
        couponHelper = new CouponUIHelper(context);
        myCouponList = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dgc_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        rvCoupon = (RecyclerView) view.findViewById(R.id.recycler_view);
        view.findViewById(R.id.rl_header).setVisibility(View.GONE);
        progress = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources().getColor(R.color.green),
                context.getResources().getColor(R.color.primary),
                context.getResources().getColor(R.color.pink));
        swipeRefresh.setOnRefreshListener(this);
        rvCoupon.setHasFixedSize(true);
        ((TextView)view.findViewById(R.id.text_no_data)).setText("No Saved Coupons");
        ((ImageView)view.findViewById(R.id.img_no_fav)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_save_grey600_48dp));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,  false);
        rvCoupon.setLayoutManager(mLayoutManager);
        rvCoupon.setItemAnimator(new DefaultItemAnimator());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initAdapter creates mSectionedAdapter and loads the list before
        // initSection reads both. The progress wheel is then hidden because the data comes back
        // from the helper calls directly.
        initAdapter();
        initSection();
        progress.setVisibility(View.GONE);
        super.onActivityCreated(savedInstanceState);
    }

    private void initAdapter() {

        couponAdapter = new CouponAdapter(context, getTabPosition(), myCouponList);
        couponAdapter.setAdEnable(true);
        couponAdapter.setClickListener(this);
        // The observer is registered before updateData runs, so any change notice from the first
        // addItem already rebuilds the sections.
        couponAdapter.registerAdapterDataObserver(dataObserver);
        mSectionedAdapter = new SimpleSectionAdapter(context, couponAdapter);
        rvCoupon.setAdapter(mSectionedAdapter);
        updateData();
    }

    private void initSection() {
        sectionMap = new HashMap<>();
        // Keeps only the first index of each coupon type, after the placeholder at 0. Types
        // [S, S, C] give S at 1 and C at 3, so each header sits above the first item of its type.
        for (int i = 1; i < myCouponList.size(); i++) {
            if (sectionMap.containsKey(myCouponList.get(i).getCouponType()))
                continue;
            sectionMap.put(myCouponList.get(i).getCouponType(), i);
        }

        List<SimpleSectionAdapter.Section> sections = new ArrayList<>();
        // HashMap iteration order is unspecified, so the sections reach setSections in no
        // particular order of position.
        for (Map.Entry<String, Integer> entry : sectionMap.entrySet()) {
            sections.add(new SimpleSectionAdapter.Section
                    (entry.getValue(), couponHelper.getSectionCaption(entry.getKey())));
        }

        // Presized to the list size so toArray fills this array rather than allocating a new one.
        SimpleSectionAdapter.Section[] section = new SimpleSectionAdapter.Section[sections.size()];
        mSectionedAdapter.setSections(sections.toArray(section));
    }

    /**
     * Only full changes and removals rebuild the sections; other notices such as inserts leave the
     * previous positions in place.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            initSection();
            mSectionedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            initSection();
            mSectionedAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClicked(Object object, String couponType, View view, int position) {
        // "SC" opens the saved coupon viewer with the Coupon object as an extra. "C" opens the
        // stored coupon viewer with the name and id looked up in myCouponList at the reported
        // position. Any other type does nothing.
        if (couponType.equals("SC")) {
            Coupon coupon = (Coupon)object;
            // On Lollipop and above, the clicked view is shared under the transition name
            // "imagestore", and the savedcouponkey extra is added only on this branch.
            if (VersionUtils.isLollipopAboveEqualto()) {
                Intent intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("savedcouponkey", "savedcouponvalue");
                intent.putExtra("coupon-data", coupon);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), view, "imagestore");
                getActivity().startActivity(intent, options.toBundle());
            } else {
                Intent intent = new Intent(context, CouponViewActivity.class);
                intent.putExtra("coupon-data", coupon);
                startActivity(intent);
            }
        } else if (couponType.equals("C")) {
            Intent intent = new Intent(context, StoredCouponViewActivity.class);
            intent.putExtra("CouponName", myCouponList.get(position).getCouponName());
            intent.putExtra("CouponId", myCouponList.get(position).getCouponId());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        updateData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The adapter had ads enabled in initAdapter, so they are stopped when the fragment is
        // destroyed.
        couponAdapter.stopAd();
        super.onDestroy();
    }

    @Override
    protected List<String> getStoreList() {
        // Names follow list order; a null list gives an empty result.
        List<String> storeList = new ArrayList<>();
        if(myCouponList != null)
        for (Coupon c : myCouponList) {
            storeList.add(c.getCouponName());
        }
        return storeList;
    }

    @Override
    protected void updateData() {
        // The returned list is changed by addAll and add below, so the helper must return a
        // mutable list.
        List<Coupon> couponList = couponHelper.getUpdatedSavedCouponList();
        couponList.addAll(couponHelper.getStoredCouponList());
        myCouponList = couponList;
        // position 0 holds a null placeholder item, so a list of one has no coupon
        myCouponList.add(0, null);
        couponAdapter.addItem(myCouponList);

        // The getView check covers calls made while no view is attached.
        if(myCouponList.size() == 1 && getView() != null)
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.VISIBLE);
        else if(getView() != null)
            getView().findViewById(R.id.layout_no_fav).setVisibility(View.GONE);

        // swipeRefresh is used without a null check, so updateData must not run before
        // onViewCreated has set it.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void parseResponse(String response) {

    }

    @Override
    public void onRefresh() {
        updateData();
    }

    @Override
    protected void toScrollUp() {
        LinearLayoutManager lm = (LinearLayoutManager)rvCoupon.getLayoutManager();
        // Position 0 is the placeholder row at the top of the list.
        lm.scrollToPosition(0);
    }
}
