/*
 * Looks up the three views of MessageAlertActivity by id in the given source and casts each one
 * into its matching field; unbind clears those fields again. findRequiredView fails when an id is
 * absent, so the layout must contain all three ids.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.common.wedigt.YspTitleBar;

public class MessageAlertActivity$$ViewBinder<T extends com.dravevo.ui.activity.MessageAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_title_bar, "field 'mTitleBar'");
    target.mTitleBar = (YspTitleBar) finder.castView(view, R.id.enter_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.ll_message_alert_container, "field 'mContainer'");
    target.mContainer = (LinearLayout) finder.castView(view, R.id.ll_message_alert_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.sb_message_alert, "field 'mMessageAlertSwitch'");
    target.mMessageAlertSwitch = (SwitchButton) finder.castView(view, R.id.sb_message_alert, "field 'mMessageAlertSwitch'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the views be collected even while the activity object still
    // lives.
    target.mTitleBar = null;
    target.mContainer = null;
    target.mMessageAlertSwitch = null;
  }
}
