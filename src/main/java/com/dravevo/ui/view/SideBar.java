/*
 * Draws the 27 index labels in equal-height rows and maps a touch's y position to a row. A letter
 * is reported to the listener and shown in the optional text view only when the touched row
 * changes. Releasing or cancelling clears the highlight and hides the text view again.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index beside a contact list: A to Z, then "#". Touching or dragging over it reports the
 * letter under the finger and shows it in the text view given by setTextView.
 */
public class SideBar extends View {

    /**
     * The row order follows this array: row i shows LETTERS[i], and the touch code indexes it the
     * same way.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * -1 means no row is highlighted; it is reset to -1 when the finger lifts.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Example: a 540 px tall bar gives rows of 540 / 27 = 20 px.
        float singleHeight = (float) height / LETTERS.length;
        mPaint.setAntiAlias(true);
        // Text takes 80% of the row height or 80% of the width, whichever is smaller, so labels
        // fit on short and on narrow bars alike.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 80% of the way down each row, roughly matching the text size.
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    /**
     * Overriding dispatchTouchEvent and always returning true means this view takes the whole
     * gesture, whatever is registered elsewhere.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The bar is split into equal rows, one per letter; a finger above or below the bar
        // picks nothing.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // The getY() >= 0 check is needed because the int cast truncates toward zero, so a y
        // slightly above the bar would otherwise map to row 0. With 20 px rows, y = 45 gives 2.25,
        // so row 2 ("C") is reported once and not again while the finger stays in that row.
        if (index != mChoose && index >= 0 && index < LETTERS.length && event.getY() >= 0) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = index;
            invalidate();
        }
        return true;
    }
}
