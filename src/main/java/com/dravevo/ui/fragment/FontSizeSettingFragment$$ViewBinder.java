/*
 * Fills the two view fields of a FontSizeSettingFragment from its inflated layout and clears them
 * again. bind looks up each id as a required view and casts it to the field's type. unbind sets
 * both fields to null so the fragment no longer holds the views.
 */
package com.dravevo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;

import org.xwalk.core.XWalkView;

public class FontSizeSettingFragment$$ViewBinder<T extends FontSizeSettingFragment> implements ButterKnife.ViewBinder<T>{

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.xwal_view_font_zize_demo, "field \'xWalkView\'");
    target.xWalkView = (XWalkView) finder.castView(view, R.id.xwal_view_font_zize_demo, "field \'xWalkView\'");

    view = (View) finder.findRequiredView(source, R.id.title_bar_font_settings, "field \'titleBar\'");
    target.titleBar = (YspTitleBar) finder.castView(view, R.id.title_bar_font_settings, "field \'titleBar\'");
  }

  @Override
  public void unbind(T target) {
    target.xWalkView = null;
    target.titleBar = null;
  }
}
