/*
 * Shows a regular coupon's detail screen with save, share, shop and favourite actions, using the
 * inherited `coupon` and `couponDetails`. findViewById sets this activity as click listener on the
 * three buttons and the favourite button, loads the store logo, and calls inflateInfo. inflateInfo
 * sets the favourite icon, the save label, the title card and shop visibility. onClick sends each
 * tap by view id. Saving toggles through CouponUIHelper and sets `isUpdated`, which decides
 * whether back returns RESULT_OK; favourites toggle without touching it. A "savedcouponkey" intent
 * extra turns the save button into a delete/"Remove" control.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirolin.R;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.AnimationUtil;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.ShareUtil;
import com.prirolin.utils.ToastUtil;
import com.prirolin.utils.VersionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Display coupon detail view
 */
public class CouponViewActivity extends CouponViewBaseActivity implements View.OnClickListener {

	private LinearLayout llCouponInfo;
	private LinearLayout btnShare;
	private LinearLayout btnShop;
	private LinearLayout btnSave;
	private CollapsingToolbarLayout collapsingToolbar;
	private FloatingActionButton fab;
    /**
     * Set only when the saved state is toggled. onBackPressed reads it to decide whether to return
     * RESULT_OK.
     */
    private boolean isUpdated=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
	}

	/**
	 * Used to find Views by given Ids and assign actions
	 */
	private void findViewById() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		 collapsingToolbar =  (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
		collapsingToolbar.setTitle(coupon.getCouponName());
		collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		 fab=(FloatingActionButton)findViewById(R.id.fab_fav);

		final ImageView header = (ImageView) findViewById(R.id.header);
		llCouponInfo = (LinearLayout) findViewById(R.id.ll_coupon_info);

		btnSave = (LinearLayout) findViewById(R.id.btn_save);
		btnShare = (LinearLayout) findViewById(R.id.btn_share);
		btnShop = (LinearLayout) findViewById(R.id.btn_shop);

		// All four controls share onClick below, which tells them apart by view id.
		btnSave.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnShop.setOnClickListener(this);
		fab.setOnClickListener(this);

		// The same default image serves as placeholder and error image, so the header is never
		// empty. Only a successful load stores the bitmap on the coupon.
		Picasso.with(this)
				.load(ImageUtils.getCouponViewLogo(coupon.getCouponName()))
				.error(R.drawable.coupon_default_image)
				.placeholder(R.drawable.coupon_default_image)
				.into(header, new Callback() {

					@Override
					public void onSuccess() {
						Bitmap storeBitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();
						coupon.setStoreImage(storeBitmap);
					}

					@Override
					public void onError() {
					}
				});
		Common.applyStatusBarTheme(this,R.color.action_bar_color);
		// Called only after `btnSave`, `btnShop` and `fab` are assigned, because inflateInfo and
		// applyIsCouponSaved use them.
		inflateInfo(llCouponInfo, couponDetails);
	}

	/**
	 * Used to load View's or inflate extra content
	 * @param llCouponInfo hold's information layout
	 * @param couponDetails hold's coupon data
	 */
	@Override
	protected void inflateInfo(LinearLayout llCouponInfo, List<Coupon> couponDetails) {
		applyIsCouponSaved();
        // The favourite icon starts from the coupon's current flag, and onClick keeps icon and
        // flag in step afterwards.
        if(coupon.isFavAdded()){
            fab.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_favorite_red_svg));
        }else{
            fab.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_favorite_border_grey_svg));
        }

		String couponTitle = coupon.getCouponTitle();
		if (!couponTitle.equals("null") && couponTitle.length() > 0) {

			TextView mTxtCouponTitle = (TextView) findViewById(R.id.text_coupon_title);
			// The title is shown by making its card `cv_title` visible, not the text view itself.
			findViewById(R.id.cv_title).setVisibility(View.VISIBLE);
			mTxtCouponTitle.setText(couponTitle);
			ColorUtil.getInstance().setDrawableSolidColor(mTxtCouponTitle, getResources().getColor(R.color.light_pink));
		}

		String couponUrl = coupon.getCouponUrl();
		// The shop button appears only for a URL that is neither "null" nor empty.
		if (!couponUrl.equals("null") && couponUrl.length() > 0) {
            btnShop.setVisibility(View.VISIBLE);
		} else {
			btnShop.setVisibility(View.GONE);
		}

		super.inflateInfo(llCouponInfo, couponDetails);
	}	

	/**
	 * Used to check coupon is saved or not
	 * And display respective icon, text with label
	 */
	private void applyIsCouponSaved() {
		String savedcouponkey = getIntent().getStringExtra("savedcouponkey");
		
		// The first child of `btnSave` is the icon and the second the label; a different layout
		// order would make these casts fail.
		ImageView btnsaveImg = (ImageView) btnSave.getChildAt(0);
		TextView btnsaveTxt = (TextView) btnSave.getChildAt(1);

		// With the extra and saved, the label is "Remove". With the extra and not saved, it is
		// "Save" with the delete icon. Without the extra and saved, it is "Saved". Otherwise it is
		// "Save".
		String msg = "Save";
		if(savedcouponkey != null) {
			btnsaveImg.setImageDrawable(ContextCompat.getDrawable(btnSave.getContext(), R.drawable.delete_select));
			if(coupon.isSaved()) {
				msg = "Remove";
			}
		} else {
			if(coupon.isSaved()) {
				msg = "Saved";

			}
		}

		// The selected state of the icon always mirrors the saved flag.
		btnsaveImg.setSelected(coupon.isSaved());
		btnsaveTxt.setText(msg);
	}

	/**
	 * Handle onclick events
	 */
	@Override
	public void onClick(View v) {
		if( v.getId() == btnSave.getId()) {
			onClickButton();
		} 
		else if( v.getId() == btnShare.getId() ) {
			// The coupon is shared as it is, under the tag "coupons", with its dates not
			// reformatted.
			ShareUtil.shareCoupon(this, coupon, "coupons");
		}
		else if( v.getId() == btnShop.getId() ) {
			String couponCode = coupon.getCouponCode();
			String couponUrl = coupon.getCouponUrl();
			
			// The code is copied only when it is neither "null" nor empty. The URL is opened in
			// every case.
			if(!couponCode.equals("null") && couponCode.length() != 0) {
				Common.copyText(this, couponCode);
			}
			Common.callWebIntent(this, couponUrl);
		}else if(v.getId() == fab.getId()){
            // The favourite is stored or removed through the helper, then the toast, icon and flag
            // are updated. `isUpdated` is left unchanged.
            CouponUIHelper couponUIHelper = new CouponUIHelper(this);
            if(coupon.isFavAdded()){
                couponUIHelper.removeFavorite(coupon);
                ToastUtil.makeToast(CouponViewActivity.this,R.drawable.ic_favorite_border_grey_svg,coupon.getCouponName()+" "
                        +getResources().getString(R.string.remove_favorite_msg));
                fab.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_favorite_border_grey_svg));
                coupon.setFavAdded(false);
            }else{
                couponUIHelper.addFavorite(coupon);
                ToastUtil.makeToast(CouponViewActivity.this,R.drawable.ic_favorite_red_svg,coupon.getCouponName()+" "
                        +getResources().getString(R.string.add_favorite_msg));
                fab.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_favorite_red_svg));
                coupon.setFavAdded(true);
            }

        }
	}

	/**
	 * Toggle the saved state of the coupon with an animation on the save button
	 * And display respective icon, text with label
	 */
	private void onClickButton() {
		CouponUIHelper couponUIHelper = new CouponUIHelper(this);
		String savedcouponkey = getIntent().getStringExtra("savedcouponkey");
		ImageView btnsaveImg = (ImageView) btnSave.getChildAt(0);
		TextView btnsaveTxt = (TextView) btnSave.getChildAt(1);


		// The scale animation plays on every tap, before the state changes.
		AnimationUtil.startAnimation(this, btnsaveImg, R.anim.anim_scale);
		String msg;
		// setSelected(!isSaved()) reads the flag before setSaved flips it, so the icon gets the
		// new state. For example, saved true leads to setSelected(false) and then setSaved(false).
		if(coupon.isSaved()) {					
			couponUIHelper.removeSavedCoupon(coupon);
			msg = getResources().getString(R.string.save);
			btnsaveImg.setSelected(!coupon.isSaved());
			coupon.setSaved(false);

		} else {
			couponUIHelper.saveCoupon(coupon);
			// After saving, the label is "remove" when the extra is present and "saved" otherwise,
			// matching applyIsCouponSaved.
			msg = getResources().getString((savedcouponkey != null) ? R.string.remove : R.string.saved);
			btnsaveImg.setSelected(!coupon.isSaved());
			coupon.setSaved(true);
		}

		btnsaveTxt.setText(msg);
        // Any toggle, even one undone later, marks the screen as changed for onBackPressed.
        isUpdated=true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// The home arrow uses onBackPressed, so it leaves with the same result handling.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // Without a save toggle no result is set here.
        if(isUpdated){
            setResult(Activity.RESULT_OK);
        }
		if(VersionUtils.isLollipopAboveEqualto()) {
			supportFinishAfterTransition();
		} else {
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Used to give layout resource id to parent class to inflate
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.coupon_view_layout;
	}
}
