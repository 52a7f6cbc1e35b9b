package com.dravevo.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the theme-coloured backgrounds of the app's widgets.
 */
public class DrawableUtils {

    /** A check box: the off image when unchecked, the checked icon when checked, both tinted with color. */
    public static Drawable getYspCheckBoxDraw(int color, Drawable off, Drawable checkedIcon) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, tint(checkedIcon, color));
        drawable.addState(new int[]{}, tint(off, color));
        return drawable;
    }

    /** A rounded input background with a border of lineSize pixels. */
    public static Drawable newEditTextBg(int radius, int strokeColor, int fillColor, int lineSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(lineSize, strokeColor);
        return drawable;
    }

    /** A rounded bordered shape, filled with pressedColor while pressed and fillColor otherwise. */
    public static Drawable newRadioDrawable(int fillColor, int radius, int strokeColor, int pressedColor) {
        int strokeWidth = Math.max(1, (int) Resources.getSystem().getDisplayMetrics().density);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setColor(fillColor);
        normal.setStroke(strokeWidth, strokeColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        pressed.setColor(pressedColor);
        pressed.setStroke(strokeWidth, strokeColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /** A selector; a null state drawable is left out and that state shows normal. */
    public static Drawable newSelector(Drawable normal, Drawable pressed, Drawable focused, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable copy = drawable.mutate();
        copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return copy;
    }
}
