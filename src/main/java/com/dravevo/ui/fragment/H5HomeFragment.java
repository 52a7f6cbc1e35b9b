/*
 * Shows the home page inside a Crosswalk XWalkView and links it to the hosting activity. onCreate
 * picks the page URL from the serialized MainExtraBean argument, registers with EventBus and
 * applies the proxy settings. onViewCreated then wires the resource client and the "redcore"
 * JavaScript bridge and loads the page. Links other than the home URL or a search.html page are
 * passed to the host listener. Each finished load posts UpdateTabCount, which this fragment
 * receives itself to push the tab number into the page. The EventBus registration made in onCreate
 * is undone in onDestroy.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.common.DataJSCallback;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.ViewUtils;
import com.dravevo.core.utils.YspFunUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Cookie;

import org.chromiun.net.ProxyChangeListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class H5HomeFragment extends BaseNavItemFragment {

    /**
     * Key under which newInstance stores the bean and onCreate reads it back, so both sides must
     * use this same constant.
     */
    private static final String BUNDLE_H5_HOME_DATA = "bundle.h5.home.data";

    @Bind(R.id.h5_web_view)
    protected XWalkView mWebView;
    @Bind(R.id.h5_loading_view)
    protected RelativeLayout mLoadingView;

    private String mUrl = "";
    private MainExtraBean mMainExtraBean;

    /**
     * Set in onAttach only when the host context implements the interface. Opening web apps, the
     * QR scanner and the drawer all go through it.
     */
    private HomeFragment.OnFragmentInteractionListener onFragmentInteractionListener;

    /**
     * onCreate reads the bean from the arguments, so a fragment built without this factory has no
     * arguments Bundle to read.
     */
    public static H5HomeFragment newInstance(MainExtraBean mainExtraBean) {
        H5HomeFragment h5HomeFragment = new H5HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_H5_HOME_DATA, mainExtraBean);
        h5HomeFragment.setArguments(bundle);
        return h5HomeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {
            onFragmentInteractionListener = (HomeFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(BUNDLE_H5_HOME_DATA);
        // With a null bean, mUrl stays the empty string it was initialised with.
        if (mMainExtraBean != null) {
            String onLineUrl = mMainExtraBean.getOnLineHome();
            if (!TextUtils.isEmpty(onLineUrl)) {
                mUrl = onLineUrl;
            } else {
                mUrl = "file://" + getActivity().getFilesDir().getPath() + File.separator +
                        "web" + File.separator + mMainExtraBean.getHomeResDir()
                        + File.separator + "index.html";
            }
        }
        // Applied in onCreate so the proxy is set before onViewCreated loads the first page.
        configYspProxy();
    }

    public void configYspProxy() {
        // The host, port and exclusion list are not declared here, so they come from the base
        // class.
        ProxyChangeListener.setProxyConfig(mProxyIP, mProxyPort, null, mExclusionList);
    }

    /**
     * Reapplies the proxy whenever a ConfigProxy event is posted. EventBus delivers
     * onEventMainThread handlers on the main thread.
     */
    public void onEventMainThread(YspEvent.ConfigProxy configProxy) {
        configYspProxy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_xwalk_view, container, false);
        // Fills mWebView and mLoadingView through the binder, which onViewCreated needs before it
        // touches either view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes the redcore object to page scripts under the global name "redcore".
        mWebView.addJavascriptInterface(redcore, "redcore");
        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                Uri uri = Uri.parse(url);
                String path = "";
                if (uri != null) {
                    path = uri.getEncodedPath();
                }
                // Only the path is tested, so a URL like .../app/search.html?q=x still counts as a
                // search page and stays in this view.
                if (url.equals(mUrl) || (!TextUtils.isEmpty(path) && path.endsWith("search.html"))) {
                    view.loadUrl(url);
                    return false;
                }
                // Any other URL opens as a separate web app through the host, and returning true
                // keeps this view from loading it.
                onFragmentInteractionListener.openWebApp(url);
                return true;
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                // A request whose URL ends in "_init.js" is answered with the bundled asset
                // "empty" as JavaScript. If that asset cannot be opened, the request falls through
                // to default handling.
                if (request.getUrl().toString().endsWith("_init.js")) {
                    try {
                        InputStream is = view.getContext().getAssets().open("empty");
                        return super.createXWalkWebResourceResponse("text/javascript", "UTF-8", is);
                    } catch (Exception ignored) {
                    }
                }
                return super.shouldInterceptLoadRequest(view, request);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                // Triggers this fragment's own UpdateTabCount handler after every load, so the
                // page receives the tab number once its scripts exist.
                EventBus.getDefault().post(new YspEvent.UpdateTabCount());
                // Only the first finished load changes anything here, because later loads find the
                // overlay already invisible.
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mWebView.setUIClient(new XWalkUIClient(mWebView));

        ProxyChangeListener.sendProxyReceiver(getActivity());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view may never have been created, for example if onCreateView did not run.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(YspEvent.UpdateTabCount event) {
        // The count includes this home tab. With 3 managed tabs, the page gets
        // showMoreTabNumber(4).
        int tabSize = TabManager.getInstance().getSize() + 1;
        if (mWebView != null) {
            mWebView.loadUrl("javascript: showMoreTabNumber(" + tabSize + ");");
        }
    }

    /**
     * Holds the path of the last capture. It is returned unchanged when no new capture is made, so
     * callers may get an older file or "".
     */
    private String webviewFileName = "";

    /**
     * Saves the visible XWalk texture as a JPEG in the cache dir when isCopyVisible is true, and
     * returns its path. If the texture view is missing or writing throws, the previous path is
     * returned.
     */
    public String getHomeWebViewCaptureURL(boolean isCopyVisible) {

        if (isCopyVisible) {
            TextureView textureView = ViewUtils.findXWalkTextureView(mWebView);
            if (textureView != null) {
                Bitmap bitmap = textureView.getBitmap();
                FileOutputStream fos = null;
                try {
                    // Naming the file by the current milliseconds gives each capture its own file.
                    webviewFileName = getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                    fos = new FileOutputStream(webviewFileName);
                    // Quality 7 on the 0–100 scale keeps the file small at the cost of detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 7, fos);
                    fos.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return webviewFileName;
    }

    /**
     * Bridge object called from page scripts. Each method carries both the platform and the
     * Crosswalk annotation. showScanView and showMoreTab move to the main thread before touching
     * the host listener.
     */
    private Object redcore = new Object() {
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String personalConfig() {
            // Returns a JSON string with platform, appVersion and themeColor. If a put throws, the
            // keys added so far are still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("platform", "android");
                jsonObject.put("appVersion", "1.1.2");
                jsonObject.put("themeColor", EnterConfig.getInstance().optGlobalColor());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void dropDownRefresh() {
            // Fetches fresh data for the bean's user uuid and company id. Success turns the result
            // into home apps, posts UpdateHomeApps, stores the raw result and reloads; an error
            // shows a toast and reloads too.
            UserInfo userInfo = mMainExtraBean.getUserInfo();
            YspFunUtils.updateXCloudData(getActivity(), userInfo.getUuid(),
                    userInfo.getCompanyId(), new DataJSCallback() {
                        @Override
                        public void error(String errorMsg) {
                            ToastUtils.showToast(errorMsg);
                            mWebView.reload(0);
                        }

                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void success(String result) {
                            UserLoginDataParser parser = new UserLoginDataParser(getActivity());
                            List<HomeAppsBean> newHomeApps = parser.dataJS2HomeApps(result);
                            EventBus.getDefault().post(new YspEvent.UpdateHomeApps(newHomeApps));
                            // commit writes synchronously, so getDataJs called after the reload
                            // sees the new "ysp_data_js" value.
                            YspPreferences.getInstance().getSharedPreferences()
                                    .edit().putString("ysp_data_js", result).commit();
                            mWebView.reload(0);
                        }
                    });
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void showScanView() {
            // Runs on the main thread through an Rx worker, since the host action is UI work.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    onFragmentInteractionListener.openQRCode();
                }
            });
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String getDataJs() {
            // Returns the raw data saved by dropDownRefresh, or "" when nothing is stored under
            // the key.
            return YspPreferences.getInstance().getSharedPreferences().getString("ysp_data_js", "");
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void showMoreTab() {
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    onFragmentInteractionListener.onDrawerOpen();
                }
            });
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String getCookie() {
            // Joins the managed cookies with ";". For example, a=1 on x.com and b=2 on y.com give
            // "a=1;domain=x.com;b=2;domain=y.com", and a null or empty list gives "".
            List<Cookie> cookies = EnterClient.getInstances().getManagerCookies();
            String cookieStr = "";
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (!TextUtils.isEmpty(cookieStr)) {
                        cookieStr += ";";
                    }
                    cookieStr += cookie.name() + "=" + cookie.value() + ";domain=" + cookie.domain();
                }
            }
            return cookieStr;
        }

    };
}
