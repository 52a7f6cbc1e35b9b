package com.dravevo.core.manager;

import android.text.TextUtils;

import com.dravevo.core.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The open browser tabs, in the order they were opened. Row i of the tab list is tab i.
 */
public class TabManager {

    private final List<TabFragment> mTabs = new ArrayList<>();

    private TabManager() {
    }

    public static TabManager getInstance() {
        return InstanceHolder.instance;
    }

    public int getSize() {
        return mTabs.size();
    }

    public TabFragment getFragment(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return null;
        }
        return mTabs.get(position);
    }

    public TabFragment getTabFragment(String startUrl) {
        int position = getTabPosition(startUrl);
        return position == -1 ? null : mTabs.get(position);
    }

    public int getTabPosition(String startUrl) {
        if (!TextUtils.isEmpty(startUrl)) {
            for (int i = 0; i < mTabs.size(); i++) {
                if (startUrl.equals(mTabs.get(i).getStartURL())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addView(TabFragment tabFragment) {
        if (tabFragment != null && !mTabs.contains(tabFragment)) {
            mTabs.add(tabFragment);
        }
    }

    /**
     * Closes the tab at position and returns the index (after the removal) of the tab to show
     * next: the one that moved into its place, else the one before it, or -1 when none is left.
     */
    public int removeView(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return -1;
        }
        mTabs.remove(position).releaseWebView();
        if (mTabs.isEmpty()) {
            return -1;
        }
        return position < mTabs.size() ? position : mTabs.size() - 1;
    }

    public void removeAllViews() {
        for (TabFragment tabFragment : mTabs) {
            tabFragment.releaseWebView();
        }
        mTabs.clear();
    }

    public void destroy() {
        removeAllViews();
    }

    private static final class InstanceHolder {
        private static final TabManager instance = new TabManager();
    }
}
