/*
 * Maps wheel positions onto a run of consecutive integers: position i shows minValue + i,
 * formatted with the optional pattern and followed by a label that setLabel can change at any
 * time.
 */
package com.dravevo.ui.view.wheelview.adapter;

import android.content.Context;

/**
 * The whole numbers minValue..maxValue (both included), item 0 being minValue. Each is shown with
 * the optional String.format pattern (e.g. "%02d"), followed by the label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // An inverted range (maxValue below minValue) gives 0 rather than a negative count; e.g.
        // 1..12 gives 12 items.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // E.g. with minValue 0 and format "%02d", index 5 gives value 5 and text "05", and with
        // label "h" the result is "05h".
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
