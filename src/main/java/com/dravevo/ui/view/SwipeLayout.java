/*
 * Decides, gesture by gesture, whether SwipeRefreshLayout may start a pull-to-refresh.
 * onInterceptTouchEvent records the y position on touch down. While the finger moves, it clears
 * isScrollTop once the finger has gone up by more than the touch slop, and enables the layout only
 * while both canRefresh and isScrollTop hold. Every event is still passed to the superclass.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 顶部刷新
 */
public class SwipeLayout extends SwipeRefreshLayout {

    /**
     * 是否可以刷新
     */
    private boolean canRefresh;

    protected float startY;

    /**
     * Starts true; once cleared, only setScrollTop(true) sets it again.
     */
    protected boolean isScrollTop = true;

    protected Context mContext;

    public SwipeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Defaults to false, and while false every move disables refresh.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setScrollTop(boolean isScrollTop) {
        this.isScrollTop = isScrollTop;
    }

    /**
     * Pull-to-refresh is enabled only while canRefresh and isScrollTop are both true. Once
     * isScrollTop is cleared, it stays false until setScrollTop(true) is called.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int distanceY = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing the finger re-enables the layout, so the next gesture starts enabled.
                this.setEnabled(true);
                int touchSlopUp = ViewConfiguration.get(mContext).getScaledTouchSlop();
                if (distanceY > touchSlopUp) {
                    isScrollTop = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Baseline for the distance measured on later move events.
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = ev.getY();
                // Positive when the finger has moved up: for example, startY 400 and endY 360 give
                // 40, and with a touch slop of 24 px isScrollTop becomes false.
                distanceY = (int) (startY - endY);
                if (canRefresh) {
                    if (distanceY > 0) {
                        int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                        if (distanceY > touchSlop) {
                            isScrollTop = false;
                        }
                    }
                    if (isScrollTop) {
                        this.setEnabled(true);
                    } else {
                        this.setEnabled(false);
                    }
                } else {
                    this.setEnabled(false);
                }
                break;
        }
        // The superclass still sees every event and acts only while the layout is enabled.
        return super.onInterceptTouchEvent(ev);
    }
}
