/*
 * Binds three required views from the settings layout into a SettingsFragment: bind finds each id
 * in the source and casts it into its field, and the finder uses the quoted field name in its
 * error when a view is missing or has the wrong type. unbind nulls the same fields, so the fields
 * hold views only between the two calls.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsFragment$$ViewBinder<T extends com.dravevo.ui.fragment.SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_settings_container, "field 'mContainer'");
    target.mContainer = finder.<LinearLayout>castView(view, R.id.ll_settings_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.sb_auto_update, "field 'mSwitchButton'");
    target.mSwitchButton = finder.<SwitchButton>castView(view, R.id.sb_auto_update, "field 'mSwitchButton'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.<TextView>castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mContainer = null;
    target.mSwitchButton = null;
    target.tvTitle = null;
  }
}
