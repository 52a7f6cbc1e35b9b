/*
 * Binds the web_view_login view to H5LoginActivity.mWebView: bind finds the view in source,
 * failing when it is absent, and casts it to H5WebView; unbind clears the field.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.H5WebView;

public class H5LoginActivity$$ViewBinder<T extends H5LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.web_view_login, "field 'mWebView'");
    target.mWebView = (H5WebView) finder.castView(view, R.id.web_view_login, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
  }
}
