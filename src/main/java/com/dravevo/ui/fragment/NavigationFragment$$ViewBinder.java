/*
 * Binds and clears the tab bar of a NavigationFragment. bind finds the required view_tab_bar view
 * in the source and casts it into mTabBar. unbind sets that field back to null.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.TabBar;

public class NavigationFragment$$ViewBinder<T extends NavigationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_tab_bar, "field 'mTabBar'");
    target.mTabBar = finder.castView(view, R.id.view_tab_bar, "field 'mTabBar'");
  }

  @Override
  public void unbind(T target) {
    target.mTabBar = null;
  }
}
