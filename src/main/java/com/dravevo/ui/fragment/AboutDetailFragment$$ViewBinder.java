/*
 * A Butter Knife binder for AboutDetailFragment. bind finds the title bar, web view and
 * network-state text by id in the given source and casts each into the fragment's field, and
 * unbind clears the same three fields.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;

public class AboutDetailFragment$$ViewBinder<T extends com.dravevo.ui.fragment.AboutDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when this id is missing from the
    // layout.
    view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = (YspTitleBar) finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = (View) finder.findRequiredView(source, R.id.wv_about_detail, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.wv_about_detail, "field 'webView'");
    view = (View) finder.findRequiredView(source, R.id.net_state, "field 'tvNetState'");
    target.tvNetState = (TextView) finder.castView(view, R.id.net_state, "field 'tvNetState'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
    target.webView = null;
    target.tvNetState = null;
  }
}
