/*
 * Binds the title bar view from the layout to the fragment's titleBar field when ButterKnife binds
 * the fragment. It fails with the field name if the id is missing, and clears the field on unbind.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;

public class PadCommonTitleFragment$$ViewBinder<T extends PadCommonTitleFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
  }
}
