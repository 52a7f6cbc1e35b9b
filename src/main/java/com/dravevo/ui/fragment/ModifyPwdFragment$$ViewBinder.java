/*
 * Binds the four view fields of ModifyPwdFragment: bind finds each id as a required view in the
 * source, casts it to the field's declared type (YspTitleBar, YspButton or EditText) and assigns
 * it, and unbind nulls them all. The fields are usable only after bind. A missing id, or a view of
 * the wrong class, makes the finder fail and report the quoted field name.
 */
package com.dravevo.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.common.wedigt.YspTitleBar;

public class ModifyPwdFragment$$ViewBinder<T extends ModifyPwdFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_title_bar, "field 'mTitleBar'");
    target.mTitleBar = (YspTitleBar) finder.castView(view, R.id.enter_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.reset_pass_ok, "field 'mConfirmButton'");
    target.mConfirmButton = (YspButton) finder.castView(view, R.id.reset_pass_ok, "field 'mConfirmButton'");
    view = finder.findRequiredView(source, R.id.et_first_line_new_pas, "field 'mNewPassword'");
    target.mNewPassword = (EditText) finder.castView(view, R.id.et_first_line_new_pas, "field 'mNewPassword'");
    view = finder.findRequiredView(source, R.id.et_confirm_line_new_pas, "field 'mNewConfirmPassword'");
    target.mNewConfirmPassword = (EditText) finder.castView(view, R.id.et_confirm_line_new_pas, "field 'mNewConfirmPassword'");
  }

  /**
   * Releases the four view references so the fragment stops holding the old view tree.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mConfirmButton = null;
    target.mNewPassword = null;
    target.mNewConfirmPassword = null;
  }
}
