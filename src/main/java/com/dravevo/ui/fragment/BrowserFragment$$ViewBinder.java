/*
 * Wires BrowserFragment's three annotated view fields and its click handler to views found in the
 * inflated layout, and clears those fields again on unbind. bind looks up each id as a required
 * view, casts the progress bar and the font-size container to their declared types, and attaches a
 * debouncing listener that forwards taps on the font-size backdrop to onClickEvent. unbind nulls
 * only the three fields; the click listener stays attached to its view.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

public class BrowserFragment$$ViewBinder<T extends BrowserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_menu_more, "field 'mMenuView'");
    target.mMenuView = view;
    view = finder.findRequiredView(source, R.id.tab_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.tab_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.rl_font_size_view_container, "field 'mFontSizeChangeViewContainer'");
    target.mFontSizeChangeViewContainer = (RelativeLayout) finder.castView(view, R.id.rl_font_size_view_container, "field 'mFontSizeChangeViewContainer'");
    view = finder.findRequiredView(source, R.id.view_font_size_settings_bg, "method 'onClickEvent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickEvent();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mMenuView = null;
    target.mProgressBar = null;
    target.mFontSizeChangeViewContainer = null;
  }
}
