/*
 * A ViewPager driven by a self-reposting Runnable. startAutoScroll schedules the first turn. Each
 * run moves to the next page and schedules the following one, until stopAutoScroll removes it.
 */
package com.pririto.uc.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that turns to its next page, wrapping round, every interval while auto scroll runs. */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Delay between page turns, in milliseconds. A change takes effect at the next repost.
     */
    private long interval = 1500;

    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps from the last page to the first. With 3 pages, page 2 goes to 0. It does
                // nothing with no adapter or only one page.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts unconditionally, so the loop keeps running even with too few pages, until it
            // is stopped.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removes any pending run first, so calling start twice does not create two loops.
        removeCallbacks(scrollNext);
        postDelayed(scrollNext, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollNext);
    }
}
