/*
 * Home screen fragment that shows a pager of promo pages with a circle indicator, plus a text
 * summary of saved stores and cards. Several tiles open MenuTabActivity at a chosen tab. The
 * summary is built in onActivityCreated and rebuilt on every onResume, so changes made on other
 * screens show on return. Native ads in the pager run from onResume to onPause, and only when the
 * pref_need_nativead preference is set.
 */
package com.prirolin.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.activity.MenuTabActivity;
import com.prirolin.adapter.HomePagerAdapter;
import com.prirolin.uihelper.HomePageUIHelper;
import com.prirolin.utils.MyTypeface;
import com.prirolin.utils.PzSharedPreferences;

import me.relex.circleindicator.CircleIndicator;

public class HomePageFragment extends Fragment implements View.OnClickListener {

    private FrameLayout pocketCV;
    private ImageView addCard;
    private TextView textStore;
    private CardView cvCoupon, cvDiscount;
    private HomePagerAdapter homePagerAdapter;
    private RelativeLayout bigAddLayout;

    public HomePageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.homepage_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter must exist here because onResume and onPause call it to start and stop ads.
        homePagerAdapter = new HomePagerAdapter(getActivity());
        pager.setAdapter(homePagerAdapter);
        CircleIndicator defaultIndicator = (CircleIndicator) view.findViewById(R.id.indicator_default);
        defaultIndicator.setViewPager(pager);

        cvDiscount = (CardView) view.findViewById(R.id.discount_cv);
        pocketCV = (FrameLayout) view.findViewById(R.id.mypocket_imgv);
        cvCoupon = (CardView) view.findViewById(R.id.cv_coupon);
        textStore = (TextView) view.findViewById(R.id.text_store);
        addCard = (ImageView) view.findViewById(R.id.btn_add);
        bigAddLayout = (RelativeLayout) view.findViewById(R.id.big_add_layout);


        // Only the summary text gets the Open Sans Light typeface.
        Typeface typeface = MyTypeface.getOpenSansLightTypeface(getActivity());
        textStore.setTypeface(typeface);
        pocketCV.setOnClickListener(this);
        addCard.setOnClickListener(this);
        bigAddLayout.setOnClickListener(this);
        cvDiscount.setOnClickListener(this);
        cvCoupon.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        HomePageUIHelper helper = new HomePageUIHelper(getActivity());
        int store = helper.getStoreCount();
        int loyalityCard = 0;
        int coupon = 0;
        String giftCard = "";
        // With no stores, only the large add layout shows and the method returns before any text
        // is set. Otherwise it counts type "L" and "C" cards and reads the value of type "G".
        if (store != 0) {
            textStore.setVisibility(View.VISIBLE);
            addCard.setVisibility(View.VISIBLE);
            bigAddLayout.setVisibility(View.GONE);
            loyalityCard = helper.getCardCount("L");
            coupon = helper.getCardCount("C");
            giftCard = String.valueOf(helper.getCardValue("G"));

        } else {
            textStore.setVisibility(View.GONE);
            addCard.setVisibility(View.GONE);
            bigAddLayout.setVisibility(View.VISIBLE);
            return;
        }

        // For 3 stores, 2 loyalty cards and 1 coupon, the first lines read "3 Stores", "2 Loyalty
        // Cards", "1 Coupons", each ending in a newline. The gift value follows a "$" in whatever
        // form String.valueOf gives it.
        StringBuilder sb = new StringBuilder();
        sb.append(store + " Stores\n");
        sb.append(loyalityCard + " Loyalty Cards\n");
        sb.append(coupon + " Coupons\n");
        sb.append("$" + giftCard + " in Gift Cards\n");
        textStore.setText(sb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every visit and ended in onPause under the same name.
        FlurryAgent.logEvent("PromoTimeSpent", true);
        initData();

        // The same preference gates stopNativeAd in onPause, so the ads run only while the
        // fragment is resumed.
        if (PzSharedPreferences.getInstance().getBooleanPreference("pref_need_nativead")) {
            homePagerAdapter.startNativeAd();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Three of the four branches open tab 1. The pocket tile sets the shared show-dialog flag
        // to false, while both add buttons set it to true.
        if (id == R.id.mypocket_imgv) {

            PzSharedPreferences.setShowDialog(false);
            gotoMenuTabActivity(1);

        } else if (id == R.id.btn_add || id == R.id.big_add_layout) {
            PzSharedPreferences.setShowDialog(true);
            gotoMenuTabActivity(1);

        } else if (id == R.id.cv_coupon) {
            gotoMenuTabActivity(2);

        } else if (id == R.id.discount_cv) {
            gotoMenuTabActivity(3);

        }
    }

    /**
     * The tab index travels in the "Position" extra.
     */
    private void gotoMenuTabActivity(int pos) {
        Intent i = new Intent(getActivity(), MenuTabActivity.class);
        i.putExtra("Position", pos);
        startActivity(i);
    }

    @Override
    public void onPause() {
        FlurryAgent.endTimedEvent("PromoTimeSpent");
        super.onPause();
        // Ads are stopped after super.onPause, under the same preference check used in onResume.
        if (PzSharedPreferences.getInstance().getBooleanPreference("pref_need_nativead")) {
            homePagerAdapter.stopNativeAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
