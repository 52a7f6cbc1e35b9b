/*
 * Holds the process-wide SDK state: configuration, native kernel start-up and the login that
 * unlocks the SDK. Configuration comes either from init, which reads the bundled config.metadata
 * asset, or from configServer, which takes the values as arguments. Both set the company name,
 * manager address and device info, set up the shared manager client, and then call privateInit,
 * which loads the kernel library, applies preferences and decides whether the configuration is
 * usable. authRequest depends on that result, chains company lookup, signed login and data
 * preparation, and records success in authSuccess.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dravevo.core.R;
import com.dravevo.core.common.Callback;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.ManagerService;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

import org.chromiun.net.GURLUtils;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Management sdk login, loading management, startup.
 */
public class XCloudSDKManager {
    /**
     * When true, privateInit loads the xwalkcore native library before the kernel is initialized.
     */
    private static final boolean LIB_KERNEL = true;
    private static final String LIB_KERNEL_NAME = "xwalkcore";
    static final String SP_CONFIG_FILE_NAME = "xCloud_config";
    private String mCompanyName = "";
    private String mManagerAddress = "";
    private String mKernelPath;
    private DeviceInfo mDeviceInfo;
    /**
     * Set only after the whole authRequest chain succeeds; once true, later authRequest calls
     * report success with no network call.
     */
    private boolean authSuccess = false;
    /**
     * Computed at the end of privateInit: true only when both the company name and manager address
     * are non-empty.
     */
    private boolean isConfigSuccess = false;

    protected XCloudSDKManager() {
        /**
         * Singleton mode to achieve thread safety.
         * */
    }

    public static XCloudSDKManager getInstance() {
        return InstanceHolder.instance;
    }

    private void initKernelConfig(Context context) {
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        // Remote debugging is on only when the app is built debuggable.
        XWalkPreferences.setValue("remote-debugging", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void privateInit(Context context) {
        // Installs a global RxJava error handler that just prints errors RxJava cannot deliver to
        // a subscriber, instead of RxJava's default of rethrowing them.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
        if (LIB_KERNEL) {
            System.loadLibrary(LIB_KERNEL_NAME);
        }
        initKernelConfig(context);
        KernelInitializer.getInstance().initialize(context);
        // Reads fields assigned by init or configServer before this call, so those must be set
        // first.
        isConfigSuccess = !TextUtils.isEmpty(mCompanyName) && !TextUtils.isEmpty(mManagerAddress);
        XWalkView webView = new XWalkView(context);
        webView.onDestroy();
    }

    /**
     * Reports through the callback in one of three ways: an immediate error when configuration
     * failed, an immediate success when already authenticated, or the asynchronous login chain
     * otherwise.
     */
    public void authRequest(final Context context, final Callback callback) {
        if (!isConfigSuccess) {
            callback.error(context.getString(R.string.check_sdk_config));
        } else if (!authSuccess) {
            OkHttpClient client = EnterClient.getInstances().getManagerClient();
            final ManagerService managerService = new Retrofit.Builder().client(client).baseUrl(mManagerAddress)
                    .addConverterFactory(JsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ManagerService.class);
            managerService.getCompanyInfo(mCompanyName).flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                @Override
                public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                    YspLogUtils.d("cpmanyInfo:" + jsonObject.toString());
                    Flowable<JSONObject> flowable;
                    // A reply without status counts as 0 and fails with the server's message or a
                    // default text. Only status 1 with a data object goes on to login.
                    switch (jsonObject.optInt("status", 0)) {
                        case 0:
                            String message = jsonObject.optString("message", context.getString(R.string.no_error_msg_interface));
                            flowable = Flowable.error(new XCloudException(message));
                            break;
                        case 1:
                            JSONObject jsonCompanyData = jsonObject.optJSONObject("data");
                            if (jsonCompanyData != null) {
                                String companyId = jsonCompanyData.optString("companyId", "");
                                String deviceId = mDeviceInfo.getDevicesID();
                                // The same timestamp goes into the signed JSON and the newLogin
                                // call, so the signature and the request agree.
                                long stamp = System.currentTimeMillis();
                                JSONObject postData = new JSONObject();
                                postData.put("sdk", companyId);
                                postData.put("deviceId", deviceId);
                                postData.put("timestamp", stamp);
                                // The signature is computed over the JSON text holding sdk,
                                // deviceId and timestamp. The request itself sends the company id,
                                // timestamp, full device info and signature.
                                String sign = GURLUtils.getSDKSum(postData.toString());
                                flowable = managerService.newLogin(companyId, stamp, mDeviceInfo.allInfo(), sign);
                            } else {
                                flowable = Flowable.error(new XCloudException(context.getString(R.string.no_error_msg_interface)));
                            }
                            break;
                        default:
                            flowable = Flowable.error(new XCloudException(context.getString(R.string.no_error_msg_interface)));
                            break;
                    }
                    return flowable;
                }
            }).flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                @Override
                public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                    YspLogUtils.d("newLogin:" + jsonObject.toString());
                    // The login reply must also carry status 1; a missing status reads as 0 and
                    // fails.
                    if (jsonObject.optInt("status") != 1) {
                        return Flowable.error(new XCloudException(jsonObject.optString("message", context.getString(R.string.no_error_msg_interface))));
                    } else {
                        return prepareXCloudData(context, mManagerAddress, jsonObject);
                    }
                }
            }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            authSuccess = true;
                            callback.success();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callback.error(generateError(throwable));
                        }
                    });

        } else {
            callback.success();
        }
    }

    /**
     * Explicit alternative to init: host and port name the proxy for the manager client, and
     * kernel set-up runs again on every call.
     */
    public void configServer(Context context, String serverAddress, String appKey, String host, int port) {
        mManagerAddress = serverAddress;
        mCompanyName = appKey;
        mKernelPath = context.getDir("xwalk_lib", Context.MODE_PRIVATE).getPath();
        mDeviceInfo = new DeviceInfo(context);
        EnterClient.getInstances().initManagerClient(mManagerAddress + "/v2/newLogin", host, port);
        privateInit(context);
    }

    /**
     * An XCloudException yields its message, and a CompositeException yields each inner error's
     * text, found recursively and joined by newlines. For example, inner errors a and b give a, a
     * line break, then b. Anything else yields its message, then toString(), then a fixed fallback
     * text.
     */
    public String generateError(Throwable throwable) {
        String errorInfo;
        if (throwable instanceof XCloudException) {
            errorInfo = throwable.getMessage();
        } else if (throwable instanceof CompositeException) {
            errorInfo = "";
            CompositeException compositeException = (CompositeException) throwable;
            List<Throwable> listEx = compositeException.getExceptions();
            for (Throwable ex : listEx) {
                String msg = generateError(ex);
                if (TextUtils.isEmpty(errorInfo)) {
                    errorInfo += msg;
                } else {
                    errorInfo = errorInfo + "\n" + msg;
                }
            }
        } else {
            errorInfo = throwable.getMessage();
            if (TextUtils.isEmpty(errorInfo)) {
                errorInfo = throwable.toString();
                if (TextUtils.isEmpty(errorInfo)) {
                    errorInfo = "未知错误...";
                }
            }
        }
        return errorInfo;
    }

    /**
     * Any exception, such as malformed metadata JSON or a bad port, is printed and swallowed.
     * Steps after the failing one are skipped, including privateInit when the failure comes
     * earlier, so isConfigSuccess stays false.
     */
    public void init(Context context) {
        try {
            mKernelPath = context.getDir("xwalk_lib", Context.MODE_PRIVATE).getPath();
            mDeviceInfo = new DeviceInfo(context);

            String metadata = FileUtils.readAssertResource(context, "config.metadata");
            // With empty or missing metadata the manager client is not set up, but privateInit
            // still runs and finds the configuration unusable.
            if (!TextUtils.isEmpty(metadata)) {
                JSONObject metadataJson = new JSONObject(metadata);
                mCompanyName = metadataJson.optString("companyName", "");
                mManagerAddress = metadataJson.optString("managerServer", "");
                String proxy = metadataJson.optString("managerProxy", "");
                String proxyIp = "";
                int proxyPort = 0;
                if (!TextUtils.isEmpty(proxy)) {
                    if (proxy.startsWith("http://")) {
                        proxy = proxy.replace("http://", "");
                    }
                    if (proxy.startsWith("https://")) {
                        proxy = proxy.replace("https://", "");
                    }
                    if (proxy.endsWith("/")) {
                        proxy = proxy.replace("/", "");
                    }
                    if (proxy.indexOf(":") != -1) {
                        String[] arr = proxy.split(":");
                        proxyIp = arr[0];
                        proxyPort = Integer.parseInt(arr[1]);
                    }
                }
                EnterClient.getInstances().initManagerClient(mManagerAddress + "/v2/newLogin", proxyIp, proxyPort);
            }
            privateInit(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads build the final data with XCloudDataBuilder; this one uses the builder
     * constructor that takes no proxy flag.
     */
    public Flowable<JSONObject> prepareXCloudData(Context context, String serverAddress, JSONObject serverData) throws Exception {
        return new XCloudDataBuilder(context, serverAddress, serverData).build();
    }

    public Flowable<JSONObject> prepareXCloudData(Context context, String serverAddress, JSONObject serverData, boolean proxyFlag) throws Exception {
        return new XCloudDataBuilder(context, serverAddress, serverData, proxyFlag).build();
    }

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * creates the single instance exactly once, even with concurrent callers.
     */
    private static final class InstanceHolder {
        private static final XCloudSDKManager instance = new XCloudSDKManager();
    }
}
