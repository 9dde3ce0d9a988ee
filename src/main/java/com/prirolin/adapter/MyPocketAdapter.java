/*
 * Lists stores as cards in a RecyclerView. Each card shows a remote logo, a header colour that
 * alternates between two, and loyalty, coupon and gift sections that are enabled only when their
 * counts are non-zero. Every clickable view carries its row position as a tag, and the adapter
 * handles the clicks itself, mapping the view id to "L", "C", "G" or "A", which is passed with the
 * store to the registered listener. A store flagged as highlighted gets a one-time colour flash on
 * bind; the flag is then cleared, so later binds draw the card white.
 */
package com.prirolin.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.MyPocketVH;
import com.prirolin.model.Store;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyPocketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    Resources res;
    private RecyclerViewClickListener rvClickListener;
    private List<Store> storeList;
    /**
     * Rows alternate between these two colours by position modulo 2.
     */
    private int[] card_header_color = new int[]{R.color.panel_header_bg_1, R.color.panel_header_bg_2};

    public MyPocketAdapter(Context context, List<Store> storeList) {
        this.context = context;
        this.res = context.getResources();
        this.storeList = storeList;
    }

    public void setClickListener(RecyclerViewClickListener clickListener) {
        this.rvClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return storeList.size();
    }

    @Override
    public MyPocketVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mypocket_item_row, parent, false);
        return new MyPocketVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyPocketVH vh = (MyPocketVH) holder;
        Store store = storeList.get(position);

        vh.imageIcon.setVisibility(View.VISIBLE);
        Picasso.with(context).load(ImageUtils.getMyPocketLogoURL(store.getStoreName())).into(vh.imageIcon);

        // Gives the root the card_view id so onClick can tell a card click from a section click.
        vh.itemView.setId(R.id.card_view);
        // The tag is the position at bind time; onClick reads it back to pick the store.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);

        vh.loyaltyLayout.setTag(position);
        vh.loyaltyLayout.setOnClickListener(this);
        vh.couponLayout.setTag(position);
        vh.couponLayout.setOnClickListener(this);
        vh.giftLayout.setTag(position);
        vh.giftLayout.setOnClickListener(this);

        // Position 3 gives 3 % 2 = 1, so that row uses panel_header_bg_2 for both header fill and
        // border.
        int color_index = position % card_header_color.length;
        ColorUtil.getInstance().applyGradientDrawableColor(vh.cardHeader, context.getResources().getColor(card_header_color[color_index]));
        ColorUtil.getInstance().applyGradientDrawableStrokeColor(vh.row, 2, context.getResources().getColor(card_header_color[color_index]));

        vh.textTitle.setText(store.getStoreName());
        bindCardDetails(vh, store);

        highlightRecent(vh, store);
    }

    private void highlightRecent(final MyPocketVH holder, Store storeItem) {
        if (storeItem.isHighlighted()) {
            ValueAnimator colorAnim = new ValueAnimator();
            // With REVERSE and one repeat, the animation runs white to light_1 to light_blue over
            // one second, then back over another, ending white.
            colorAnim.setIntValues(context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.light_1), context.getResources().getColor(R.color.light_blue));
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.setRepeatCount(1);
            colorAnim.setDuration(1000);
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // A recycled holder now bound to another store keeps the colour its bind set.
                    if (!storeItem.getStoreName().equals(holder.textTitle.getText().toString())) return;
                    CardView cardView = ((CardView) holder.itemView);
                    cardView.setCardBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            colorAnim.start();
            // Cleared at once so that rebinding this row, for example after a scroll, does not
            // flash it again.
            storeItem.setHighlighted(false);
        } else {
            ((CardView) holder.itemView).setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    private void bindCardDetails(final MyPocketVH vh, final Store store) {
        final int loyalty = store.getLoyalty();
        final int coupon = store.getCoupon();
        final int giftCount = store.getGiftCount();
        final double gift = store.getGift();

        // A disabled section does not fire its click listener, so a zero count cannot open its
        // page.
        if (loyalty == 0) {
            vh.loyaltyLayout.setEnabled(false);
            vh.textLoyaltyCount.setVisibility(View.GONE);
            vh.textLoyalty.setTextColor(res.getColor(R.color.light_grey));
        } else {
            vh.loyaltyLayout.setEnabled(true);
            vh.textLoyaltyCount.setVisibility(View.VISIBLE);
            vh.textLoyalty.setTextColor(res.getColor(R.color.green));
            vh.textLoyaltyCount.setText(String.valueOf(loyalty));
        }

        if (coupon == 0) {
            vh.couponLayout.setEnabled(false);
            vh.textCouponCount.setVisibility(View.GONE);
            vh.textCoupon.setTextColor(res.getColor(R.color.light_grey));
        } else {
            vh.couponLayout.setEnabled(true);
            vh.textCouponCount.setVisibility(View.VISIBLE);
            vh.textCoupon.setTextColor(res.getColor(R.color.purple));
            vh.textCouponCount.setText(String.valueOf(coupon));
        }

        if (giftCount == 0) {
            vh.giftLayout.setEnabled(false);
            vh.textGiftValue.setVisibility(View.GONE);
            vh.textGift.setTextColor(res.getColor(R.color.light_grey));
        } else {
            // Whether the section is enabled follows the gift count, while the text follows the
            // gift value.
            vh.textGiftValue.setVisibility(View.VISIBLE);
            vh.giftLayout.setEnabled(true);
            vh.textGift.setTextColor(res.getColor(R.color.pink));
            // giftCount 2 with gift 0 shows "$$"; gift 12.5 shows "$12.50", formatted in the
            // default locale.
            if (gift == 0) {
                vh.textGiftValue.setText("$$");
            } else {
                vh.textGiftValue.setText("$" + String.format("%.2f", gift));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag holds an Integer set in onBindViewHolder, so it always matches a row bound by
        // this adapter.
        int position = (int) v.getTag();
        if (id == R.id.loyalty_layout) {
            //open my loyalty page
            gotoNextPage(storeList.get(position), "L", v, position);
        } else if (id == R.id.coupon_layout) {
            //open my coupon page
            gotoNextPage(storeList.get(position), "C", v, position);
        } else if (id == R.id.gift_layout) {
            //open my gift page
            gotoNextPage(storeList.get(position), "G", v, position);
        } else if (id == R.id.card_view) {
            //open common header
            gotoNextPage(storeList.get(position), "A", v, position);
        }
    }

    private void gotoNextPage(Store item, String caller, View v, int position) {
        if (rvClickListener != null) {
            rvClickListener.onItemClicked(storeList.get(position), caller, v, position);
        }
    }


    public void addItem(List<Store> list) {
        // Keeps the caller's list itself, so removeAllItem and insertItem later change that same
        // list.
        this.storeList = list;
        notifyDataSetChanged();
    }

    public void removeAllItem() {
        this.storeList.clear();
        notifyDataSetChanged();
    }

    public void insertItem(Store item, int position) {
        // With four stores, inserting at 1 makes the size 5, and rows 2 to 4 are rebound (start 2,
        // count 5 - 1 - 1 = 3).
        storeList.add(position, item);
        notifyItemInserted(position);
        // The rows below moved down one: rebind them so their position tags follow.
        notifyItemRangeChanged(position + 1, storeList.size() - position - 1);
    }

    public void itemChanged(Store item, int position) {
        // Only this row is rebound; no positions move.
        storeList.set(position, item);
        notifyItemChanged(position);
    }

    public Store getItem(int position) {
        return this.storeList.get(position);
    }
}
