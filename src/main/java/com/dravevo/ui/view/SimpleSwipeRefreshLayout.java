/*
 * Extends SwipeRefreshLayout for a layout whose direct child is a ViewPager. canChildScrollUp asks
 * the list given through setListView instead of the child. onInterceptTouchEvent steps aside for
 * the rest of a gesture once it turns mostly horizontal, leaving that gesture to the pager. The
 * caller has to update setListView when the page changes.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ViewPager of lists. A pull starts only when the list of the current
 * page (setListView) is at its top, and a sideways drag is left to the pager.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Used only as a switch: horizontal gestures are handed off only when a pager has been set.
     */
    private ViewPager mViewPager;
    private ListView mListView;
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    /**
     * True from the moment a gesture is judged horizontal until the next down, up or cancel event.
     */
    private boolean mPagerDragging;

    public SimpleSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mListView != null) {
            // canScrollVertically(-1) is true while the list can still scroll up, that is, while
            // it is not at its top; returning true stops a refresh pull from starting.
            return mListView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // The start point of each gesture is recorded so that later moves can be measured from
            // it.
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mPagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPagerDragging) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                // Example with a slop of 16: dx 30 and dy 10 hands the gesture to the pager; dx 10
                // is still under the slop, so the decision waits.
                if (mViewPager != null && dx > mTouchSlop && dx > dy) {
                    mPagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPagerDragging = false;
                break;
        }
        // Gestures that are not horizontal fall through to SwipeRefreshLayout's own pull handling.
        return super.onInterceptTouchEvent(ev);
    }
}
