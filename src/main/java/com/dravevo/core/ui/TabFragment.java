/*
 * Hosts one XWalkView per tab and sends the navigations the tab starts itself through loadWithSSO.
 * That method sets the SSO cookies, appends the host's URL token and adds its SSO headers. The
 * Builder writes settings straight into a new instance and copies only the URL and app menu into
 * arguments. The web view is made on the first onCreateView and then moved between containers;
 * after releaseWebView, mWebViewReleased gates every later call. Page events go to an
 * OnFragmentInteractionListener taken from the parent fragment or the activity.
 */
package com.dravevo.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.core.R;
import com.dravevo.core.download.XDownloadListener;
import com.dravevo.core.download.YspDownload;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.ui.fragment.BrowserFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * One browser tab: a web view that opens the tab's URL with the configured single sign-on, HTTP
 * authorizations, text zoom and watermark. The instance outlives its view while the tab is open,
 * so switching tabs keeps each page.
 */
public class TabFragment extends Fragment {

    /** Bridge through which a page hands a KingGrid document (JSON) to the app. */
    public static final String JS_OBJECT_KING_GRID = "yspKingGrid";
    private static final String ARGS_URL = "com.dravevo.core.tab.url";
    private static final String ARGS_APP_MENU = "com.dravevo.core.tab.app_menu";
    private static final String PARAM_FORCE_PC = "_ysp_forcepc";
    /**
     * Marks an adapter page when it starts mTopOriginUrl or the current address.
     */
    private static final String ADAPTER_PROTOCOL = "enterplorer://";
    /**
     * Set on the web view at creation when mPcMode is on, or by openPCPage.
     */
    private static final String PC_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36";

    private String mStartUrl;
    private String mAppMenu;
    private FilePreviewConfig mFilePreviewConfig;
    /**
     * Any of these SSO lists may be null, and each use checks for it.
     */
    private ArrayList<CookieModel> mCookies;
    private ArrayList<UrlTokenSSOModel> mUrlTokens;
    private ArrayList<RequestHeaderSSOModel> mRequestHeaders;
    private boolean mDebugMode;
    private String mGlobalRuntime;
    private boolean mDefault2WebView = true;
    private DeveloperAppModel mDeveloperAppModel;
    /**
     * Percent text zoom applied when the web view is created; 100 is normal size.
     */
    private int mTextZoom = 100;
    /**
     * Final so the Builder fills it in place; notifyHttpAuthDataChanged replaces a host's first
     * entry rather than adding beside it.
     */
    private final List<HttpAuthModel> mHttpAuthorizations = new ArrayList<>();
    private WaterMarkConfig mWaterMarkConfig;

    /**
     * Interfaces registered before the web view exists. The LinkedHashMap adds them to a new view
     * in registration order, and a repeated name keeps its first position with the latest object.
     */
    private final Map<String, Object> mJsInterfaces = new LinkedHashMap<>();
    /**
     * Hosts whose saved credentials were already offered once; a host is removed again when new
     * credentials arrive for it.
     */
    private final Set<String> mTriedAuthHosts = new HashSet<>();
    /**
     * URLs already auto-filled, so another finish event for the same URL does not submit the form
     * again.
     */
    private final Set<String> mAutoFilledUrls = new HashSet<>();
    private OnFragmentInteractionListener mListener;
    private XWalkView mWebView;
    /**
     * Set once by releaseWebView. mWebView still refers to the destroyed view afterwards, so
     * public methods check this flag, not only null.
     */
    private boolean mWebViewReleased;
    private LinearLayout mAppMenuView;
    /**
     * Last URL seen by onLoadFinished, used to report only changes and as the address fallback
     * after release.
     */
    private String mCurrentUrl;
    private String mTitle = "";
    /**
     * URL the tab or the last app-menu item started from; it decides whether the top page is an
     * adapter page.
     */
    private String mTopOriginUrl;
    /**
     * Once true it stays true for this tab, and isCurrentPageSupportOpenPC then returns false.
     */
    private boolean mPcMode;
    /**
     * Path of the last saved snapshot, empty until one is taken; each new snapshot deletes the
     * previous file.
     */
    private String mAvatarPath = "";

    public TabFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) parent;
        } else if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so page events after detach do not reach the old host.
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // mStartUrl is already set when the Builder made this instance, so arguments are read only
        // for an instance the system re-created.
        if (mStartUrl == null && args != null) {
            mStartUrl = args.getString(ARGS_URL);
            mAppMenu = args.getString(ARGS_APP_MENU);
        }
        // A null origin marks the first create; later creates of the same instance keep the
        // current origin and PC mode.
        if (mTopOriginUrl == null) {
            mTopOriginUrl = mStartUrl;
            mPcMode = isForcePC(mStartUrl);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        mAppMenuView = (LinearLayout) view.findViewById(R.id.ll_tab_app_menu);
        FrameLayout webContainer = (FrameLayout) view.findViewById(R.id.fl_tab_web_container);
        // The first view builds the web view; later views reuse it, detaching it from the old
        // container so the page and its history survive.
        boolean firstLoad = mWebView == null;
        if (firstLoad) {
            mWebView = createWebView();
        } else if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        webContainer.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new watermark view is added with each inflated layout; being added after the web view,
        // it draws on top of it.
        if (mWaterMarkConfig != null) {
            WaterMarkView waterMarkView = new WaterMarkView(getActivity());
            waterMarkView.updateWaterMarkConfig(mWaterMarkConfig);
            webContainer.addView(waterMarkView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showAppMenu();
        // Only the first view loads the start URL; re-created views show the page already loaded.
        if (firstLoad) {
            loadWithSSO(mStartUrl);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached so the web view outlives the layout and is destroyed only in releaseWebView.
        if (mWebView != null && mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mAppMenuView = null;
        super.onDestroyView();
    }

    /**
     * Uses the fields as they are at creation: text zoom, the PC user agent when mPcMode is on,
     * every registered interface and then the KingGrid bridge.
     */
    private XWalkView createWebView() {
        XWalkView webView = new XWalkView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(mTextZoom);
        if (mPcMode) {
            webView.getSettings().setUserAgentString(PC_USER_AGENT);
        }
        for (Map.Entry<String, Object> entry : mJsInterfaces.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        webView.addJavascriptInterface(new KingGridJsObject(), JS_OBJECT_KING_GRID);
        webView.setResourceClient(new TabResourceClient(webView));
        webView.setUIClient(new XWalkUIClient(webView));
        webView.setDownloadListener(new XDownloadListener(getActivity(), new XDownloadListener.DownloadCallback() {
            @Override
            public void onDownloadReady(String url, XDownloadModel model) {
                onDownload(url, model);
            }
        }));
        return webView;
    }

    private void onDownload(String url, XDownloadModel model) {
        if (getActivity() == null) {
            return;
        }
        if (mFilePreviewConfig != null && isDocument(url)) {
            // Documents are shown converted by the preview server instead of being saved.
            String previewUrl = mFilePreviewConfig.getDocConvertServer() + "/?type=" + mFilePreviewConfig.getType()
                    + "&url=" + Uri.encode(url);
            if (mListener != null) {
                mListener.filePreviewConvertResult(previewUrl);
            }
            loadWithSSO(previewUrl);
        } else {
            YspDownload.startDownload(getActivity(), model);
        }
    }

    /**
     * Checks only the extension of the URL's path, ignoring case, so a query does not hide it.
     * /files/Report.PDF?x=1 matches, while a file served from /get?id=5 does not.
     */
    private static boolean isDocument(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase();
        String[] types = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt"};
        for (String type : types) {
            if (path.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads url the way every request of this tab goes out: the SSO cookies are set for it, the
     * URL token of its host is appended and the SSO headers of its host are sent.
     */
    private void loadWithSSO(String url) {
        // Before the first onCreateView there is no web view, and the load is dropped, not queued.
        if (mWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Cookies are set before each load, so they are present on its first request.
        setSSOCookies();
        String target = appendUrlToken(url);
        Map<String, String> headers = optSSOHeaders(target);
        // The headers apply only to this top-level load.
        if (headers.isEmpty()) {
            mWebView.loadUrl(target);
        } else {
            mWebView.loadUrl(target, headers);
        }
    }

    /**
     * Sets every configured cookie for its own URL on each call, whichever URL is being loaded.
     */
    private void setSSOCookies() {
        if (mCookies != null && !mCookies.isEmpty()) {
            XWalkCookieManager cookieManager = new XWalkCookieManager();
            for (CookieModel cookieModel : mCookies) {
                cookieManager.setCookie(cookieModel.getUrl(), cookieModel.getCookie());
            }
        }
    }

    private String appendUrlToken(String url) {
        String host = CommonUtils.getHost(url);
        if (mUrlTokens == null || TextUtils.isEmpty(host)) {
            return url;
        }
        for (UrlTokenSSOModel model : mUrlTokens) {
            String params = model.getParams();
            if (host.equals(model.getHost()) && !TextUtils.isEmpty(params)) {
                while (params.startsWith("?") || params.startsWith("&")) {
                    params = params.substring(1);
                }
                // The check looks at the whole URL, so params already present anywhere, even in
                // the fragment, are not added again.
                if (!params.isEmpty() && !url.contains(params)) {
                    int fragment = url.indexOf('#');
                    String base = fragment == -1 ? url : url.substring(0, fragment);
                    String tail = fragment == -1 ? "" : url.substring(fragment);
                    // No separator when the base already ends with ? or &; & when it has a query;
                    // otherwise ?.
                    String separator = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
                    url = base + separator + params + tail;
                }
            }
        }
        return url;
    }

    /**
     * Merges the headers of every entry for the host; when entries share a header name, the later
     * one wins.
     */
    private Map<String, String> optSSOHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        String host = CommonUtils.getHost(url);
        if (mRequestHeaders != null && !TextUtils.isEmpty(host)) {
            for (RequestHeaderSSOModel model : mRequestHeaders) {
                if (host.equals(model.getHost()) && model.getHeaders() != null) {
                    headers.putAll(model.getHeaders());
                }
            }
        }
        return headers;
    }

    /**
     * Exact host match, first entry wins; a null host never matches.
     */
    private HttpAuthModel optHttpAuth(String host) {
        for (HttpAuthModel model : mHttpAuthorizations) {
            if (host != null && host.equals(model.getHost())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Fills each URL's form at most once per tab. The URL is recorded before the script runs, so a
     * fill that finds no fields is not retried.
     */
    private void autoLogin(XWalkView view, String url) {
        if (mListener == null || mAutoFilledUrls.contains(url)) {
            return;
        }
        AutoLoginModel model = mListener.getAutoLoginModel(url);
        if (model == null) {
            return;
        }
        mAutoFilledUrls.add(url);
        // JSONObject.quote makes each value a string literal, so quotes or backslashes in a
        // password stay inside it. The fields are filled only when both user and password elements
        // exist, and the button is clicked only if found.
        String js = "javascript:(function(){"
                + "function x(p){return document.evaluate(p,document,null,XPathResult.FIRST_ORDERED_NODE_TYPE,null).singleNodeValue;}"
                + "var u=x(" + JSONObject.quote(model.getUserXPath()) + "),p=x(" + JSONObject.quote(model.getPwdXPath())
                + "),b=x(" + JSONObject.quote(model.getBtnXPath()) + ");"
                + "if(u&&p){u.value=" + JSONObject.quote(model.getUser()) + ";p.value=" + JSONObject.quote(model.getPwd())
                + ";if(b){b.click();}}})();";
        view.loadUrl(js);
    }

    private class TabResourceClient extends XWalkResourceClient {

        TabResourceClient(XWalkView view) {
            super(view);
        }

        /**
         * Adapter pages have no title while loading, so the overlay shows the last known one.
         */
        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            if (isTopWebViewAdapter() && mListener != null) {
                mListener.showAdapterLoading(mTitle);
            }
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
            // Only the visible tab reports progress.
            if (mListener != null && isVisible()) {
                mListener.tabProgressChanged(progressInPercent);
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // An empty title keeps the previous one.
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }
            // A URL is reported only when it differs from the last finished one, so a reload is
            // not reported again.
            if (!TextUtils.equals(url, mCurrentUrl)) {
                mCurrentUrl = url;
                if (mListener != null) {
                    mListener.webViewUrlChanged(url);
                }
            }
            if (mListener != null && isTopWebViewAdapter()) {
                mListener.hideAdapterLoading();
            }
            if (mDebugMode) {
                YspLogUtils.d("tab loaded: " + url);
            }
            autoLogin(view, url);
        }

        /**
         * The listener may claim the URL first. Otherwise a URL that needs a token or SSO headers
         * is cancelled and reloaded through loadWithSSO, and other URLs load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            if (mListener != null && mListener.shouldInterceptWebViewShouldOverrideUrlLoadingMethod(view, url)) {
                return true;
            }
            String withToken = appendUrlToken(url);
            if (!withToken.equals(url) || !optSSOHeaders(url).isEmpty()) {
                loadWithSSO(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
            // With no saved credentials, or once they were tried, the listener may handle the
            // request; if there is none or it returns false, the request is cancelled.
            HttpAuthModel model = optHttpAuth(host);
            // Saved credentials are tried once; when the server asks again they were refused.
            if (model != null && mTriedAuthHosts.add(host)) {
                handler.proceed(model.getUserName(), model.getPassword());
            } else if (mListener == null || !mListener.onReceivedHttpAuthRequest(view, handler, host, realm)) {
                handler.cancel();
            }
        }
    }

    /**
     * The page may call this off the UI thread, so the call is posted to the UI thread before
     * reaching the listener, and dropped when the fragment has no activity.
     */
    private class KingGridJsObject {
        @android.webkit.JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void kingGridFile(final String json) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.kingGridFile(json);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the menu from the mAppMenu JSON list, and hides its parent when there are no items.
     * Clicking an item first makes its URL the new origin, so isTopWebViewAdapter follows the
     * item.
     */
    private void showAppMenu() {
        if (mAppMenuView == null) {
            return;
        }
        mAppMenuView.removeAllViews();
        List<HomeAppsBean> apps = null;
        if (!TextUtils.isEmpty(mAppMenu)) {
            try {
                // Parse errors are ignored, so bad JSON behaves like no menu.
                apps = new Gson().fromJson(mAppMenu, new TypeToken<List<HomeAppsBean>>() {
                }.getType());
            } catch (Exception ignored) {
            }
        }
        ((View) mAppMenuView.getParent()).setVisibility(apps == null || apps.isEmpty() ? View.GONE : View.VISIBLE);
        if (apps == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final HomeAppsBean app : apps) {
            TextView item = (TextView) inflater.inflate(R.layout.item_tab_app_menu, mAppMenuView, false);
            item.setText(app.getAppName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTopOriginUrl = app.getAppURL();
                    loadWithSSO(app.getAppURL());
                }
            });
            mAppMenuView.addView(item);
        }
    }

    /**
     * True when the URL's _ysp_forcepc query value is 1 or true in any case: ?_ysp_forcepc=TRUE
     * gives PC mode, =yes does not.
     */
    private static boolean isForcePC(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String value = Uri.parse(url).getQueryParameter(PARAM_FORCE_PC);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String getStartURL() {
        return mStartUrl;
    }

    /**
     * Prefers the live web view's URL. After release, or before anything loaded, it falls back to
     * the last finished URL and then the start URL.
     */
    public String getURLFromAddrBar() {
        if (mWebView != null && !mWebViewReleased && !TextUtils.isEmpty(mWebView.getUrl())) {
            return mWebView.getUrl();
        }
        return TextUtils.isEmpty(mCurrentUrl) ? mStartUrl : mCurrentUrl;
    }

    /**
     * Refreshes mTitle from the live view; with no title at all, the address is returned instead.
     */
    public String getTopItemWebViewTitle() {
        if (mWebView != null && !mWebViewReleased && !TextUtils.isEmpty(mWebView.getTitle())) {
            mTitle = mWebView.getTitle();
        }
        return TextUtils.isEmpty(mTitle) ? getURLFromAddrBar() : mTitle;
    }

    public String getTopItemOriginUrl() {
        return mTopOriginUrl;
    }

    /** An adapter page is an app of the enterplorer:// protocol, which has no title of its own. */
    public boolean isTopWebViewAdapter() {
        return mTopOriginUrl != null && mTopOriginUrl.startsWith(ADAPTER_PROTOCOL);
    }

    /**
     * True for an adapter origin or when the current address itself uses the adapter protocol.
     */
    public boolean isCurrentYspWebApp() {
        String url = getURLFromAddrBar();
        return isTopWebViewAdapter() || (url != null && url.startsWith(ADAPTER_PROTOCOL));
    }

    /**
     * Only http and https pages can switch, and only while PC mode is off.
     */
    public boolean isCurrentPageSupportOpenPC() {
        String url = getURLFromAddrBar();
        return !mPcMode && url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Reloads the current page as a desktop browser would ask for it. */
    public void openPCPage() {
        if (!isCurrentPageSupportOpenPC() || mWebView == null || mWebViewReleased) {
            return;
        }
        // Not undone; later pages of this tab keep the PC user agent.
        mPcMode = true;
        mWebView.getSettings().setUserAgentString(PC_USER_AGENT);
        loadWithSSO(getURLFromAddrBar());
    }

    /**
     * Either the fragment has no view or its web view was released.
     */
    public boolean isViewDestroy() {
        return getView() == null || mWebViewReleased;
    }

    /**
     * Path of the tab's snapshot; with takeSnapshot and a live view, a new snapshot is saved
     * first.
     */
    public String getTabAvatarName(boolean takeSnapshot) {
        // Draws the whole fragment view, app menu and watermark included, into an RGB_565 bitmap
        // and saves it as a JPEG of quality 30 in the cache directory. The bitmap is recycled in
        // every case.
        View view = getView();
        // A view not yet laid out has zero size and is skipped, since createBitmap rejects zero
        // dimensions.
        if (takeSnapshot && view != null && !mWebViewReleased && view.getWidth() > 0 && view.getHeight() > 0
                && getActivity() != null) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            // Instance hash plus time gives every snapshot a new name.
            File file = new File(getActivity().getCacheDir(), "tab_" + System.identityHashCode(this) + "_"
                    + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                // The old file is deleted only after compress returns, so a save that throws keeps
                // the previous path.
                if (!TextUtils.isEmpty(mAvatarPath)) {
                    new File(mAvatarPath).delete();
                }
                mAvatarPath = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return mAvatarPath;
    }

    /**
     * Moves one step forward only when the history allows it; a released view is left alone.
     */
    public void forward() {
        if (mWebView == null || mWebViewReleased) {
            return;
        }
        XWalkNavigationHistory history = mWebView.getNavigationHistory();
        if (history != null && history.canGoForward()) {
            history.navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
        }
    }

    /** Goes back in the page history; at its start the browser returns to the home page. */
    public void onTabBack() {
        // A released or missing view counts as having no history. The home page is then shown only
        // when the parent is a BrowserFragment; otherwise nothing happens.
        XWalkNavigationHistory history = mWebView == null || mWebViewReleased ? null : mWebView.getNavigationHistory();
        if (history != null && history.canGoBack()) {
            history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            if (mListener != null) {
                mListener.backPreWebView(false);
            }
        } else if (getParentFragment() instanceof BrowserFragment) {
            ((BrowserFragment) getParentFragment()).showHomePage();
        }
    }

    public void refresh() {
        if (mWebView != null && !mWebViewReleased) {
            mWebView.reload(0);
        }
    }

    /**
     * Rebuilds the menu now if the view exists; otherwise the next onCreateView shows it.
     */
    public void updateMenu(String appMenu) {
        mAppMenu = appMenu;
        showAppMenu();
    }

    /**
     * Stored for a web view made later and applied at once to a live one.
     */
    public void changeWebDefaultFontSize(int textZoom) {
        mTextZoom = textZoom;
        if (mWebView != null && !mWebViewReleased) {
            mWebView.getSettings().setTextZoom(textZoom);
        }
    }

    /** Kept for the tab's web view, which may not exist yet. */
    public void addJavascriptInterface(Object object, String name) {
        // A second call with the same name replaces the stored object.
        mJsInterfaces.put(name, object);
        if (mWebView != null && !mWebViewReleased) {
            mWebView.addJavascriptInterface(object, name);
        }
    }

    /**
     * The string goes to loadUrl unchanged, without the SSO steps of loadWithSSO.
     */
    public void loadJSApi(String js) {
        if (mWebView != null && !mWebViewReleased) {
            mWebView.loadUrl(js);
        }
    }

    /**
     * Replaces the host's first saved credentials and clears its tried mark, so the next challenge
     * for that host gets the new ones.
     */
    public void notifyHttpAuthDataChanged(String host, String userName, String password) {
        HttpAuthModel model = optHttpAuth(host);
        if (model != null) {
            mHttpAuthorizations.remove(model);
        }
        mHttpAuthorizations.add(new HttpAuthModel(host, userName, password));
        mTriedAuthHosts.remove(host);
    }

    /** Ends the tab's page; called when the tab is closed. */
    public void releaseWebView() {
        // The flag makes release happen at most once; the destroyed view stays referenced, but
        // public methods check the flag.
        if (mWebView != null && !mWebViewReleased) {
            mWebViewReleased = true;
            mWebView.stopLoading();
            mWebView.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While the activity is alive and not finishing, the web view is kept for reuse.
        if (getActivity() == null || getActivity().isFinishing()) {
            releaseWebView();
        }
    }

    /**
     * Each Builder wraps one new fragment and writes its fields directly; build() returns that
     * same instance, so setter calls after build() change it.
     */
    public static class Builder {
        private final TabFragment fragment = new TabFragment();

        public Builder setUrl(String url) {
            fragment.mStartUrl = url;
            return this;
        }

        public Builder setAppMenu(String appMenu) {
            fragment.mAppMenu = appMenu;
            return this;
        }

        public Builder setFilePreview(FilePreviewConfig filePreviewConfig) {
            fragment.mFilePreviewConfig = filePreviewConfig;
            return this;
        }

        public Builder setCookies(ArrayList<CookieModel> cookies) {
            fragment.mCookies = cookies;
            return this;
        }

        public Builder setUrlTokenSSO(ArrayList<UrlTokenSSOModel> urlTokens) {
            fragment.mUrlTokens = urlTokens;
            return this;
        }

        public Builder setRequestHeaderSSO(ArrayList<RequestHeaderSSOModel> requestHeaders) {
            fragment.mRequestHeaders = requestHeaders;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            fragment.mDebugMode = debugMode;
            return this;
        }

        public Builder setGlobalRuntime(String globalRuntime) {
            fragment.mGlobalRuntime = globalRuntime;
            return this;
        }

        public Builder setDefault2WebView(boolean default2WebView) {
            fragment.mDefault2WebView = default2WebView;
            return this;
        }

        public Builder setDeveloperAppModel(DeveloperAppModel developerAppModel) {
            fragment.mDeveloperAppModel = developerAppModel;
            return this;
        }

        public Builder setTextZoom(int textZoom) {
            fragment.mTextZoom = textZoom;
            return this;
        }

        public Builder setHttpAuthorizations(ArrayList<HttpAuthModel> httpAuthorizations) {
            // Replaces the list rather than adding to it; null leaves it empty.
            fragment.mHttpAuthorizations.clear();
            if (httpAuthorizations != null) {
                fragment.mHttpAuthorizations.addAll(httpAuthorizations);
            }
            return this;
        }

        public Builder setWaterMark(WaterMarkConfig waterMarkConfig) {
            fragment.mWaterMarkConfig = waterMarkConfig;
            return this;
        }

        /**
         * Only the URL and app menu go into arguments, so a fragment re-created by the system
         * loses the other settings.
         */
        public TabFragment build() {
            Bundle args = new Bundle();
            args.putString(ARGS_URL, fragment.mStartUrl);
            args.putString(ARGS_APP_MENU, fragment.mAppMenu);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Implemented by the parent fragment or the activity. A true result from
     * onReceivedHttpAuthRequest or shouldInterceptWebViewShouldOverrideUrlLoadingMethod means the
     * listener took over. The results of showAdapterLoading and hideAdapterLoading are ignored
     * here.
     */
    public interface OnFragmentInteractionListener {
        void webViewUrlChanged(String url);

        boolean onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        void backPreWebView(boolean isFromCloseWindow);

        boolean shouldHandleNoMatcherUrlFromOpenWindow(String url);

        boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView view, String url);

        void tabProgressChanged(int progress);

        AutoLoginModel getAutoLoginModel(String url);

        void filePreviewConvertResult(String path);

        boolean showAdapterLoading(String title);

        boolean hideAdapterLoading();

        void kingGridFile(String data);
    }
}
