package com.dravevo.ui.view.wheelview.adapter;

/**
 * Items of a WheelView: their count and the text of each.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Text of the item, or null when index is outside 0..getItemsCount()-1.
     */
    CharSequence getItemText(int index);
}
