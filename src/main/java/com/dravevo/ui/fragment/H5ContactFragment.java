/*
 * Hosts the contacts page in a WebView. onCreate takes the bean passed through newInstance, and
 * onViewCreated sets up pull-to-refresh and the "redcore" JavaScript bridge. It then resolves the
 * page address off the main thread and loads it, falling back to a downloaded copy or a bundled
 * asset on error. The page calls back through the bridge for user details, refresh control and
 * opening chats, while onRefresh calls into the page. onDestroyView cancels a pending address
 * fetch and destroys the WebView.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dravevo.common.ProfileResHandler;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.ProxySettings;
import com.dravevo.model.H5ContactModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.view.H5ContactWebView;
import com.dravevo.ui.view.SwipeLayout;
import com.dravevo.ui.view.client.H5WebViewClient;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class H5ContactFragment extends H5BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String BUNDLE_H5_CONTACT_DATA = "bundle.h5.contact.data";
    @Bind(R.id.h5_web_view)
    protected H5ContactWebView mWebView;
    @Bind(R.id.h5_loading_view)
    protected RelativeLayout mLoadingView;
    @Bind(R.id.refresh_layout)
    protected SwipeLayout mRefreshLayout;
    private MainExtraBean mMainExtraBean;
    private Disposable mDisposable;

    /**
     * Passes the bean through the arguments Bundle so it is restored with the fragment; onCreate
     * reads it back, so a fragment created without newInstance has null arguments and fails there.
     */
    public static H5ContactFragment newInstance(MainExtraBean mainExtraBean) {
        H5ContactFragment contactFragment = new H5ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_H5_CONTACT_DATA, mainExtraBean);
        contactFragment.setArguments(bundle);
        return contactFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(BUNDLE_H5_CONTACT_DATA);
    }

    @Override
    public void startProxy() {
        // Applies the proxy only when mProxyIP is non-empty and mProxyPort is non-zero; both load
        // paths call this just before loadUrl so the page request goes through it.
        if (!TextUtils.isEmpty(mProxyIP) && mProxyPort != 0) {
            ProxySettings.setProxy(mWebView, mProxyIP, mProxyPort);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_contact, container, false);
        // Fills the @Bind fields through the generated H5ContactFragment$$ViewBinder, so they are
        // usable from onViewCreated on.
        ButterKnife.bind(this, view);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setOnRefreshListener(this);

        int swipeRefreshPosition = getResources().getDimensionPixelOffset(R.dimen.swep_refresh_position);
        // Moves the spinner's end position down by the swep_refresh_position dimension.
        mRefreshLayout.setProgressViewOffset(false, 0, swipeRefreshPosition);
        mRefreshLayout.setColorSchemeColors(EnterConfig.getInstance().getGlobalColor());
        // Pull-to-refresh starts off; the page adjusts the layout later through
        // setCanDropDownRefresh.
        mRefreshLayout.setEnabled(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The page reaches redCore as the JavaScript object redcore; only its @JavascriptInterface
        // methods are callable from the page.
        mWebView.addJavascriptInterface(redCore, "redcore");
        mWebView.setWebViewClient(new H5WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading overlay once the first page finishes; later loads leave it
                // hidden.
                if (mLoadingView.getVisibility() == View.VISIBLE)
                    mLoadingView.setVisibility(View.INVISIBLE);
            }
        });

        // 获取通讯录页面地址，失败时使用本地缓存或内置资源
        mDisposable = Flowable.just(mMainExtraBean.getH5ContactModel())
                .flatMap(new Function<H5ContactModel, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(H5ContactModel h5ContactModel) throws Exception {
                        // Runs on the io scheduler set below and emits the URL to load for the
                        // model's version and download URL; the result is observed on the main
                        // thread because WebView calls must happen there.
                        ProfileResHandler profileResHandler = new ProfileResHandler(mContext,
                                mManagerServer);
                        return profileResHandler.contactsPageFlowable(h5ContactModel.getVersion(), h5ContactModel.getDownloadUrl());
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
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The toast appends "will use cached resources" to the error message. The
                        // fallback sits beside the files directory: if getFilesDir() were
                        // /data/data/app/files, the path would be
                        // /data/data/app/web_contacts/index.html.
                        ToastUtils.showToast(throwable.getMessage() + ",将使用缓存资源");
                        File file = new File(mContext.getFilesDir().getParent() + File.separator + "web_contacts" + File.separator + "index.html");
                        startProxy();
                        if (file.exists())
                            mWebView.loadUrl("file://" + file.getPath());
                        else {
                            // Used only when no downloaded copy exists; this page ships inside the
                            // APK assets.
                            mWebView.loadUrl("file:///android_asset/local/addressbookpage/index.html");
                        }
                    }
                });
    }

    /**
     * Bridge object exposed to the page. WebView calls its methods on a thread other than the main
     * one, so the methods that touch mRefreshLayout post their work to the main thread through a
     * new worker.
     */
    private Object redCore = new Object() {
        @JavascriptInterface
        public String userInfo() {
            // Returns the current user's details and server settings as a JSON string; a
            // JSONException leaves out the remaining keys, and the fields put so far are still
            // returned.
            UserInfo userInfo = mMainExtraBean.getUserInfo();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("managerServer", EnterConfig.getInstance().getManagerServer());
                jsonObject.put("companyId", userInfo.getCompanyId());
                jsonObject.put("companyName", mMainExtraBean.getCompanyTitle());
                jsonObject.put("departmentId", userInfo.getDepartmentId());
                jsonObject.put("topId", mMainExtraBean.getTopId());
                jsonObject.put("departmentName", userInfo.getDepartment());
                jsonObject.put("userUuid", userInfo.getUuid());
                jsonObject.put("userName", userInfo.getName());
                jsonObject.put("themeColor", EnterConfig.getInstance().optGlobalColor());
            } catch (JSONException e) {
                // ignore
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void setCanDropDownRefresh(final boolean refresh) {
            // Both the refresh permission and the scroll-top flag follow the page's value.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setCanRefresh(refresh);
                    mRefreshLayout.setScrollTop(refresh);
                }
            });
        }

        @JavascriptInterface
        public void clientStopRefresh() {
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    // Ends the spinner started by onRefresh and marks the page as scrolled to the
                    // top.
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setScrollTop(true);
                }
            });
        }

        /**
         * 点击打开私聊.
         */
        @JavascriptInterface
        public void startMessage(String uuid) {
            // Opens a private chat with the given user, with an empty title.
            RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, uuid, "");
        }

        /**
         * 点击开启群聊.
         */
        @JavascriptInterface
        public void startGroupMessage(String groupId) {
            // Opens the group chat for the given id, with an empty title.
            RongIM.getInstance().startGroupChat(getActivity(), groupId, "");
        }

        @JavascriptInterface
        public void clientReceptionRefresh() {
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    // Only marks the page as scrolled to the top, without touching the spinner.
                    mRefreshLayout.setScrollTop(true);
                }
            });
        }
    };

    @Override
    public boolean pageCanGoBack() {
        // Null-safe because the view may not exist yet or may already be gone.
        return mWebView != null && mWebView.canGoBack();
    }

    @Override
    public void pageGoBack() {
        if (mWebView != null)
            mWebView.goBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view, and a page address still being fetched is no
        // longer loaded. A new view must bind and load a fresh WebView.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
        if (mWebView != null)
            mWebView.destroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the page's clientStartRefresh function; the spinner stays until
        // clientStopRefresh is called through the bridge.
        mWebView.loadUrl("javascript:clientStartRefresh()");
    }
}
