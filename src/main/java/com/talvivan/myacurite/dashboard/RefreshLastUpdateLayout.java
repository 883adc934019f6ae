package com.talvivan.myacurite.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Layout holding the last refresh timestamp; its height follows the pull distance of a swipe to refresh layout.
 */
public class RefreshLastUpdateLayout extends LinearLayout
{
    private TextView lastRefreshTimestamp;

    private Rect initialBounds;

    public RefreshLastUpdateLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Must be set before the first pre-draw with a positive gap, or the listener dereferences
     * null.
     */
    public void setLastRefreshTimestamp(TextView lastRefreshTimestamp)
    {
        this.lastRefreshTimestamp = lastRefreshTimestamp;
    }

    /**
     * Resizes this layout on every pre-draw of the swipe layout's first child. The child's top
     * moves away from the swipe layout's top during a pull.
     */
    public void setSwipeLayoutTarget(final SwipeRefreshLayout swipeLayout)
    {
        // On every pre-draw, track the gap between the swipe layout's top and its first child's top
        // and resize this layout to match it.

        final View target = swipeLayout.getChildAt(0);

        // A swipe layout without children has nothing to track, so no listener is added.
        if (target == null)
        {
            return;
        }

        target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            private final Rect previousBounds = new Rect();
            private final Rect currentBounds = new Rect();

            @Override
            public boolean onPreDraw()
            {
                // The top is the swipe layout's top and the bottom is the child's top, so height()
                // is the pull gap. For example, parent top 0 and child top 120 gives 120.
                currentBounds.set(target.getLeft(), 0, target.getRight(), target.getTop());

                if (initialBounds == null)
                {
                    initialBounds = new Rect();
                    initialBounds.set(currentBounds);
                }

                if (!previousBounds.equals(currentBounds))
                {
                    if (currentBounds.height() > 0)
                    {
                        if (swipeLayout.isRefreshing())
                        {
                            // While the layout is refreshing, only a shrinking gap collapses this layout to
                            // zero. A growing gap leaves it as it is.
                            if (currentBounds.height() < previousBounds.height())
                            {
                                lastRefreshTimestamp.setVisibility(View.GONE);

                                getLayoutParams().height = 0;
                            }
                        }
                        else
                        {
                            lastRefreshTimestamp.setVisibility(View.VISIBLE);

                            getLayoutParams().height = currentBounds.height();
                        }
                    }
                    else
                    {
                        getLayoutParams().height = 0;
                    }

                    // Changing the layout params alone does not re-measure, so the new height
                    // takes effect only here.
                    requestLayout();

                    previousBounds.set(currentBounds);
                }

                // Returning true lets every frame draw, whether or not the size changed.
                return true;
            }
        });
    }
}
