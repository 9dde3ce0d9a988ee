/*
 * Caches the ProgressWheel of a list row. The cast fails when the holder is created if
 * progress_wheel is a different view type.
 */
package com.prirolin.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.utils.ProgressWheel;

public class ProgressVH extends RecyclerView.ViewHolder {
  public ProgressWheel progressWheel;

  public ProgressVH(View v) {
    super(v);
      progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
  }
}
