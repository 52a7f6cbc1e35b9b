/*
 * Shows the profile web page in a WebView and lets that page drive native settings through a
 * JavaScript bridge named redcore. The fragment's arguments carry a MainExtraBean, which onCreate
 * unpacks into the bean, the user info and the shared preferences that the bridge and the avatar
 * upload later read and write. Once the view exists, onViewCreated registers the bridge, asks
 * ProfileResHandler on an IO thread for the page URL, and on failure falls back to a copy under
 * the app data directory or a bundled asset. Bridge calls open activities, show confirmation
 * dialogs and toggle preference flags. A cropped avatar comes back through onActivityResult, is
 * uploaded, and is then pushed into the page, the chat library's user cache and the database,
 * while onDestroyView cancels the page load and destroys the WebView.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.EnterApplication;
import com.dravevo.common.ExitApps;
import com.dravevo.common.ProfileResHandler;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.net.ProxySettings;
import com.dravevo.core.common.XCloudException;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.inter.ModifyPasCallBack;
import com.dravevo.manager.UpdateManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.H5CustomModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DeveloperActivity;
import com.dravevo.ui.activity.FontSizeSettingsActivity;
import com.dravevo.ui.activity.ImageCropActivity;
import com.dravevo.ui.activity.ModifyPasswordActivity;
import com.dravevo.ui.activity.MultiActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.view.client.H5WebViewClient;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class H5CustomFragment extends H5BaseFragment {

    /**
     * Key under which newInstance stores the bean and onCreate reads it back, so both sides must
     * use this one constant.
     */
    private static final String BUNDLE_H5_CUSTOM_DATA = "bundle.h5.custom.data";

    /**
     * Request code passed to startActivityForResult by userAvatarTapped and matched in
     * onActivityResult, so results for any other request are ignored there.
     */
    private static final int IMAGE_CROP_REQUEST_CODE = 501;

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind in onCreateView, and set to null
     * in onDestroyView after destroy, which is why later callbacks and back navigation check it
     * for null.
     */
    @Bind(R.id.h5_web_view)
    protected WebView mWebView;

    /**
     * Overlay shown while the page loads and hidden by the WebViewClient once a page finishes.
     */
    @Bind(R.id.h5_loading_view)
    protected RelativeLayout mLoadingView;

    /**
     * Read from the arguments in onCreate; the page load in onViewCreated and most bridge calls
     * dereference it, so the fragment relies on being created through newInstance with a non-null
     * bean.
     */
    private MainExtraBean mMainExtraBean;

    private SharedPreferences mPreferences;

    /**
     * Taken from the bean in onCreate and left null when the bean is null; supplies name,
     * position, avatar, uuid and company id to the page, the upload and the update check, and its
     * avatar is replaced after a successful upload.
     */
    private UserInfo mUserInfo;

    /**
     * Holds only the page-load subscription so onDestroyView can cancel it; the cache-clear and
     * avatar-upload subscriptions are not kept here.
     */
    private Disposable mDisposable;

    /**
     * Wraps the bean in the argument bundle, so it is there again when the system re-creates the
     * fragment; putSerializable means the bean travels as a Serializable.
     */
    public static H5CustomFragment newInstance(MainExtraBean mainExtraBean) {
        H5CustomFragment customFragment = new H5CustomFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_H5_CUSTOM_DATA, mainExtraBean);
        customFragment.setArguments(bundle);
        return customFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(BUNDLE_H5_CUSTOM_DATA);
        if (mMainExtraBean != null) {
            mUserInfo = mMainExtraBean.getUserInfo();
        }
        // Preferences shared with the rest of the app; the bridge reads and writes
        // sp_check_update_auto and isDebug here, and the upload reads uuid and writes avatar.
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    @Override
    public void startProxy() {
        // The proxy is applied only when the inherited IP is non-empty and the port is non-zero,
        // e.g. an empty IP or port 0 leaves the WebView on a direct connection; it is called just
        // before each loadUrl.
        if (!TextUtils.isEmpty(mProxyIP) && mProxyPort != 0)
            ProxySettings.setProxy(mWebView, mProxyIP, mProxyPort);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_customer, container, false);
        // Binding right after inflation sets mWebView and mLoadingView before onViewCreated, which
        // uses them immediately.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before any loadUrl below, so the first page loaded already has the bridge
        // object available to its scripts.
        mWebView.addJavascriptInterface(redcore, "redcore");
        mWebView.setWebViewClient(new H5WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on the first finished load; INVISIBLE rather than GONE keeps the
                // overlay's place in the layout, and later loads find it already hidden and leave
                // it alone.
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // subscribeOn puts the flatMap on an IO thread, where ProfileResHandler builds a publisher
        // of page URLs from the model's version and download URL; each emitted URL is loaded on
        // the main thread because of observeOn.
        mDisposable = Flowable.just(mMainExtraBean.getH5CustomModel())
                .flatMap(new Function<H5CustomModel, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(H5CustomModel h5CustomModel) throws Exception {
                        ProfileResHandler profileResHandler = new ProfileResHandler(mContext,
                                mManagerServer);
                        return profileResHandler.mePageFlowable(h5CustomModel.getVersion(),
                                h5CustomModel.getDownloadUrl());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String url) throws Exception {
                                   startProxy();
                                   mWebView.loadUrl(url);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any failure in fetching the page shows the throwable's message
                                // plus a notice that cached resources will be used, then falls
                                // back to a local copy.
                                ToastUtils.showToast(throwable.getMessage() + ",将使用缓存资源");
                                // Builds the path from the parent of the files directory, e.g. a
                                // files dir of /data/data/pkg/files gives
                                // /data/data/pkg/web_me/index.html.
                                File file = new File(mContext.getFilesDir().getParent() + File.separator
                                        + "web_me" + File.separator + "index.html");
                                startProxy();
                                if (file.exists()) {
                                    mWebView.loadUrl("file://" + file.getPath());
                                } else {
                                    // When no downloaded copy exists, the page packaged in the
                                    // app's assets is loaded instead.
                                    mWebView.loadUrl("file:///android_asset/local/mepage/index.html");
                                }

                            }
                        });

    }

    // JavaScript bridge exposed to the "me" page as window.redcore
    private Object redcore = new Object() {
        // Returns a JSON string to the page synchronously, combining bean, user info, global theme
        // color and preferences; platform, appVersion and isForTest are constants, autoUpdate and
        // developer mirror the keys written by autoUpdate and changeDeveloper, and on a
        // JSONException whatever was put so far is still returned.
        @JavascriptInterface
        public String personalInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("platform", "android");
                jsonObject.put("appVersion", "1.1.2");
                jsonObject.put("companyTitle", mMainExtraBean.getCompanyTitle());
                jsonObject.put("themeColor", EnterConfig.getInstance().optGlobalColor());
                jsonObject.put("name", mUserInfo.getName());
                jsonObject.put("position", mUserInfo.getPosition());
                jsonObject.put("isForTest", 0);
                jsonObject.put("avatar", mUserInfo.getAvatar());
                jsonObject.put("autoUpdate", mPreferences.getBoolean("sp_check_update_auto", true));
                jsonObject.put("developer", mPreferences.getBoolean("isDebug", false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void userAvatarTapped() {
            // The crop result returns to onActivityResult under IMAGE_CROP_REQUEST_CODE, which
            // triggers the upload.
            startActivityForResult(new Intent(getContext(), ImageCropActivity.class), IMAGE_CROP_REQUEST_CODE);
        }

        @JavascriptInterface
        public void settingOperation(final String ops) {
            // the page calls on the web view's bridge thread; the dialogs below need the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-posts the same call to the main thread and returns; the re-entered call
                // passes the looper check, so the branches below only ever run on the main thread.
                AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        settingOperation(ops);
                    }
                });
                return;
            }
            // Null or empty ops does nothing, and a value matching none of the branches also falls
            // through without any action.
            if (!TextUtils.isEmpty(ops)) {
                if ("ssos".equals(ops)) {
                    startActivity(new SSOActivity.SSOActivityIntentBuilder(getActivity())
                            .setMainData(mMainExtraBean).getIntent());
                } else if ("font".equals(ops)) {
                    startActivity(new FontSizeSettingsActivity.FontSizeSettingsIntentBuilder(getActivity())
                            .getIntent());
                } else if ("clearCache".equals(ops)) {
                    // Deletion starts only when the dialog's positive button is clicked; a wait
                    // dialog stays up while files are removed off the main thread.
                    DialogHelper.getAlertDialogCancelable(getActivity(), "将清空Enterplorer本地缓存数据？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            final WaitDialog waitDialog = new WaitDialog(getActivity());
                            waitDialog.setMessage("正在删除缓存...");
                            waitDialog.show();
                            Flowable.create(new FlowableOnSubscribe<Boolean>() {
                                        @Override
                                        public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                                            // Deletes the app's folder on external storage and the
                                            // internal cache directory, then signals success with
                                            // a single true; an exception thrown during deletion
                                            // goes to the error consumer instead.
                                            String path = Environment.getExternalStorageDirectory() +
                                                    "/dravevo";
                                            String cachePath = mContext.getCacheDir().getPath();
                                            BaseUtil.deletePathReal(path);
                                            BaseUtil.deletePathReal(cachePath);
                                            e.onNext(true);
                                        }
                                    }, BackpressureStrategy.BUFFER)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            // Both the success and the error consumer dismiss the
                                            // wait dialog, so it closes whichever way the deletion
                                            // ends.
                                            waitDialog.dismiss();
                                            ToastUtils.showToast("清空缓存成功");
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            waitDialog.dismiss();
                                            ToastUtils.showToast("清空缓存失败");
                                        }
                                    });
                        }
                    }).show();
                } else if ("clearChats".equals(ops)) {
                    DialogHelper.getAlertDialogCancelable(getActivity(), "将清空所有个人和群的聊天记录？"
                    , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Each step of the chat client chain is checked for null; only
                                    // when a conversation list exists are messages cleared,
                                    // otherwise the page just shows a toast that there are no
                                    // chats.
                                    if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null && RongIM.getInstance().getRongIMClient().getConversationList() != null) {

                                        List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
                                        RongIMClientWrapper wrapper = RongIM.getInstance().getRongIMClient();
                                        for (Conversation conversation : conversations) {
                                            // Clears the messages of each conversation, identified
                                            // by its type and target id.
                                            wrapper.clearMessages(conversation.getConversationType(), conversation.getTargetId());
                                        }

                                        // Tells EventBus subscribers that message counts were
                                        // cleared, so they can update what they display.
                                        EventBus.getDefault().post(new YspEvent.MessageCountClearEvent());
                                        ToastUtils.showToast("已清空所有聊天记录");
                                    } else {
                                        ToastUtils.showToast("没有聊天会话记录");
                                    }
                                }
                            }).show();
                } else if ("changePsw".equals(ops)) {
                    // The dialog checks the old password first, and the modify-password screen
                    // opens only from the oldPasCheckFinished callback.
                    DialogHelper.checkPasswordDialog(getActivity(), new ModifyPasCallBack() {
                        @Override
                        public void oldPasCheckFinished() {
                            startActivity(new ModifyPasswordActivity.ModifyPwdActivityIntentBuilder(mContext)
                                    .setMainData(mMainExtraBean).getIntent());
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void openSettings() {
            // Opens SettingsFragment inside MultiActivity, which receives the fragment's class
            // name and the bean.
            startActivity(new MultiActivity.MultiActivityIntentBuilder(getActivity())
                    .setMainData(mMainExtraBean)
                    .setTargetPartClazzName(SettingsFragment.class.getName())
                    .getIntent());
        }

        @JavascriptInterface
        public void safeExit() {
            // Scheduled on the main thread because bridge methods are invoked off it and the
            // confirm dialog is UI work.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    new ExitApps(getActivity()).showConfirm();
                }
            });
        }

        @JavascriptInterface
        public void autoUpdate(boolean open) {
            // apply writes asynchronously under the key personalInfo reads, where it defaults to
            // true when unset.
            mPreferences.edit().putBoolean("sp_check_update_auto", open).apply();
        }

        @JavascriptInterface
        public void openDeveloper() {
            startActivity(new DeveloperActivity.DeveloperIntentBuilder(getActivity())
                    .setUserInfo(mUserInfo).getIntent());
        }

        @JavascriptInterface
        public void changeDeveloper(boolean status) {
            // Same pattern for the developer flag, which personalInfo reads with a default of
            // false.
            mPreferences.edit().putBoolean("isDebug", status).apply();
        }

        @JavascriptInterface
        public void checkVersion() {
            // The update check builds UI, so it is moved to the main thread and keyed by the
            // user's company id.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    UpdateManager updateManager = new UpdateManager(getActivity(), true);
                    updateManager.checkUpdate(mUserInfo.getCompanyId());
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data are handled, and among them only the crop request.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == IMAGE_CROP_REQUEST_CODE) {
                // The crop screen returns the file path under this extra key; the upload starts
                // only for a non-empty path to a file that exists.
                final String path = data.getStringExtra("image.crop.final.file.path");
                if (!TextUtils.isEmpty(path)) {
                    if (new File(path).exists()) {
                        uploadPersonalAvatar(path);
                    }
                }

            }
        }
    }

    private void uploadPersonalAvatar(String path) {
        // Uploads the file for the user's uuid on an IO thread, turns the JSON response into an
        // image URL or an error, then applies the new avatar on the main thread.
        Flowable.just(path)
                .flatMap(new Function<String, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(String s) throws Exception {
                        return HttpMethods.getInstance().modifyPersonalAvatar(new File(path),
                                mUserInfo.getUuid());
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(JSONObject jsonObject) throws Exception {
                        // Only status 1 with a non-empty data URL succeeds; e.g.
                        // {"status":1,"data":""} fails with a fixed message, and
                        // {"status":0,"message":"x"} fails with "x", or with a default text when
                        // message is absent.
                        if (jsonObject.optInt("status", 0) == 1) {
                            String imageUrl = jsonObject.optString("data");
                            if (!TextUtils.isEmpty(imageUrl)) {
                                return Flowable.just(imageUrl);
                            }
                            return Flowable.error(new XCloudException("接口异常，请联系管理员"));
                        } else {
                            return Flowable.error(new XCloudException(jsonObject
                                    .optString("message", "未知接口异常，请联系管理员")));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String url) throws Exception {
                                   // url is passed as an escaped JS string literal
                                   if (mWebView != null) {
                                       // The page may be gone by the time the upload finishes,
                                       // hence the null check before calling the page's
                                       // updateAvatar function.
                                       mWebView.loadUrl("javascript: updateAvatar(" + JSONObject.quote(url) + ");");
                                   }
                                   // Stores the local file URI under avatar, not the remote URL
                                   // that the other updates below use.
                                   mPreferences.edit().putString("avatar", Uri.fromFile(new File(path)).toString()).apply();
                                   io.rong.imlib.model.UserInfo newUserInfo = new io.rong.imlib.model.UserInfo(mUserInfo.getUuid(), mUserInfo.getName(), Uri.parse(url));
                                   // The chat library's user info manager is updated only when its
                                   // context exists; the refresh and current-user calls below run
                                   // either way.
                                   if (RongContext.getInstance() != null) {
                                       RongUserInfoManager.getInstance().setUserInfo(newUserInfo);
                                       RongContext.init(EnterApplication.getApp());
                                   }
                                   RongIM.getInstance().refreshUserInfoCache(newUserInfo);
                                   RongIM.getInstance().setCurrentUserInfo(newUserInfo);
                                   // Subscribers receive the uuid and the new remote URL; the
                                   // in-memory user is updated after the event is posted.
                                   EventBus.getDefault().post(new YspEvent.UserAvatarChangedEvent(mUserInfo.getUuid(), url));
                                   mUserInfo.setAvatar(url);
                                   DatabaseUtil databaseUtil = new DatabaseUtil();
                                   // The database row is matched by the uuid stored in
                                   // preferences, with an empty string when none is stored.
                                   databaseUtil.updateUserInfoById(mPreferences.getString("uuid",""),url);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Shows the message of any failure, including the XCloudException
                                // texts built above.
                                ToastUtils.showToast(throwable.getMessage());
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling the page load keeps its success and error consumers from calling loadUrl on
        // the WebView destroyed just below.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mWebView != null) {
            // Destroyed and then nulled, so later callbacks, pageCanGoBack and pageGoBack see null
            // instead of a dead view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean pageCanGoBack() {
        // Reports false once the view is destroyed; otherwise defers to the WebView's own history.
        return mWebView != null && mWebView.canGoBack();
    }

    @Override
    public void pageGoBack() {
        if (mWebView != null)
            mWebView.goBack();
    }
}
