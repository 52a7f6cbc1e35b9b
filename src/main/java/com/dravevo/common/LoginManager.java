/*
 * Logs a user in against a management server whose address and proxy are restored from preferences
 * that survive data clearing. The constructor sets up the shared manager HTTP client and the
 * Retrofit API, so it must run before any login. The login chain runs in order: the credential
 * request, then the status check, then XCloudSDKManager data preparation, then ProfileHandler,
 * which yields the MainExtraBean.
 */
package com.dravevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.api.LoginAuthApi;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.EnterClient;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.utils.EncUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;

import org.chromiun.net.GURLUtils;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class LoginManager {

    /**
     * Holds the stored account, the encrypted password and its key, which autoLogin reads.
     */
    private SharedPreferences mCommonPreferences = null;
    private SharedPreferences mNoClearPreferences = null;

    private String mManagerServer = "";
    private String mCompanyID = "";

    private DeviceInfo mDeviceInfo;
    private LoginAuthApi mLoginAuthApi;
    private Context context;

    public LoginManager(Context context) {
        this.context = context;
        mDeviceInfo = new DeviceInfo(context);
        mCommonPreferences = YspPreferences.getInstance().getSharedPreferences();
        mNoClearPreferences = context.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        // The last used URL takes priority, with the hub server value as the fallback when it is
        // empty.
        mManagerServer = mNoClearPreferences.getString("enterplorer_last_url", "");
        if (TextUtils.isEmpty(mManagerServer)) {
            mManagerServer = mNoClearPreferences.getString("sp_enterplorer_hub_get_server", "");
        }

        // Only one trailing slash is removed, so paths appended later such as "/v2/newLogin" do
        // not get a double slash.
        if (mManagerServer.endsWith("/")) {
            mManagerServer = mManagerServer.substring(0, mManagerServer.length() - 1);
        }
        mCompanyID = mNoClearPreferences.getString("sp_company_id", "");
        String proxy = mNoClearPreferences.getString("enterplorer_last_proxy", "");
        int proxyPort = mNoClearPreferences.getInt("enterplorer_last_proxy_port", 0);

        // The hub proxy settings are used when either the host is empty or the port is 0, so a
        // partial last-proxy entry is never mixed with the hub values.
        if (TextUtils.isEmpty(proxy) || proxyPort == 0) {
            proxy = mNoClearPreferences.getString("sp_enterplorer_hub_get_proxy_ip", "");
            proxyPort = mNoClearPreferences.getInt("sp_enterplorer_hub_get_proxy_port", 0);
        }

        // The manager client must be initialised before getManagerClient returns it for Retrofit
        // below.
        EnterClient.getInstances()
                .initManagerClient(mManagerServer + "/v2/newLogin", proxy, proxyPort);
        OkHttpClient client = EnterClient.getInstances().getManagerClient();
        mLoginAuthApi = new Retrofit.Builder()
                .client(client)
                .baseUrl(mManagerServer)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LoginAuthApi.class);
        // Publishes the normalised server address for other components that read EnterConfig.
        EnterConfig.getInstance().setManagerServer(mManagerServer);
    }

    /**
     * Emits the profile result of a successful login, or a UserAuthException when the server
     * status is not 1.
     */
    public Flowable<MainExtraBean> createLoginFlowable(final String userName, final String password) {
        return Flowable.just(mManagerServer)
                .flatMap(new Function<String, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(String value) throws Exception {
                        long timeStamp = System.currentTimeMillis();

                        // The checksum input covers the company ID, the user name under "deviceId"
                        // and the timestamp; the same timestamp is sent with the request.
                        JSONObject sdkSumSrc = new JSONObject();
                        sdkSumSrc.put("sdk", mCompanyID);
                        sdkSumSrc.put("deviceId", userName);
                        sdkSumSrc.put("timestamp", timeStamp);
                        String sdkSum = GURLUtils.getSDKSum(sdkSumSrc.toString());

                        return mLoginAuthApi.authUser(mCompanyID,
                                userName,
                                password,
                                timeStamp,
                                mDeviceInfo.allInfo(),
                                sdkSum
                        );
                    }

                })
                .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                        // A status other than 1 stops the chain, and the server message is used
                        // when present, otherwise a fixed default text.
                        if (jsonObject.optInt("status") != 1) {
                            return Flowable.error(new UserAuthException(jsonObject.optString("message",
                                    "未知接口异常，请联系管理员")));
                        }

                        // Only an accepted response reaches this step, and its output feeds the
                        // profile step below.
                        return XCloudSDKManager.getInstance().prepareXCloudData(
                                context,
                                mManagerServer,
                                jsonObject
                        );
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<MainExtraBean>>() {
                    @Override
                    public Publisher<MainExtraBean> apply(JSONObject jsonObject) throws Exception {
                        // The plain password is passed on to ProfileHandler together with the
                        // prepared login data.
                        return new ProfileHandler(context, jsonObject, mManagerServer, password).start();
                    }
                });
    }


    /**
     * Decrypts the stored password, with the stored "uuid" value as the first argument, and runs
     * the same login chain as a manual login; missing entries default to empty strings.
     */
    public Flowable<MainExtraBean> autoLogin() {
        String userName = mCommonPreferences.getString("account", "");
        String password = EncUtils.decrypt(mCommonPreferences.getString("uuid", ""), mCommonPreferences.getString("password", ""));
        return createLoginFlowable(userName, password);
    }


}
