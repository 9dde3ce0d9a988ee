/*
 * Shows coupons in a RecyclerView, with an optional ad row at the top that a background thread
 * refreshes. setAdEnable(true) puts a null placeholder at index 0, and getItemViewType then maps
 * position 0 to the ad layout and every other position to a coupon card. Binding a coupon card
 * fills its texts, colours it by expiry, loads its image and tags the row and its buttons with the
 * position. onClick reads that position back to send taps to the click listener, the share helper
 * or a browser intent. Binding the ad row stores its views in fields and starts one runner thread,
 * which posts an ad refresh to the UI thread every minute until stopAd is called.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.AdViewVH;
import com.prirolin.model.Coupon;
import com.prirolin.model.CouponDealVH;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.MyTypeface;
import com.prirolin.utils.PZAdConfigUtil;
import com.prirolin.utils.ShareUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponDealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Coupon> couponList;
    private RecyclerViewClickListener rvClickListener;
    /**
     * Set true when a runner starts and false by stopAd; the runner thread reads it as its loop
     * condition.
     */
    private boolean isThreadRunning;
    /**
     * The runner that may currently refresh the ad. While it is non-null, initNativeAdRunner
     * starts no second thread; stopAd clears it, so an older runner no longer matches itself and
     * ends.
     */
    private Runnable myNativeAdRunnableThread;
    /**
     * Decides whether row 0 is the ad slot; addItem also reads it to decide whether to drop the
     * placeholder.
     */
    private boolean isAdEnable = false;

    private PZAdConfigUtil adConfigUtil = new PZAdConfigUtil();

    private static final int AD_VIEW = 0;
    private static final int DEAL_VIEW = 1;

    /**
     * Views of the last bound ad row, written on the UI thread in onBindADVH and used by each
     * posted refresh.
     */
    private CardView adParentCV;
    private LinearLayout nativeAdLayout;

    public CouponDealsAdapter(Context context, int selTabPosition, List<Coupon> couponList) {
        this.context = context;
        this.couponList = couponList;
    }

    /**
     * With ads on, inserts a null at index 0 as the ad row's slot unless the list already holds a
     * null, so repeated calls add only one. Example: [a, b] becomes [null, a, b], and a second
     * call leaves it unchanged; an empty list always gets the placeholder. Passing false only
     * clears the flag and leaves any placeholder in place.
     */
    public void setAdEnable(boolean adEnable) {
        isAdEnable = adEnable;
        if(isAdEnable == false) return;

        if(couponList.size() == 0 || couponList.contains(null) == false)
            couponList.add(0,null);

    }

    public void setClickListener(RecyclerViewClickListener rvClickListener) {
        this.rvClickListener = rvClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // With ads on, row 0 holds the null placeholder from setAdEnable, and this view type
        // routes it to the ad holder rather than to a coupon card.
        if(position == 0  && isAdEnable)    return AD_VIEW;


        return DEAL_VIEW;
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder, so with ads on it is one more than the number of
        // coupons.
        return couponList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder class that onCreateViewHolder built for this row's view
        // type, not the position itself.
        if(holder instanceof AdViewVH) {
            onBindADVH(holder, position);
        }
        else{
            onDealVH(holder, position);
        }
    }

    private void onDealVH(RecyclerView.ViewHolder holder, int position) {
        CouponDealVH couponDealVH = (CouponDealVH) holder;
        Coupon coupon = getItem(position);

        couponDealVH.textCouponName.setText(coupon.getCouponName());
        couponDealVH.textCouponTitle.setText(coupon.getCouponTitle());

        if(coupon.getCouponType() != null && (coupon.getCouponType().isEmpty() == false)) {
            couponDealVH.textDealType.setVisibility(View.VISIBLE);
            couponDealVH.textDealType.setText(coupon.getCouponType());
        }
        else {
            couponDealVH.textDealType.setVisibility(View.GONE);
        }

        // A null result from countDays hides the status text; otherwise the text is shown, and
        // days is passed to setIconPrefix below in both expiry branches.
        String days = DateUtils.countDays(coupon.getCouponExpiry());
        if(days != null) {
            couponDealVH.textStatus.setVisibility(View.VISIBLE);
        }
        else {
            couponDealVH.textStatus.setVisibility(View.GONE);
        }

        // A coupon counts as expired when DateUtils.isExpired says its expiry has passed or its
        // expired flag is 1. Expired cards get grey buttons, a white80p foreground over the card
        // and a red history icon; the others get green buttons, no foreground and a grey icon.
        if(DateUtils.isExpired(coupon.getCouponExpiry()) || coupon.getCouponExpired() == 1) {
            ColorUtil.getInstance().applyImageDrawableColor(context, couponDealVH.btnShare, R.color.grey_500);
            ColorUtil.getInstance().applyImageDrawableColor(context, couponDealVH.btnShop, R.color.grey_500);
            couponDealVH.cardView.setForeground(ColorUtil.getInstance().applyDrawableSolidColor(context,
                    R.drawable.rectangle_badge,R.color.white80p));

            MyTypeface.getInstance().setIconPrefix(context,couponDealVH.textStatus, "fa",
                    R.string.fa_history,R.color.red_A700,days);

            ColorUtil.getInstance().applyBitmapColor(context,couponDealVH.textDealType,R.color.grey_500);
        }
        else {
            ColorUtil.getInstance().applyImageDrawableColor(context, couponDealVH.btnShare, R.color.green_500);
            ColorUtil.getInstance().applyImageDrawableColor(context, couponDealVH.btnShop, R.color.green_500);

            // The foreground is cleared explicitly because a recycled holder may still carry the
            // overlay from an expired coupon it showed before.
            couponDealVH.cardView.setForeground(null);
            MyTypeface.getInstance().setIconPrefix(context,couponDealVH.textStatus, "fa",R.string.fa_history,R.color.grey_600,days);

            ColorUtil.getInstance().applyBitmapColor(context,couponDealVH.textDealType,R.color.green_500);
        }

        // The item_view id lets onClick tell a row tap from a button tap. The tag keyed by
        // img_product carries the image view for the listener, while the plain tag holds the
        // position.
        couponDealVH.itemView.setId(R.id.item_view);
        couponDealVH.itemView.setTag(R.id.img_product, couponDealVH.imageProduct);
        couponDealVH.itemView.setOnClickListener(this);

        // Positions are stored at bind time, so each tag holds the row's position as of its last
        // bind; onClick uses them to index couponList.
        couponDealVH.itemView.setTag(position);
        couponDealVH.btnShop.setTag(position);
        couponDealVH.btnShop.setOnClickListener(this);
        couponDealVH.btnShare.setTag(position);
        couponDealVH.btnShare.setOnClickListener(this);

        // Rows without an image name hide the image view, so a recycled row does not keep showing
        // the previous coupon's picture. Picasso loads the image asynchronously from the URL that
        // ImageUtils builds.
        if(coupon.getCouponImage() != null && (coupon.getCouponImage().isEmpty() == false)) {
            couponDealVH.imageProduct.setVisibility(View.VISIBLE);
            Picasso.with(context).
                    load(ImageUtils.getProductImageURL(coupon.getCouponImage())).
                    into(couponDealVH.imageProduct);
        }
        else {
            couponDealVH.imageProduct.setVisibility(View.GONE);
        }

    }

    /**
     * Indexes couponList directly, so with ads on, index 0 returns the null placeholder.
     */
    private Coupon getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates ad_view_row for AD_VIEW and deal_item_row_2 for every other view type.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder vh;

        if(viewType == AD_VIEW) {
            View view = inflater.inflate(R.layout.ad_view_row, parent, false);
            vh = new AdViewVH(view);
            return vh;
        }

        View view = inflater.inflate(R.layout.deal_item_row_2, parent, false);
        vh = new CouponDealVH(view);
        return vh;

    }

    /**
     * Takes the new list by reference. With ads off, the first null in it is removed; with ads on,
     * it is used as given, and row 0 is treated as the ad slot. The whole list is then redrawn.
     */
    public void addItem(List<Coupon> couponList) {
        this.couponList = couponList;
        if(isAdEnable == false) this.couponList.remove(null);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A row tap passes the image view to the listener only when the coupon has an image name,
        // otherwise null; the type passed is the coupon's own type.
        if(v.getId() == R.id.item_view) {
            int position = (int) v.getTag();
            if(getItem(position).getCouponImage() != null && (getItem(position).getCouponImage().isEmpty() == false))
                onItemClicked(getItem(position), getItem(position).getCouponType(), (ImageView) v.getTag(R.id.img_product), position);
            else
                onItemClicked(getItem(position), getItem(position).getCouponType(), null, position);
        }
        else if(v.getId() == R.id.btn_share) {
            // The formatted dates are set on the object returned by clone(), and that object is
            // what gets shared under the "hot_deals" label.
            Coupon coupon = getItem((Integer) v.getTag());
            new CouponUIHelper(context);
            Coupon c = coupon.clone();
            c.setCouponStartDate(DateUtils.formattingDate(coupon.getCouponStartDate()));
            c.setCouponExpiry(DateUtils.formattingDate(coupon.getCouponExpiry()));
            ShareUtil.shareCoupon(context, c, "hot_deals");
        }
        else if(v.getId() == R.id.btn_shop) {
            // Opens the coupon's URL through Common.callWebIntent.
            Coupon coupon = getItem((Integer) v.getTag());
            Common.callWebIntent(context, coupon.getCouponUrl());

        }
    }

    /**
     * Taps are dropped silently while no listener has been set.
     */
    private void onItemClicked(Coupon item, String type, View view, int position) {
        if(rvClickListener != null) {
            rvClickListener.onItemClicked(item, type, view, position);
        }
    }

    /**
     * Each bind of the ad row overwrites the stored views, so refreshes go to the most recently
     * bound ad holder. setPreviousAdLayout receives those views before the runner starts.
     */
    private void onBindADVH(RecyclerView.ViewHolder holder, int position) {
        AdViewVH adViewVH = (AdViewVH) holder;
        adParentCV = adViewVH.parentCV;
        nativeAdLayout = adViewVH.nativeAdLayout;
        adConfigUtil.setPreviousAdLayout(adParentCV, nativeAdLayout);
        initNativeAdRunner();
    }

    /**
     * At most one runner is registered at a time: a bind while one exists returns early, and a new
     * thread can start only after stopAd has cleared the field.
     */
    private void initNativeAdRunner() {
        if(myNativeAdRunnableThread != null) {
            return;
        }
        isThreadRunning = true;
        myNativeAdRunnableThread = new HotDealNativeAdRunner();
        new Thread(myNativeAdRunnableThread).start();
    }

    /**
     * The loop sees the flag only after it wakes, so a runner may post one more refresh within up
     * to 60 s. A runner that wakes to find a newer one started in its place ends as well.
     */
    public void stopAd() {
        if(myNativeAdRunnableThread != null) {
            myNativeAdRunnableThread = null;
        }
        isThreadRunning = false;
    }

    /**
     * Each pass of the loop posts one setAdLayout call to the UI thread through the activity, then
     * sleeps 60 s; context must be an AppCompatActivity for that cast. Exceptions from the posted
     * call and from the loop body are caught and ignored, so the loop ends only when
     * isThreadRunning turns false or a newer runner has replaced this one.
     */
    private class HotDealNativeAdRunner implements Runnable {
        @Override
        public void run() {
            while (isThreadRunning && myNativeAdRunnableThread == this) {
                try {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                System.out.println("################HotDealNativeAdRunner.run");
                                adConfigUtil.setAdLayout(context, adParentCV, nativeAdLayout);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    Thread.sleep(60000);
                }catch(Exception ignored){
                }
            }
        }
    }
}
