/*
 * Callback contract that reports an item click with its object, name, view and position.
 */
package com.prirolin.listener;

import android.view.View;

public interface RecyclerViewClickListener {
    void onItemClicked(Object object, String name, View view, int position);
}
