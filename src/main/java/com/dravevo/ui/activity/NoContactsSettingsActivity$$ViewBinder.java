/*
 * Finds the title bar of NoContactsSettingsActivity by R.id.et_title_bar, casts it into titleBar,
 * and clears that field in unbind; the layout must contain that id.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;

public class NoContactsSettingsActivity$$ViewBinder<T extends com.dravevo.ui.activity.NoContactsSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'titleBar'");
    target.titleBar = (YspTitleBar) finder.castView(view, R.id.et_title_bar, "field 'titleBar'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
  }
}
