/*
 * Binds DeveloperActivity's views for ButterKnife. bind finds the checkbox and stores it in
 * cbClose2WebView, then attaches a debouncing click listener to each of the three buttons, and all
 * three call onSubmit, which tells them apart by view id. findRequiredView throws if an id is
 * missing from the layout. unbind clears only the checkbox field.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class DeveloperActivity$$ViewBinder<T extends com.dravevo.ui.activity.DeveloperActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_close_2_web_view, "field 'cbClose2WebView'");
    target.cbClose2WebView = finder.castView(view, R.id.cb_close_2_web_view, "field 'cbClose2WebView'");
    view = finder.findRequiredView(source, R.id.btn_send_log, "method 'onSubmit'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_global_rt_settings, "method 'onSubmit'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_preview_log, "method 'onSubmit'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.cbClose2WebView = null;
  }
}
