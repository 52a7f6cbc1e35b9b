/*
 * Settings screen with one on/off switch for message alerts, stored as the boolean
 * message_alert_enable in the shared preferences from YspPreferences. onCreate binds the views and
 * fills the container's rows from the Items enum. It then sets the switch from the stored value,
 * which defaults to true when unset, and only after that attaches the listener that writes each
 * change back.
 */
package com.dravevo.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.manager.YspPreferences;
import com.dravevo.utils.BaseUtil;

public class MessageAlertActivity extends BaseActivity {
    @Bind(R.id.enter_title_bar)                 YspTitleBar  mTitleBar;
    @Bind(R.id.ll_message_alert_container)      LinearLayout mContainer;
    @Bind(R.id.sb_message_alert)                SwitchButton mMessageAlertSwitch;

    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_alert);
        ButterKnife.bind(this);
        mTitleBar.setTitle("消息提醒设置");
        Items[] values = Items.values();
        for (int i = 0; i < values.length; i++) {
            // Item i uses child i + 1, so the container's first child is not an item row. The
            // container needs at least values.length + 1 children, or getChildAt returns null.
            View child = mContainer.getChildAt(i + 1);
            TextView tvContent = (TextView) child.findViewById(R.id.tv_item_content);
            ImageView ivIndicator = (ImageView) child.findViewById(R.id.iv_right_indicator);
            tvContent.setText(values[i].name);
            ivIndicator.setVisibility(values[i].visibility);
        }

        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mMessageAlertSwitch.setBackColor(BaseUtil.getCurrentSwitchButtonColor(this));
        // This runs before the listener is attached, so restoring the stored state does not write
        // it straight back.
        mMessageAlertSwitch.setCheckedImmediately(mPreferences.getBoolean("message_alert_enable", true));
        mMessageAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.edit().putBoolean("message_alert_enable", isChecked).apply();
            }
        });
    }

    /**
     * Each constant holds a row label and a View visibility value for the row's right indicator.
     * Declaration order must match the order of the rows in the container.
     */
    private static enum Items {
        MESSAGE_ALERT_ENABLE("接受新消息通知", View.GONE);

        private String name;
        private int    visibility;

        Items(String name, int visibility) {
            this.name = name;
            this.visibility = visibility;
        }
    }
}
