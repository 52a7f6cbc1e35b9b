/*
 * Title bar that inflates its own layout, paints its container in the global EnterConfig color and
 * fills its title, subtitle and back-icon visibility from XML attributes. By default the back icon
 * hides the soft keyboard and then finishes the hosting Activity. The public setters change text,
 * visibility and click handling afterwards. A title or subtitle that is null or empty collapses
 * its view to GONE.
 */
package com.dravevo.common.wedigt;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;

public class YspTitleBar extends FrameLayout {
    private TextView mTitleView;
    private ImageView mGoBackView;
    private TextView mSubTitleView;

    public YspTitleBar(Context context) {
        this(context, null);
    }

    public YspTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout editor previews skip init and leave all three views null, so the setters must not be
     * called there.
     */
    public YspTitleBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_ysp_titlebar, this);
        int color = EnterConfig.getInstance().getGlobalColor();
        findViewById(R.id.title_bar_container).setBackgroundColor(color);
        mGoBackView = findViewById(R.id.go_back_icon);
        // The context is cast to Activity, so the bar must be inflated with an Activity context;
        // any other context throws ClassCastException on the first tap on the back icon.
        mGoBackView.setOnClickListener(view -> {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && activity.getCurrentFocus() != null) {  //输入法打开的情况下
                if (activity.getCurrentFocus().getWindowToken() != null) { //关闭输入法
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // The Activity is finished after the keyboard step, whether or not a keyboard was
            // open.
            activity.finish();
        });
        mTitleView = findViewById(R.id.title);
        mSubTitleView = findViewById(R.id.extras_title);

        // Read only after the child views are found, because setTitle, setSubTitle and
        // setGoBackVisible write into them; the array is recycled once all three values have been
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.YspTitleBar);

        String titleText = typedArray.getString(R.styleable.YspTitleBar_titleText);
        setTitle(titleText);
        String subTitle = typedArray.getString(R.styleable.YspTitleBar_subTitleText);
        setSubTitle(subTitle);
        // visibility value: 0 visible, 4 invisible, 8 gone
        int goBackVisible = typedArray.getInt(R.styleable.YspTitleBar_goBackVisibility, VISIBLE);
        setGoBackVisible(goBackVisible);
        typedArray.recycle();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing titleText attribute hides the title
     * with GONE rather than showing an empty view.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(VISIBLE);
            mTitleView.setText(title);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }

    public void setSubTitle(String extrasTitle) {
        if (!TextUtils.isEmpty(extrasTitle)) {
            mSubTitleView.setVisibility(VISIBLE);
            mSubTitleView.setText(extrasTitle);
        } else {
            mSubTitleView.setVisibility(GONE);
        }
    }

    /**
     * The value goes straight to View.setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
     */
    public void setGoBackVisible(int visible) {
        mGoBackView.setVisibility(visible);
    }

    public void setSubTitleClickListener(OnClickListener listener) {
        mSubTitleView.setOnClickListener(listener);
    }

    /**
     * A view holds only one click listener, so this replaces the default handler set in init that
     * hides the keyboard and finishes the Activity.
     */
    public void setBackClickListener(OnClickListener listener){
        mGoBackView.setOnClickListener(listener);
    }
}
