package com.prirolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prirolin.R;
import com.prirolin.fragment.CouponPagerFragment;
import com.prirolin.fragment.DGCPagerFragment;
import com.prirolin.fragment.MyPocketListFragment;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

/**
 * The tabs opened from the home screen: extra "Position" 1 My Pocket, 2 Coupons, 3 Gift Cards.
 */
public class MenuTabActivity extends BaseActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener, MyPocketListFragment.DemoCallBack {

    private static final String[] TITLES = {"My Pocket", "Coupons", "Gift Cards"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_tab_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (String title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(this);
        int position = getIntent().getIntExtra("Position", 1);
        tabLayout.getTabAt(Math.max(0, Math.min(TITLES.length, position) - 1)).select();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment fragment;
        switch (tab.getPosition()) {
            case 1:
                fragment = new CouponPagerFragment();
                break;
            case 2:
                fragment = new DGCPagerFragment();
                break;
            default:
                fragment = new MyPocketListFragment();
        }
        setTitle(TITLES[tab.getPosition()]);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The My Pocket tutorial, once, after the first card is added. */
    @Override
    public void showDemo() {
        if (!PzSharedPreferences.isTutorialShown(Constants.MENUTABKEY)) {
            Common.showDemo(this, (FrameLayout) findViewById(R.id.demo_frame_container));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_got_it) {
            ((FrameLayout) findViewById(R.id.demo_frame_container)).removeAllViews();
            PzSharedPreferences.setTutorialShown(true, Constants.MENUTABKEY);
        }
    }
}
