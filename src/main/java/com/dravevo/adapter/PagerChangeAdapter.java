package com.dravevo.adapter;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty methods, so callers override only the ones they need.
 */
public class PagerChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
