/*
 * Binds the two right-hand FrameLayouts to the fragment's subMenu and thirdMenu fields: the sub
 * menu pane and the third pane. It fails with the field name if either id is missing from the
 * layout, and nulls both fields on unbind.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class PadMeFragment$$ViewBinder<T extends PadMeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_sub_menu, "field 'subMenu'");
    target.subMenu = finder.castView(view, R.id.fl_sub_menu, "field 'subMenu'");
    view = finder.findRequiredView(source, R.id.fl_third_part, "field 'thirdMenu'");
    target.thirdMenu = finder.castView(view, R.id.fl_third_part, "field 'thirdMenu'");
  }

  @Override
  public void unbind(T target) {
    target.subMenu = null;
    target.thirdMenu = null;
  }
}
