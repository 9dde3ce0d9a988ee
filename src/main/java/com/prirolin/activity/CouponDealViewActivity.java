/*
 * Shows the detail screen for a hot-deal coupon, using the `coupon` and `couponDetails` fields
 * inherited from the base activity. onCreate lets the base class run first, then findViewById sets
 * up the collapsing toolbar and loads the product and store-logo images with Picasso. It then
 * marks the expiry status, rewrites the date rows of `couponDetails` in place, and passes them to
 * inflateInfo. inflateInfo fills the name, type and title before the base class builds the info
 * rows. The shop button copies the code and opens the URL, share sends a date-formatted clone, and
 * back or home always finishes with RESULT_OK.
 */
package com.prirolin.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prirolin.R;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.MyTypeface;
import com.prirolin.utils.ShareUtil;
import com.prirolin.utils.VersionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Display hot deals coupon detail view
 */
public class CouponDealViewActivity extends CouponViewBaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it looks up views and reads the inherited coupon data.
		findViewById();
	}

	/**
	 * Used to find Views by given Ids and assign actions
	 */
	private void findViewById() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		CollapsingToolbarLayout collapsingToolbar =  (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
		collapsingToolbar.setTitle(coupon.getCouponName());
		// A transparent expanded title hides the name while the header image is expanded; the name
		// shows in white only once the bar collapses.
		collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
		collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ImageView mImgProduct = (ImageView) findViewById(R.id.img_product);
		// The product image loads asynchronously and has no error image or callback, so a failed
		// load leaves the view as the layout defines it.
		Picasso.with(this).load(ImageUtils.getProductImageURL(coupon.getCouponImage())).into(mImgProduct);

		final ImageView header = (ImageView) findViewById(R.id.header);
		Picasso.with(this).load(ImageUtils.getCouponViewLogo(coupon.getCouponName())).into(header, new Callback() {
			@Override
			public void onSuccess() {
				// Picasso has already set the loaded drawable on `header`, so its bitmap is read
				// back and kept on the coupon; onError keeps nothing.
				Bitmap storeBitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();
				coupon.setStoreImage(storeBitmap);
			}

			@Override
			public void onError() {

			}
		});

		Common.applyStatusBarTheme(this, R.color.action_bar_color);
		// A null result from countDays hides the status label, and any other value shows it and
		// becomes the label text below.
		String countDays = DateUtils.countDays(coupon.getCouponExpiry());

		if(countDays != null) {
			findViewById(R.id.text_expired_status).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.text_expired_status).setVisibility(View.GONE);
		}

		// The deal counts as expired if the expiry date has passed or the expired flag is 1.
		// Expired gives a red icon and a grey type tag; otherwise the icon is grey and the tag
		// green.
		if(DateUtils.isExpired(coupon.getCouponExpiry()) || coupon.getCouponExpired() == 1) {
			MyTypeface.getInstance().setIconPrefix(this, findViewById(R.id.text_expired_status), "fa", R.string.fa_history, R.color.red_A700, countDays);
			ColorUtil.getInstance().applyBitmapColor(this, findViewById(R.id.text_coupon_deal_type), R.color.grey_500);
		} else {
			MyTypeface.getInstance().setIconPrefix(this, findViewById(R.id.text_expired_status), "fa", R.string.fa_history, R.color.grey_600, countDays);
			ColorUtil.getInstance().applyBitmapColor(this, findViewById(R.id.text_coupon_deal_type), R.color.green_500);
		}

		// Each start-date or expiry row is rewritten in place through DateUtils.formattingDate
		// with the pattern "yyyy-MM-dd HH:mm:ss". Rows with any other caption are left unchanged.
		for(Coupon cp : couponDetails) {
			if(cp.getCaption().equals(CouponUIHelper.CouponCaption.getCouponExpiry.getCaption())) {
				cp.setCaptionData(DateUtils.formattingDate("yyyy-MM-dd HH:mm:ss", cp.getCaptionData()));
			}
			if(cp.getCaption().equals(CouponUIHelper.CouponCaption.getCouponStartDate.getCaption())) {
				cp.setCaptionData(DateUtils.formattingDate("yyyy-MM-dd HH:mm:ss", cp.getCaptionData()));
			}
		}

		// Called only after the date rows are rewritten, so the info rows show the reformatted
		// values.
		inflateInfo((LinearLayout) findViewById(R.id.ll_coupon_info), couponDetails);
	}

	/**
	 * Used to load View's or inflate extra content
	 * @param mInfo hold's information layout
	 * @param couponDetails hold's coupon data
	 */
	@Override
	protected void inflateInfo(LinearLayout mInfo, List<Coupon> couponDetails) {
		TextView mTxtCouponName = (TextView) findViewById(R.id.text_coupon_name);
		mTxtCouponName.setText(coupon.getCouponName());

		TextView mTxtCouponType = (TextView) findViewById(R.id.text_coupon_deal_type);
		mTxtCouponType.setText(coupon.getCouponType());

		String couponTitle = coupon.getCouponTitle();
		// The literal string "null" is treated like an empty title. In either case the title view
		// keeps the visibility set in the layout.
		if (!couponTitle.equals("null") && couponTitle.length() > 0) {

			TextView mTxtCouponTitle = (TextView) findViewById(R.id.text_coupon_title);
			mTxtCouponTitle.setVisibility(View.VISIBLE);
			mTxtCouponTitle.setText(couponTitle);
		}

		// The header fields are filled first, then the base class builds the info rows from
		// `couponDetails`.
		super.inflateInfo(mInfo, couponDetails);
	}	

	/**
	 * Handle on open shop button click
	 * @param view
	 */
	public void onShopClick(View view) {
		String couponCode = coupon.getCouponCode();
		String couponUrl = coupon.getCouponUrl();

		// The code is copied only when it is neither "null" nor empty. The URL is opened in every
		// case.
		if(!couponCode.equals("null") && couponCode.length() != 0) {
			Common.copyText(this, couponCode);
		}
		Common.callWebIntent(this, couponUrl);
	}

	/**
	 * Handle on open share button click
	 * @param view
	 */
	public void onShareClick(View view) {
		// A clone with formatted dates is shared, so the coupon keeps the raw dates for the next
		// share.
		Coupon c = coupon.clone();
		// The formatted values are read from the original coupon, so they always start from the
		// raw dates.
		c.setCouponStartDate(DateUtils.formattingDate(coupon.getCouponStartDate()));
		c.setCouponExpiry(DateUtils.formattingDate(coupon.getCouponExpiry()));
		ShareUtil.shareCoupon(this, c, "hot_deals");
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set on every exit through back or home, whether or not anything changed.
		setResult(Activity.RESULT_OK);
		if(VersionUtils.isLollipopAboveEqualto()) {
			supportFinishAfterTransition();
		} else {
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// The toolbar home arrow goes through onBackPressed, so it gets the same result and
			// exit transition.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Used to give layout resource id to parent class to inflate
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.coupon_deal_view_layout;
	}
}
