/*
 * Draws the items near mCurrentItem, shifted vertically by mOffset, the part of a drag not yet
 * turned into whole item steps. scrollBy adds each move's pixels to mOffset and calls moveBy once
 * per full row height; on release the leftover offset is rounded to the nearest item. moveBy and
 * normalize keep the index in range, wrapping when the wheel is cyclic and stopping at the ends
 * otherwise. Each listener hears when scrolling starts and finishes.
 */
package com.dravevo.ui.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dravevo.ui.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing getVisibleItems() rows around the current item. Dragging moves the
 * selection one item per row height; on release the wheel settles on the nearest item and the
 * scrolling listeners are told. A cyclic wheel wraps around at both ends, otherwise it stops at
 * the first and last item.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    /**
     * Stays within 0 to count - 1, or 0 when there are no items, because every change goes through
     * normalize.
     */
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    private boolean mCyclic = false;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    private float mLastY;
    /**
     * After scrollBy it stays strictly between -itemHeight and itemHeight; a positive value draws
     * the rows lower.
     */
    private float mOffset;
    /**
     * Set on the first non-zero move so that each started gesture produces exactly one started and
     * one finished callback.
     */
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An 18sp text size, converted to pixels; it is also the base for the measured size and
        // for the row height before layout.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Fits the current index to the new adapter's item count.
        setCurrentItem(mCurrentItem);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row, so that getItemHeight never divides by zero; a relayout is requested
        // because the measured height depends on this count.
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index out of range wraps on a cyclic wheel and is clamped to the first or last item
     * otherwise.
     */
    public void setCurrentItem(int index) {
        // An empty or missing adapter pins the index to 0.
        int count = getItemsCount();
        if (count == 0) {
            mCurrentItem = 0;
        } else {
            mCurrentItem = normalize(index, count);
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int normalize(int index, int count) {
        if (mCyclic) {
            // Java's % keeps the sign of the dividend, so index -1 with 5 items gives -1, which
            // becomes 4.
            int r = index % count;
            return r < 0 ? r + count : r;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private float getItemHeight() {
        int h = getHeight();
        // Before layout the height is 0, so the row height falls back to twice the text size.
        return h > 0 ? (float) h / mVisibleItems : mTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 18sp at density 2 is 36 px, so 5 visible rows ask for 36 * 2 * 5 = 360 px.
        int desiredHeight = (int) (mTextSize * 2 * mVisibleItems);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        int width = resolveSize((int) (mTextSize * 4), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // One extra row on each side beyond the visible ones: 5 visible rows draw i from -3 to 3,
        // so rows sliding in during a drag are already drawn.
        int half = mVisibleItems / 2 + 1;
        mPaint.setTextSize(mTextSize);
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            // A non-cyclic wheel leaves rows before the first item and after the last one blank.
            if (!mCyclic && (index < 0 || index >= count)) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(normalize(index, count));
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + mOffset;
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centres the text vertically on y, not its
            // baseline.
            canvas.drawText(text.toString(), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        // The two lines frame the centre row, whose height matches the row spacing.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the touch to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                mOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                if (!mScrolling && dy != 0) {
                    mScrolling = true;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settle on the nearest item: more than half a row past the centre moves one more.
                float itemHeight = getItemHeight();
                if (Math.abs(mOffset) > itemHeight / 2) {
                    // Example with 40 px rows: a leftover offset of 25 moves one item back, while
                    // 15 leaves the item as it is.
                    moveBy(mOffset > 0 ? -1 : 1);
                }
                mOffset = 0;
                invalidate();
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Dragging down (positive dy) brings earlier items into the centre.
     */
    private void scrollBy(float dy) {
        float itemHeight = getItemHeight();
        mOffset += dy;
        // Example with 40 px rows: an offset of 90 moves two items back and leaves 10. At an end
        // of a non-cyclic wheel the offset is zeroed instead, so the wheel does not drift past it.
        while (mOffset >= itemHeight) {
            if (!moveBy(-1)) {
                mOffset = 0;
                break;
            }
            mOffset -= itemHeight;
        }
        while (mOffset <= -itemHeight) {
            if (!moveBy(1)) {
                mOffset = 0;
                break;
            }
            mOffset += itemHeight;
        }
        invalidate();
    }

    private boolean moveBy(int step) {
        int count = getItemsCount();
        int target = mCurrentItem + step;
        // Returns false without moving at either end of a non-cyclic wheel; scrollBy uses this to
        // stop its loops.
        if (!mCyclic && (target < 0 || target >= count)) {
            return false;
        }
        mCurrentItem = normalize(target, count);
        return true;
    }
}
