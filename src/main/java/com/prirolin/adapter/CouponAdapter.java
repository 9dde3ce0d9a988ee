/*
 * Feeds a RecyclerView with coupon rows. An optional ad row sits at position 0 and a progress
 * footer comes after the last coupon. Each coupon row is bound as a "stored" or "saved" layout
 * depending on the coupon's view type. The adapter is its own click listener: views carry their
 * adapter position and flags in tags, and onClick uses those tags to save, share, favourite or
 * forward the coupon to the registered RecyclerViewClickListener. Binding the ad row starts a
 * background runner that refreshes the native ad on the UI thread every minute until stopAd is
 * called.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.AdViewVH;
import com.prirolin.model.Coupon;
import com.prirolin.model.ProgressVH;
import com.prirolin.model.SavedCouponVH;
import com.prirolin.model.StoredCouponVH;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.utils.AnimationUtil;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.PZAdConfigUtil;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.ShareUtil;
import com.prirolin.utils.ToastUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. AD_VIEW
     * is 0, so any other value that is not 1 or 2 falls through to the progress footer.
     */
    private static final int SAVED_COUPON_VIEW = 1;
    private static final int STORED_COUPON_VIEW = 2;
    private static final int PROGRESS_VIEW = 3;
    private static final int AD_VIEW = 0;

    /**
     * Event type passed to the click listener when a row's "more" button is pressed, in place of
     * the coupon's own type.
     */
    public static final String MORE_COUPON = "morecoupon";
    private Context context;
    /**
     * Holds the caller's list object itself, so clearing or removing entries here also changes the
     * caller's list. When ads are enabled, index 0 holds a null placeholder for the ad row.
     */
    private List<Coupon> couponList;
    /**
     * Compared against the tab constants below to choose footer,
     * placeholder and save-button behaviour.
     */
    private int tabPosition = -1;
    /**
     * Stored and returned only; nothing in this adapter reads it.
     */
    private boolean loading = true;
    private RecyclerViewClickListener rvClickListener;
    private NativeAd nativeAd;
    /**
     * Ad card and layout of the most recently bound ad row. The refresh runner reads them from its
     * background loop.
     */
    private LinearLayout nativeAdLayout;
    private CardView adParentCV;
    private boolean isAdEnable = false;
    private PZAdConfigUtil adConfigUtil;
    /**
     * Loop flag for CouponListNativeAdRunner. initNativeAdRunner sets it to true and stopAd sets
     * it to false.
     */
    private boolean isThreadRunning = true;
    /**
     * Current ad runner. A non-null value keeps initNativeAdRunner from starting a second thread,
     * and the runner exits once this no longer refers to itself.
     */
    private Runnable myNativeAdRunnableThread;

    /**
     * Tab codes compared with tabPosition: 1 hides the footer spinner, 2 enables the
     * empty-favourite placeholder, and 4 switches the save button to the remove-on-unsave
     * behaviour.
     */
    private static final int ALL_COUPON_TAB_POSITION = 1;
    private static final int FAV_COUPON_TAB_POSITION = 2;
    private static final int MY_COUPON_TAB_POSITION = 4;

    public CouponAdapter(Context context, int tabPosition, List<Coupon> couponList) {
        adConfigUtil = new PZAdConfigUtil();
        this.context = context;
        this.couponList = couponList;
        this.tabPosition = tabPosition;

    }

    /**
     * Enabling ads inserts a null at index 0 so that list positions line up with adapter
     * positions, with the ad as row 0. The null is skipped if index 0 is already null, so repeated
     * calls add only one placeholder. Disabling ads only clears the flag and leaves an existing
     * null in place.
     */
    public void setAdEnable(boolean adEnable) {
        isAdEnable = adEnable;
        if (!isAdEnable) return;
        if (couponList.size() == 0 || couponList.get(0) != null) {
            couponList.add(0, null);
        }
    }


    public void setClickListener(RecyclerViewClickListener rvClickListener) {
        this.rvClickListener = rvClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the progress footer. For example, 5 coupons give 6 rows, and position
        // 5 is the footer.
        return couponList.size() + 1;
    }

    private Coupon getItem(int position) {
        return couponList.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The ad check comes first, so the null placeholder at index 0 is never dereferenced. The
        // footer position equals the list size, which is the extra row counted in getItemCount.
        if (position == 0 && isAdEnable) viewType = AD_VIEW;
        else if (position == couponList.size()) viewType = PROGRESS_VIEW;
        else
            viewType = couponList.get(position).getCouponViewType() == 2 ? STORED_COUPON_VIEW : SAVED_COUPON_VIEW;
        return viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Inflates each layout with attachToRoot false, as RecyclerView expects. The final else
        // branch covers PROGRESS_VIEW.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        if (viewType == AD_VIEW) {
            v = inflater.inflate(R.layout.ad_view_row, parent, false);
            viewHolder = new AdViewVH(v);
        } else if (viewType == STORED_COUPON_VIEW) {
            v = inflater.inflate(R.layout.store_view_item_row, parent, false);
            viewHolder = new StoredCouponVH(v);
        } else if (viewType == SAVED_COUPON_VIEW) {

            v = inflater.inflate(R.layout.coupon_item_row, parent, false);
            viewHolder = new SavedCouponVH(v);
        } else {
            v = inflater.inflate(R.layout.progressbar, parent, false);
            viewHolder = new ProgressVH(v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type. A stored coupon gets its
        // Coupon looked up here, while the saved binder fetches its own.
        if (holder instanceof AdViewVH) onBindADVH(holder, position);
        else if (holder instanceof StoredCouponVH) {
            Coupon coupon = getItem(position);
            onBindStoredCouponVH(holder, coupon, position);
        } else if (holder instanceof SavedCouponVH) {
            onBindSavedCouponVH(holder, position);
        } else if (holder instanceof ProgressVH) {
            // The spinner is hidden only in the all-coupons tab and is never set back to visible
            // here.
            if (tabPosition == ALL_COUPON_TAB_POSITION) ((ProgressVH) holder).progressWheel.setVisibility(View.GONE);// don't show progress bar at first tab
        }
    }

    private void onBindADVH(final RecyclerView.ViewHolder holder, int position) {
        AdViewVH vh = (AdViewVH) holder;
        adParentCV = vh.parentCV;
        nativeAdLayout = vh.nativeAdLayout;
        // Hands the freshly bound ad views to the config helper and starts the refresh runner.
        // Only the first bind actually starts a thread, because of the guard in
        // initNativeAdRunner.
        adConfigUtil.setPreviousAdLayout(adParentCV, nativeAdLayout);
        initNativeAdRunner();
    }


    private void onBindStoredCouponVH(final RecyclerView.ViewHolder holder, Coupon coupon, int position) {
        StoredCouponVH vh = (StoredCouponVH) holder;
        vh.textCardType.setText(coupon.getCouponName());
        vh.itemView.setId(R.id.item_view);
        vh.itemView.setOnClickListener(this);
        // The untagged slot holds the adapter position that onClick reads back. coupon_avail is
        // always true for stored rows, and no img_store tag is set, so onClick passes a null image
        // view for these rows.
        vh.itemView.setTag(position);
        vh.itemView.setTag(R.id.coupon_avail, true);
        onBindValue(vh, coupon);

    }

    private void onBindValue(StoredCouponVH vh, Coupon coupon) {
        CouponUIHelper helper = new CouponUIHelper(context);
        double amount = coupon.getAmount();
        String amountType = coupon.getAmountType();
        String expiry = coupon.getExpiryDate();
        // The helper formats the amount according to its amount type. Expiry and notes rows are
        // hidden when their value is null or empty.
        String amountTypeVal = helper.getAmountTypeValue(amount, amountType);

        vh.textAmount.setText(amountTypeVal);
        //set expiry info
        if (expiry != null && expiry.trim().length() > 0) {
            vh.textExpiry.setVisibility(View.VISIBLE);
            // The expiry string is passed to DateUtils unparsed. Only a DATE_EXPIRED result
            // changes the label wording and the text colour.
            int expiryStatus = DateUtils.getInstance().checkExpiryDate(expiry);
            // A DATE_EXPIRED result is shown in red.
            if (expiryStatus == DateUtils.DATE_EXPIRED) {
                String expire = "Expired On: " + expiry;
                vh.textExpiry.setText(expire);
                vh.textExpiry.setTextColor(Color.RED);
            } else vh.textExpiry.setText("Expires On: " + expiry);
        } else vh.textExpiry.setVisibility(View.GONE);

        // set notes
        String notes = coupon.getNotes();
        // Notes are shown only when non-null and non-empty. Whitespace-only notes still count as
        // content here, unlike the trimmed expiry check.
        if (notes != null && notes.length() > 0) {
            vh.textNotes.setVisibility(View.VISIBLE);
            vh.textNotes.setText(coupon.getNotes());
        } else vh.textNotes.setVisibility(View.GONE);

    }

    private void onBindSavedCouponVH(final RecyclerView.ViewHolder holder, int position) {
        final Coupon coupon = getItem(position);
        final SavedCouponVH savedVH = (SavedCouponVH) holder;
        // Loads the store logo from a URL built from the coupon name, with the default image shown
        // while loading and on failure. On success, the loaded bitmap is cached on the coupon, and
        // on error the cached image is cleared. This relies on Picasso placing a BitmapDrawable
        // into the ImageView.
        Picasso.with(this.context).load(ImageUtils.getCouponLogoURL(coupon.getCouponName()))
                .placeholder(R.drawable.coupon_default_image)
                .error(R.drawable.coupon_default_image)
                .into(savedVH.imageStore, new Callback() {
                    @Override
                    public void onSuccess() {
                        BitmapDrawable bd = (BitmapDrawable) savedVH.imageStore.getDrawable();
                        Bitmap storeLogo = bd.getBitmap();
                        coupon.setStoreImage(storeLogo);
                    }

                    @Override
                    public void onError() {
                        coupon.setStoreImage(null);
                    }
                });
        savedVH.itemView.setId(R.id.item_view);
        savedVH.itemView.setOnClickListener(this);
        // Stores the position and the logo view in tags, so an item click can pass the logo view
        // on to the listener.
        savedVH.itemView.setTag(position);
        savedVH.itemView.setTag(R.id.img_store, savedVH.imageStore);
        savedVH.textCouponName.setText(coupon.getCouponName());
        savedVH.textCouponTitle.setText(coupon.getCouponDescription());
        // In the favorites tab, a non-null but empty description marks a store with no coupons.
        // That row gets placeholder text and is flagged unavailable, so item clicks are ignored.
        if (this.tabPosition == FAV_COUPON_TAB_POSITION && coupon.getCouponDescription() != null && coupon.getCouponDescription().isEmpty()) {
            savedVH.tableRow.setVisibility(View.GONE);
            savedVH.textCouponTitle.setText("There is no coupon at this time");
            savedVH.itemView.setTag(R.id.coupon_avail, false);
        } else {
            savedVH.tableRow.setVisibility(View.VISIBLE);
            savedVH.itemView.setTag(R.id.coupon_avail, true);
        }
        // The favourite, save, share and more buttons each carry the row position as their tag,
        // and they share this adapter as their click listener. onClick tells them apart by view
        // id.
        savedVH.chkFavStore.setTag(position);
        savedVH.chkFavStore.setSelected(coupon.isFavAdded());
        savedVH.chkFavStore.setOnClickListener(this);
        savedVH.btnSave.setTag(position);
        savedVH.btnSave.setOnClickListener(this);
        savedVH.btnShare.setTag(position);
        savedVH.btnShare.setOnClickListener(this);
        // The more button appears only when the coupon count exceeds 1. For example, a count of 3
        // shows "3 More", while a count of 1 hides the button.
        if (coupon.getCouponCount() > 1) {
            savedVH.btnMore.setVisibility(View.VISIBLE);
            savedVH.btnMore.setOnClickListener(this);
            savedVH.btnMore.setTag(position);
            String couponCount = coupon.getCouponCount() + " More";
            savedVH.textShowMore.setText(couponCount);
        } else savedVH.btnMore.setVisibility(View.GONE);

        // The helper sets the save-button state: the my-coupons tab uses its own variant, and
        // every other tab uses the generic save display.
        CouponUIHelper helper = new CouponUIHelper(context);
        if (tabPosition == MY_COUPON_TAB_POSITION) {
            helper.onApplyMyCoupon(savedVH, coupon);
        } else helper.onApplySaveCoupon(savedVH, coupon);
    }


    @Override
    public void onClick(final View v) {
        // Every branch casts the view's tag to int, so the binders above must have set the
        // position tag on each clickable view.
        if (v.getId() == R.id.item_view) {

            final int position = (int) v.getTag();
            boolean isEnable = (boolean) v.getTag(R.id.coupon_avail);
            ImageView imageView = (ImageView) v.getTag(R.id.img_store);
            // The enable flag is checked only after the tags have been read. Rows flagged
            // unavailable, such as empty favourites, produce no callback.
            if (!isEnable) return;
            Coupon coupon = getItem(position);
            onItemClicked(coupon, coupon.getCouponType(), imageView, position);
        } else if (v.getId() == R.id.btn_save) {
            int position = (int) v.getTag();
            // The save button view is treated as a ViewGroup whose first child is the icon and
            // whose second is the label, as onClickButton expects.
            onClickButton((ViewGroup) v, position);
        } else if (v.getId() == R.id.btn_share) {
            int position = (int) v.getTag();
            ShareUtil.shareCoupon(context, getItem(position), "coupons");
        } else if (v.getId() == R.id.btn_more) {
            int position = (int) v.getTag();
            Coupon coupon = getItem(position);
            onItemClicked(coupon, MORE_COUPON, v, position);
        } else if (v.getId() == R.id.chk_fav_store) {
            int position = (int) v.getTag();
            CouponUIHelper helper = new CouponUIHelper(context);
            String msg;
            Coupon coupon = getItem(position);
            // Toggles the favourite against the helper's result. An id greater than 0 means the
            // add or remove took effect; otherwise the previous state is restored on both the
            // coupon and the checkbox. The toast text depends only on which way the toggle was
            // attempted.
            if (coupon.isFavAdded()) {
                long id = helper.removeFavorite(coupon);
                if (id > 0) {
                    coupon.setFavAdded(false);
                    v.setSelected(false);
                } else {
                    coupon.setFavAdded(true);
                    v.setSelected(true);
                }
                msg = coupon.getCouponName() + " " + context.getResources().getString(R.string.remove_favorite_msg);
                ToastUtil.makeToast(context, R.drawable.ic_favorite_border_grey_svg, msg);
            } else {
                long id = helper.addFavorite(coupon);
                if (id > 0) {
                    coupon.setFavAdded(true);
                    v.setSelected(true);

                } else {
                    coupon.setFavAdded(false);
                    v.setSelected(false);
                }

                msg = coupon.getCouponName() + " " + context.getResources().getString(R.string.add_favorite_msg);
                ToastUtil.makeToast(context, R.drawable.ic_favorite_red_svg, msg);
            }
            // Sets a shared-preferences flag after every favourite toggle, including one whose
            // helper call returned 0 or less.
            PzSharedPreferences.setFavUpdated(true);
        }
    }

    private void onClickButton(ViewGroup vg, int position) {
        Coupon coupon = getItem(position);
        ImageView imageView = (ImageView) vg.getChildAt(0);
        TextView textView = (TextView) vg.getChildAt(1);
        // The scale animation runs on the icon before the save state flips.
        AnimationUtil.startAnimation(context, imageView, R.anim.anim_scale);
        if (tabPosition == MY_COUPON_TAB_POSITION) {
            onClickMyCouponSaveButton(imageView, textView, coupon, position);
        } else {
            onClickCouponSaveButton(imageView, textView, coupon, position);
        }


    }

    private void onClickCouponSaveButton(View v, TextView textView, Coupon coupon, int position) {
        CouponUIHelper helper = new CouponUIHelper(this.context);

        // The icon's selected state, not coupon.isSaved, decides whether this click saves or
        // removes the coupon. The icon state, coupon flag, label and stored record are then
        // updated together.
        if (v.isSelected()) {
            v.setSelected(false);
            coupon.setSaved(false);
            textView.setText("Save");
            helper.removeSavedCoupon(coupon);
        } else {
            v.setSelected(true);
            coupon.setSaved(true);
            textView.setText("Saved");
            helper.saveCoupon(coupon);
        }
    }

    /**
     * In the my-coupons tab, unsaving also removes the row from the list. It uses the position
     * captured in the tag at bind time, so rows shifted by an earlier removal keep their old tags
     * until they are rebound.
     */
    private void onClickMyCouponSaveButton(ImageView imageView, TextView textView, Coupon coupon, int position) {
        CouponUIHelper helper = new CouponUIHelper(this.context);
        if (imageView.isSelected()) {
            helper.removeSavedCoupon(coupon);
            removeItem(position);
            imageView.setSelected(false);
            coupon.setSaved(false);
            textView.setSelected(false);
            textView.setText("Save");
        } else {
            helper.saveCoupon(coupon);
            imageView.setSelected(true);
            coupon.setSaved(true);
            textView.setText("Remove");
            textView.setSelected(true);
        }
    }

    private void onItemClicked(Coupon coupon, String eventType, View v, int position) {
        // With no listener registered, the click is dropped and no analytics event is logged.
        if (rvClickListener != null) {
            FlurryAgent.logEvent("CoupCrossNavClick");
            rvClickListener.onItemClicked(coupon, eventType, v, position);
        }
    }


    public void removeAllItems() {
        // Clears the shared list, including any ad placeholder. After this, getItemCount still
        // returns 1, for the footer.
        this.couponList.clear();
        this.notifyDataSetChanged();
    }

    public void addItem(List<Coupon> newCouponList) {
        // Replaces the list reference instead of copying it. With ads disabled,
        // List.remove(Object) drops the first null. With ads enabled, no placeholder is inserted
        // here, so the new list must already hold one at index 0 or setAdEnable must be called
        // again.
        this.couponList = newCouponList;
        if (!isAdEnable) this.couponList.remove(null);
        this.notifyDataSetChanged();

    }

    public void removeItem(int position) {
        // Removes by index and animates only that row. Later rows keep their old position tags
        // until they are rebound.
        this.couponList.remove(position);
        this.notifyItemRemoved(position);

    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when isPressed() is true, which separates a user tap from calls to setChecked
        // made in code. Unlike the click path, the favourite flag is set from isChecked without
        // looking at the helper's result.
        CouponUIHelper helper = new CouponUIHelper(this.context);
        CheckBox chkFavStore = (CheckBox) buttonView;
        int position = (int) chkFavStore.getTag();
        Coupon coupon = getItem(position);
        if (buttonView.isPressed()) {
            String msg;
            if (isChecked) {
                helper.addFavorite(coupon);
                coupon.setFavAdded(isChecked);
                msg = coupon.getCouponName() + " " + context.getResources().getString(R.string.add_favorite_msg);
                ToastUtil.makeToast(context, R.drawable.ic_favorite_red_svg, msg);

            } else {
                helper.removeFavorite(coupon);
                coupon.setFavAdded(isChecked);
                msg = coupon.getCouponName() + " " + context.getResources().getString(R.string.remove_favorite_msg);
                ToastUtil.makeToast(context, R.drawable.ic_favorite_border_grey_svg, msg);
            }
            PzSharedPreferences.setFavUpdated(true);
        }
    }


    private void initNativeAdRunner() {
        // Allows one runner at a time. The flag is set to true before the thread starts, so the
        // runner's loop condition holds on its first check.
        if (myNativeAdRunnableThread != null) return;
        isThreadRunning = true;
        myNativeAdRunnableThread = new CouponListNativeAdRunner();
        Thread t = new Thread(myNativeAdRunnableThread);
        t.start();
    }

    public void stopAd() {
        if (myNativeAdRunnableThread != null) {
            // Clearing the reference and the flag both stop the loop. The runner notices only
            // after its current one-minute sleep.
            myNativeAdRunnableThread = null;
        }
        isThreadRunning = false;
    }

    /**
     * Refreshes the native ad every minute on the UI thread until isThreadRunning is false or a
     * later runner has replaced it (stopAd, then a new bind within the minute). The
     * context must be an AppCompatActivity for runOnUiThread.
     */
    private class CouponListNativeAdRunner implements Runnable {

        @Override
        public void run() {
            // Both conditions are checked on every pass, so a runner that has been replaced by a
            // newer one exits even while isThreadRunning is true.
            while (isThreadRunning && myNativeAdRunnableThread == this) {
                try {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                System.out.println("################CouponListNativeAdRunner.run");
                                adConfigUtil.setAdLayout(context, adParentCV, nativeAdLayout);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Waits 60,000 ms between refreshes. An interrupt or any other exception is
                    // swallowed, and the loop then checks its conditions again.
                    Thread.sleep(1000 * 60);
                } catch (Exception ie) {

                }
            }
        }
    }
}
