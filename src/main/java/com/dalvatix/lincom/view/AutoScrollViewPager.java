/*
 * A self-reposting runnable moves to the next page, wrapping from last to first, and schedules
 * itself again every interval until stopAutoScroll or detaching from the window removes it.
 */
package com.dalvatix.lincom.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on one page every interval once startAutoScroll is called.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    /**
     * Bound to the looper of the thread that creates the view, normally the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            // With no adapter or one page it doesn't move but keeps posting, so scrolling starts
            // by itself once more pages appear.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // e.g. 3 pages at index 2 go to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next repost, not for a delay already waiting.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
