/*
 * Binds the three views of H5ContactFragment for ButterKnife: bind finds the web view, loading
 * overlay and refresh layout by id in the source and casts each into the target's field, and
 * unbind sets the same fields back to null so the fragment keeps no references to a discarded
 * view.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.H5ContactWebView;
import com.dravevo.ui.view.SwipeLayout;

public class H5ContactFragment$$ViewBinder<T extends H5ContactFragment>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;

    // findRequiredView fails with an error naming the field when the id is absent from the layout.
    view = (View) finder.findRequiredView(source, R.id.h5_web_view, "field 'mWebView'");
    target.mWebView = (H5ContactWebView) finder.castView(view, R.id.h5_web_view,"field 'mWebView'");

    view = (View) finder.findRequiredView(source, R.id.h5_loading_view, "field 'mLoadingView'");
    target.mLoadingView = (RelativeLayout) finder.castView(view, R.id.h5_loading_view,"field 'mLoadingView'");

    view = (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeLayout) finder.castView(view, R.id.refresh_layout,"field 'mRefreshLayout'");
  }

  @Override
  public void unbind(final T target) {

      target.mWebView = null;
    target.mLoadingView = null;
    target.mRefreshLayout = null;
  }
}
