/*
 * Caches a list row's native-ad container and its enclosing card from the inflated item view, so
 * an adapter can fill or hide them without looking them up again.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

public class AdViewVH extends RecyclerView.ViewHolder {

    public LinearLayout nativeAdLayout;
    public CardView parentCV;

    public AdViewVH(View itemView) {
        super(itemView);
        nativeAdLayout = itemView.findViewById(R.id.ad_view_row_layout);
        parentCV = itemView.findViewById(R.id.ad_parent_cv);
    }
}
