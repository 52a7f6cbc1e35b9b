package com.dravevo.ui.view.wheelview;

/**
 * Told when the user starts dragging a wheel and when the wheel has settled on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
