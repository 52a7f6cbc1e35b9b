/*
 * Binds etRuntimeVersion and sends debounced clicks on btn_confirm_rt_version to confirmRTVersion.
 * unbind only clears etRuntimeVersion, because the button is bound to a method and has no field.
 */
package com.dravevo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cofocoko.ssl.R;

public class GlobalRTSettingsActivity$$ViewBinder<T extends GlobalRTSettingsActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description when the id is absent from the
		// layout.
		view = finder.findRequiredView(source, R.id.et_rt_version, "field 'etRuntimeVersion'");
		target.etRuntimeVersion = finder.castView(view, R.id.et_rt_version, "field 'etRuntimeVersion'");
		view = finder.findRequiredView(source, R.id.btn_confirm_rt_version, "method 'confirmRTVersion'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.confirmRTVersion();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.etRuntimeVersion = null;
	}
}
