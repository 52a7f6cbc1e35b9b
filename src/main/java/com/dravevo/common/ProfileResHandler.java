/*
 * Resolves which local HTML entry page to show for the contacts page and the "me" page. The result
 * is one of three: the copy bundled in the APK assets, a copy extracted earlier into the app's
 * data directory, or a zip that is downloaded and extracted now. Both public flowables follow the
 * same path. They build the download URL and compare the requested version with the bundled
 * version in local/localResCfg.json. They then compare it with the version stored in the
 * "_ysp_h5_cfg" preferences, and only then download through the Retrofit Api. A download is
 * extracted into a temp directory, completed with a vendor script from assets, and renamed over
 * the live directory.
 */
package com.dravevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;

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

/**
 * 通讯录页和我的页的H5资源处理
 */

public class ProfileResHandler {
    /**
     * Used for assets, the files directory and preferences; the data directory used for extraction
     * is the parent of getFilesDir().
     */
    private Context mContext;
    private Api mApi;
    /**
     * Holds "_h5_contact_version" and "_h5_me_version", the versions currently extracted under
     * web_contacts and web_me.
     */
    private SharedPreferences mCfgPreference;
    /**
     * Prefix added to relative download paths in both flowables, and also the Retrofit base URL.
     */
    private String mManagerServer;
    public ProfileResHandler(Context context, String managerServer) {
        mContext = context;
        mManagerServer = managerServer;
        mCfgPreference = mContext.getSharedPreferences("_ysp_h5_cfg", Context.MODE_PRIVATE);
        // Downloads go through the manager OkHttpClient from EnterClient rather than a client
        // built here.
        OkHttpClient okHttpClient = EnterClient.getInstances().getManagerClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(managerServer)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        // The only endpoint is commonDownload, whose @Url argument replaces the base URL for each
        // request.
        mApi = retrofit.create(Api.class);
    }



    public Flowable<String> contactsPageFlowable(int newVersion, String url) {
        return Flowable.just(true)
                .flatMap(new Function<Boolean, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Boolean aBoolean) throws Exception {
                        String downloadUrl = url;
                        if (!(downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"))) {
                            downloadUrl = mManagerServer + File.separator + downloadUrl;
                        }
                        // Without the bundled config no version can be compared, so the call fails
                        // before any network or disk work.
                        String jsonStr = FileUtils.readAssertResource(mContext, "local/localResCfg.json");
                        if (TextUtils.isEmpty(jsonStr)) {
                            return Flowable.error(new XCloudException("获取本地通讯录资源文件的配置失败"));
                        }
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A missing "addressbookpage" key reads as 0, so any positive newVersion
                        // skips the bundled copy.
                        int vID = jsonObject.optInt("addressbookpage", 0);
                        // Requests that are not newer than the bundled version are served from the
                        // APK, even when a newer copy was extracted earlier.
                        if (newVersion <= vID) {
                            return Flowable.just("file:///android_asset/local/addressbookpage/index.html");
                        }
                        int contactVersion = mCfgPreference.getInt("_h5_contact_version", 0);
                        File indexFile = new File(mContext.getFilesDir().getParent() + File.separator + "web_contacts" + File.separator + "index.html");

                        // A stored value of 0 means nothing has been extracted yet. The index.html
                        // check makes a deleted or partial directory download again, even when the
                        // version numbers match.
                        if (contactVersion != 0 && newVersion == contactVersion && indexFile.exists()) {
                            return Flowable.just("file://" + mContext.getFilesDir().getParent() + File.separator + "web_contacts" + File.separator + "index.html");
                        }
                        return mApi.commonDownload(downloadUrl)
                                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                                    @Override
                                    public Publisher<String> apply(Response<ResponseBody> responseBody) throws Exception {
                                        // Any status other than 200 becomes an error carrying the
                                        // HTTP reason phrase, and the body is not read.
                                        if (responseBody.code() != 200) {
                                            return Flowable.error(new XCloudException(responseBody.message()));
                                        }
                                        //下载成功 解压的地址
                                        File newFile = new File(mContext.getFilesDir().getParent() + File.separator + "web_contacts_temp");
                                        // The archive is extracted beside the live directory, so
                                        // web_contacts stays untouched until the new tree is
                                        // complete.
                                        boolean success = FileUtils.unZipStream(responseBody.body().byteStream(), newFile.getPath());
                                        if (success) {
                                            // 解压成功
                                            InputStream addressBookVendor = mContext.getAssets().open("local/addressbookpage/addressBookVendor.js");
                                            // The vendor script comes from the APK assets and is
                                            // written into the extracted tree next to the
                                            // downloaded files.
                                            boolean isSuccess = FileUtils.writeToFile(newFile.getPath(), "addressBookVendor.js", addressBookVendor);
                                            if (isSuccess) {
                                                File webAddressBook = new File(mContext.getFilesDir().getParent() + File.separator + "web_contacts");
                                                // The old directory is removed first so that
                                                // renameTo has no existing target to collide with.
                                                FileUtils.deletePathReal(webAddressBook.getPath());
                                                boolean rename = newFile.renameTo(webAddressBook);
                                                if (rename) {
                                                    // 保存版本
                                                    mCfgPreference.edit().putInt("_h5_contact_version", newVersion).apply();
                                                    return Flowable.just("file://" + webAddressBook.getAbsolutePath() + File.separator + "index.html");
                                                }
                                                return Flowable.error(new XCloudException("通讯录重命名失败"));
                                            }
                                            return Flowable.error(new XCloudException("通讯录通用资源复制失败"));
                                        }
                                        return Flowable.error(new XCloudException("通讯录资源解压失败..."));
                                    }

                                })
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        //失败后删除临时目录
                                        FileUtils.deletePathReal(mContext.getFilesDir().getParent() + File.separator + "web_contacts_temp");

                                    }
                                });
                    }
                });
    }

    /**
     * Same flow as contactsPageFlowable, but it uses the "mepage" config key, the "_h5_me_version"
     * preference, the web_me and web_me_temp directories and meVendor.js.
     */
    public Flowable<String> mePageFlowable(int newVersion, String url) {
        return Flowable.just(true)
                .flatMap(new Function<Boolean, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Boolean aBoolean) throws Exception {
                        String downloadUrl = url;
                        if (!(downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"))) {
                            downloadUrl = mManagerServer + File.separator + downloadUrl;
                        }
                        String jsonStr = FileUtils.readAssertResource(mContext, "local/localResCfg.json");
                        if (TextUtils.isEmpty(jsonStr)) {
                            return Flowable.error(new XCloudException("获取本地我的资源文件的配置失败"));
                        }
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A missing "mepage" key reads as 0, so any positive newVersion goes past
                        // the bundled copy.
                        int vID = jsonObject.optInt("mepage", 0);
                        if (newVersion <= vID) {
                            return Flowable.just("file:///android_asset/local/mepage/index.html");
                        }
                        int meVersion = mCfgPreference.getInt("_h5_me_version", 0);
                        File indexFile = new File(mContext.getFilesDir().getParent() + File.separator + "web_me" + File.separator + "index.html");

                        // A download is needed when nothing is stored, when the version differs,
                        // or when web_me/index.html is missing.
                        if (meVersion != 0 && newVersion == meVersion && indexFile.exists()) {
                            return Flowable.just("file://" + mContext.getFilesDir().getParent() + File.separator + "web_me" + File.separator + "index.html");
                        }
                        return mApi.commonDownload(downloadUrl)
                                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                                    @Override
                                    public Publisher<String> apply(Response<ResponseBody> responseBody) throws Exception {
                                        if (responseBody.code() != 200) {
                                            return Flowable.error(new XCloudException(responseBody.message()));
                                        }
                                        File newFile = new File(mContext.getFilesDir().getParent() + File.separator + "web_me_temp");
                                        // The response body is streamed straight into the unzip
                                        // into web_me_temp.
                                        boolean success = FileUtils.unZipStream(responseBody.body().byteStream(), newFile.getPath());
                                        if (success) {
                                            // 解压成功
                                            InputStream meVendor = mContext.getAssets().open("local/mepage/meVendor.js");
                                            boolean isSuccess = FileUtils.writeToFile(newFile.getPath(), "meVendor.js", meVendor);
                                            if (isSuccess) {
                                                File webMe = new File(mContext.getFilesDir().getParent() + File.separator + "web_me");
                                                // The current web_me tree is deleted before the
                                                // rename replaces it.
                                                FileUtils.deletePathReal(webMe.getPath());
                                                boolean rename = newFile.renameTo(webMe);
                                                if (rename) {
                                                    // 保存版本
                                                    mCfgPreference.edit().putInt("_h5_me_version", newVersion).apply();
                                                    return Flowable.just("file://" + webMe.getAbsolutePath() + File.separator + "index.html");
                                                }
                                                return Flowable.error(new XCloudException("我的重命名失败"));
                                            }
                                            return Flowable.error(new XCloudException("我的通用资源复制失败"));
                                        }
                                        return Flowable.error(new XCloudException("我的资源解压失败..."));
                                    }

                                })
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        FileUtils.deletePathReal(mContext.getFilesDir().getParent() + File.separator + "web_me_temp");
                                    }
                                });
                    }
                });
    }



    interface Api{
        @GET
        @Streaming
        Flowable<Response<ResponseBody>> commonDownload(@Url String url);
    }
}
