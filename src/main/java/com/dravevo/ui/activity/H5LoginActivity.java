/*
 * Shows a web-page login screen and signs the user in from it. onCreate reads the saved manager
 * server and company id, and without both it sends the user to CompanyNameLoginActivity. Otherwise
 * it points HTTP and Glide at that server, exposes mJsInterface to the page as "redcore", and
 * loads either a downloaded login page or the bundled one. The page calls back through that object
 * for company info, login, the return to the company-code page and verify-code checks. login leads
 * to userLogin, which runs LoginManager's flow behind a wait dialog, stores the account and theme,
 * and opens MainActivity on success.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.cofocoko.ssl.R;
import com.dravevo.base.BaseLoginActivity;
import com.dravevo.common.LoginManager;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.view.H5WebView;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class H5LoginActivity extends BaseLoginActivity {

    @Bind(R.id.web_view_login)
    protected H5WebView mWebView;
    private SharedPreferences mPreferences;
    private WaitDialog mWaitingDialog;
    private LoginManager mLoginManager;
    private String mManagerServer;
    private String mCompanyID;
    private String mCompanyLogo;
    private String mPlaceHolder;
    private Disposable mLoginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_login);
        ButterKnife.bind(this);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        SharedPreferences sp = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        mManagerServer = sp.getString("enterplorer_last_url", "");
        mCompanyID = sp.getString("sp_company_id", "");
        mCompanyLogo = sp.getString("sp_company_logo", "");
        mPlaceHolder = sp.getString("sp_company_place_holder", getResources().getString(R.string.txt_input_account));
        // Falls back to the server stored under the hub key when no last-used URL is saved.
        if (TextUtils.isEmpty(mManagerServer)) {
            mManagerServer = sp.getString("sp_enterplorer_hub_get_server", "");
        }
        if (TextUtils.isEmpty(mManagerServer) || TextUtils.isEmpty(mCompanyID)) {
            startActivity(new Intent(this, CompanyNameLoginActivity.class));
            finish();
        } else {
            mLoginManager = new LoginManager(this);
            HttpMethods.getInstance().initManagerServer(mManagerServer);
            // Makes Glide fetch GlideUrl images through the manager's OkHttp client.
            OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(EnterClient.getInstances().getManagerClient());
            Glide.get(this).register(GlideUrl.class, InputStream.class, factory);
            //获取主题色
            String themeCode = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE).getString("sp_company_theme_code", "1");
            EnterConfig.getInstance().setThemeCode(themeCode);
            mWebView.addJavascriptInterface(mJsInterface, "redcore");
            SharedPreferences h5Cfg = getSharedPreferences("_ysp_h5_cfg", MODE_PRIVATE);
            // Version of the downloaded login page as stored in preferences; 0 when none is
            // recorded.
            int h5Version = h5Cfg.getInt("_h5_login_version", 0);
            int selfVersion = 0;
            String json = FileUtils.readAssertResource(this, "local/localResCfg.json");
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Bundled page version from localResCfg.json; it stays 0 when the JSON does not
                // parse.
                selfVersion = jsonObject.optInt("loginpage", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            File file = new File(getFilesDir().getParent() + File.separator + "web_login" + File.separator + "index.html");
            String url = null;
            // The downloaded page under the app data directory is used only when its stored
            // version is newer than the bundled one and the file exists. For example, stored 3
            // against bundled 2, with the file present, loads the downloaded page; stored 2
            // against bundled 2 loads the asset.
            if (h5Version > selfVersion && file.exists()) {
                url = "file://" + file.getPath();
            } else {
                url = "file:///android_asset/local/loginpage/index.html";
            }
            mWebView.loadUrl(url);
        }

    }

    @SuppressLint("ApplySharedPref")
    private void userLogin(final String userName, final String password) {
        // One non-cancelable dialog is created once and reused on later attempts.
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogHelper.getNoCancelableWaitDialog(this, getString(R.string.login_loading_message));
        }
        mWaitingDialog.show();
        mLoginDisposable = mLoginManager.createLoginFlowable(userName, password).map(new Function<MainExtraBean, MainExtraBean>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public MainExtraBean apply(MainExtraBean mainExtraBean) throws Exception {
                String uuid = mainExtraBean.getUserInfo().getUuid();
                mPreferences.edit().putString("account", userName)
                        .putString("password", EncUtils.encrypt(uuid, password.getBytes()))
                        .putBoolean("sp_multi_devices", false).commit();

                H5LoginActivity.this.getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE)
                        .edit().putString("sp_company_theme_code", mainExtraBean.getThemeCode()).commit();
                EnterConfig.getInstance().setThemeCode(mainExtraBean.getThemeCode());

                HttpMethods.getInstance().initManagerServer(mManagerServer);
                return mainExtraBean;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MainExtraBean>() {
                    @Override
                    public void accept(MainExtraBean mainExtraBean) throws Exception {
                        // On the main thread, starts MainActivity with the login result, marked as
                        // not an auto-login, and closes this screen.
                        startActivity(new MainActivity.MainIntentBuilder(H5LoginActivity.this).setData(mainExtraBean).isAutoLogin(false).getIntent());
                        mWaitingDialog.dismiss();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mWaitingDialog.dismiss();
                        // The error text shown comes from XCloudSDKManager.generateError.
                        ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(throwable));
                    }
                });
    }


    private Object mJsInterface = new Object() {

        @JavascriptInterface
        public String companyInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("managerServer", mManagerServer);
                jsonObject.put("companyId", mCompanyID);
                jsonObject.put("themeColor", EnterConfig.getInstance().optGlobalColor());
                jsonObject.put("accountPlaceHolder", mPlaceHolder);
                jsonObject.put("logoUrl", mCompanyLogo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void login(final String userName, final String password) {
            // WebView calls JavascriptInterface methods on a background thread, so userLogin,
            // which shows a dialog, is moved to the main thread.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    userLogin(userName, password);
                }
            });
        }

        @JavascriptInterface
        public void backToEnterCodePage() {
            BaseUtil.hideKeyBoard(H5LoginActivity.this);
            // Clears the stored account and password before returning to the company-code screen.
            mPreferences.edit().putString("account", "")
                    .putString("password", "").apply();
            startActivity(new Intent(H5LoginActivity.this, CompanyNameLoginActivity.class));
            finish();
        }

        @JavascriptInterface
        public String validateVerifyCode(String appName, String verifyCode) {
            int state = 0;
            String authCode = BaseUtil.makeAuthString(appName);
            // state is 1 only when verifyCode is non-empty and equals the non-empty code from
            // BaseUtil.makeAuthString(appName); any other case gives 0. The result is returned as
            // {"state":n}.
            if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(verifyCode) && verifyCode.equals(authCode)) {
                state = 1;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending login stops its callbacks from starting MainActivity or touching
        // the dialog after this screen is gone.
        if (mLoginDisposable != null) {
            mLoginDisposable.dispose();
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

}
