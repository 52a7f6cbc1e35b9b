/*
 * Binds the four view fields of MessageFragment to views found in a given source: bind looks up
 * each id as a required view, casts it to the field's type and assigns it, and unbind nulls the
 * same fields. bind must run before the fragment reads those fields, and a missing id makes
 * findRequiredView fail with the quoted field description.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.tv_company_name, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.iv_right_icon, "field 'ivRightIcon'");
    target.ivRightIcon = finder.castView(view, R.id.iv_right_icon, "field 'ivRightIcon'");
    view = finder.findRequiredView(source, R.id.title_bar_content, "field 'rlTitleContent'");
    target.rlTitleContent = finder.castView(view, R.id.title_bar_content, "field 'rlTitleContent'");
    view = finder.findRequiredView(source, R.id.rl_msg_loading, "field 'rlLoading'");
    target.rlLoading = finder.castView(view, R.id.rl_msg_loading, "field 'rlLoading'");
  }

  /**
   * Drops every reference that bind set, so the target no longer holds the inflated views after it
   * is unbound.
   */
  @Override public void unbind(T target) {
    target.tvCompanyName = null;
    target.ivRightIcon = null;
    target.rlTitleContent = null;
    target.rlLoading = null;
  }
}
