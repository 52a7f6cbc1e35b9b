/*
 * Connects QRScanResultActivity to its layout. Each id is looked up as required and cast into the
 * matching field, and each of the two buttons gets its click listener before the local view is
 * reassigned.
 */
package com.dravevo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

/**
 * Binds three fields and routes clicks on both buttons to onResultButtonClick, which branches on the view
 * id.
 */
public class QRScanResultActivity$$ViewBinder<T extends com.dravevo.ui.activity.QRScanResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
    target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");
    view = finder.findRequiredView(source, R.id.tv_copy_result, "field 'mCopyBtn' and method 'onResultButtonClick'");
    target.mCopyBtn = (Button) finder.castView(view, R.id.tv_copy_result, "field 'mCopyBtn'");
    // The debouncing listener ignores further clicks until its re-enable runs on a later
    // main-thread loop pass, so a fast double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, and its id tells onResultButtonClick which button fired.
        target.onResultButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_open_result, "field 'mOpenBtn' and method 'onResultButtonClick'");
    target.mOpenBtn = (Button) finder.castView(view, R.id.tv_open_result, "field 'mOpenBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResultButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvResult = null;
    target.mCopyBtn = null;
    target.mOpenBtn = null;
  }
}
