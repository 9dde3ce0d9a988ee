/*
 * Counts vertical scroll only in the direction that would change the state; subclasses supply show
 * and hide.
 */
package com.prirolin.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls hide() once when the list scrolls down past a threshold and show() once when it scrolls
 * back up.
 */
public abstract class MyRecyclerScroll extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before this call's dy is added, so the flip comes one event late: while
        // visible, dy 15 then 10 makes 25, and hide() fires on the event after that.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            hide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            show();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Steps in the other direction are ignored, not subtracted, so the total only grows until
        // a flip resets it to 0.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void show();

    public abstract void hide();
}
