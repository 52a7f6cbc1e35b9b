/*
 * Finds the log WebView of PreviewLogActivity by R.id.log_web_view, casts it into mWebView, and
 * clears that field in unbind; the layout must contain that id.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class PreviewLogActivity$$ViewBinder<T extends com.dravevo.ui.activity.PreviewLogActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.log_web_view, "field 'mWebView'");
    target.mWebView = (WebView) finder.castView(view, R.id.log_web_view, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
  }
}
