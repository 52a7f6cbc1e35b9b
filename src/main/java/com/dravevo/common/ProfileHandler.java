/*
 * Turns a login response held in a JSONObject into a MainExtraBean, preparing local web packages
 * and storing credentials on the way. start() first makes sure the home page package, and for
 * managerCode 2 or higher also the login page package, is current on disk. It then parses the data
 * with UserLoginDataParser and writes encrypted sign-in rows for "Unify" SSO entries. Package
 * downloads go through one Retrofit Api bound to the manager server. Installed versions are
 * remembered in two SharedPreferences files so that an unchanged package is not fetched again: the
 * home page package lives under files/web, and the login page lives in web_login beside the files
 * directory.
 */
package com.dravevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.EncUtils;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class ProfileHandler {

    /**
     * Prefix for home page version directories under files/web; version "12" gives the directory
     * "homePage12".
     */
    private static final String HOME_PAGE = "homePage";

    /**
     * Key inside the H5_PKG_CONFIG preferences file holding the login page version last installed
     * into web_login; 0 means none yet.
     */
    public static final String H5_LOGIN_PAGE_VERSION = "_h5_login_version";
    public static final String H5_PKG_CONFIG = "_ysp_h5_cfg";

    private interface Api {
        @GET @Streaming
        Flowable<Response<ResponseBody>> commonDownload(@Url String url);
    }

    private Context mContext;
    private JSONObject mData;
    private SharedPreferences mPreferences;
    private SharedPreferences mCfgPreference;
    private Api mApi;
    private String mManagerServer;
    /**
     * Plain password; it is encrypted with the user's uuid before being written to an XCloudSign
     * row.
     */
    private String mPassword;

    /**
     * managerServer is both the Retrofit base URL and the prefix for relative download paths;
     * Retrofit rejects a base URL whose path does not end in "/".
     */
    public ProfileHandler(Context context, JSONObject data, String managerServer, String password) {
        this.mContext = context;
        this.mData = data;
        this.mManagerServer = managerServer;
        this.mPreferences = YspPreferences.getInstance().getSharedPreferences();
        this.mPassword = password;
        mCfgPreference = context.getSharedPreferences(H5_PKG_CONFIG,
                Context.MODE_PRIVATE);
        // Uses the shared manager OkHttpClient, so downloads use that client's configuration.
        OkHttpClient okHttpClient = EnterClient.getInstances().getManagerClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(managerServer)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        this.mApi = retrofit.create(Api.class);
    }

    /**
     * Emits one MainExtraBean or an error, in three steps: packages ready, data parsed,
     * credentials stored. A later step runs only after the earlier one emits.
     */
    public Flowable<MainExtraBean> start() {
        Flowable<Boolean> first = Flowable.just(mData)
                .flatMap(new Function<JSONObject, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(@NonNull JSONObject jsonObject) throws Exception {
                        JSONObject data = mData.optJSONObject("data");
                        if (null != data) {
                            // Older managers only provide the home page package
                            if (data.optInt("managerCode", 0) < 2) {
                                return homePageFlowable(data);
                            }

                            Flowable<Boolean> homePageFlowable = homePageFlowable(data);
                            Flowable<String> loginPageFlowable = loginPageFlowable(data);
                            // zip waits until both package flows have emitted once and then
                            // discards their values. An error from either one fails the whole
                            // start() chain.
                            return Flowable.zip(homePageFlowable, loginPageFlowable, new BiFunction<Boolean, String, Boolean>() {
                                @Override
                                public Boolean apply(@NonNull Boolean aBoolean, @NonNull String s) throws Exception {
                                    return true;
                                }
                            });
                        }
                        else {
                            return Flowable.error(new XCloudException("接口异常，data为null"));
                        }
                    }
                });

        return first.flatMap(new Function<Boolean, Publisher<MainExtraBean>>() {
            @Override
            public Publisher<MainExtraBean> apply(@NonNull Boolean aBoolean) throws Exception {
                String newInitData = mData.toString();
                // The parser receives the full response and the datajsApps object as separate JSON
                // strings.
                String newDatajsApps = mData.optJSONObject("data").optJSONObject("datajsApps").toString();
                UserLoginDataParser dataParser = new UserLoginDataParser(mContext);
                MainExtraBean extraBean = dataParser.parse(newInitData, newDatajsApps);
                // A null result from the parser becomes an error, so later steps always get a
                // bean.
                if (null != extraBean) {
                    return Flowable.just(extraBean);
                }
                else {
                    return Flowable.error(new XCloudException("接口数据异常"));
                }
            }
        }).flatMap(new Function<MainExtraBean, Publisher<MainExtraBean>>() {
            @Override
            public Publisher<MainExtraBean> apply(@NonNull MainExtraBean mainExtraBean) throws Exception {
                UserInfo userInfo = mainExtraBean.getUserInfo();
                List<SSOSModel> ssosModels = mainExtraBean.getSsosModels();
                // For each SSO entry with login type "Unify" (case ignored), a login name and host
                // are derived, and the encrypted name and password are saved under that host.
                if (null != ssosModels) {
                    for (SSOSModel ssosModel : ssosModels) {
                        String loginType = ssosModel.userLoginType;
                        if (!TextUtils.isEmpty(loginType) && "Unify".equalsIgnoreCase(loginType)) {
                            String userLoginName = "";
                            String loginFlag = ssosModel.userLoginFlag;
                            String email = userInfo.getEmail();
                            // The login name depends on the entry's userLoginFlag: "EmailPrefixes"
                            // turns "a.b@x" into "a.b", and "PhoneNumbers" takes the phone number.
                            // Any other flag leaves the name empty, so that entry is skipped.
                            if ("Email".equals(loginFlag)) {
                                userLoginName = email;
                            } else if ("EmailPrefixes".equals(loginFlag)) {
                                userLoginName = email.substring(0, email.indexOf("@"));
                            } else if ("PhoneNumbers".equals(loginFlag)) {
                                userLoginName = userInfo.getTel();
                            }

                            // An address with no host also skips the entry, because sign rows are
                            // looked up by host.
                            String host = CommonUtils.getHost(ssosModel.address);

                            if (!TextUtils.isEmpty(userLoginName)
                                    && !TextUtils.isEmpty(host)) {
                                int type = ssosModel.type;
                                XCloudSignDao signDao = EnterDbManager.getInstances().getXCloudSignDao();
                                // Finds the row already stored for this host, if any, which
                                // decides between insert and update.
                                XCloudSign sign = signDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(host)).build().unique();
                                String uuid = userInfo.getUuid();
                                // Stored credentials are encrypted with the user's uuid
                                String name = EncUtils.encrypt(uuid, userLoginName.getBytes());
                                String password = EncUtils.encrypt(uuid, mPassword.getBytes());
                                // Nothing is written if either encryption returns an empty value.
                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
                                    if (null == sign) {
                                        sign = new XCloudSign(host, name, password, String.valueOf(type), "", "");
                                        signDao.insert(sign);
                                    } else {
                                        sign = new XCloudSign(host, name, password, String.valueOf(type), "", "");
                                        signDao.update(sign);
                                    }
                                }
                            }
                        }
                    }
                }
                // The bean is passed on unchanged whether or not any sign rows were written.
                return Flowable.just(mainExtraBean);
            }
        });
    }

    /**
     * Emits the URL the login page should load: the bundled asset page, the copy installed earlier
     * in web_login, or a freshly downloaded one. Wrapping the work in just(true).flatMap delays it
     * until subscription and turns thrown exceptions into error signals.
     */
    private Flowable<String> loginPageFlowable(final JSONObject data) {
        return Flowable.just(true).flatMap(new Function<Boolean, Publisher<String>>() {
            @Override
            public Publisher<String> apply(@NonNull Boolean aBoolean) throws Exception {
                // Older managers get an empty string, so a zip with this flow still receives a
                // value.
                if (data.optInt("managerCode", 0) < 2) {
                    return Flowable.just("");
                }
                JSONObject datajsApps = data.optJSONObject("datajsApps");
                JSONObject incrementalVersions = datajsApps.optJSONObject("incrementalVersions");
                JSONObject loginpage = null;
                if (null != incrementalVersions) {
                    loginpage = incrementalVersions.optJSONObject("enterplorerLoginpage");
                }

                if (null == loginpage) {
                    return Flowable.error(new XCloudException("缺少登录页面数据"));
                }
                final int lastVersion = loginpage.optInt("incrementalVersion", 0);
                String url = loginpage.optString("downloadUrl", "");
                // A path without an http or https scheme is joined to the server: "pkg/login.zip"
                // becomes managerServer + "/pkg/login.zip".
                final String downloadUrl = (url.startsWith("http://") || url.startsWith("https://")) ? url : (mManagerServer + File.separator + url);

                String cfg = FileUtils.readAssertResource(mContext, "local/localResCfg.json");
                // The bundled version is read from localResCfg.json in assets under the key
                // "loginpage"; if that file is missing or empty, the flow fails.
                if (TextUtils.isEmpty(cfg)) {
                    return Flowable.error(new XCloudException("获取本地登录包资源文件的配置失败"));
                }
                // The bundled login page is used unless the server offers a newer one
                int origin = new JSONObject(cfg).optInt("loginpage", 0);
                // With bundled version 5, a server version of 5 or lower uses the asset page, and
                // version 6 goes on to the cache check.
                if (lastVersion <= origin) {
                    return Flowable.just("file:///android_asset/local/loginpage/index.html");
                }

                int recordVersion = mCfgPreference.getInt(H5_LOGIN_PAGE_VERSION, 0);
                File indexHtml = new File(mContext.getFilesDir().getParent() + File.separator + "web_login" + File.separator + "index.html");
                // The existence check matters because web_login is deleted before the rename at
                // 227. If that rename fails, the preference still holds the old version but no
                // folder exists, and this check forces a new download.
                if (0 != recordVersion && lastVersion == recordVersion && indexHtml.exists()) {
                    return Flowable.just("file://" + mContext.getFilesDir().getParent() + File.separator + "web_login" + File.separator + "index.html");
                }

                // Unzips into web_login_temp, adds loginVendor.js from assets, deletes web_login
                // and renames the temp folder into its place. Each failing step returns its own
                // error.
                return mApi.commonDownload(downloadUrl).flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(@NonNull Response<ResponseBody> responseBodyResponse) throws Exception {
                        if (responseBodyResponse.code() != 200) {
                            return Flowable.error(new XCloudException(responseBodyResponse.message()));
                        }
                        String tempFolderPath = mContext.getFilesDir().getParent() + File.separator + "web_login_temp";
                        File file = new File(tempFolderPath);
                        boolean status = FileUtils.unZipStream(responseBodyResponse.body().byteStream(), file.getPath());
                        if (status) {
                            InputStream loginVendor = mContext.getAssets().open("local/loginpage/loginVendor.js");
                            boolean result = FileUtils.writeToFile(file.getPath(), "loginVendor.js", loginVendor);
                            if (result) {
                                File dest = new File(mContext.getFilesDir().getParent() + File.separator + "web_login");
                                FileUtils.deletePathReal(dest.getPath());
                                boolean success = file.renameTo(dest);
                                if (success) {
                                    // The version is recorded only after the rename succeeds, so a
                                    // half-installed package is never marked current.
                                    mCfgPreference.edit().putInt(H5_LOGIN_PAGE_VERSION, lastVersion).apply();
                                    return Flowable.just("file://" + dest.getAbsolutePath() + File.separator + "index.html");
                                }
                                return Flowable.error(new XCloudException("登录包重命名失败"));
                            }
                            return Flowable.error(new XCloudException("登录包通用资源复制失败"));
                        }
                        return Flowable.error(new XCloudException("登录包资源解压失败..."));
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        String tempFolderPath = mContext.getFilesDir().getParent() + File.separator + "web_login_temp";
                        FileUtils.deletePathReal(tempFolderPath);
                    }
                });
            }
        });
    }

    /**
     * Gets the current home page version from homePagePrepare and stores it under
     * "version_ysp_home_page", then emits true.
     */
    private Flowable<Boolean> homePageFlowable(final JSONObject data) {
        Flowable<String> fetchUrl = Flowable.just(true).flatMap(new Function<Boolean, Publisher<String>>() {
            @Override
            public Publisher<String> apply(@NonNull Boolean aBoolean) throws Exception {
                JSONObject incrementalVersion = null;
                JSONObject datajsApps = data.optJSONObject("datajsApps");
                if (null != datajsApps) {
                    incrementalVersion = datajsApps.optJSONObject("incrementalVersions");
                }
                if (null != incrementalVersion) {
                    JSONObject homePage = null;
                    // Tablets and phones read different package entries from incrementalVersions.
                    boolean isPad = SystemUtils.isPad(mContext);
                    if (isPad) {
                        homePage = incrementalVersion.optJSONObject("enterplorerPadHomepage");
                    } else {
                        homePage = incrementalVersion.optJSONObject("enterplorerHomepage");
                    }
                    if (homePage == null) {
                        return Flowable.error(new XCloudException("没有首页包，请联系管理员..."));
                    }
                    return homePagePrepare(homePage);
                } else {
                    String oldHomePage = data.optString("homepage");
                    if (!TextUtils.isEmpty(oldHomePage)) {
                        return homePagePrepare(oldHomePage);
                    }
                }
                // Reached when there is neither incrementalVersions nor a non-empty "homepage"
                // field.
                return Flowable.error(new XCloudException("没有首页包，请联系管理员..."));
            }
        });
        return fetchUrl.flatMap(new Function<String, Publisher<Boolean>>() {
            @Override
            public Publisher<Boolean> apply(@NonNull String homePageVersion) throws Exception {
                // An empty stored version forces a download the next time a versioned package is
                // offered, because of the check at 300.
                mPreferences.edit().putString("version_ysp_home_page", homePageVersion).apply();
                return Flowable.just(true);
            }
        });
    }

    /**
     * Emits the package version. It downloads and installs only when the stored version differs,
     * is empty, or its directory is gone; otherwise it emits at once without network access.
     */
    private Flowable<String> homePagePrepare(JSONObject jsonObject) {
        final String homePageVersion = jsonObject.optString("incrementalVersion");
        final String homePageUrl = jsonObject.optString("absoluteURL");
        if (TextUtils.isEmpty(homePageVersion) || TextUtils.isEmpty(homePageUrl)) {
            return Flowable.error(new XCloudException("homePage字段错误..."));
        }
        File webDir = new File(mContext.getFilesDir().getPath() + File.separator + "web");
        // The version becomes part of a directory name, so a value such as "1/../../x" that
        // resolves outside files/web is rejected before any file work.
        if (!isInsideDir(webDir, new File(webDir, HOME_PAGE + homePageVersion))) {
            return Flowable.error(new XCloudException("homePage字段错误..."));
        }
        String lastHomePageVersion = mPreferences.getString("version_ysp_home_page", "");
        File hisFile = new File(mContext.getFilesDir().getPath() + File.separator + "web" + File.separator + "homePage" + homePageVersion);
        if (TextUtils.isEmpty(lastHomePageVersion) || !homePageVersion.equals(lastHomePageVersion) || !hisFile.exists()) {
            final String downloadUrl = (homePageUrl.startsWith("http://") || homePageUrl.startsWith("https://")) ? homePageUrl : (mManagerServer + File.separator + homePageUrl);
            return mApi.commonDownload(downloadUrl).flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                @Override
                public Publisher<String> apply(@NonNull Response<ResponseBody> responseBodyResponse) throws Exception {
                    int code = responseBodyResponse.code();
                    if (code == 200) {
                        final String realHomePageFilePath = mContext.getFilesDir().getPath() + File.separator + "web";
                        final String downloadHomePageFilePath = realHomePageFilePath + File.separator + "download";
                        // The archive is unzipped into web/download first and only renamed to
                        // homePage<version> on success. An existing target is deleted beforehand
                        // so the rename has a free destination.
                        boolean saveResult = FileUtils.unZipStream(responseBodyResponse.body().byteStream(), downloadHomePageFilePath);
                        if (saveResult) {
                            final String newFileNamePath = realHomePageFilePath + File.separator + HOME_PAGE + homePageVersion;
                            File newFile = new File(newFileNamePath);
                            if (newFile.exists()) {
                                FileUtils.deletePathReal(newFileNamePath);
                            }
                            File downloadFile = new File(downloadHomePageFilePath);
                            boolean reNameResult = downloadFile.renameTo(newFile);
                            if (reNameResult) {
                                // Remove older home page packages, keeping the new one and xcloud2json
                                File file = new File(realHomePageFilePath);
                                File[] allFiles = file.listFiles();
                                for (File tempFile : allFiles) {
                                    String tempFileName = tempFile.getName();
                                    if (!(HOME_PAGE + homePageVersion).equals(tempFileName) && !"xcloud2json".equals(tempFileName)) {
                                        FileUtils.deleteFile(tempFile);
                                    }
                                }
                                // vendor.js from assets is copied into the new directory. If that
                                // copy fails, the flow errors even though the package is already
                                // in place and older ones are gone.
                                InputStream is = mContext.getAssets().open("vendor.js");
                                boolean vendorResult = FileUtils.writeToFile(newFile.getPath(), "vendor.js", is);
                                if (!vendorResult) {
                                    return Flowable.error(new XCloudException("react文件保存失败"));
                                } else {
                                    return Flowable.just(homePageVersion);
                                }
                            } else {
                                return Flowable.error(new XCloudException("首页包重命名失败..."));
                            }
                        } else {
                            return Flowable.error(new XCloudException("首页包保存失败..."));
                        }
                    } else {
                        return Flowable.error(new XCloudException("首页包请求出错，错误码:" + code));
                    }
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    final String realHomePageFilePath = mContext.getFilesDir().getPath() + File.separator + "web";
                    final String downloadHomePageFilePath = realHomePageFilePath + File.separator + "download";
                    FileUtils.deletePathReal(downloadHomePageFilePath);
                }
            });
        }
        return Flowable.just(homePageVersion);
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links. The trailing separator
     * keeps a sibling like ".../webX" from matching base ".../web". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Legacy variant: no download happens here. The directory name is the URL's last segment with
     * ".zip" removed, so ".../hp_3.zip" gives "hp_3". Every other entry in files/web is deleted,
     * except "xcloud2json", and an empty version is emitted.
     */
    private Flowable<String> homePagePrepare(String url) {
        return Flowable.just(url).flatMap(new Function<String, Publisher<String>>() {
            @Override
            public Publisher<String> apply(@NonNull String url) throws Exception {
                int index = url.lastIndexOf("/");
                String homePageResDir = url.substring(index + 1).replace(".zip", "");

                final String realHomePageFilePath = mContext.getFilesDir().getPath() + File.separator + "web";
                File rootFile = new File(realHomePageFilePath);
                File[] allFile = rootFile.listFiles();
                // listFiles returns null when files/web does not exist yet, in which case there is
                // nothing to clean.
                if (allFile != null) {
                    for (File tmpFile : allFile) {
                        String tmpFileName = tmpFile.getName();
                        if (!homePageResDir.equals(tmpFileName) && !"xcloud2json".equals(tmpFileName)) {
                            FileUtils.deleteFile(tmpFile);
                        }
                    }
                }
                return Flowable.just("");
            }
        });
    }
}
