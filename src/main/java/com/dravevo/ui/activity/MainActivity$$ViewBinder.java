package com.dravevo.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends MainActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Binds main_drawer_layout to mDrawerLayout. findRequiredView fails if the view is absent. The
   * field must not be private.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.main_drawer_layout, "field 'mDrawerLayout'");
  }

  /**
   * Clears the reference to the drawer.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
  }
}
