package com.prirolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.fragment.HomePageFragment;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

/**
 * The home screen: HomePageFragment, with the home tutorial on the first visit.
 */
public class MenuPageActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomePageFragment()).commit();
        }
        if (!PzSharedPreferences.isTutorialShown(Constants.HOMEPAGEKEY)) {
            Common.showDemo(this, (FrameLayout) findViewById(R.id.demo_frame_container));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_got_it) {
            ((FrameLayout) findViewById(R.id.demo_frame_container)).removeAllViews();
            PzSharedPreferences.setTutorialShown(true, Constants.HOMEPAGEKEY);
        }
    }
}
