/*
 * Binds the list fragment's title bar and list view by required id lookup and cast. Unbind clears
 * both fields once the fragment's view is gone.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class SWAFragment$$ViewBinder<T extends SWAFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.list_sso_settings, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_sso_settings, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mListView = null;
  }
}
