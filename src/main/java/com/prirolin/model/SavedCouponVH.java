/*
 * Caches the views of a saved-coupon row: store image, favourite icon, name, description and
 * show-more texts, the save, share and more button layouts, and their table row. The constructor
 * registers this holder as the click listener for the whole row and the three button layouts.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

public class SavedCouponVH extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public ImageView imageStore, chkFavStore;
    public TextView textCouponName;
    public TextView textCouponTitle;
    public TextView textShowMore;
    public LinearLayout btnSave,btnShare,btnMore;
    public TableRow tableRow;

    public SavedCouponVH(View v) {
        super(v);
        imageStore = (ImageView) v.findViewById(R.id.img_store);
        textCouponName = (TextView) v.findViewById(R.id.coupon_name);
        textCouponTitle = (TextView) v.findViewById(R.id.text_description);
        textShowMore = (TextView) v.findViewById(R.id.text_show_more);
        chkFavStore = (ImageView) v.findViewById(R.id.chk_fav_store);
        // btn_save, btn_share and btn_more must all exist in the layout, because listeners are set
        // on them directly and a missing id throws NullPointerException.
        btnSave = (LinearLayout)v.findViewById(R.id.btn_save);
        btnShare = (LinearLayout)v.findViewById(R.id.btn_share);
        btnMore = (LinearLayout)v.findViewById(R.id.btn_more);
        tableRow= (TableRow)v.findViewById(R.id.tr_btn_row);
        // A listener that an adapter later sets on any of these views replaces this holder as its
        // click handler.
        v.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
