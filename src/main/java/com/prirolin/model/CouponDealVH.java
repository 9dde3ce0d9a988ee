/*
 * Caches the views of a coupon or deal row: card, product image, merchant name, description, deal
 * type and two separate status texts. The constructor registers the holder as the click listener
 * for the whole row and for the share and shop buttons.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

public class CouponDealVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView btnShop,imageProduct,btnShare;
    public TextView textCouponName;
    public TextView textDealType;
    public TextView textCouponTitle;
    public TextView textStatus;
    public CardView cardView;
    public FrameLayout statusLayout;
    public TextView statusTV;

    public CouponDealVH(View v) {
        super(v);
        textStatus = v.findViewById(R.id.text_expired_status);
        cardView = v.findViewById(R.id.card_view);
        // The layout must contain btn_share and btn_shop, because listeners are set on these views
        // directly and a missing id would throw NullPointerException here.
        btnShare = v.findViewById(R.id.btn_share);
        btnShop = v.findViewById(R.id.btn_shop);
        imageProduct = v.findViewById(R.id.img_product);
        textCouponName = v.findViewById(R.id.merchant_name);
        textCouponTitle = v.findViewById(R.id.text_description);
        textDealType = v.findViewById(R.id.text_deal_type);
        statusTV = v.findViewById(R.id.deal_status);
        // Any listener an adapter later sets on the row or on either button replaces this holder
        // as the handler for that view.
        v.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }
}
