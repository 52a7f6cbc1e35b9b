/*
 * CheckBox whose background is built once, at construction, by DrawableUtils from two icon
 * drawables and the app-wide color held by EnterConfig.
 */
package com.dravevo.common.wedigt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.utils.DrawableUtils;

public class EnterplorerCheckBox extends CheckBox {
    public EnterplorerCheckBox(Context context) {
        super(context);
        init(context);
    }

    public EnterplorerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnterplorerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this. The global color is read only here, so a later change to it
     * does not restyle a box that already exists.
     */
    private void init(Context context) {
        Drawable normalDraw = context.getResources().getDrawable(R.drawable.select_off);
        Drawable checkedIcon = context.getResources().getDrawable(R.drawable.icon_checked_src);
        int globalColor = EnterConfig.getInstance().getGlobalColor();
        Drawable checkBoxDrawable = DrawableUtils.getYspCheckBoxDraw(globalColor, normalDraw, checkedIcon);
        setBackground(checkBoxDrawable);
    }
}
