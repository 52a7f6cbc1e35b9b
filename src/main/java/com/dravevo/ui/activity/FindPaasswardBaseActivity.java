/*
 * Abstract base for password-retrieval step screens. It provides a shared layout with a content
 * FrameLayout, a status text, a title bar and a "next" button. Subclasses add their view with
 * addContentView, react to the button in nextClickListener, and receive retrievePassword results
 * through onNetworkSuccess and onNetworkFailure. setFindPassStatusColor tints part of the status
 * text and sets the title, while EditTextWatcher enables or disables "next". All view fields are
 * set in onCreate, so these helpers work only after super.onCreate.
 */
package com.dravevo.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;

import io.rong.eventbus.EventBus;

import java.util.Map;

import org.json.JSONObject;

public abstract class FindPaasswardBaseActivity extends BaseActivity {

	public FrameLayout frameLayout = null;
	public TextView findPassStatus = null;
	public YspButton next = null;
	/**
	 * Obtained from the YspPreferences singleton; editor is created once from it in onCreate, and
	 * subclass edits take effect only after they call commit or apply on it.
	 */
	public SharedPreferences sharedPreferences = null;  //存储标志信息
	public SharedPreferences.Editor editor = null;
	private YspTitleBar mTitleBar;
	//加载
	private WaitDialog mLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pass_base_layout);
		sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
		editor = sharedPreferences.edit();
		// bindView needs setContentView to have run first, or findViewById returns null.
		bindView();
	}

	private void bindView() {
		frameLayout = (FrameLayout) findViewById(R.id.de_content);
		findPassStatus = (TextView) findViewById(R.id.find_pass_status);
		next = (YspButton) findViewById(R.id.next);
		next.setBtnText("下一步");
		mTitleBar = (YspTitleBar) findViewById(R.id.title_bar);

		next.setTopTvClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextClickListener();
			}
		});
	}

	/**
	 * 子类用来填充自己的视图
	 *
	 * @param view
	 */
	public void addContentView(View view) {
		// Adds the subclass view into de_content rather than the activity window, so it requires
		// frameLayout from onCreate.
		frameLayout.addView(view);
	}


	/**
	 * 网络请求
	 *
	 * @param path
	 * @param map
	 */

	public void network(String path, Map<String, String> map) {
		// Success always passes "" as the type argument; errors arrive as a message string only.
		HttpMethods.getInstance().retrievePassword(path, map, new BaseSubscriberAdapter<JSONObject>() {
			@Override
			public void onNext(JSONObject jsonObject) {
				onNetworkSuccess(jsonObject, "");
			}

			@Override
			public void onError(String errorMessage) {
				onNetworkFailure(errorMessage);
			}
		});
	}

	/**
	 * 网络请求成功 返回
	 *
	 * @param bean
	 * @param type
	 */
	public abstract void onNetworkSuccess(JSONObject bean, String type);

	/**
	 * 网络请求失败返回
	 *
	 * @param message
	 */
	public abstract void onNetworkFailure(String message);

	/**
	 * 设置标志
	 *
	 * @param mark i:1 用户名 2短信验证码 3 新密码
	 */
	public void setFindPassStatusColor(int mark) {
		// Marks other than 1, 2 or 3 change neither the status text nor the title. Mark 3 tints
		// the whole current status text.
		switch (mark) {
			case 1:
				setColorAndtitle(7, "输入用户名");
				break;

			case 2:
				setColorAndtitle(15, "输入验证码");
				break;

			case 3:
				setColorAndtitle(findPassStatus.getText().toString().length(), "设置新密码");
				break;
		}

	}

	/**
	 * 设置颜色及标题
	 *
	 * @param index
	 * @param title
	 */
	private void setColorAndtitle(int index, String title) {

		// The builder starts from the plain string, so any earlier span is dropped and each call
		// replaces the previous tint. index must not exceed the text length: with mark 2 and
		// status text shorter than 15 characters, setSpan throws IndexOutOfBoundsException.
		SpannableStringBuilder builder = new SpannableStringBuilder(findPassStatus.getText().toString());
		int color = EnterConfig.getInstance().getGlobalColor();
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

		builder.setSpan(colorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		findPassStatus.setText(builder);

		mTitleBar.setTitle(title);
	}

	/**
	 * 显示 toast
	 */
	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 下一页点击事件
	 */
	public abstract void nextClickListener();

	/**
	 * Inner class so it can reach next. Each instance checks only its own EditText, so with
	 * several fields the last edited one decides the button state.
	 */
	public class EditTextWatcher implements TextWatcher {

		EditText editText;

		public EditTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field disables "next" and dims it to 0.6 alpha; any text enables it at full
			// alpha.
			if (editText.getText().toString().equals("")) {
				next.setAlpha(0.6f);
				next.setEnabled(false);
			} else {
				next.setEnabled(true);
				next.setAlpha(1.0f);
			}
		}
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Dismissing a showing dialog before super.onDestroy keeps it from outliving the activity
		// window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void showDialog(String dialogMessage) {
		// Created once with the first message; later calls reuse it, and a different dialogMessage
		// is ignored.
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogHelper.getWaitDialog(this, dialogMessage);
		}
		mLoadingDialog.show();
	}

	/**
	 * Does nothing before the first showDialog call, since the dialog is created lazily there.
	 */
	protected void hideDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}


}
