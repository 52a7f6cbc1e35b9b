/*
 * Robolectric test of the tab list in the TabManager singleton. The list is cleared first because
 * getInstance returns a shared instance. Tabs are then added, one of them twice, and the test
 * checks removeView's return value as the index of the tab to show next.
 */
package com.dravevo.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dravevo.core.ui.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabManagerRulesTest {

    @Test
    public void removingATabNamesTheTabToShowNext() {
        TabManager tabs = TabManager.getInstance();
        tabs.removeAllViews();
        TabFragment a = tab("https://a.example/"), b = tab("https://b.example/"), c = tab("https://c.example/");
        tabs.addView(a);
        tabs.addView(b);
        tabs.addView(c);
        // Adding b a second time does not grow the list, so the size stays 3.
        tabs.addView(b);
        assertEquals(3, tabs.getSize());
        // Index 3 is out of range for three tabs, so the call returns -1.
        assertEquals(-1, tabs.removeView(3));
        // Removing b from a, b, c returns 1: c moves into index 1, and getTabPosition finds it
        // there by its URL.
        assertEquals(1, tabs.removeView(1));
        assertSame(c, tabs.getFragment(1));
        assertEquals(1, tabs.getTabPosition("https://c.example/"));
        // Removing the last tab, c, returns 0, the index of the tab before it.
        assertEquals(0, tabs.removeView(1));
        assertSame(a, tabs.getFragment(0));
        // Removing the only tab left returns -1, since there is nothing left to show.
        assertEquals(-1, tabs.removeView(0));
        assertEquals(0, tabs.getSize());
    }

    private static TabFragment tab(String url) {
        return new TabFragment.Builder().setUrl(url).build();
    }
}
