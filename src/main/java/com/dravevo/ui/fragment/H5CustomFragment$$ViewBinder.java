/*
 * Generated ButterKnife binder: bind looks up the web view and loading overlay in the inflated
 * layout and assigns them to the fragment's fields, and unbind clears both references.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class H5CustomFragment$$ViewBinder<T extends com.dravevo.ui.fragment.H5CustomFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description if the id is absent, and castView then
    // types the view for the field.
    view = finder.findRequiredView(source, R.id.h5_web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.h5_web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.h5_loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.h5_loading_view, "field 'mLoadingView'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mLoadingView = null;
  }
}
