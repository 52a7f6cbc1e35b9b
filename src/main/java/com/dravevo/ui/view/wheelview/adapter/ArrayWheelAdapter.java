/*
 * Serves the constructor's array as wheel items, with its length as the count and each element's
 * toString() as the text.
 */
package com.dravevo.ui.view.wheelview.adapter;

import android.content.Context;

/**
 * The given items in order, each shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index or a null element gives null instead of throwing.
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
