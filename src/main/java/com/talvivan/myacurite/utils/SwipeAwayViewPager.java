/*
 * Extends the pager so that a horizontal swipe past either end asks a listener to collapse it. The
 * touch-down x is recorded on both the intercept path and the touch path, because a down event can
 * arrive through either one. On lift-up, the distance from that point is compared with the system
 * paging slop. Normal paging still runs for every event.
 */
package com.talvivan.myacurite.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that reports a swipe past its first or last page, so its owner can close it.
 */
public class SwipeAwayViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void collapsePager();
    }

    private OnSwipeOutListener swipeOutListener;
    private float downX;
    private final int touchSlop;

    public SwipeAwayViewPager(Context context) {
        this(context, null);
    }

    public SwipeAwayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is scaled for screen density, so it is in the same pixel units as
        // MotionEvent.getX.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.swipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeOutListener != null
                && getAdapter() != null) {
            float dx = ev.getX() - downX;
            // Example: on page 0, a down at 100 and an up at 180 give dx 80, a rightward drag;
            // with a slop of 48 this counts as past the first page. A drag to the left on the last
            // page mirrors this case.
            boolean pastFirst = getCurrentItem() == 0 && dx > touchSlop;
            boolean pastLast = getCurrentItem() == getAdapter().getCount() - 1 && dx < -touchSlop;
            if (pastFirst || pastLast) {
                swipeOutListener.collapsePager();
            }
        }
        // The event is always passed on, so ordinary page changes and the fling still work
        // alongside the collapse check.
        return super.onTouchEvent(ev);
    }
}
