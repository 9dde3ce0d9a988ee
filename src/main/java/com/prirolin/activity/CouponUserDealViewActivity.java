/*
 * Shows a user-submitted deal with admin approve and reject actions, using the inherited `coupon`
 * and `couponDetails`. Setup matches the hot-deal screen: toolbar, images, expiry status, date-row
 * rewriting, then inflateInfo. Here inflateInfo maps the numeric type to a label and hides
 * approve/reject for approval states 1 and 3. Approve posts approval=1 at once, while reject first
 * asks for a reason and posts approval=3. Both send a PzAsyncTask tagged "post_deal_approval" and
 * answer to onCompleted or onFailure, which dismiss the shared progress dialog; only success hides
 * the buttons and shows a Snackbar.
 */
package com.prirolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.prirolin.R;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.MyTypeface;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.VersionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Display user deal detail view with approve / reject actions
 */
public class CouponUserDealViewActivity extends CouponViewBaseActivity implements ServiceCallbackListener {

    /**
     * Kept as a field so both the expiry colouring and the Snackbar in onCompleted can use it as
     * their view.
     */
    private TextView dealTypeTV;
    private static final String TAG = CouponUserDealViewActivity.class.getSimpleName();
    /**
     * The one progress dialog used by approve and reject. It is shown before each request and
     * dismissed in onCompleted or onFailure.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById();
    }

    /**
     * Used to find Views by given Ids and assign actions
     */
    private void findViewById() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(coupon.getCouponName());
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created during setup, before any button can be tapped, so the click handlers can always
        // show it.
        dialog = Common.getProgressDialog(this);

        LinearLayout btnBuy = (LinearLayout) findViewById(R.id.btn_buy);

        // The buy button is hidden only when the URL is an empty string.
        btnBuy.setVisibility(coupon.getCouponUrl().isEmpty() ? View.GONE : View.VISIBLE);

        dealTypeTV = (TextView) findViewById(R.id.text_coupon_deal_type);

        ImageView mImgProduct = (ImageView) findViewById(R.id.img_product);
        Picasso.with(this).load(ImageUtils.getProductImageURL(coupon.getCouponImage())).into(mImgProduct);

        final ImageView header = (ImageView) findViewById(R.id.header);
        Picasso.with(this).load(ImageUtils.getCouponViewLogo(coupon.getCouponName())).into(header, new Callback() {

            @Override
            public void onSuccess() {
                Bitmap storeBitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();
                coupon.setStoreImage(storeBitmap);
            }

            @Override
            public void onError() {

            }
        });

        Common.applyStatusBarTheme(this, R.color.action_bar_color);
        // A null count hides the status label; otherwise it becomes the label text.
        String countDays = DateUtils.countDays(coupon.getCouponExpiry());

        if (countDays != null) {
            findViewById(R.id.text_expired_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_expired_status).setVisibility(View.GONE);
        }

        // An expired date or an expired flag of 1 picks the red icon and grey tag; otherwise the
        // icon is grey and the tag green.
        if (DateUtils.isExpired(coupon.getCouponExpiry()) || coupon.getCouponExpired() == 1) {
            MyTypeface.getInstance().setIconPrefix(this, findViewById(R.id.text_expired_status), "fa", R.string.fa_history, R.color.red_A700, countDays);
            ColorUtil.getInstance().applyBitmapColor(this, dealTypeTV, R.color.grey_500);
        } else {
            MyTypeface.getInstance().setIconPrefix(this, findViewById(R.id.text_expired_status), "fa", R.string.fa_history, R.color.grey_600, countDays);
            ColorUtil.getInstance().applyBitmapColor(this, dealTypeTV, R.color.green_500);
        }

        // Start-date and expiry rows are rewritten in place with the pattern "yyyy-MM-dd HH:mm:ss"
        // before inflateInfo shows them.
        for (Coupon cp : couponDetails) {
            if (cp.getCaption().equals(CouponUIHelper.CouponCaption.getCouponExpiry.getCaption())) {
                cp.setCaptionData(DateUtils.formattingDate("yyyy-MM-dd HH:mm:ss", cp.getCaptionData()));
            }
            if (cp.getCaption().equals(CouponUIHelper.CouponCaption.getCouponStartDate.getCaption())) {
                cp.setCaptionData(DateUtils.formattingDate("yyyy-MM-dd HH:mm:ss", cp.getCaptionData()));
            }
        }

        inflateInfo((LinearLayout) findViewById(R.id.ll_coupon_info), couponDetails);
    }

    /**
     * Used to load View's or inflate extra content
     *
     * @param mInfo     hold's information layout
     * @param couponDetails hold's coupon data
     */
    @Override
    protected void inflateInfo(LinearLayout mInfo, List<Coupon> couponDetails) {
        TextView mTxtCouponName = (TextView) findViewById(R.id.text_coupon_name);
        mTxtCouponName.setText(coupon.getCouponName());

        TextView mTxtCouponType = (TextView) findViewById(R.id.text_coupon_deal_type);
        // The type must be numeric, or parseInt throws NumberFormatException. For example "2"
        // gives "Online" and "0" hides the view. Any value outside 0 to 3 leaves the text from the
        // layout.
        int type = Integer.parseInt(coupon.getCouponType());
        if (type == 1) {
            mTxtCouponType.setText("Instore / online");
        } else if (type == 2) {
            mTxtCouponType.setText("Online");
        } else if (type == 3) {
            mTxtCouponType.setText("Instore");
        } else if (type == 0) {
            mTxtCouponType.setVisibility(View.GONE);
        }

        // States 1 and 3 are the same values that approve and reject post, so a deal already
        // decided shows no action buttons. Every other value shows both. The value must also parse
        // as an int.
        int approval = Integer.parseInt(coupon.getCouponApproval());
        if (approval == 1 || approval == 3) {
            ((LinearLayout) findViewById(R.id.btn_approve)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.btn_reject)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.btn_approve)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.btn_reject)).setVisibility(View.VISIBLE);
        }

        String couponTitle = coupon.getCouponTitle();
        // The string "null" and an empty title both leave the title view as the layout sets it.
        if (!couponTitle.equals("null") && couponTitle.length() > 0) {

            TextView mTxtCouponTitle = (TextView) findViewById(R.id.text_coupon_title);
            mTxtCouponTitle.setVisibility(View.VISIBLE);
            mTxtCouponTitle.setText(couponTitle);
        }

        super.inflateInfo(mInfo, couponDetails);
    }

    /**
     * On approve button clicked
     * @param view
     */
    public void onApproveBtnClick(View view) {
        // The dialog opens before the request starts and stays up until one of the two callbacks
        // dismisses it.
        dialog.show();
        System.out.println("#####CouponUserDealViewActivity.onApproveBtnClick coupon.getCouponId() ::" + coupon.getCouponId());
        // Form-encoded body with a fixed reason "Approved", the coupon id and the admin session
        // key from PzSharedPreferences.
        String postParams = "approval=1&approval_reason=Approved&id=" + coupon.getCouponId() + "&key=" + PzSharedPreferences.getAdminSessionKey();
        // This activity, which implements ServiceCallbackListener, is passed along with the tag
        // "post_deal_approval", which onCompleted and onFailure receive as serviceTag.
        PzAsyncTask pzAsyncTask = new PzAsyncTask(this, this, "post_deal_approval", null);
        pzAsyncTask.execute(postParams);
    }

    /**
     * On reject button clicked
     * @param view
     */
    public void onRejectBtnClick(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The coupon name is put inside quotes in the prompt, which asks for the reason.
        builder.setMessage("Reason for reject this \"" + coupon.getCouponName() + "\" deal?");

        // A single-line text field is the dialog's content, and its text is read only when OK is
        // pressed.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The qualified name is needed because the `dialog` parameter of onClick hides the
                // progress-dialog field.
                CouponUserDealViewActivity.this.dialog.show();
                // The reason goes in URL-encoded, as a form value. An empty input posts an empty
                // approval_reason.
                String postParams = "approval=3&approval_reason=" + Uri.encode(input.getText().toString()) + "&id="
                        + coupon.getCouponId() + "&key=" + PzSharedPreferences.getAdminSessionKey();
                // log the request without the session key
                System.out.println("#### CouponUserDealViewActivity.onClick :: " + postParams.substring(0, postParams.lastIndexOf("&key=")));
                // Sent exactly like the approve request, so the same callbacks handle the reply.
                PzAsyncTask pzAsyncTask = new PzAsyncTask(CouponUserDealViewActivity.this, CouponUserDealViewActivity.this, "post_deal_approval", null);
                pzAsyncTask.execute(postParams);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the reason prompt and sends nothing.
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Handle on open buy button click
     * @param view
     */
    public void onBuyBtnClick(View view) {
        String couponCode = coupon.getCouponCode();
        String couponUrl = coupon.getCouponUrl();

        // The code is copied to the clipboard only when it is neither "null" nor empty. The URL is
        // opened in every case.
        if(!couponCode.equals("null") && couponCode.length() != 0) {
            Common.copyText(this, couponCode);
        }
        Common.callWebIntent(this, couponUrl);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every exit, even when no approval was sent.
        setResult(Activity.RESULT_OK);
        if (VersionUtils.isLollipopAboveEqualto()) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow uses onBackPressed, so it leaves with the same result and
                // transition.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCompleted(String serviceTag, String response) {
        // The dialog is dismissed before anything else so it never stays up after a reply.
        dialog.dismiss();
        // Every completed response, whatever its body, hides both action buttons so the same deal
        // can't be sent again from this screen.
        Log.i(TAG, "############" + serviceTag + " :: " + response);

        ((LinearLayout) findViewById(R.id.btn_approve)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.btn_reject)).setVisibility(View.GONE);

        // The Snackbar is attached to `dealTypeTV` so it can find the screen's layout.
        Snackbar.make(dealTypeTV, "Data updated", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(String serviceTag, String response) {
        // Failure only dismisses the dialog and logs. The approve and reject buttons stay visible,
        // so the action can be tried again.
        dialog.dismiss();
        Log.i(TAG, "############" + serviceTag + " :: " + response);
    }

    /**
     * Used to give layout resource id to parent class to inflate
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.coupon_user_deal_view_layout;
    }
}
