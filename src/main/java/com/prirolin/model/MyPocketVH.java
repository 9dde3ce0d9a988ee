/*
 * Caches the views of a pocket row for one store. These are the header, icon and store name; the
 * loyalty count, coupon count and gift value texts with their labels; a deals label; the table
 * row; and the loyalty, coupon and gift layouts.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

public class MyPocketVH extends RecyclerView.ViewHolder {

    public ImageView imageIcon;
    public LinearLayout cardHeader;
    public LinearLayout couponLayout;
    public LinearLayout loyaltyLayout;
    public LinearLayout giftLayout;
    public TextView textTitle;
    public TextView textLoyaltyCount;
    public TextView textCouponCount;
    public TextView textGiftValue;
    public TableRow row;
    public TextView textLoyalty;
    public TextView textCoupon;
    public TextView textGift;
    public TextView textDeals;

    public MyPocketVH(View v) {
        super(v);
        // Each cast throws ClassCastException when the holder is created if the view under that id
        // has a different type.
        cardHeader = (LinearLayout) v.findViewById(R.id.card_header);
        imageIcon = (ImageView) v.findViewById(R.id.store_icon);
        textTitle = (TextView) v.findViewById(R.id.text_store_name);
        textLoyaltyCount = (TextView) v.findViewById(R.id.loyalty_count);
        textCouponCount = (TextView) v.findViewById(R.id.coupon_count);
        textGiftValue = (TextView) v.findViewById(R.id.gift_card);
        textLoyalty = (TextView) v.findViewById(R.id.text_loyalty);
        textCoupon = (TextView) v.findViewById(R.id.text_coupon);
        textGift = (TextView) v.findViewById(R.id.text_gift);
        textDeals = (TextView) v.findViewById(R.id.text_deals);
        // Here card_layout must be a TableRow, while StoredCouponVH casts an id of the same name
        // to LinearLayout. Each works only with its own inflated layout.
        row = (TableRow) v.findViewById(R.id.card_layout);
        loyaltyLayout = (LinearLayout) v.findViewById(R.id.loyalty_layout);
        couponLayout = (LinearLayout)v.findViewById(R.id.coupon_layout);
        giftLayout = (LinearLayout) v.findViewById(R.id.gift_layout);

    }
}
