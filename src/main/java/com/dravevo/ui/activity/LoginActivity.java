/*
 * Login screen that pre-fills a saved account, gates the login button on input, and signs in with
 * two network stages. onCreate needs a stored company id and manager server; when either is
 * missing it opens company entry instead and finishes. Otherwise it restores the account and
 * decrypts the saved password. The login button calls loginADServer, which posts a SOAP login. On
 * success it calls initHttp. initHttp chains company auth, user auth, SDK data preparation and
 * profile loading on an IO thread, then on the main thread saves the encrypted credentials,
 * upserts a sign row through onResult and opens MainActivity.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.cofocoko.ssl.R;
import com.dravevo.base.BaseLoginActivity;
import com.dravevo.common.LoginManager;
import com.dravevo.common.ProfileHandler;
import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.net.api.LoginAuthApi;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.LogUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.chromiun.net.GURLUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class LoginActivity extends BaseLoginActivity {


    @Bind(R.id.rl_root_view)
    protected View mRootView;
    @Bind(R.id.rl_login_content_edit)
    protected RelativeLayout mContentEditAreaRl;
    @Bind(R.id.user_companuy_logo_img)
    protected ImageView mUserCompanyLogo;
    @Bind(R.id.et_user_name)
    protected EditText mUserNameEt;
    @Bind(R.id.iv_clear_user_name)
    protected ImageView mClearUserNameImg;
    @Bind(R.id.et_password)
    protected EditText mPasswordEt;
    @Bind(R.id.iv_clear_password)
    protected ImageView mClearPasswordImg;
    @Bind(R.id.iv_show_password)
    protected ImageView mShowPasswordImg;
    @Bind(R.id.btn_login)
    protected Button mLoginBtn;
    @Bind(R.id.tv_go_back)
    protected TextView tvGoBack;
    @Bind(R.id.tv_find_password)
    protected TextView tvFindPassword;

    /**
     * Holds the typed account, the password encrypted with the user uuid, that uuid, and the
     * session values returned by the SOAP login.
     */
    private SharedPreferences mPreferences;

    private LoginManager mLoginManager;

    /**
     * mUserName and mPassword are captured when login is tapped and read again inside initHttp, so
     * both stages use the same trimmed values.
     */
    private String mCompanyID, mUserName, mPassword;
    /**
     * Base URL for Retrofit and the server handed to HttpMethods; it comes from the last used URL,
     * or the hub server when that is empty.
     */
    private String mManagerServer;
    /**
     * Kept as a mutable copy so adding a name never touches the set held by the preference; a
     * fresh copy is written back whenever it grows.
     */
    private Set<String> mCompanyNameHistory;
    private WaitDialog mWaitingDialog;
    private SharedPreferences mNoClearPreferences;

    /**
     * Sent to authUser both as the account and as the signed deviceId, so user authorisation uses
     * this account rather than the typed name.
     */
    private String MANAGER_ACCOUNT = "<MANAGER_ACCOUNT>";     //统一管理员账号
    private String MANAGER_PASSWORD = "<MANAGER_PASSWORD>";  //统一管理员密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(BaseUtil.getCurrentTheme());
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView; it also attaches the text watchers, so the setText
        // calls below already update the clear icons and the login button.
        ButterKnife.bind(this);

        MANAGER_ACCOUNT = "<MANAGER_ACCOUNT>";
        MANAGER_PASSWORD = "<MANAGER_PASSWORD>";

        BaseUtil.modifyIndexBtnCircleBg(mLoginBtn, 8, 8, 8, 8);
        int globalColor = EnterConfig.getInstance().getGlobalColor();
        tvGoBack.setTextColor(globalColor);
        tvFindPassword.setTextColor(globalColor);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        // preferences and mNoClearPreferences both point at the same preference file.
        SharedPreferences preferences = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        mManagerServer = preferences.getString("enterplorer_last_url", "");
        mCompanyID = preferences.getString("sp_company_id", "");
        mNoClearPreferences = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        mCompanyNameHistory = new HashSet<String>(mNoClearPreferences.getStringSet("my_old_domain_name", new HashSet<String>()));
        if (TextUtils.isEmpty(mManagerServer)) {
            mManagerServer = preferences.getString("sp_enterplorer_hub_get_server", "");
        }
        // Both values are required to show this screen; the else branch handles a missing company.
        if (!TextUtils.isEmpty(mManagerServer) && !TextUtils.isEmpty(mCompanyID)) {
            String hint = preferences.getString("sp_company_place_holder", getResources().getString(R.string.txt_input_account));
            mUserNameEt.setHint(hint);
            String account = mPreferences.getString("account", "");
            mUserNameEt.setText(account);
            // Puts the cursor after the restored text.
            mUserNameEt.setSelection(TextUtils.isEmpty(account) ? 0 : account.length());
            String password = "";
            String uuid = mPreferences.getString("uuid", "");
            // The uuid saved at the last successful login is the decryption key. Without a uuid,
            // or without a stored cipher, the password field stays empty.
            if (!TextUtils.isEmpty(uuid)) {
                String psw = mPreferences.getString("password", "");
                if (!TextUtils.isEmpty(psw))
                    password = EncUtils.decrypt(uuid, psw);
            }
            mPasswordEt.setText(password);
            mPasswordEt.setSelection(TextUtils.isEmpty(password) ? 0 : password.length());
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                // Only the look is dimmed here; the enabled state is set by the text watchers that
                // setText triggered.
                mLoginBtn.setAlpha(0.6f);
            }
            // A change of one third of the display height counts as the keyboard opening or
            // closing. For example, a 1920 px display gives keyHeight 640.
            final int keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
            if (!SystemUtils.isPad(this)) {
                // Move the edit area to the bottom while the soft keyboard is shown
                mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Zero bottoms are skipped so the first layout pass is ignored. Example:
                        // bottom drops from 1920 to 1100, a change of 820, which is above 640, so
                        // the keyboard is treated as shown and the edit area is pinned to the
                        // bottom.
                        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
                            mRootView.setPadding(0, 0, 0, 0);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentEditAreaRl.getLayoutParams();
                            // getRules()[verb] is 0 when the rule is not set, so the rule is added
                            // only once.
                            if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0)
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mContentEditAreaRl.setLayoutParams(layoutParams);
                        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
                            mRootView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.login_root_padding), 0, 0);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentEditAreaRl.getLayoutParams();
                            if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0)
                                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mContentEditAreaRl.setLayoutParams(layoutParams);
                        }
                    }
                });
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentEditAreaRl.getLayoutParams();
                // On tablets the edit area is fixed at four fifths of the standard size; for
                // example, 1000 px gives 800 px.
                layoutParams.width = (int) (BaseUtil.getStandSize(this) * 4.0f / 5.0f);
                mContentEditAreaRl.setLayoutParams(layoutParams);
            }
            mLoginManager = new LoginManager(this);

            // The manager server is set up here so HttpMethods is ready before any login.
            HttpMethods.getInstance().initManagerServer(mManagerServer);
            // Glide loads GlideUrl models through the manager OkHttp client, so image requests
            // share that client's configuration.
            OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(EnterClient.getInstances().getManagerClient());
            Glide.get(this).register(GlideUrl.class, InputStream.class, factory);
            preferences.getString("sp_company_logo", "");
        } else {
            //未检测到公司信息时，跳转到公司名输入界面
            startActivity(new Intent(this, CompanyNameLoginActivity.class));
            // finish removes this screen, so going back from company entry does not return here.
            finish();
        }

    }

    @OnClick({R.id.iv_clear_user_name, R.id.iv_show_password, R.id.iv_clear_password,
            R.id.btn_login, R.id.tv_find_password, R.id.tv_go_back})
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_user_name:
                BaseUtil.hideKeyBoard(this);
                mUserNameEt.setText("");
                break;
            case R.id.iv_show_password:
                // Only the exact combination of text class and password variation counts as
                // hidden; any other input type switches back to hidden.
                if (mPasswordEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mShowPasswordImg.setImageResource(R.drawable.icon_show_password);
                    mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mShowPasswordImg.setImageResource(R.drawable.icon_hide_password);
                    mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is placed after the text again.
                String s = mPasswordEt.getText().toString();
                mPasswordEt.setSelection(TextUtils.isEmpty(s) ? 0 : s.length());
                break;
            case R.id.iv_clear_password:
                BaseUtil.hideKeyBoard(this);
                mPasswordEt.setText("");
                break;
            case R.id.btn_login:
                BaseUtil.hideKeyBoard(this);
                // The network check comes before the dialog, so no dialog is left open when
                // offline.
                if (!NetUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(getString(R.string.net_no_connect));
                    return;
                }
                mUserName = mUserNameEt.getText().toString().trim();
                mPassword = mPasswordEt.getEditableText().toString().trim();
                // The dialog is created once and reused, and it cannot be cancelled, so the user
                // waits for a callback to dismiss it.
                if (mWaitingDialog == null)
                    mWaitingDialog = DialogHelper.getNoCancelableWaitDialog(this, getString(R.string.login_loading_message));
                mWaitingDialog.show();
                // This returns at once; the result arrives on the OkHttp callback thread.
                loginADServer(mUserName, mPassword);
                break;
            case R.id.tv_find_password:
                //找回密码
                BaseUtil.hideKeyBoard(this);
                startActivity(new Intent(this, UserNameInputActivity.class).putExtra("mCompanyId", mCompanyID));
                break;
            case R.id.tv_go_back:
                BaseUtil.hideKeyBoard(this);
                // The saved account and password cipher are cleared before returning to company
                // entry; the uuid is left in place.
                mPreferences.edit().putString("account", "").putString("password", "").apply();
                startActivity(new Intent(this, CompanyNameLoginActivity.class));
                finish();
                break;
        }
    }

    @OnTextChanged(R.id.et_user_name)
    protected void onUserNameTextChangeEvent(Editable s) {
        // The button is enabled only when both fields are non-empty. Example: typing "a" while the
        // password is empty leaves alpha at 0.6 and the button disabled.
        int length = s.length();
        mClearUserNameImg.setVisibility((length > 0) ? View.VISIBLE : View.GONE);
        mLoginBtn.setAlpha(length > 0 && !TextUtils.isEmpty(mPasswordEt.getText()) ? 1f : 0.6f);
        mLoginBtn.setEnabled(length > 0 && !TextUtils.isEmpty(mPasswordEt.getText()));
    }

    @OnTextChanged(R.id.et_password)
    protected void onPasswordTextChangeEvent(Editable s) {
        int length = s.length();
        mClearPasswordImg.setVisibility((length > 0) ? View.VISIBLE : View.GONE);
        mLoginBtn.setAlpha(length > 0 && !TextUtils.isEmpty(mUserNameEt.getText()) ? 1f : 0.6f);
        mLoginBtn.setEnabled(length > 0 && !TextUtils.isEmpty(mUserNameEt.getText()));
    }

    @OnTouch(R.id.rl_root_view)
    protected boolean onViewTouchEvent() {
        BaseUtil.hideKeyBoard(this);
        return false;
    }

    /**
     * 初始化OkHttp client
     * 初始化Retrofit
     * 初始化Service
     * 创建请求
     */
    private void initHttp() {
        // The manager client is set up again for mManagerServer before it is fetched and given to
        // Retrofit.
        EnterClient.getInstances().initManagerClient(mManagerServer, "", 0);
        OkHttpClient client = EnterClient.getInstances().getManagerClient();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(mManagerServer)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        final LoginAuthApi service = retrofit.create(LoginAuthApi.class);
        // Each stage either returns the next request or an error Flowable. An error skips the
        // remaining flatMaps and goes straight to the error Consumer at the end.
        service.authCompany(mCompanyID)
                .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                        Log.e("json",jsonObject.toString());
                        // Reads the fields again so this chain uses their current trimmed text.
                        mUserName = mUserNameEt.getText().toString().trim();
                        mPassword = mPasswordEt.getEditableText().toString().trim();
                        // A missing status reads as 0, which leads to the error branch below.
                        int status = jsonObject.optInt("status", 0);
                        Flowable<JSONObject> authUserFlowable;
                        String userToken = "";
                        // Company data is stored only when status is 1 and a data object is
                        // present. userToken is the companyId from that data, so an empty one
                        // leads to the error branch.
                        if (status == 1 && jsonObject.optJSONObject("data") != null) {
                            JSONObject result = jsonObject.optJSONObject("data");
                            if (result != null) {
                                userToken = result.optString("companyId", "");
                            }
                            String companyID = result.optString("companyId");
                            String companyLogo = result.optString("iconUrl");
                            String placeHolder = result.optString("placeHolder");
                            String themeCode = result.optString("themeCode");
                            SharedPreferences.Editor editor = mNoClearPreferences.edit();
                            editor
                                    .putString("sp_company_id", companyID)
                                    .putString("sp_company_logo", companyLogo)
                                    .putString("sp_company_host", "company.example")
                                    .putString("sp_company_theme_code", themeCode)
                                    .putString("sp_company_place_holder", placeHolder);
                            EnterConfig.getInstance().setThemeCode(themeCode);
                            if (!mCompanyNameHistory.contains("company.example")) {
                                mCompanyNameHistory.add("company.example");
                                editor.putStringSet("my_old_domain_name", new HashSet<String>(mCompanyNameHistory));
                            }
                            // commit writes synchronously; that is acceptable here because the
                            // chain runs on an IO thread.
                            editor.commit();
                        }
                        //用户认证授权
                        if (!TextUtils.isEmpty(userToken)) {
                            // The same currTime goes into the signed JSON and into the request, so
                            // the two must match.
                            long currTime = System.currentTimeMillis();
                            JSONObject sourceParams =new JSONObject();
                            sourceParams.put("sdk",userToken);
                            sourceParams.put("deviceId",MANAGER_ACCOUNT);
                            sourceParams.put("timestamp",currTime);


                            String params = GURLUtils.getSDKSum(sourceParams.toString());
                            authUserFlowable = service.authUser(userToken,MANAGER_ACCOUNT, MANAGER_PASSWORD,currTime, new DeviceInfo(LoginActivity.this).allInfo(), params);
                        } else {
                            // Uses the server's message when present, otherwise the default text.
                            authUserFlowable = Flowable.error(new XCloudException(jsonObject.optString("message", "服务器接口错误，请联系管理员...")));
                        }
                        return authUserFlowable;
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                        Publisher<JSONObject> flowable;
                        // optInt defaults to 0, so a missing status is treated as a failure.
                        int code = jsonObject.optInt("status");
                        if (code != 1) {
                            flowable = Flowable.error(new UserAuthException(jsonObject.optString("message", "未知接口异常，请联系管理员")));
                        } else {
                            flowable = XCloudSDKManager.getInstance().prepareXCloudData(LoginActivity.this, mManagerServer, jsonObject);
                        }
                        return flowable;
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<MainExtraBean>>() {
                    @Override
                    public Publisher<MainExtraBean> apply(JSONObject jsonObject) throws Exception {
                        LogUtil.e("登录", jsonObject.toString());
                        // mPassword is handed to the profile step; this is the last stage and it
                        // yields the MainExtraBean.
                        return new ProfileHandler(LoginActivity.this, jsonObject,
                                mManagerServer, mPassword).start();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MainExtraBean>() {

                    @Override
                    public void accept(MainExtraBean data) throws Exception {
                        //保存用户登录数据
                        mPreferences.edit()
                                .putString("account", mUserName)
                                .putString("password", EncUtils.encrypt(data.getUserInfo().getUuid(), mPassword.getBytes()))
                                .putString("uuid", data.getUserInfo().getUuid())
                                .putBoolean("sp_multi_devices", false).commit();
                        //保存新的配置信息
                        getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE).edit()
                                .putString("sp_company_theme_code", data.getThemeCode())
                                .commit();

                        EnterConfig.getInstance().setThemeCode(data.getThemeCode());

                        HttpMethods.getInstance().initManagerServer(mManagerServer);
                        onResult("exampledomain" + "\\" + mUserName, mPassword, "172.16.11.61:8000",data.getUserInfo().getUuid());

                        startActivity(new MainActivity.MainIntentBuilder(LoginActivity.this)
                                .setData(data)
                                .isAutoLogin(false)
                                .getIntent());
                        // The dialog is dismissed before finish so it is not left attached to a
                        // finished activity.
                        mWaitingDialog.dismiss();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs on the main thread; generateError turns the throwable, including
                        // the messages from the error Flowables above, into toast text.
                        mWaitingDialog.dismiss();
                        ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(throwable));
                    }
                });

    }




    /**
     * Upserts the sign row for host. Nothing is written when the account or password is empty, or
     * when either encryption yields empty text. A row found by host is updated; otherwise a new
     * row is inserted.
     */
    public void onResult(String account, String password, String host, String uuid) {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();

            // unique returns null when no row has this host, which selects the insert branch.
            XCloudSign xCloudSign = xCloudSignDao.queryBuilder()
                    .where(XCloudSignDao.Properties.Host.eq(host))
                    .build()
                    .unique();

            String encUserName = EncUtils.encrypt(uuid, account.getBytes());
            String encPassword = EncUtils.encrypt(uuid,password.getBytes());

            Log.i("mCardAccountModel","account credentials encrypted");
            if (!TextUtils.isEmpty(encUserName) && !TextUtils.isEmpty(encPassword)) {

                if (xCloudSign != null) {
                    xCloudSign.setUserName(encUserName);
                    xCloudSign.setPassword(encPassword);
                    xCloudSignDao.update(xCloudSign);
                } else {
                    XCloudSign sign = new XCloudSign(host, encUserName, encPassword, "", "", "");
                    xCloudSignDao.insert(sign);
                }
            }
        }
    }

    /**
     * The Handler is created with the activity on the main thread, so a message with what 1 shows
     * its String obj as a toast from a background callback.
     */
    Handler handler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void loginADServer(final String userName, final String password) {

        // %username% and %password% are placeholders replaced when the request is built.
        String requestBody = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "  <soap:Body>" +
                "    <ADLogin xmlns=\"https://portal.example:4432/PortalService/\">" +
                "      <userID>%username%</userID>" +
                "      <userPwd>%password%</userPwd>" +
                "      <domain>exampledomain</domain>" +
                "    </ADLogin>" +
                "  </soap:Body>" +
                "</soap:Envelope>";
        String url = "https://portal.example:4432/PortalService/WebService.asmx?op=ADLogin/";

        OkHttpClient loginClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("text/xml"), requestBody.replace("%username%", TextUtils.htmlEncode(userName)).replace("%password%", TextUtils.htmlEncode(password))))
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .build();
        try {
            // enqueue runs the call asynchronously; both callbacks run on an OkHttp background
            // thread.
            loginClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("response", e.getMessage().toString());
                    mWaitingDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Html.fromHtml drops the SOAP markup and decodes entities, leaving the
                        // text content, which must be a JSON object.
                        JSONObject json = new JSONObject(String.valueOf(Html.fromHtml(response.body().string())));
                        // A Flag of "1" means success. A missing key makes getString throw
                        // JSONException, which goes to the catch below.
                        if(json.getString("Flag").equals("1")){
                            String sessionId =  json.getString("SessionID");
                            String adUserName = json.getString("UserName");
                            String domainAccount = json.getString("DomainAccount");
                            mPreferences.edit().putString("ADUserName",adUserName)
                                    .putString("ADDomainAccount",domainAccount)
                                    .putString("SessionID",sessionId)
                                    .commit();
                            // Called from the callback thread; initHttp itself moves work onto the
                            // IO and main schedulers.
                            initHttp();
                        } else {
                            Log.e("Message",json.getString("Message"));
                            // The toast goes through handler because this callback is not on the
                            // main thread.
                            Message msg = Message.obtain();
                            msg.obj = json.getString("Message");
                            msg.what = 1;
                            handler.sendMessage(msg);
                            mWaitingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mWaitingDialog.dismiss();
                        ToastUtils.showToast("服务器接口错误，请联系管理员...");
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
