/*
 * Binds the normal-size label and the SetTextSizeView of the text size layout into a
 * TextSizeSettingFragment, whose onCreateView calls ButterKnife.bind and so runs bind here. unbind
 * clears both fields.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.SetTextSizeView;

public class TextSizeSettingFragment$$ViewBinder<T extends com.dravevo.ui.fragment.TextSizeSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_normal_zise, "field 'tvNormalSizeView'");
    target.tvNormalSizeView = finder.<TextView>castView(view, R.id.tv_normal_zise, "field 'tvNormalSizeView'");
    view = finder.findRequiredView(source, R.id.ssv_view, "field 'mSetTextSizeView'");
    target.mSetTextSizeView = finder.<SetTextSizeView>castView(view, R.id.ssv_view, "field 'mSetTextSizeView'");
  }

  @Override
  public void unbind(T target) {
    target.tvNormalSizeView = null;
    target.mSetTextSizeView = null;
  }
}
