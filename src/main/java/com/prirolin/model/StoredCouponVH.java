/*
 * Caches the views of a stored card row: icon text, colour circle layout, card type, amount, notes
 * and expiry texts, and the card layout.
 */
package com.prirolin.model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

public class StoredCouponVH extends RecyclerView.ViewHolder {

    public LinearLayout cardCircleIcon;
    public TextView cardIcon;
    public TextView textCardType;
    public TextView textAmount;
    public TextView textNotes;
    public TextView textExpiry;
    public LinearLayout cardLayout;
    public TableRow tableRow;


    public StoredCouponVH(View v) {
        super(v);
        cardIcon = (TextView) v.findViewById(R.id.card_icon);
        textCardType = (TextView) v.findViewById(R.id.card_type);
        textNotes = (TextView) v.findViewById(R.id.text_notes);
        textExpiry = (TextView) v.findViewById(R.id.text_expiry_date);
        textAmount = (TextView) v.findViewById(R.id.text_amount);
        cardCircleIcon = (LinearLayout) v.findViewById(R.id.card_color_layout);
        // Here card_layout is cast to LinearLayout, which only works because this holder is
        // inflated with a layout where that id is one.
        cardLayout = (LinearLayout) v.findViewById(R.id.card_layout);

    }
}
