/*
 * Caches the views of a discount-card row from the item layout: the store-name text (held in
 * textTitle), the no-discount text, a favourite icon and a vendor list container.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.utils.ProgressWheel;

public class DgcVH extends RecyclerView.ViewHolder {
    public TextView textStoreName;
    public ImageView chkFavStore;
    public ImageView imageIcon;
    public ProgressWheel progressWheel;
    public LinearLayout llVendorList;
    public TextView textTitle;
    public TextView textNoDiscount;

    public DgcVH(View v) {
        super(v);
        textTitle = v.findViewById(R.id.text_store_name);
        textNoDiscount = v.findViewById(R.id.text_no_discount);

        chkFavStore = v.findViewById(R.id.chk_fav_store);
        llVendorList = v.findViewById(R.id.ll_vendor_list);
    }
}
