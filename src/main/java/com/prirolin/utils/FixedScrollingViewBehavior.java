package com.prirolin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * Measures a match_parent scrolling child so it fills the space the app bar leaves once it has
 * scrolled away.
 */
public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
        super();
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(
            CoordinatorLayout parent,
            View child,
            int parentWidthMeasureSpec,
            int widthUsed,
            int parentHeightMeasureSpec,
            int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            // If the child's height is set to match_parent/-1, we need to set
            // the child to the provided available height. This can be done by
            // dispatching the corresponding measure call.
            final List<View> dependencies = parent.getDependencies(child);
            // Returning false lets CoordinatorLayout measure the child in its default way.
            if (dependencies.isEmpty())
                return false;
            // Find the dependent app bar...
            final AppBarLayout appBarLayout = findFirstAppBarLayout(dependencies);
            // The app bar's measured height and scroll range only hold once it has been laid out.
            if (appBarLayout == null || !ViewCompat.isLaidOut(appBarLayout))
                return false;
            // The child follows the app bar's fitsSystemWindows setting so both get the same
            // insets.
            if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                ViewCompat.setFitsSystemWindows(child, true);
            }
            // ...and adjust the child's height based on its scrolling properties and the
            // available height.
            final int totalScrollRange = appBarLayout.getTotalScrollRange();
            // heightUsed is the height used by other subviews (such as a tablayout)
            final int availableHeight = parent.getHeight() - heightUsed;
            final int toolbarVisibleHeight = appBarLayout.getMeasuredHeight();
            // Example: parent 1000, app bar 300 with scroll range 200, heightUsed 0 gives 1000 -
            // 300 + min(200, 1000) = 900. That is the space below the 100 px the collapsed bar
            // still shows.
            int menuHeight = parent.getHeight() - toolbarVisibleHeight + Math.min(totalScrollRange, availableHeight);

            final int menuHeightSpec =
                    View.MeasureSpec.makeMeasureSpec(menuHeight, View.MeasureSpec.EXACTLY);
            parent.onMeasureChild(
                    child,
                    parentWidthMeasureSpec,
                    widthUsed,
                    menuHeightSpec,
                    heightUsed);

            // True tells CoordinatorLayout this child is already measured.
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns the first AppBarLayout in dependency order, or null if there is none.
     */
    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        final int z = views.size();
        for (int i = 0; i < z; i++) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
