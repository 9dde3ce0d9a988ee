/*
 * Base screen for coupon detail pages. Subclasses supply the layout, and onCreate sets it, gets an
 * inflater and reads the coupon passed in the intent. The extra under COUPON_DATA_KEY may be a
 * Coupon or a Card. A Card is first turned into a Coupon through CouponUIHelper. In both cases the
 * coupon is then expanded into a list of caption/value entries, which subclasses hand to
 * inflateInfo to build one row each.
 */
package com.prirolin.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.ColorUtil;

import java.util.List;

public abstract class CouponViewBaseActivity extends BaseActivity {
    public static final String COUPON_DATA_KEY = "coupon-data";
    public static final String SAVED_COUPON_KEY = "savedcouponkey";
    public static final String SAVED_COUPON_VALUE = "savedcouponvalue";

    protected Coupon coupon;
    protected List<Coupon> couponDetails;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResourceId is called before getIntentData runs, so a subclass cannot use coupon
        // when choosing its layout.
        setContentView(getLayoutResourceId());
        // inflateInfo depends on this inflater, so it only works after onCreate has run.
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        getIntentData();
    }

    /**
     * Fills coupon and couponDetails from the same helper, with the details always derived from
     * the coupon just resolved.
     */
    private void getIntentData() {
        CouponUIHelper couponUiHelper = new CouponUIHelper(this);
        Object object = getIntent().getParcelableExtra(COUPON_DATA_KEY);

        if (object instanceof Coupon) {
            coupon = (Coupon) object;
            couponDetails = couponUiHelper.getCouponDetails(coupon);
        } else if (object instanceof Card) {
            coupon = couponUiHelper.getCouponDetailsByCard((Card) object);
            couponDetails = couponUiHelper.getCouponDetails(coupon);
        }
        System.out.println("##### CouponViewBaseActivity.getIntentData :: " + coupon.getCouponId());
    }

    abstract protected int getLayoutResourceId();

    /**
     * Rebuilds informationLayout with one row per entry whose caption data is not null, empty or
     * the literal text "null". For example, three entries where one holds "null" give two rows.
     * The row whose caption matches the coupon-code caption shows its value bold in the action bar
     * color.
     */
    protected void inflateInfo(LinearLayout informationLayout, List<Coupon> details) {
        CouponUIHelper couponUiHelper = new CouponUIHelper(this);
        // Clearing first stops repeated calls from stacking duplicate rows.
        informationLayout.removeAllViews();

        if (details != null && details.size() > 0) {
            for (int i = 0; i < details.size(); i++) {
                String value = details.get(i).getCaptionData();

                if (value != null && !value.isEmpty() && !value.equals("null")) {
                    View view = inflater.inflate(R.layout.coupon_detail_layout, informationLayout, false);

                    ImageView ivImage = (ImageView) view.findViewById(R.id.img_label);
                    ColorUtil.getInstance().applyBitmapBackgroundColor(ivImage, getResources().getDrawable(R.drawable.ic_label_white), getResources().getColor(R.color.red));

                    TextView name = (TextView) view.findViewById(R.id.text1);
                    TextView terms = (TextView) view.findViewById(R.id.text2);
                    name.setTextColor(getResources().getColor(R.color.red));
                    name.setText(details.get(i).getCaption());

                    terms.setText(value);

                    if (details.get(i).getCaption().equals(CouponUIHelper.CouponCaption.getCouponCode.caption)) {
                        terms.setTextColor(getResources().getColor(R.color.action_bar_color));
                        terms.setTypeface(terms.getTypeface(), Typeface.BOLD);
                    }

                    informationLayout.addView(view);
                }
            }
        } else {
            informationLayout.removeAllViews();
        }

    }

    /**
     * Call this after the layout holds a toolbar; the up and home flags are set only if an action
     * bar was actually installed.
     */
    public void setUpToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

}
