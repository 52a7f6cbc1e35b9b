/*
 * Wires MeFragment's views for ButterKnife. bind looks up each view by id with findRequiredView,
 * whose description string names the field or method in the error raised when the view is absent.
 * Six views are cast and stored in the fragment's fields, so those fields cannot be private. Four
 * views (fl_developer, fl_settings, logout and rl_about_enterplorer) get a
 * DebouncingOnClickListener that forwards to onSubmit and drops rapid repeat clicks. unbind nulls
 * the six fields but leaves the click listeners on the views.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

public class MeFragment$$ViewBinder<T extends MeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
    target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
    view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
    target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
    view = finder.findRequiredView(source, R.id.tv_version_name, "field 'tvAppVersion'");
    target.tvAppVersion = finder.castView(view, R.id.tv_version_name, "field 'tvAppVersion'");
    view = finder.findRequiredView(source, R.id.fl_developer, "field 'mDeveloperFl' and method 'onSubmit'");
    // fl_developer is both stored as a field and wired to onSubmit, so a single lookup serves
    // both.
    target.mDeveloperFl = finder.castView(view, R.id.fl_developer, "field 'mDeveloperFl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.line_developer, "field 'mLineDeveloper'");
    // line_developer is kept as a plain View, so it needs no cast.
    target.mLineDeveloper = view;
    view = finder.findRequiredView(source, R.id.fl_settings, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about_enterplorer, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit(p0);
      }
    });
  }

  /**
   * Clears only the field references; nothing is detached from the views.
   */
  @Override public void unbind(T target) {
    target.tvCompanyName = null;
    target.ivRightIcon = null;
    target.rlTitleContent = null;
    target.tvAppVersion = null;
    target.mDeveloperFl = null;
    target.mLineDeveloper = null;
  }
}
