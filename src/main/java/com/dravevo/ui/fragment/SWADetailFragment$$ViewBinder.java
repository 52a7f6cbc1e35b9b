/*
 * Connects the detail fragment's five annotated fields to views in its layout. Bind looks up each
 * id in the source view and casts it to the field's type, and unbind nulls the same five fields so
 * the fragment keeps no views after its own view is gone. Bind must run before the fragment
 * touches any of these fields.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class SWADetailFragment$$ViewBinder<T extends SWADetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks one of these ids fails here instead of
   * leaving a null field. The quoted field name goes into that failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.et_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.et_sso_user_name, "field 'etUserName'");
    target.etUserName = finder.castView(view, R.id.et_sso_user_name, "field 'etUserName'");
    view = finder.findRequiredView(source, R.id.et_sso_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_sso_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_sso_confrim_password, "field 'etConfirmPassword'");
    target.etConfirmPassword = finder.castView(view, R.id.et_sso_confrim_password, "field 'etConfirmPassword'");
    view = finder.findRequiredView(source, R.id.btn_sso_confirm, "field 'tvSSOConfirm'");
    target.tvSSOConfirm = finder.castView(view, R.id.btn_sso_confirm, "field 'tvSSOConfirm'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.etUserName = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.tvSSOConfirm = null;
  }
}
