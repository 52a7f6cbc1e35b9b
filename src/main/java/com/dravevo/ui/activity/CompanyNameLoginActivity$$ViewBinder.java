/*
 * Connects the company-name login screen's views to the activity. bind looks up each required view
 * by resource id in the source and stores it in the activity's matching field. It also attaches
 * listeners that forward text changes, touches and clicks to the activity's onTextChanged,
 * rootViewTouchEvent and clickEvent handlers. unbind clears the stored view fields afterwards. The
 * handlers read these fields, so bind has to run before any of them can fire; the activity calls
 * it right after setContentView.
 */
package com.dravevo.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cofocoko.ssl.R;

public class CompanyNameLoginActivity$$ViewBinder<T extends CompanyNameLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string is
    // what ButterKnife reports in that failure, naming every field and method that depends on this
    // view.
    view = finder.findRequiredView(source, R.id.et_company_name, "field 'mCompanyNameEt', method 'onTextChanged', and method 'rootViewTouchEvent'");
    target.mCompanyNameEt = finder.castView(view, R.id.et_company_name, "field 'mCompanyNameEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(finder.<Editable>castParam(s, "onTextChanged", 0, "onTextChanged", 0));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The company-name field and the root layout share rootViewTouchEvent. Its boolean decides
    // whether the touch is consumed, and the activity always returns false, so the field still
    // handles the touch itself.
    view.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.rootViewTouchEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_app_viersion, "field 'mAppVersionTv'");
    target.mAppVersionTv = finder.castView(view, R.id.tv_app_viersion, "field 'mAppVersionTv'");
    view = finder.findRequiredView(source, R.id.fl_more_company_name, "field 'mCompanyNameHisFl'");
    target.mCompanyNameHisFl = finder.castView(view, R.id.fl_more_company_name, "field 'mCompanyNameHisFl'");
    view = finder.findRequiredView(source, R.id.rl_root_view, "field 'mRootLoginFl' and method 'rootViewTouchEvent'");
    target.mRootLoginFl = finder.castView(view, R.id.rl_root_view, "field 'mRootLoginFl'");
    view.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.rootViewTouchEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_company_login_content_edit, "field 'mContentEditRl'");
    target.mContentEditRl = finder.castView(view, R.id.rl_company_login_content_edit, "field 'mContentEditRl'");
    view = finder.findRequiredView(source, R.id.iv_clear_company_name, "field 'mClearTextImg' and method 'clickEvent'");
    target.mClearTextImg = finder.castView(view, R.id.iv_clear_company_name, "field 'mClearTextImg'");
    // DebouncingOnClickListener drops clicks that arrive before its previous click has been
    // released on the main thread, so a quick double tap reaches clickEvent only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickEvent(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_show_more_company_name, "field 'mShowCompanyNameIv' and method 'clickEvent'");
    target.mShowCompanyNameIv = finder.castView(view, R.id.iv_show_more_company_name, "field 'mShowCompanyNameIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickEvent(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'clickEvent'");
    target.mNextBtn = finder.castView(view, R.id.btn_next, "field 'mNextBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickEvent(p0);
        }
      });
    // The server-settings text has no field in the activity; only its click is bound.
    view = finder.findRequiredView(source, R.id.tv_set_server, "method 'clickEvent'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickEvent(p0);
        }
      });
  }

  /**
   * Only the view fields are cleared here; the listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.mCompanyNameEt = null;
    target.mAppVersionTv = null;
    target.mCompanyNameHisFl = null;
    target.mRootLoginFl = null;
    target.mContentEditRl = null;
    target.mClearTextImg = null;
    target.mShowCompanyNameIv = null;
    target.mNextBtn = null;
  }
}
