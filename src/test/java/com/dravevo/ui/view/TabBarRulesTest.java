/*
 * Checks that a TabBar under wrap_content layout params, filled with the phone tabs and measured
 * with AT_MOST specs, lays out its first tab at an equal share of its measured width and at its
 * full measured height.
 */
package com.dravevo.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.dravevo.common.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab bar shares its own size out among the tabs, whatever its layout size says. */
@RunWith(RobolectricTestRunner.class)
public class TabBarRulesTest {

    @Test
    public void wrapContentBarGivesTabsItsMeasuredSize() {
        TabBar bar = new TabBar(RuntimeEnvironment.getApplication());
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.initMainTab(RuntimeEnvironment.getApplication(), Globals.PHONE_TABS);
        // Worked example: if the bar measured 1080 wide and held four tabs, the first tab would
        // have to be 270 wide; integer division drops any remainder.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        View first = bar.getChildAt(0);
        assertEquals(bar.getMeasuredWidth() / Globals.PHONE_TABS.length, first.getWidth());
        assertEquals(bar.getMeasuredHeight(), first.getHeight());
    }
}
