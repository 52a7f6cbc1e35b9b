/*
 * Builds a horizontal bar of tabs from a MainTab array and lays them out in equal-width columns.
 * onMeasure stores the bar's width and height, and onLayout uses them to place each child. A tap
 * reads the tab's stored index and goes through setCurrentTab, which selects that tab's button,
 * deselects the rest and tells the listener. setMessageCount updates a count badge on the tab
 * flagged showNum.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.MainTab;

public class TabBar extends LinearLayout implements View.OnClickListener {
    /**
     * Key under which each tab view stores its index; onClick reads it back.
     */
    private static final int TAG_TAB_INDEX = 50331648;
    private int width;
    private int height;
    /**
     * Can be null, in which case tab changes only update selection.
     */
    private OnTabChangeListener mOnTabChangedListener;

    public TabBar(Context context) {
        super(context);
        initView(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(HORIZONTAL);
    }

    private TextView mNumView;

    /**
     * Appends one tab per MainTab, in array order, so tab i gets index i.
     */
    public void initMainTab(Context context, MainTab[] mainTabs) {
        for (int i = 0; i < mainTabs.length; i++) {
            View tabView = View.inflate(context, R.layout.tab_bar_item, null);
            TextView tabButton = (TextView) tabView.findViewById(R.id.tab_bar_btn);
            TextView num = (TextView) tabView.findViewById(R.id.tab_bar_de_num);
            num.setVisibility(View.GONE);
            // The badge starts hidden; when several tabs set showNum, the last one's badge is the
            // one setMessageCount drives.
            if (mainTabs[i].showNum) {
                mNumView = num;
            }
            tabButton.setText(mainTabs[i].name);
            // The icon is drawn above the text, and a selector drawable switches with the selected
            // state that setCurrentTab sets.
            Drawable drawableTop = getResources().getDrawable(mainTabs[i].resIconSelector);
            tabButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            tabView.setOnClickListener(this);
            tabView.setTag(TAG_TAB_INDEX, i);
            addView(tabView);
        }
    }

    /**
     * A fixed size in the layout params is used as is. MATCH_PARENT is replaced with the size the
     * parent offers, WRAP_CONTENT with the size measured for the tabs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, so getMeasuredWidth is valid for WRAP_CONTENT below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, MATCH_PARENT with the parent offering 1080 px stores width 1080.
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = getMeasuredWidth();
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Needs at least one tab, since the child count is the divisor: 1080 px over 4 tabs gives
        // 270 each, so tab 2 spans 540 to 810; with 7 tabs each gets 154 and the last 2 px stay
        // empty.
        int childWidth = width / getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Every tab gets the full height stored in onMeasure.
            childAt.layout(i * childWidth, 0, (i + 1) * childWidth, height);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.mOnTabChangedListener = listener;
    }


    /**
     * After this, taps still change the selection but notify no one.
     */
    public void unregisterListener() {
        this.mOnTabChangedListener = null;
    }

    @Override
    public void onClick(View view) {
        // The Integer set in initMainTab is unboxed here.
        int position = (int) view.getTag(TAG_TAB_INDEX);
        setCurrentTab(position);
    }

    /**
     * Also usable to select a tab from code. The listener is called even if the tab was already
     * selected, or if no tab has that index.
     */
    public void setCurrentTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup tabView = (ViewGroup) getChildAt(i);
            View tabButton = tabView.findViewById(R.id.tab_bar_btn);
            if (position != i) {
                tabButton.setSelected(false);
            } else {
                tabButton.setSelected(true);
            }
        }
        if (mOnTabChangedListener != null) {
            mOnTabChangedListener.onTabChange(position);
        }
    }

    /**
     * 0 hides the badge, 1 to 99 show the number, and 100 or more, as well as negative counts,
     * show the no_read_message string; for example 150 shows that string.
     */
    public void setMessageCount(int messageCount) {
        if (mNumView != null) {
            if (messageCount == 0) {
                mNumView.setText(String.valueOf(0));
                mNumView.setVisibility(View.GONE);
            } else if (messageCount > 0 && messageCount < 100) {
                mNumView.setVisibility(View.VISIBLE);
                mNumView.setText(String.valueOf(messageCount));
            } else {
                mNumView.setVisibility(View.VISIBLE);
                mNumView.setText(R.string.no_read_message);
            }
        }
    }

    public interface OnTabChangeListener {
        void onTabChange(int position);
    }
}
