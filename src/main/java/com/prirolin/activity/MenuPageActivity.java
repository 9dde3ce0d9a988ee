package com.prirolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.fragment.HomePageFragment;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.ShareUtil;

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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.backup_restore) {
            startActivity(new Intent(this, BackupRestoreSettingActivity.class));
            return true;
        } else if (id == R.id.restore) {
            startActivity(new Intent(this, RestoreSettingActivity.class));
            return true;
        } else if (id == R.id.admin_login) {
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        } else if (id == R.id.feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        } else if (id == R.id.recommend) {
            ShareUtil.shareRecommend(this);
            return true;
        } else if (id == R.id.faq) {
            Common.callWebIntent(this, Constants.FAQ_URL);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_got_it) {
            ((FrameLayout) findViewById(R.id.demo_frame_container)).removeAllViews();
            PzSharedPreferences.setTutorialShown(true, Constants.HOMEPAGEKEY);
        }
    }
}
