/*
 * A Butter Knife binder for AboutFragment. It fills the logo text, item container and title fields
 * from the view source during bind and sets them to null in unbind, so the fragment holds no views
 * after unbinding.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class AboutFragment$$ViewBinder<T extends com.dravevo.ui.fragment.AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_enterplorer_logo, "field 'mLogo'");
    target.mLogo = (TextView) finder.castView(view, R.id.tv_enterplorer_logo, "field 'mLogo'");
    view = (View) finder.findRequiredView(source, R.id.ll_about_container, "field 'mParentContainer'");
    // This cast must succeed, because AboutFragment reads the container's children by index to
    // build its item rows.
    target.mParentContainer = (LinearLayout) finder.castView(view, R.id.ll_about_container, "field 'mParentContainer'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mLogo = null;
    target.mParentContainer = null;
    target.tvTitle = null;
  }
}
