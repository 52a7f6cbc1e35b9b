/*
 * Button made of two TextViews inflated from a layout: the text and its size go to one view, and
 * click listeners go to the other.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cofocoko.ssl.R;

public class YspButton extends FrameLayout {
    private TextView mBgView;
    private TextView mTopView;
    public YspButton(Context context) {
        this(context, null);
    }

    public YspButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YspButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * In the layout editor nothing is inflated and both fields stay null, so the setters below
     * work only at run time.
     */
    private void init(Context context) {
        if (!isInEditMode()){
            inflate(context, R.layout.btn_item_click_bg, this);
            mBgView = (TextView) findViewById(R.id.tv_bg_view);
            mTopView = (TextView) findViewById(R.id.tv_top_view);
        }
    }

    public void setBtnText(String str){
        mBgView.setText(str);
    }

    /**
     * The int is passed to TextView.setTextSize, which reads it as scaled pixels (sp).
     */
    public void setTextSize(int size){
        mBgView.setTextSize(size);
    }

    public void setTopTvClickListener(OnClickListener listener){
        mTopView.setOnClickListener(listener);
    }
}
