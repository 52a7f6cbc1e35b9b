/*
 * Binds EnterplorerURLActivity's views by resource id, sends debounced clicks on the back, reset,
 * confirm and two clear controls to onSubmit, and sends touches on the root layout to
 * onViewTouchEvent. bind must run after the activity's layout is set, since findRequiredView looks
 * views up in it. unbind nulls every view field that bind set.
 */
package com.dravevo.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

public class EnterplorerURLActivity$$ViewBinder<T extends EnterplorerURLActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an exception naming the quoted field or method when the id
		// is missing from the layout, so a renamed id shows up when the screen opens.
		view = finder.findRequiredView(source, R.id.et_manager_server, "field 'mEnterURLEditText'");
		target.mEnterURLEditText = finder.castView(view, R.id.et_manager_server, "field 'mEnterURLEditText'");
		view = finder.findRequiredView(source, R.id.et_manager_proxy, "field 'mProxyEditText'");
		target.mProxyEditText = finder.castView(view, R.id.et_manager_proxy, "field 'mProxyEditText'");
		// mBack and mResetUrl are plain View fields, so the found view is assigned directly with
		// no castView check.
		view = finder.findRequiredView(source, R.id.tv_back_login, "field 'mBack' and method 'onSubmit'");
		target.mBack = view;
		// DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it,
		// so one rapid double tap calls onSubmit once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSubmit(view);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_clear_pass, "field 'mResetUrl' and method 'onSubmit'");
		target.mResetUrl = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSubmit(view);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onSubmit'");
		target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSubmit(view);
			}
		});
		view = finder.findRequiredView(source, R.id.iv_clear_manager_server, "field 'ivClearManagerServer' and method 'onSubmit'");
		target.ivClearManagerServer = finder.castView(view, R.id.iv_clear_manager_server, "field 'ivClearManagerServer'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSubmit(view);
			}
		});
		view = finder.findRequiredView(source, R.id.iv_clear_proxy, "field 'ivClearProxy' and method 'onSubmit'");
		target.ivClearProxy = finder.castView(view, R.id.iv_clear_proxy, "field 'ivClearProxy'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSubmit(view);
			}
		});
		view = finder.findRequiredView(source, R.id.rl_login_content_edit, "field 'mContentRl'");
		target.mContentRl = finder.castView(view, R.id.rl_login_content_edit, "field 'mContentRl'");
		// rl_root_view has no field; it only gets a touch listener, so unbind has nothing to clear
		// for it.
		view = finder.findRequiredView(source, R.id.rl_root_view, "method 'onViewTouchEvent'");
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The target's return value becomes the listener's result; false leaves the touch
				// unconsumed so the root view's own handling still runs.
				return target.onViewTouchEvent();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.mEnterURLEditText = null;
		target.mProxyEditText = null;
		target.mBack = null;
		target.mResetUrl = null;
		target.btnConfirm = null;
		target.ivClearManagerServer = null;
		target.ivClearProxy = null;
		target.mContentRl = null;
	}
}
