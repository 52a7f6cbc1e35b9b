/*
 * EditText whose background is built by DrawableUtils from a corner radius, the global EnterConfig
 * color, white and a line width, with one padding value applied to every side.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.utils.DrawableUtils;

public class EnterplorerPswEditText extends EditText {
    public EnterplorerPswEditText(Context context) {
        super(context);
        init(context);
    }

    public EnterplorerPswEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnterplorerPswEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor. The color and the dimension resources are read only here, so
     * later changes to the global color do not reach a field that already exists.
     */
    private void init(Context context) {
        int color = EnterConfig.getInstance().getGlobalColor();
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.btn_radio_size);
        int lineSize = context.getResources().getDimensionPixelOffset(R.dimen.edit_text_line_size);
        Drawable drawable = DrawableUtils.newEditTextBg(radius, color, Color.WHITE, lineSize);
        setBackground(drawable);
        // Padding is set after setBackground because setting a background that has its own padding
        // replaces the view's padding; in the reverse order these values could be lost.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.edit_text_padding);
        setPadding(padding, padding, padding, padding);
    }
}
