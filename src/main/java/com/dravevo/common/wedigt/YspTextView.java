/*
 * TextView whose background, outside the layout editor, is a rounded drawable in the app-wide
 * EnterConfig color, wrapped in a selector by DrawableUtils.
 */
package com.dravevo.common.wedigt;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.utils.DrawableUtils;

public class YspTextView extends TextView {
    public YspTextView(Context context) {
        this(context, null);
    }

    public YspTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YspTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        if (!isInEditMode()){
            int color = EnterConfig.getInstance().getGlobalColor();
            int radius = context.getResources().getDimensionPixelOffset(R.dimen.btn_radio_size);
            Drawable radioDrawable = DrawableUtils.newRadioDrawable(Color.TRANSPARENT, radius, color, color);
            Drawable drawableSelector = DrawableUtils.newSelector(radioDrawable, null, null, null);
            setBackground(drawableSelector);
        }
    }
}
