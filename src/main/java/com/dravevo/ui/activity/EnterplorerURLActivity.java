/*
 * Edits the manager server URL and an optional proxy URL, both prefilled from the private
 * "enter_no_clear_sp" preferences. onCreate fills the fields, and onSubmit dispatches each click
 * by view id. On confirm, saveManagerConfig parses the proxy and writes the proxy keys, then
 * validates and stores the manager URL. Only after that does it hide the keyboard and finish.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseLoginActivity;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.ui.view.TextWatcherAdapter;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

public class EnterplorerURLActivity extends BaseLoginActivity {

    @Bind(R.id.et_manager_server)
    protected EditText           mEnterURLEditText;
    @Bind(R.id.et_manager_proxy)
    protected EditText           mProxyEditText;
    @Bind(R.id.btn_confirm)
    protected Button             btnConfirm;
    @Bind(R.id.iv_clear_manager_server)
    protected ImageView          ivClearManagerServer;
    @Bind(R.id.iv_clear_proxy)
    protected ImageView          ivClearProxy;
    @Bind(R.id.rl_login_content_edit)
    protected RelativeLayout     mContentRl;

    @Bind(R.id.tv_back_login)
    protected View               mBack;
    @Bind(R.id.tv_clear_pass)
    protected View               mResetUrl;

    /**
     * Holds the keys enterplorer_last_url, manager.proxy_url, enterplorer_last_proxy and
     * enterplorer_last_proxy_port, read in onCreate and written only by saveManagerConfig.
     */
    private SharedPreferences    mSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterplorer_url);
        ButterKnife.bind(this);

        mSharedPref = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        String lastUrl = mSharedPref.getString("enterplorer_last_url", "");

        // The watcher is added before setText so that loading the saved value already runs
        // afterTextChanged. The clear icon then matches the text: GONE for an empty saved value,
        // VISIBLE otherwise.
        mEnterURLEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                ivClearManagerServer.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mEnterURLEditText.setText(lastUrl);
        // Puts the cursor after the loaded text.
        mEnterURLEditText.setSelection(mEnterURLEditText.getText().toString().length());

        String proxy = mSharedPref.getString("manager.proxy_url", "");
        mProxyEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                ivClearProxy.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mProxyEditText.setText(proxy);
        mProxyEditText.setSelection(mProxyEditText.getText().toString().length());

        // Confirm stays enabled even with empty fields, because saving empty fields is how stored
        // values get cleared.
        btnConfirm.setEnabled(true);
        btnConfirm.setAlpha(1.0f);

        if (SystemUtils.isPad(this)) {
            // The cast requires mContentRl's parent to be a RelativeLayout, otherwise it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentRl.getLayoutParams();
            // Width becomes four fifths of BaseUtil.getStandSize, truncated to int; for example,
            // 1000 gives 800.
            layoutParams.width = (int) (4 * BaseUtil.getStandSize(this) / 5.0f);
            mContentRl.setLayoutParams(layoutParams);
        }
    }

    @OnClick({R.id.btn_confirm, R.id.iv_clear_proxy, R.id.iv_clear_manager_server, R.id.tv_clear_pass, R.id.tv_back_login})
    public void onSubmit(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_manager_server:
                mEnterURLEditText.setText("");
                break;
            case R.id.iv_clear_proxy:
                mProxyEditText.setText("");
                break;
            case R.id.btn_confirm:
                saveManagerConfig();
                break;
            case R.id.tv_clear_pass:
                mEnterURLEditText.setText("");
                mProxyEditText.setText("");
                break;
            case R.id.tv_back_login:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Proxy keys are written before the manager URL is checked, so they stay written even when an
     * invalid manager URL aborts with a toast and the screen stays open.
     */
    private void saveManagerConfig() {
        String managerURL = BaseUtil.replaceBlank(mEnterURLEditText.getText().toString()
                .trim());

        String proxyIP = "";
        int proxyPort = 0;
        String url = BaseUtil.replaceBlank(mProxyEditText.getText().toString());
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Text without a scheme, such as "host:port", parses without a host and is refused.
            if (TextUtils.isEmpty(uri.getHost())) {
                ToastUtils.showToast("代理服务器地址无效");
                return;
            } else {
                proxyIP = uri.getHost();
                proxyPort = uri.getPort();
                if (proxyPort == -1) {
                    proxyPort = 80;
                }
            }
        }
        // proxyPort stays 0 when the proxy field is empty, and is also 0 for an explicit ":0".
        // Both cases clear all three proxy keys.
        if (TextUtils.isEmpty(proxyIP) || proxyPort == 0) {
            mSharedPref.edit().putString("manager.proxy_url", "")
                    .putString("enterplorer_last_proxy", "")
                    .putInt("enterplorer_last_proxy_port", 0).apply();
        } else {
            // Stores the proxy text as processed by replaceBlank, plus its parsed host and port.
            mSharedPref.edit().putString("manager.proxy_url", url)
                    .putString("enterplorer_last_proxy", proxyIP)
                    .putInt("enterplorer_last_proxy_port", proxyPort).apply();
        }

        // A non-empty manager URL is stored only after BaseUtil.isURLAvailable accepts it; an
        // empty one clears the saved URL.
        if (!TextUtils.isEmpty(managerURL)) {
            /*
             * Validate EnterManager' url available or not
             */
            if (!BaseUtil.isURLAvailable(managerURL)) {
                ToastUtils.showToast("EnterManager服务器地址无效，请检查重试...");
                return;
            }
            mSharedPref.edit().putString("enterplorer_last_url", managerURL).apply();
        } else {
            mSharedPref.edit().putString("enterplorer_last_url", "").apply();
        }
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏键盘
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        finish();
    }

    @OnTouch(R.id.rl_root_view)
    protected boolean onViewTouchEvent() {
        BaseUtil.hideKeyBoard(this);
        return false;
    }

}
