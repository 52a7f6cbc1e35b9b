/*
 * Draws a horizontal line with POINT_COUNT evenly spaced dots and a larger shadowed thumb on the
 * selected dot, and turns touch positions into a dot index. The index is clamped to the valid
 * range in setCurrentProgress, whether it comes from a caller or from a touch. Down and move
 * events only move the thumb; the listener hears the final index on release.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cofocoko.ssl.R;

/**
 * A slider of POINT_COUNT text sizes: a line with one dot per size and a thumb on the chosen
 * one. Dot i sits at radius + i * itemWidth. A tap or drag picks the nearest dot and reports it.
 */
public class SetTextSizeView extends View {

    /**
     * Changing this changes the gap between dots, since getItemWidth divides by POINT_COUNT - 1.
     */
    public static final int POINT_COUNT = 4;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the thumb and the inset of the line from both edges; the small dots use a third of
     * it.
     */
    private final float mRadius;
    /**
     * Always kept in the range 0 to POINT_COUNT - 1 by setCurrentProgress.
     */
    private int mCurrentProgress = 1;
    private OnPointResultListener mListener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimensionPixelOffset(R.dimen.font_size_radius);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setShadowLayer(mRadius / 4, 0, 0, Color.DKGRAY);
    }

    public float getItemWidth() {
        // Example: width 300 and radius 15 give (300 - 30) / 3 = 90, putting the dots at x = 15,
        // 105, 195 and 285.
        return (getWidth() - 2 * mRadius) / (POINT_COUNT - 1);
    }

    public void setCurrentProgress(int progress) {
        mCurrentProgress = Math.max(0, Math.min(POINT_COUNT - 1, progress));
        invalidate();
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float itemWidth = getItemWidth();
        canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mLinePaint);
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawCircle(mRadius + i * itemWidth, y, mRadius / 3, mLinePaint);
        }
        canvas.drawCircle(mRadius + mCurrentProgress * itemWidth, y, mRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemWidth = getItemWidth();
        // Zero or negative before layout or when the view is narrower than two radii; the touch is
        // then not consumed.
        if (itemWidth <= 0) {
            return false;
        }
        // Rounds to the nearest dot: with the numbers above, x = 160 gives (160 - 15) / 90 = 1.61,
        // which rounds to 2; a point past either end is clamped by setCurrentProgress.
        int point = Math.round((event.getX() - mRadius) / itemWidth);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setCurrentProgress(point);
                return true;
            // Only the release reports a result, so a drag across several dots produces one
            // callback with the final dot.
            case MotionEvent.ACTION_UP:
                setCurrentProgress(point);
                if (mListener != null) {
                    mListener.onPointResult(mCurrentProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnPointResultListener {
        void onPointResult(int point);
    }
}
