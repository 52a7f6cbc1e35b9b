/*
 * Binds the login screen's views and event handlers onto a LoginActivity instance. bind looks up
 * each required view by resource id in source, stores it in the matching target field (cast to the
 * field's type where needed), and attaches listeners that forward touches, text edits and clicks
 * to the target's handler methods. unbind clears the same eleven fields so the target stops
 * holding the views. bind has to run after the layout exists, because findRequiredView fails when
 * an id is not found.
 */
package com.dravevo.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

public class LoginActivity$$ViewBinder<T extends com.dravevo.ui.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup. The description string passed with each id
   * is what ButterKnife reports if that view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root view is stored without castView because mRootView is declared as a plain View.
    view = finder.findRequiredView(source, R.id.rl_root_view, "field 'mRootView' and method 'onViewTouchEvent'");
    target.mRootView = view;
    // The listener returns whatever onViewTouchEvent returns. That method returns false, so the
    // touch is not consumed and the views underneath still receive it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onViewTouchEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_login_content_edit, "field 'mContentEditAreaRl'");
    target.mContentEditAreaRl = finder.castView(view, R.id.rl_login_content_edit, "field 'mContentEditAreaRl'");
    view = finder.findRequiredView(source, R.id.user_companuy_logo_img, "field 'mUserCompanyLogo'");
    target.mUserCompanyLogo = finder.castView(view, R.id.user_companuy_logo_img, "field 'mUserCompanyLogo'");
    view = finder.findRequiredView(source, R.id.et_user_name, "field 'mUserNameEt' and method 'onUserNameTextChangeEvent'");
    target.mUserNameEt = finder.castView(view, R.id.et_user_name, "field 'mUserNameEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int count, int after) {
        // castParam narrows the CharSequence to Editable, the parameter type the handler declares.
        target.onUserNameTextChangeEvent(finder.<Editable>castParam(s, "onTextChanged", 0, "onUserNameTextChangeEvent", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_user_name, "field 'mClearUserNameImg' and method 'onClickEvent'");
    target.mClearUserNameImg = finder.castView(view, R.id.iv_clear_user_name, "field 'mClearUserNameImg'");
    // DebouncingOnClickListener suppresses a rapid repeat click. All six clickable views route to
    // the same onClickEvent, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEt' and method 'onPasswordTextChangeEvent'");
    target.mPasswordEt = finder.castView(view, R.id.et_password, "field 'mPasswordEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Same forwarding as for the user name field, so each field's watcher can re-check the
        // other field before enabling the login button.
        target.onPasswordTextChangeEvent(finder.<Editable>castParam(s, "onTextChanged", 0, "onPasswordTextChangeEvent", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_password, "field 'mClearPasswordImg' and method 'onClickEvent'");
    target.mClearPasswordImg = finder.castView(view, R.id.iv_clear_password, "field 'mClearPasswordImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_show_password, "field 'mShowPasswordImg' and method 'onClickEvent'");
    target.mShowPasswordImg = finder.castView(view, R.id.iv_show_password, "field 'mShowPasswordImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginBtn' and method 'onClickEvent'");
    target.mLoginBtn = finder.castView(view, R.id.btn_login, "field 'mLoginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onClickEvent'");
    target.tvGoBack = finder.castView(view, R.id.tv_go_back, "field 'tvGoBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_find_password, "field 'tvFindPassword' and method 'onClickEvent'");
    target.tvFindPassword = finder.castView(view, R.id.tv_find_password, "field 'tvFindPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners added in bind stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mContentEditAreaRl = null;
    target.mUserCompanyLogo = null;
    target.mUserNameEt = null;
    target.mClearUserNameImg = null;
    target.mPasswordEt = null;
    target.mClearPasswordImg = null;
    target.mShowPasswordImg = null;
    target.mLoginBtn = null;
    target.tvGoBack = null;
    target.tvFindPassword = null;
  }
}
