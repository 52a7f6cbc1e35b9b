/*
 * Takes a company domain from the user, checks its format, resolves it to a manager login server
 * and verifies the company there before opening the next login screen. onCreate binds the views
 * and restores the last domain and the domain history from a private preferences file. On phones
 * it also moves the input area when the soft keyboard opens or closes; on tablets it sets a fixed
 * width instead. The next button calls loginCompanyName, which runs an RxJava chain on the io
 * scheduler and saves the company details to the same preferences. mCompanyNameHistory is shared
 * by that chain, by onCreate and by the history fragment's callbacks itemSelected and closeItem.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseLoginActivity;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.api.HubInterfaceApi;
import com.dravevo.common.net.api.LoginAuthApi;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.fragment.CompanyNameHistoryFragment;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CompanyNameLoginActivity extends BaseLoginActivity
        implements CompanyNameHistoryFragment.OnFragmentInteraction {
    /**
     * Hub base addresses. loginCompanyName picks the test one only for domains that start with the
     * test prefix, and only when no manager server has been configured.
     */
    private static final String HUB_SERVER = "https://hub.app.example";
    private static final String HUB_TEST_SERVER = "https://hubtest.app.example";

    @Bind(R.id.et_company_name)
    protected EditText mCompanyNameEt;

    @Bind(R.id.tv_app_viersion)
    protected TextView mAppVersionTv;

    @Bind(R.id.fl_more_company_name)
    protected FrameLayout mCompanyNameHisFl;

    @Bind(R.id.rl_root_view)
    protected RelativeLayout mRootLoginFl;

    @Bind(R.id.rl_company_login_content_edit)
    protected RelativeLayout mContentEditRl;

    @Bind(R.id.iv_clear_company_name)
    protected ImageView mClearTextImg;

    @Bind(R.id.iv_show_more_company_name)
    protected ImageView mShowCompanyNameIv;

    @Bind(R.id.btn_next)
    protected Button mNextBtn;

    /**
     * Preference file holding the last domain, the domain history, the hub-supplied manager server
     * and proxy, the locally configured server and proxy, and the company details saved after a
     * successful login.
     */
    private SharedPreferences mNoClearPreferences;
    /**
     * Working copy of the stored history set. Each write puts a fresh HashSet into the preferences
     * rather than this live set.
     */
    private Set<String> mCompanyNameHistory;
    /**
     * Trimmed domain captured when next is tapped. The background chain reads it for the hub and
     * auth calls and saves it on success.
     */
    private String mCompanyName;
    /**
     * Created on the first login attempt and reused afterwards. Each of the two result consumers
     * dismisses it.
     */
    private WaitDialog mWaitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_name_login);
        ButterKnife.bind(this);
        mNoClearPreferences = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        // getStringSet's returned set must not be modified, so it is copied into a HashSet that
        // the callbacks can change.
        mCompanyNameHistory = new HashSet<String>(mNoClearPreferences.getStringSet("my_old_domain_name",
                new HashSet<String>()));
        // With no history there is nothing to list, so the dropdown arrow is hidden.
        if (mCompanyNameHistory.size() == 0) {
            mShowCompanyNameIv.setVisibility(View.GONE);
        }
        // Restores the domain from the last successful login. The cursor goes to the end of it, or
        // to 0 when it is empty.
        String companyName = mNoClearPreferences.getString("sp_company_host", "");
        mCompanyNameEt.setText(companyName);
        mCompanyNameEt.setSelection(TextUtils.isEmpty(companyName) ? 0 : companyName.length());
        mAppVersionTv.setText("1.1.2");

        // Treat a height change of more than a third of the screen as the soft keyboard showing or hiding
        final int keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        // keyHeight is a third of the display height. On a 1920-pixel-tall screen it is 640, so
        // only layout changes larger than 640 pixels count as the keyboard opening or closing.
        if (!SystemUtils.isPad(CompanyNameLoginActivity.this)) {
            mRootLoginFl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Zero bottoms, as on the first layout pass, are skipped. Example: bottom
                    // shrinks from 1800 to 1000, a drop of 800 > 640, so the keyboard is taken as
                    // shown. The top padding is removed, the edit area is pinned to the bottom so
                    // it sits above the keyboard, and the version label is hidden.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                        mRootLoginFl.setPadding(0, 0, 0, 0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentEditRl.getLayoutParams();
                        // getRules() holds 0 for a rule that is not set, so the rule is added only
                        // when it is missing.
                        if (params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        mContentEditRl.setLayoutParams(params);
                        mAppVersionTv.setVisibility(View.INVISIBLE);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                        // Growth by more than keyHeight is taken as the keyboard closing. This
                        // branch undoes the shown case: it restores the top padding, unpins the
                        // edit area and shows the version label again.
                        mRootLoginFl.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.login_root_padding), 0, 0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentEditRl.getLayoutParams();
                        if (params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        mContentEditRl.setLayoutParams(params);
                        mAppVersionTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // On tablets the edit area is 4/5 of BaseUtil.getStandSize. For example, 1000 gives a
            // width of 800.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentEditRl.getLayoutParams();
            params.width = (int) (BaseUtil.getStandSize(CompanyNameLoginActivity.this) * 4f / 5f);
            mContentEditRl.setLayoutParams(params);
        }
    }

    /**
     * A single handler for the clear icon, the history arrow, the next button and the
     * server-settings link, dispatched by view id.
     */
    @OnClick({R.id.iv_clear_company_name, R.id.iv_show_more_company_name, R.id.btn_next, R.id.tv_set_server})
    protected void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_company_name:
                mCompanyNameEt.setText("");
                break;
            case R.id.iv_show_more_company_name:
                BaseUtil.hideKeyBoard(CompanyNameLoginActivity.this);
                // The history panel opens only when there is history. The fragment is looked up by
                // its class-name tag, so repeated taps reuse one instance instead of stacking new
                // ones.
                if (mCompanyNameHistory.size() > 0) {
                    Fragment companyNameFragment = getSupportFragmentManager().findFragmentByTag
                            (CompanyNameHistoryFragment.class.getName());
                    if (companyNameFragment == null) {
                        companyNameFragment = CompanyNameHistoryFragment.newInstance();
                    }
                    if (!companyNameFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_more_company_name, companyNameFragment,
                                companyNameFragment.getClass().getName()).commit();
                    }
                    // The panel is toggled only between VISIBLE and GONE; any other visibility is
                    // left unchanged.
                    if (mCompanyNameHisFl.getVisibility() == View.VISIBLE) {
                        mCompanyNameHisFl.setVisibility(View.GONE);
                    } else if (mCompanyNameHisFl.getVisibility() == View.GONE) {
                        mCompanyNameHisFl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_next:
                BaseUtil.hideKeyBoard(CompanyNameLoginActivity.this);
                // The check for a network connection comes before validation, so with no
                // connection nothing else runs.
                if (!NetUtils.isNetworkAvailable(CompanyNameLoginActivity.this)) {
                    ToastUtils.showToast(getString(R.string.net_no_connect));
                    break;
                }
                mCompanyName = mCompanyNameEt.getText().toString().trim();
                // Accepts one or more lowercase labels, each ending with a dot, followed by one of
                // the listed endings. "abc-1.example.com" matches. "ABC.com" fails because of the
                // uppercase letters, "-abc.com" fails because a label must start with a letter or
                // digit, and "abc.io" fails because its ending is not in the list.
                String regexString = "^([a-z0-9]+[a-z0-9\\-]*?\\.)+(com|cn|net|org|gov|info|la|cc|co)$";
                boolean isUseful = mCompanyName.matches(regexString);
                if (!isUseful) {
                    ToastUtils.showToast(getString(R.string.useless_company_code));
                    break;
                }
                // The wait dialog cannot be cancelled, so the user stays on it until one of
                // loginCompanyName's consumers dismisses it.
                if (mWaitDialog == null) {
                    mWaitDialog = DialogHelper.getNoCancelableWaitDialog(this, "正在验证企业域名,请稍候...");
                }
                mWaitDialog.show();
                // loginCompanyName returns at once; the result arrives later on the main thread.
                loginCompanyName();
                break;
            case R.id.tv_set_server:
                startActivity(new Intent(this, EnterplorerURLActivity.class));
                break;
        }
    }

    /**
     * 方法作用: 登录企业
     */
    private void loginCompanyName() {
        // These values are read on the main thread and captured as finals for the background
        // chain. An empty server selects the hub lookup. A configured proxy counts only when the
        // host is non-empty and the port is non-zero.
        final String configManagerServer = mNoClearPreferences.getString("enterplorer_last_url", "");
        final String configManagerProxy = mNoClearPreferences.getString("enterplorer_last_proxy", "");
        final int configManagerProxyPort = mNoClearPreferences.getInt("enterplorer_last_proxy_port", 0);
        // The chain starts with the stored server, maps it to a company-auth response, maps that
        // response to true or an error, and then reports the result on the main thread.
        Flowable.just(configManagerServer)
                .flatMap(new Function<String, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(String configManagerServer) throws Exception {
                        Flowable<JSONObject> flowable ;
                        // With no configured manager server, the hub is asked which manager server
                        // serves this domain.
                        if (TextUtils.isEmpty(configManagerServer)) {
                            OkHttpClient client = EnterClient.getInstances().getHubClient();
                            FileUtils.readFile(Environment.getExternalStorageDirectory()
                                    .getPath() + File.separator + "_ysp_hub_server.txt");
                            String hubServer;
                            if (TextUtils.isEmpty(mCompanyName)) {
                                hubServer = HUB_SERVER;
                            } else {
                                if (mCompanyName.startsWith("ysptest-") || mCompanyName.startsWith("www" +
                                        ".ysptest-")) {
                                    hubServer = HUB_TEST_SERVER;
                                } else {
                                    hubServer = HUB_SERVER;
                                }
                            }
                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .baseUrl(hubServer)
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            HubInterfaceApi hubInterfaceApi = retrofit.create(HubInterfaceApi.class);
                            // The hub reply must carry manager_url. The second flatMap turns it
                            // into a company-auth call against that server.
                            flowable = hubInterfaceApi.authHub(mCompanyName)
                                    .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                                        @SuppressLint("CommitPrefEdits")
                                        @Override
                                        public Publisher<JSONObject> apply(JSONObject hubObject) throws Exception {
                                            String managerServer = hubObject.optString("manager_url");
                                            Flowable<JSONObject> flowable;
                                            // If manager_url is empty, the chain fails with the
                                            // hub's message, or with a default message when the
                                            // hub sent none.
                                            if (!TextUtils.isEmpty(managerServer)) {
                                                String managerProxy = hubObject.optString("manager_proxy", "");
                                                String proxyHost = "";
                                                int proxyPort = 0;
                                                // manager_proxy is split at ":". For example,
                                                // "h:8080" gives host "h" and port 8080. A
                                                // non-numeric port throws, and flatMap passes that
                                                // to the error consumer.
                                                if (!TextUtils.isEmpty(managerProxy) && managerProxy.indexOf
                                                        (":") != -1) {
                                                    String[] proxyUrl = managerProxy.split(":");
                                                    proxyHost = proxyUrl[0];
                                                    proxyPort = Integer.parseInt(proxyUrl[1]);
                                                }
                                                // One trailing slash is removed so that appending
                                                // "/v2/newLogin" below does not produce a double
                                                // slash.
                                                if (managerServer.endsWith("/")) {
                                                    managerServer = managerServer.substring(0, managerServer.length
                                                            () - 1);
                                                }
                                                // The hub's manager server is saved under its own
                                                // key, separate from the locally configured server.
                                                SharedPreferences.Editor managerEdit = mNoClearPreferences.edit()
                                                        .putString("sp_enterplorer_hub_get_server", managerServer);
                                                // A locally configured proxy overrides the hub's
                                                // proxy. In that case the stored hub proxy is
                                                // cleared to "" and 0; otherwise the hub's proxy is
                                                // stored, even when it is empty.
                                                if (!TextUtils.isEmpty(configManagerProxy) && configManagerProxyPort != 0) {
                                                    proxyHost = configManagerProxy;
                                                    proxyPort = configManagerProxyPort;
                                                    managerEdit.putString("sp_enterplorer_hub_get_proxy_ip", "")
                                                            .putInt("sp_enterplorer_hub_get_proxy_port", 0);
                                                } else {
                                                    managerEdit.putString("sp_enterplorer_hub_get_proxy_ip", proxyHost)
                                                            .putInt("sp_enterplorer_hub_get_proxy_port", proxyPort);
                                                }
                                                managerEdit.apply();
                                                // The manager client is set up with the login path
                                                // and the chosen proxy, then read back and used by
                                                // the Retrofit instance below.
                                                EnterClient.getInstances().initManagerClient(managerServer
                                                        + "/v2/newLogin", proxyHost, proxyPort);
                                                OkHttpClient managerClient = EnterClient.getInstances().getManagerClient();
                                                Retrofit enterRetrofit = new Retrofit.Builder()
                                                        .client(managerClient)
                                                        .baseUrl(managerServer)
                                                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                                        .addConverterFactory(JsonConverterFactory.create())
                                                        .build();
                                                LoginAuthApi loginAuthApi = enterRetrofit.create(LoginAuthApi.class);
                                                flowable = loginAuthApi.authCompany(mCompanyName);
                                            } else {
                                                flowable = Flowable.error(new XCloudException(hubObject.optString
                                                        ("message", "未知hub错误")));
                                            }
                                            return flowable;
                                        }
                                    });
                        } else {
                            // A configured manager server skips the hub. The proxy comes only from
                            // the local settings, and only when both host and port are set.
                            String managerProxy = "";
                            int managerProxyPort = 0;
                            if (!TextUtils.isEmpty(configManagerProxy) && configManagerProxyPort != 0) {
                                managerProxy = configManagerProxy;
                                managerProxyPort = configManagerProxyPort;
                            }
                            EnterClient.getInstances().initManagerClient(configManagerServer + "/v2/newLogin",
                                    managerProxy, managerProxyPort);
                            OkHttpClient client = EnterClient.getInstances().getManagerClient();
                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .baseUrl(configManagerServer)
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            LoginAuthApi loginAuthApi = retrofit.create(LoginAuthApi.class);
                            flowable = loginAuthApi.authCompany(mCompanyName);
                        }
                        return flowable;
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<Boolean>>() {
                    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
                    @Override
                    public Publisher<Boolean> apply(JSONObject jsonObject) throws Exception {
                        // Only status 1 with a data object counts as success. A missing status
                        // reads as 0 and, like a missing data object, becomes an error with the
                        // server "message".
                        int status = jsonObject.optInt("status", 0);
                        Flowable<Boolean> flowable;
                        // Fields missing from data are read as empty strings by optString and
                        // saved as such.
                        if (status == 1 && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String companyID = data.optString("companyId");
                            String companyLogo = data.optString("iconUrl");
                            String placeHolder = data.optString("placeHolder");
                            String companyTheme = data.optString("themeCode");
                            SharedPreferences.Editor editor = mNoClearPreferences.edit();
                            editor.putString("sp_company_id", companyID)
                                    .putString("sp_company_logo", companyLogo)
                                    .putString("sp_company_host", mCompanyName)
                                    .putString("sp_company_theme_code", companyTheme)
                                    .putString("sp_company_place_holder", placeHolder);
                            EnterConfig.getInstance().setThemeCode(companyTheme);
                            // Only a new domain is added to the history, so the set stays free of
                            // duplicates. The stored value is a fresh copy.
                            if (!mCompanyNameHistory.contains(mCompanyName)) {
                                mCompanyNameHistory.add(mCompanyName);
                                editor.putStringSet("my_old_domain_name",
                                        new HashSet<String>(mCompanyNameHistory));
                            }
                            // commit writes synchronously on the io thread, so the company details
                            // are on disk before true is emitted and the next screen opens.
                            editor.commit();
                            flowable = Flowable.just(true);
                        } else {
                            // A failed or malformed response becomes an error carrying the
                            // server's message, or a default message when there is none.
                            flowable = Flowable.error(new XCloudException(jsonObject.optString
                                    ("message", "接口异常，请联系管理员...")));
                        }
                        return flowable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               // On success, tablets go to LoginActivity and other devices to
                               // H5LoginActivity. finish removes this screen from the back stack.
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   mWaitDialog.dismiss();
                                   startActivity(new Intent(CompanyNameLoginActivity.this,
                                           SystemUtils.isPad(CompanyNameLoginActivity.this) ? LoginActivity.class : H5LoginActivity.class));
                                   finish();
                               }
                           }, new Consumer<Throwable>() {
                               // On failure, the screen stays open with a toast built by
                               // generateError, so the user can correct the domain and retry.
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   mWaitDialog.dismiss();
                                   ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(throwable));
                               }
                           }
                );
    }

    @OnTextChanged(R.id.et_company_name)
    protected void onTextChanged(Editable editable) {
        // Empty text hides the clear icon and disables the next button, dimming it to 0.6 alpha.
        // Any text reverses all three changes.
        mClearTextImg.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
        mNextBtn.setAlpha(editable.length() > 0 ? 1.0f : 0.6f);
        mNextBtn.setEnabled(editable.length() > 0);
    }

    @OnTouch({R.id.rl_root_view, R.id.et_company_name})
    protected boolean rootViewTouchEvent(View v) {
        // Touching the root or the field closes an open history panel.
        if (mCompanyNameHisFl.getVisibility() == View.VISIBLE) {
            mCompanyNameHisFl.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.rl_root_view:
                // Only a touch on the root layout hides the keyboard, so touching the field leaves
                // it up.
                BaseUtil.hideKeyBoard(CompanyNameLoginActivity.this);
                break;
            default:
        }
        // Returning false leaves the touch unconsumed, so normal handling such as focusing the
        // field still happens.
        return false;
    }

    @Override
    public void itemSelected(String companyName) {
        // setText also fires the bound text watcher, so the clear icon and next button update for
        // the picked name.
        mCompanyNameEt.setText(companyName);
        mCompanyNameEt.setSelection(companyName.length());
        mCompanyNameHisFl.setVisibility(View.GONE);
    }

    @Override
    public void closeItem(String companyName) {
        // The removal is saved as a fresh copy with an asynchronous apply. The panel itself stays
        // open.
        mCompanyNameHistory.remove(companyName);
        mNoClearPreferences.edit().putStringSet("my_old_domain_name",
                new HashSet<String>(mCompanyNameHistory)).apply();
        // When the last entry is removed, the dropdown arrow is hidden, matching the empty-history
        // check in onCreate.
        if (mCompanyNameHistory.size() == 0) {
            mShowCompanyNameIv.setVisibility(View.GONE);
        }
    }
}
