/*
 * Hosts the in-app browser: it keeps the current TabFragment in the fl_browser_content child
 * container, opens new tabs from the company settings carried in MainExtraBean, and relays menu,
 * font-size, back and home actions either to the current tab or to the host activity through
 * BrowserInteractionListener. Opening a URL goes through handleApps, which reattaches a tab
 * already held by TabManager or calls openNewTab; openNewTab may refresh single sign-on settings
 * first and then calls createTab, which assembles SSO, proxy, file-preview, watermark, auth and
 * zoom options before attaching and registering the tab. Pages call back through a JavaScript
 * object named yspCheckIn for location, camera, scanning and closing, and results return to the
 * page through onActivityResult and loadJSApi. Shared state includes the TabManager singleton, the
 * preferences store (text zoom and the closePageType flag) and event-bus subscriptions that last
 * from onCreate to onDestroy.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cofocoko.ssl.R;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.dravevo.common.KingGrid;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.CheckInJSModel;
import com.dravevo.model.CollectionItemData;
import com.dravevo.model.Company;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.ManagedSingleSignOn;
import com.dravevo.model.PointModel;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.VPNInfo;
import com.dravevo.model.WaterMarkSettings;
import com.dravevo.model.XPs;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.MultiActivity;
import com.dravevo.ui.activity.NoContactsSettingsActivity;
import com.dravevo.ui.activity.ShareActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.LogHandlerUtils;
import com.dravevo.utils.ToastUtils;
import com.dravevo.utils.encryption.Aes;
import com.dravevo.wps.WPSManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromiun.net.ProxyChangeListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

public class BrowserFragment extends Fragment implements TabFragment.OnFragmentInteractionListener,
        TextSizeSettingFragment.OnFragmentInteractionListener, MenuFragment.OnFragmentInteractionListener {

    /**
     * Bundle key under which newInstances stores the MainExtraBean that onCreate reads back.
     */
    private static final String ARGS_BROWSER_DATA = "com.enterplorer.browser.data";
    /**
     * Conversion server used for file preview when the company's document setting is 1; see
     * createTab.
     */
    private static final String DOC_CONVERT_SERVER_URL = "http://203.0.113.1:8080";
    /**
     * Request codes that onActivityResult uses to tell a QR scan result from a camera capture.
     */
    private static final int REQUEST_CODE_SCAN = 0x20b;
    private static final int REQUEST_CODE_SEND_IMAGE = 300;
    /**
     * Session data taken from the fragment arguments. onCreate calls getUserInfo() on it
     * unconditionally, so the arguments are expected to carry a non-null bean.
     */
    private MainExtraBean mMainExtraBean;
    private Context mContext;
    private TabManager mTabManager;
    private BrowserInteractionListener mInteractionListener;
    private MenuFragment mMenuFragment;
    /**
     * Account name and decrypted password loaded in onCreate; openNewTab sends both when it
     * fetches SSO settings from the server.
     */
    private String mUserName;
    private String mPassword;
    /**
     * One wait dialog shared by showLoading and hideLoading, created lazily on first use.
     */
    private WaitDialog mLoading;
    /**
     * Auto-login XPaths keyed by host. onCreate fills it from SSO entries whose type is not 1, and
     * getAutoLoginModel reads it.
     */
    private Map<String, XPs> mXPsMap = new HashMap<>();
    /**
     * Name of the page function that receives a scan result. The scan bridge method sets it, and
     * onActivityResult checks it with isFunctionName before placing it into script text.
     */
    private String callBack;
    /**
     * False only when the bean turns contacts off; settings then opens the no-contacts screen and
     * onMoreMenuHide keeps the share button disabled.
     */
    private boolean isUseContacts = true;
    /**
     * Injected by ButterKnife.bind in onCreateView, so these views are null before the view is
     * created.
     */
    @Bind(R.id.fl_menu_more)
    protected View mMenuView;
    @Bind(R.id.tab_progress_bar)
    protected ProgressBar mProgressBar;
    @Bind(R.id.rl_font_size_view_container)
    protected RelativeLayout mFontSizeChangeViewContainer;

    /**
     * Registered in kingGridFile once a downloaded document opens in the office app. On the save
     * broadcast it unregisters itself first, so only the first save after opening triggers an
     * upload, and it uploads the path from the CurrentPath extra.
     */
    private BroadcastReceiver mDocFileSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(mDocFileSaveReceiver);
            String fileName = intent.getExtras().getString("CurrentPath");
            uploadKingGridFile(fileName);
        }
    };
    /**
     * Download data and proxy captured after a successful kingGridFile download.
     * uploadKingGridFile reuses them so the upload goes through the same proxy as the download.
     */
    private String mKingGridData = "";
    private int mKingGridUploadProxyPort = 0;
    private String mKingGridUploadProxyIP = "";

    /**
     * Moves close actions from page scripts onto the looper of the thread that created this
     * fragment rather than the calling bridge thread. what 1 comes from closePage and clears every
     * tab, then shows home with tab 0; what 2 comes from closePageMoney and runs goBack.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Log.e("fff","ddd");
                    TabManager.getInstance().removeAllViews();
                    showHomePage();
                    EventBus.getDefault().post(new YspEvent.TabChangeEvent(0));
                    break;
                case 2:
                    goBack();
                    break;
            }
        }
    };

    /**
     * Stores the bean in the arguments, which the framework keeps when the fragment is re-created;
     * onCreate reads it back.
     */
    public static BrowserFragment newInstances(MainExtraBean extraBean) {
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_BROWSER_DATA, extraBean);
        browserFragment.setArguments(args);
        return browserFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host activity implements it; otherwise showHomePage
        // skips the host call.
        if (context instanceof BrowserInteractionListener) {
            mInteractionListener = (BrowserInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_BROWSER_DATA);
        // A missing bean counts as contacts enabled.
        isUseContacts = mMainExtraBean == null || mMainExtraBean.isUseContacts();
        if (mMainExtraBean != null) {
            List<SSOSModel> ssoModels = mMainExtraBean.getSsosModels();
            if (ssoModels != null) {
                // Type 1 entries are skipped. For all others the host of the address is the key,
                // so a later entry with the same host replaces an earlier one, and entries without
                // a host are dropped.
                for (SSOSModel ssosModel : ssoModels) {
                    int type = ssosModel.type;
                    if (type != 1) {
                        String host = CommonUtils.getHost(ssosModel.address);
                        Log.e("ssosModel",String.valueOf(host));
                        Log.e("ssosModelpasswordXPath",String.valueOf(ssosModel.passwordXPath));
                        if (!TextUtils.isEmpty(host)) {
                            mXPsMap.put(host, new XPs(ssosModel.userNameXPath, ssosModel.passwordXPath,ssosModel.certXPath,ssosModel.loginBtnXPath));
                        }
                    }
                }
            }
        }
        mTabManager = TabManager.getInstance();
        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        mUserName = preferences.getString("account", "");
        String encPassword = preferences.getString("password", "");
        // The stored password is decrypted with the user's uuid; this line needs mMainExtraBean
        // and its user info to be non-null.
        mPassword = EncUtils.decrypt(mMainExtraBean.getUserInfo().getUuid(), encPassword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dravevo_main, container, false);
        // Binding must come after inflation so the @Bind fields point into this view.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The menu fragment is looked up by tag first, so a restored instance is reused and no
        // second copy is added when the fragment is re-created.
        Fragment fragment = fragmentManager.findFragmentByTag(MenuFragment.class.getName());
        if (fragment == null) {
            UserInfo userInfo = mMainExtraBean.getUserInfo();
            // The menu shows the ADUserName preference, not the account name used for SSO.
            String userName = YspPreferences.getInstance().getSharedPreferences().getString("ADUserName", "");
            String userImage = userInfo.getAvatar();
            mMenuFragment = MenuFragment.newInstance(userName, userImage);
            fragmentManager.beginTransaction().replace(R.id.fl_menu_more, mMenuFragment, MenuFragment.class.getName()).commit();
        } else {
            mMenuFragment = (MenuFragment) fragment;
        }

    }

    @Override
    public void goForward() {
        // With no open tabs there is nothing to move forward in, so the home page is shown
        // instead.
        if (mTabManager.getSize() == 0) {
            showHomePage();
        } else {
            getCurrentFragment().forward();
        }
    }

    @Override
    public void goBack() {
        Log.e("onBack", YspPreferences.getInstance().getSharedPreferences().getString("closePageType",""));
        // closePageType is a preference that pages set through the bridge. "1" closes every tab,
        // returns home and resets the flag to "0"; "2" is changed to "1" before a normal back, so
        // the next back closes everything; any other value is a plain back. Example: a page sets
        // "2", the first back navigates in the tab and sets "1", and the second back clears all
        // tabs.
        if (YspPreferences.getInstance().getSharedPreferences().getString("closePageType","").equals("1")) {
            TabManager.getInstance().removeAllViews();
            showHomePage();
            EventBus.getDefault().post(new YspEvent.TabChangeEvent(0));
            YspPreferences.getInstance().getSharedPreferences().edit().putString("closePageType","0").apply();
        } else {
            if (YspPreferences.getInstance().getSharedPreferences().getString("closePageType","").equals("2")) {
                YspPreferences.getInstance().getSharedPreferences().edit().putString("closePageType","1").apply();
            }
            browserBack();
        }

    }

    @Override
    public void refresh() {
        TabFragment currentTab = getCurrentFragment();
        if (currentTab != null) {
            currentTab.refresh();
        }
    }

    @Override
    public void home() {
        Log.e("ddd","1");
        showHomePage();
        // Home posts TabChangeEvent with index 0, while message posts index 1 after the same
        // showHomePage call.
        EventBus.getDefault().post(new YspEvent.TabChangeEvent(0));
    }

    @Override
    public void message() {
        showHomePage();
        EventBus.getDefault().post(new YspEvent.TabChangeEvent(1));
    }

    @Override
    public void openPC() {
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            tabFragment.openPCPage();
        }
    }

    @Override
    public void settings() {
        // Two different settings screens, picked by isUseContacts; both receive the session bean.
        if (isUseContacts) {
            startActivity(new MultiActivity.MultiActivityIntentBuilder(getActivity()).setMainData(mMainExtraBean).setTargetPartClazzName(SettingsFragment.class.getName()).getIntent());
        } else {
            startActivity(new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(mContext).setMainExtra(mMainExtraBean).getIntent());
        }
    }

    @Override
    public void share(View view) {
        // Nothing opens when the current tab has no address-bar URL, because getShareInfo returns
        // null then.
        if (NetUtils.isNetworkAvailable(mContext)) {
            ShareInfoModel shareInfoModel = getShareInfo();
            if (shareInfoModel != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("shareInfo", shareInfoModel);
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("shareInfo", bundle);
                startActivity(intent);
            }
        } else {
            ToastUtils.showToast(R.string.net_unavailable);
        }
    }

    @Override
    public void onMoreMenuHide(boolean hide) {
        // Both buttons stay disabled while the menu is hidden or no tab is attached. Share is also
        // disabled for the app's own web apps and whenever contacts are off.
        boolean enableShare = false;
        boolean canOpenPC = false;
        if (!hide) {
            TabFragment tabFragment = getCurrentFragment();
            if (tabFragment != null) {
                canOpenPC = tabFragment.isCurrentPageSupportOpenPC();
                enableShare = !tabFragment.isCurrentYspWebApp();
            }
        }
        if (!isUseContacts) enableShare = false;
        mMenuFragment.setShareBtnEnable(enableShare);
        mMenuFragment.setOpenPCBtnEnable(canOpenPC);
    }

    @Override
    public void showFontSizeSetting() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The font-size panel is added once and then reused; later calls only push the saved zoom
        // position into it before the container is shown.
        TextSizeSettingFragment textSizeSettingFragment = (TextSizeSettingFragment) fm.findFragmentByTag(TextSizeSettingFragment.class
                .getName());
        // Stored position defaults to 1 and is turned into a zoom size only where it is applied
        // (changeWebSize, createTab).
        int position = YspPreferences.getInstance().getSharedPreferences().getInt("web_view_text_zoom", 1);
        if (textSizeSettingFragment == null) {
            textSizeSettingFragment = TextSizeSettingFragment.newInstance(position);
            ft.add(R.id.fl_font_size_container, textSizeSettingFragment, TextSizeSettingFragment.class.getName()).commit();
        } else {
            textSizeSettingFragment.setDefaultFontZoomPosition(position);
        }
        mFontSizeChangeViewContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.view_font_size_settings_bg)
    protected void onClickEvent() {
        // Hiding with INVISIBLE matches onBackPressed, which treats the panel as open only while
        // it is VISIBLE.
        mFontSizeChangeViewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a font-size position received on the event bus to every open tab.
     */
    public void onEventMainThread(YspEvent.BrowserFontSizeChange fontSizeChange) {
        changeWebSize(fontSizeChange.getPosition());
    }

    public void onEventMainThread(YspEvent.UpdateHomeApps updateHomeApps) {
        if (mMainExtraBean != null) {
            mMainExtraBean.setHomeApps(updateHomeApps.getHomeApps());
            int size = mTabManager.getSize();
            for (int i = 0; i < size; i++) {
                TabFragment tabFragment = mTabManager.getFragment(i);
                if (tabFragment != null) {
                    String url = tabFragment.getStartURL();
                    tabFragment.updateMenu(optAppMenu(url));
                }
            }
        }
    }

    public void  onEventMainThread(YspEvent.UserAvatarChangedEvent event) {
        // Needs the menu fragment set up in onViewCreated.
        mMenuFragment.updateUserImage(event.getData());
    }


    public void onEventMainThread(YspEvent.MessageNumEvent event) {
        // Needs the menu fragment set up in onViewCreated.
        mMenuFragment.updateUnreadMsgNum(event.getNum());
    }
    
    @Override
    public void changeWebSize(int position) {
        // Saves the position rather than the converted size, so createTab and showFontSizeSetting
        // read back the same value; the converted size is then applied to every tab TabManager
        // holds.
        int size = BaseUtil.parseTextZoomSize(position);
        YspPreferences.getInstance().getSharedPreferences().edit().putInt("web_view_text_zoom", position).apply();
        for (int i = 0; i < mTabManager.getSize(); i++) {
            TabFragment tabFragment = mTabManager.getFragment(i);
            if (tabFragment != null) {
                tabFragment.changeWebDefaultFontSize(size);
            }
        }
    }


    /**
     * Builds share data from the current tab: the address-bar URL, a title from getTopWebViewTitle
     * and the tab avatar. Returns null when there is no tab or no URL.
     */
    private ShareInfoModel getShareInfo() {
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            String url = tabFragment.getURLFromAddrBar();
            if (!TextUtils.isEmpty(url)) {
                ShareInfoModel model = new ShareInfoModel();
                model.setUrl(url);
                model.setHtmlTitle(getTopWebViewTitle(tabFragment));
                model.setImageUri(tabFragment.getTabAvatarName(true));
                return model;
            }
        }
        return null;
    }

    /**
     * Resolves a display title, falling back to a fixed default. A normal web view gives its own
     * page title. For adapter views the _ysp_appid of the top item's origin URL is matched against
     * home app ids; when that id is present the matching app name or the default is returned.
     * Otherwise the app id of the tab's start URL selects a parent app, and the origin URL is
     * compared exactly with its child apps' URLs.
     */
    private String getTopWebViewTitle(TabFragment tabFragment) {
        String title = "无标题";
        List<HomeAppsBean> homeApps = mMainExtraBean.getHomeApps();
        if (!tabFragment.isTopWebViewAdapter()) {
            title = tabFragment.getTopItemWebViewTitle();
        } else {
            if (homeApps != null) {
                String originUrl = tabFragment.getTopItemOriginUrl();
                String appId = CommonUtils.getUrlParams(originUrl, "_ysp_appid");
                if (!TextUtils.isEmpty(appId)) {
                    for (HomeAppsBean homeAppsBean : homeApps) {
                        if (appId.equals(homeAppsBean.getAppId())) {
                            title = homeAppsBean.getAppName();
                            return title;
                        }
                    }
                    // An id that matches no home app still returns the default here and skips the
                    // parent lookup below.
                    return title;
                }
                String appParentId = CommonUtils.getUrlParams(tabFragment.getStartURL(), "_ysp_appid");
                if (!TextUtils.isEmpty(appParentId)) {
                    for (HomeAppsBean parentsHomeApps : homeApps) {
                        if (appParentId.equals(parentsHomeApps.getAppId())) {
                            // Only the first parent with this id is searched; if no child URL
                            // matches, the default title stays.
                            List<HomeAppsBean> childApps = parentsHomeApps.getHomeAppsBeans();
                            if (childApps != null) {
                                for (HomeAppsBean childHomeApp : childApps) {
                                    if (originUrl.equals(childHomeApp.getAppURL())) {
                                        title = childHomeApp.getAppName();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return title;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so showHomePage no longer calls into the detached activity.
        mInteractionListener = null;
    }

    /**
     * Uploads the saved document with the data and proxy remembered from the last download. The
     * work runs on the io scheduler and the result arrives on the main thread, where the wait
     * dialog is dismissed on success and on error alike.
     */
    private void uploadKingGridFile(String fileName) {
        showLoading("正在保存文件,请稍候...");
        new KingGrid(mKingGridData, mKingGridUploadProxyIP, mKingGridUploadProxyPort).kingGridUploadFlowable(fileName, "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        hideLoading();
                        ToastUtils.showToast("文件上传完成...");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastUtils.showToast(throwable.toString());
                    }
                });
    }

    /**
     * Downloads the document described by data through the proxy currently configured, then opens
     * it in the office app. Data, proxy and the save receiver are stored or registered only after
     * a successful download, so a failed download leaves the previous upload state unchanged.
     */
    @Override
    public void kingGridFile(String data) {
        showLoading("下载中,请稍候...");
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
        String proxyIP = "";
        int proxyPort = 0;
        if (proxyConfig != null) {
            proxyIP = proxyConfig.mHost;
            proxyPort = proxyConfig.mPort;
        }
        // WPSManager is initialised before the download so openFile can use it in the success
        // callback.
        WPSManager wpsManager = WPSManager.getInstance().init(mContext);
        // Effectively final copies, needed because the anonymous consumer captures them.
        String finalProxyIP = proxyIP;
        int finalProxyPort = proxyPort;
        new KingGrid(data, proxyIP, proxyPort)
                .kingGridFileDownloadFlowable()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String fileName) throws Exception {
                        hideLoading();
                        mKingGridData = data;
                        mKingGridUploadProxyIP = finalProxyIP;
                        mKingGridUploadProxyPort = finalProxyPort;
                        mContext.registerReceiver(mDocFileSaveReceiver, new IntentFilter("cn.wps.moffice.broadcast.AfterSaved"));
                        wpsManager.openFile(fileName, mContext);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastUtils.showToast(throwable.toString());
                    }
                });
    }

    /**
     * Creates the dialog on the first call and afterwards only swaps its message; it is shown only
     * if not already visible, so nested calls never stack dialogs.
     */
    private void showLoading(String message) {
        if (mLoading == null) {
            mLoading = DialogHelper.getNoCancelableWaitDialog(mContext, message);
        } else {
            mLoading.setMessage(message);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    private void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Puts the tab into the content container under the TabFragment tag that getCurrentFragment
     * looks up. The proxy is set here only for tabs coming from TabManager, because createTab sets
     * it itself. executePendingTransactions commits at once, so getCurrentFragment returns this
     * tab as soon as the call ends.
     */
    private void attachTabFragment(TabFragment tabFragment, boolean fromTabs) {
        if (fromTabs) {
            configProxy(tabFragment.getStartURL());
        }
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.fl_browser_content, tabFragment, TabFragment.class.getName()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        statisticApp(tabFragment);
    }

    private void configProxy(String startURL) {
        VPNInfo currentVPN = null;
        String host = CommonUtils.getHost(startURL);
        if (!TextUtils.isEmpty(host)) {
            List<VPNInfo> vpnInfos = mMainExtraBean.getVpnInfos();
            if (vpnInfos != null && vpnInfos.size() > 0) {
                for (VPNInfo tempVPN : vpnInfos) {
                    if ("yspvpn".equals(tempVPN.getVpnType())) {
                        if (tempVPN.getHosts().contains(host)) {
                            currentVPN = tempVPN;
                            break;
                        }
                    }
                }
            }
        }
        String ip = null;
        int port = -1;
        String[] pacArray = null;
        if (currentVPN != null) {
            ip = currentVPN.getVpnAddress();
            port = currentVPN.getVpnPort();
            List<String> hosts = currentVPN.getHosts();
            pacArray = hosts.toArray(new String[hosts.size()]);
        }
        ProxyChangeListener.setProxyConfig(ip, port, null, pacArray);
    }

    /**
     * Records a visit with the address-bar URL, the user, and the _ysp_appid and _ysp_appname
     * query values of the start URL. It is skipped when there is no user or start URL; a missing
     * query value comes through as null.
     */
    private void statisticApp(TabFragment tabFragment) {
        UserInfo userInfo = mMainExtraBean.getUserInfo();
        if (userInfo != null) {
            String startUrl = tabFragment.getStartURL();
            if (!TextUtils.isEmpty(startUrl)) {
                String appID = "";
                String appName = "";
                Uri uri = Uri.parse(startUrl);
                if (uri != null) {
                    appID = uri.getQueryParameter("_ysp_appid");
                    appName = uri.getQueryParameter("_ysp_appname");
                }
                String url = tabFragment.getURLFromAddrBar();
                LogHandlerUtils.savePoint(new PointModel(url, userInfo, appID, appName));
            }
        }
    }

    /**
     * Same shape as getShareInfo but for bookmarks: the icon comes from getTabIcon instead of the
     * tab avatar, and the result is null when there is no tab or URL.
     */
    public CollectionItemData getCollectionData() {
        CollectionItemData collectionItemData = null;
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            String url = tabFragment.getURLFromAddrBar();
            if (!TextUtils.isEmpty(url)) {
                collectionItemData = new CollectionItemData();
                collectionItemData.url = url;
                collectionItemData.title = getTopWebViewTitle(tabFragment);
                collectionItemData.imageUrl = getTabIcon(tabFragment);
            }
        }
        return collectionItemData;
    }

    /**
     * Returns the image URL of the first home app whose id equals the start URL's _ysp_appid, or
     * an empty string when there is no start URL, no id or no match.
     */
    private String getTabIcon(TabFragment tabFragment) {
        String iconUrl = "";
        String startUrl = tabFragment.getStartURL();
        if (!TextUtils.isEmpty(startUrl)) {
            String parentID = CommonUtils.getUrlParams(startUrl, "_ysp_appid");
            if (!TextUtils.isEmpty(parentID)) {
                for (HomeAppsBean homeAppsBean : mMainExtraBean.getHomeApps()) {
                    String appId = homeAppsBean.getAppId();
                    if (!TextUtils.isEmpty(appId) && parentID.equals(appId)) {
                        iconUrl = homeAppsBean.getAppImgUrl();
                        break;
                    }
                }
            }
        }
        return iconUrl;
    }

    /**
     * attachTabFragment replaces the container's content under this one tag each time, so at most
     * one tab is found here.
     */
    public TabFragment getCurrentFragment() {
        return (TabFragment) getChildFragmentManager().findFragmentByTag(TabFragment.class.getName());
    }

    /**
     * Back is taken by the first layer that applies: an open font-size panel, then a gone menu
     * view (only the keyboard is hidden), then the more menu, and only then the closePageType
     * rules shared with goBack.
     */
    public void onBackPressed() {
        if (mFontSizeChangeViewContainer.getVisibility() == View.VISIBLE) {
            mFontSizeChangeViewContainer.setVisibility(View.INVISIBLE);
        } else if (mMenuView.getVisibility() == View.GONE) {
            BaseUtil.hideKeyBoard(mContext);
        } else if (mMenuFragment.isMoreMenuVisible()) {
            mMenuFragment.hideMoreMenu(true);
        } else {
            if (YspPreferences.getInstance().getSharedPreferences().getString("closePageType","").equals("1")){
                TabManager.getInstance().removeAllViews();
                showHomePage();
                EventBus.getDefault().post(new YspEvent.TabChangeEvent(0));
                YspPreferences.getInstance().getSharedPreferences().edit().putString("closePageType","0").apply();
            }else {
                if (YspPreferences.getInstance().getSharedPreferences().getString("closePageType","").equals("2")){
                    YspPreferences.getInstance().getSharedPreferences().edit().putString("closePageType","1").apply();
                }
                browserBack();
            }

        }
    }

    /**
     * The tab handles its own history; without a tab, the home page is shown.
     */
    public void browserBack() {
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null) {
            tabFragment.onTabBack();
        } else {
            showHomePage();
        }
    }

    public void showHomePage() {

        // The current tab, if any, gets getTabAvatarName(true) before the host is asked to show
        // its navigation screen; with no listener (before onAttach or after onDetach) only the tab
        // call happens.
        TabFragment tabFragment = getCurrentFragment();
        if (tabFragment != null){
            tabFragment.getTabAvatarName(true);
        }
        if (mInteractionListener != null) {
            mInteractionListener.showNavigationFragment();
        }
    }

    /**
     * While the browser is visible and the current tab already started from this exact URL,
     * nothing happens. Otherwise a tab TabManager holds for the URL is reattached with its proxy,
     * or a new tab is opened. A hidden fragment skips the same-URL check because onHiddenChanged
     * removed the tab from the container.
     */
    public void handleApps(String url) {
        if (!isHidden()) {
            TabFragment tabFragment = getCurrentFragment();
            if (tabFragment != null) {
                if (url.equals(tabFragment.getStartURL())) {
                    return;
                }
            }
        }
        TabFragment tabFragment = mTabManager.getTabFragment(url);
        if (tabFragment != null) {
            attachTabFragment(tabFragment, true);
        } else {
            openNewTab(url, null);
        }
    }


    /**
     * With managed SSO settings, their interval picks the source before createTab: -1 always
     * fetches from the server, 0 uses the stored copy, and any other n fetches only when a start
     * timestamp exists and more than n seconds have passed, then stores the new timestamp.
     * Example: interval 300 and last fetch 400 s ago fetches; 200 s ago uses the stored copy. A
     * failed fetch shows the error and still creates the tab with the old settings.
     */
    private void openNewTab(final String url, final DeveloperAppModel developerAppModel) {
        ManagedSingleSignOn managedSingleSignOn = mMainExtraBean.getManagedSingleSignOn();
        final String companyId = mMainExtraBean.getUserInfo().getCompanyId();
        if (managedSingleSignOn != null) {
            final int interval = managedSingleSignOn.interval;
            showLoading("正在获取SSO配置...");
            Flowable.just(interval)
                    .flatMap(new Function<Integer, Publisher<ManagedSingleSignOn>>() {
                        @Override
                        public Publisher<ManagedSingleSignOn> apply(Integer interval) throws Exception {
                            Flowable<ManagedSingleSignOn> flowable;
                            switch (interval) {
                                case -1:
                                    flowable = HttpMethods.getInstance().ssoFlowable(companyId, mUserName, mPassword);
                                    break;
                                case 0: //只从本地获取
                                    flowable = Flowable.just(managedSingleSignOn);
                                    break;
                                default: // n 秒后重新获取
                                    long startTime = EnterConfig.getInstance().getSSOFetchStartTimeStamp();
                                    long currentTime = System.currentTimeMillis();
                                    // A start timestamp of 0 or less keeps the stored settings in
                                    // this branch.
                                    if ((startTime > 0) && ((currentTime - startTime) > interval * 1000)) {
                                        flowable = HttpMethods.getInstance().ssoFlowable(companyId, mUserName, mPassword).flatMap(new Function<ManagedSingleSignOn, Publisher<ManagedSingleSignOn>>() {
                                            @Override
                                            public Publisher<ManagedSingleSignOn> apply(ManagedSingleSignOn managedSingleSignOn) throws Exception {
                                                // currentTime is the moment of the check, not the
                                                // moment the reply arrived.
                                                EnterConfig.getInstance().setSSOConfigFetchStartTimeStamp(currentTime);
                                                return Flowable.just(managedSingleSignOn);
                                            }
                                        });
                                    } else {
                                        flowable = Flowable.just(managedSingleSignOn);
                                    }
                                    break;
                            }
                            return flowable;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ManagedSingleSignOn>() {
                        @Override
                        public void accept(ManagedSingleSignOn managedSingleSignOn) throws Exception {
                            hideLoading();
                            // Written back into the bean so initTabSSO, called from createTab,
                            // uses the new settings.
                            mMainExtraBean.setManagedSingleSignOn(managedSingleSignOn);
                            createTab(url, developerAppModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            String msg = throwable.getMessage();
                            ToastUtils.showToast("SSO配置获取失败,错误信息：" + msg);
                            createTab(url, developerAppModel);
                        }
                    });
        } else {
            createTab(url, developerAppModel);
        }
    }

    /**
     * Assembles tab options, builds the tab, exposes the check-in bridge, sets the proxy for the
     * URL and attaches the tab; only after that is the tab added to TabManager and UpdateTabCount
     * posted.
     */
    private void createTab(String url, DeveloperAppModel developerAppModel) {
        TabFragment.Builder builder = new TabFragment.Builder().setUrl(url);
        String menu = optAppMenu(url);
        if (!TextUtils.isEmpty(menu)) {
            builder.setAppMenu(menu);
        }
        FilePreviewConfig filePreviewConfig = null;
        Company.DocSetting docSetting = mMainExtraBean.getDocSetting();
        int doc = docSetting.documentSecurity;
        boolean highSpeed = docSetting.highSpeedMode;
        String filePreviewServer = docSetting.serverAddress;
        // documentSecurity 1 previews through the fixed conversion server and 2 through the
        // company's own server; any other value leaves the preview config null. highSpeedMode maps
        // to type 1, otherwise 0.
        switch (doc) {
            case 1://标准文档
                filePreviewConfig = new FilePreviewConfig.Builder().setDocConvertServer(DOC_CONVERT_SERVER_URL).setType(highSpeed ? 1 : 0).build();
                break;
            case 2://私有云文档
                filePreviewConfig = new FilePreviewConfig.Builder().setDocConvertServer(filePreviewServer).setType(highSpeed ? 1 : 0).build();
                break;
        }
        builder.setFilePreview(filePreviewConfig);
        initTabSSO(url, builder);
        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        // Debug mode also unlocks the global_runtime_version preference; outside debug an empty
        // runtime is passed.
        boolean debug = preferences.getBoolean("isDebug", false);
        builder.setDebugMode(debug);
        builder.setGlobalRuntime(debug ? preferences.getString("global_runtime_version", "") : "");
        // Defaults to true when the preference was never written.
        boolean open2WebView = preferences.getBoolean("web_view_mode", true);
        builder.setDefault2WebView(open2WebView);
        if (developerAppModel != null) {
            builder.setDeveloperAppModel(developerAppModel);
        }
        // Same stored position that changeWebSize writes, converted to a zoom size.
        int textZoom = BaseUtil.parseTextZoomSize(preferences.getInt("web_view_text_zoom", 1));
        builder.setTextZoom(textZoom);
        ArrayList<HttpAuthModel> httpAuthModels = optHttpAuthModels();
        if (httpAuthModels != null) {
            builder.setHttpAuthorizations(httpAuthModels);
        }
        WaterMarkSettings waterMarkSettings = EnterConfig.getInstance().getWaterMarkSettings();
        if (waterMarkSettings != null) {
            // Only watermark type 1 is applied to the tab.
            if (waterMarkSettings.getType() == 1) {
                WaterMarkConfig waterMarkConfig = waterMarkSettings.getWaterMarkConfig();
                builder.setWaterMark(waterMarkConfig);
            }
        }
        TabFragment tabFragment = builder.build();
        // Exposed to page scripts as yspCheckIn and bound to this tab's URL, which
        // checkInServerAddress reports.
        tabFragment.addJavascriptInterface(newCheckInJSModel(url), "yspCheckIn");
        // The proxy is set here because attachTabFragment below is called with fromTabs false.
        configProxy(url);
        attachTabFragment(tabFragment, false);
        mTabManager.addView(tabFragment);
        EventBus.getDefault().post(new YspEvent.UpdateTabCount());
    }

    /**
     * Each method carries both the android.webkit and the xwalk annotation so either engine
     * exposes it. Page scripts call these methods off the UI thread, so locationBegin and
     * openCamera post to it with runOnUiThread and the close methods go through the handler.
     */
    private CheckInJSModel newCheckInJSModel(String url) {
        return new CheckInJSModel(url) {
            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void locationBegin() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLocation();
                    }
                });
            }

            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void openCamera() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCamera();
                    }
                });
            }

            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String checkInServerAddress() {
                String server = "";
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String schema = uri.getScheme();
                    String host = uri.getHost();
                    int port = uri.getPort();
                    server = schema + "://" + host + (port != -1 ? ":" + port : "");
                }
                return server;
            }

            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void scan(String callBack) {
                // The callback name is stored before the camera check, so onActivityResult uses
                // whichever name was set last.
                BrowserFragment.this.callBack = callBack;
                if (BaseUtil.isCameraAvailable()) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("intent_qr_scan_service", "1");
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    ToastUtils.showToast(R.string.camera_permission_request);
                }
            }
            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void closePage() {
                // Handled by handler case 1, which clears every tab and shows home.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void closePageType(String type) {
                // Stores the close mode that goBack and onBackPressed read; "1" and "2" have
                // special meaning there, and any other value acts as a plain back.
                YspPreferences.getInstance().getSharedPreferences().edit().putString("closePageType",type).apply();
            }
            @android.webkit.JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void closePageMoney() {
                // Handled by handler case 2, which runs goBack.
                handler.sendEmptyMessage(2);
            }
        };
    }

    /**
     * Turns managed SSO settings into tab options by sendTokenPosition, compared
     * case-insensitively. cookie builds one cookie string for the tab URL; url maps every token to
     * its host and raw parameters; header maps each token whose parameters contain a colon to a
     * one-entry header map. Any other position, or no tokens, sets nothing.
     */
    private void initTabSSO(String url, TabFragment.Builder builder) {
        ManagedSingleSignOn managedSingleSignOn = mMainExtraBean.getManagedSingleSignOn();
        if (managedSingleSignOn != null) {
            String type = managedSingleSignOn.sendTokenPosition;
            if ("cookie".equalsIgnoreCase(type)) {
                String ssoValue = managedSingleSignOn.singleSignOn;
                ManagedSingleSignOn.Cookie cookie = managedSingleSignOn.cookie;
                if (!TextUtils.isEmpty(ssoValue) && cookie != null) {
                    // Example: name sid, token abc, path /, domain example.com and secure true
                    // give sid=abc;Path=/;Domain=example.com;SECURE.
                    String cookieStr = cookie.name + "=" + ssoValue
                            + ";Path=" + cookie.path
                            + ";Domain=" + cookie.domain
                            + (cookie.secure ? ";SECURE" : "");
                    ArrayList<CookieModel> cookieModels = new ArrayList<>();
                    CookieModel cookieModel = new CookieModel(url, cookieStr);
                    cookieModels.add(cookieModel);
                    builder.setCookies(cookieModels);
                }
            } else {
                List<ManagedSingleSignOn.SSOToken> ssoTokens = managedSingleSignOn.ssoTokens;
                if (ssoTokens != null && ssoTokens.size() > 0) {
                    if ("url".equalsIgnoreCase(type)) {
                        ArrayList<UrlTokenSSOModel> urlTokenSSOModels = new ArrayList<>();
                        for (ManagedSingleSignOn.SSOToken ssoToken : ssoTokens) {
                            String host = CommonUtils.getHost(ssoToken.address);
                            String params = ssoToken.parameters;
                            UrlTokenSSOModel urlTokenSSOModel = new UrlTokenSSOModel(host, params);
                            urlTokenSSOModels.add(urlTokenSSOModel);
                        }
                        builder.setUrlTokenSSO(urlTokenSSOModels);
                    } else if ("header".equalsIgnoreCase(type)) {
                        ArrayList<RequestHeaderSSOModel> requestHeaderSSOModels = new ArrayList<>();
                        for (ManagedSingleSignOn.SSOToken ssoToken : ssoTokens) {
                            String host = CommonUtils.getHost(ssoToken.address);
                            String params = ssoToken.parameters;
                            // Example: X-Token:abc becomes {X-Token=abc}. Parameters without a
                            // colon are skipped, and text after a second colon is not kept.
                            int index = params.indexOf(":");
                            if (index != -1) {
                                String[] ps = params.split(":");
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put(ps[0], ps[1]);
                                RequestHeaderSSOModel requestHeaderSSOModel = new RequestHeaderSSOModel(host, hashMap);
                                requestHeaderSSOModels.add(requestHeaderSSOModel);
                            }
                        }
                        builder.setRequestHeaderSSO(requestHeaderSSOModels);
                    }
                }
            }
        }
    }

    private String optAppMenu(String url) {
        String menu = "";
        if (url.startsWith("enterplorer://")) {
            String id = CommonUtils.getUrlParams(url, "_ysp_appid");
            List<HomeAppsBean> homeApps = mMainExtraBean.getHomeApps();
            if (homeApps != null && homeApps.size() > 0) {
                for (HomeAppsBean homeAppsBean : homeApps) {
                    if (homeAppsBean.getAppId().equals(id)) {
                        List<HomeAppsBean> homeAppsBeans = homeAppsBean.getHomeAppsBeans();
                        if (homeAppsBeans != null) {
                            menu = new Gson().toJson(homeAppsBeans);
                        }
                    }
                }
            }
        }
        return menu;
    }

    /**
     * Collects stored credentials from XCloudSign rows whose extra1 is "1", decrypting user name
     * and password with the uuid; rows missing a host or either decrypted value are skipped. The
     * generated key is only checked for emptiness here. Returns null instead of an empty list,
     * which createTab treats as nothing to set.
     */
    private ArrayList<HttpAuthModel> optHttpAuthModels() {
        String uuid = mMainExtraBean.getUserInfo().getUuid();
        String key = Aes.generateKey(uuid);
        XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
        List<XCloudSign> xCloudSigns = xCloudSignDao.queryBuilder().list();
        if (xCloudSigns != null && !TextUtils.isEmpty(key)) {
            ArrayList<HttpAuthModel> list = new ArrayList<>();
            for (XCloudSign xCloudSign : xCloudSigns) {
                String type = xCloudSign.getExtra1();
                if (!TextUtils.isEmpty(type) && "1".equals(type)) {
                    String host = xCloudSign.getHost();
                    String userName = EncUtils.decrypt(uuid, xCloudSign.getUserName());
                    String password = EncUtils.decrypt(uuid, xCloudSign.getPassword());
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                        list.add(new HttpAuthModel(host, userName, password));
                    }
                }
            }
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * Parses a JSON object with url, app and runtime (missing keys become empty strings through
     * optString) and opens it as a developer tab; invalid JSON is printed and ignored.
     */
    public void addNewDeveloperTab(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String url = jsonObject.optString("url");
            DeveloperAppModel developerAppModel = new DeveloperAppModel(
                    url,
                    jsonObject.optString("app"),
                    jsonObject.optString("runtime")
            );
            openNewTab(url, developerAppModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a wait dialog and requests one high-accuracy fix with a 20-second network timeout from
     * a new client. A successful fix (error code 0) with a current tab sends uuid and address to
     * the page's setLocation function, and any failure shows a toast. In every case the dialog
     * closes and the client is destroyed, so each call uses its own client.
     */
    private void startLocation() {
        final WaitDialog waitDialog = new WaitDialog(mContext);
        waitDialog.setMessage("定位中...");
        waitDialog.show();
        final AMapLocationClient aMapLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        aMapLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    String address = aMapLocation.getAddress();
                    TabFragment tabFragment = getCurrentFragment();
                    if (tabFragment != null) {
                        String uuid = mMainExtraBean.getUserInfo().getUuid();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uuid", uuid);
                            jsonObject.put("address", address);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSONObject prints as an object literal, so the page receives
                        // setLocation({"uuid":...,"address":...}).
                        tabFragment.loadJSApi("javascript: setLocation(" + jsonObject + ");");
                    }
                } else {
                    ToastUtils.showToast("定位失败");
                }
                waitDialog.dismiss();
                aMapLocationClient.onDestroy();
            }
        });
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setHttpTimeOut(20000);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Also unbinds WPSManager, which kingGridFile initialises.
        WPSManager.getInstance().unBindWPS(mContext);
    }

    /*
    * 调用系统相机拍照
    * */
    private void startCamera() {
        // A timestamped name keeps repeated captures apart; mTempFile holds the file until
        // onActivityResult reads and deletes it.
        String fileName = System.currentTimeMillis() + ".jpg";
        mTempFile = new File(FileUtils.getEnterImgCachePath(), fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image to this file, so onActivityResult
        // reads the file rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        startActivityForResult(intent, REQUEST_CODE_SEND_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SEND_IMAGE:
                if (requestCode == REQUEST_CODE_SEND_IMAGE && mTempFile != null && mTempFile.exists()) {
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    //开始读入图片，此时把options.inJustDecodeBounds 设回true了
                    newOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mTempFile.getAbsolutePath(), newOpts);//此时返回bm为空
                    int w = newOpts.outWidth;
                    int h = newOpts.outHeight;
                    int h1 = 640;//这里设置高度为640
                    int w1 = 640;//这里设置宽度为640
                    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                    int be = 1;//be=1表示不缩放
                    // Example: 3000x2000 gives be = 3000/640 = 4, so the image decodes to about
                    // 750x500; a 500x400 image keeps be at 1. A square image larger than 640
                    // matches neither branch and decodes at full size.
                    if (w > h && w > w1) {//如果宽度大的话根据宽度固定大小缩放
                        be = newOpts.outWidth / w1;
                    } else if (w < h && h > h1) {//如果高度高的话根据高度固定大小缩放
                        be = newOpts.outHeight / h1;
                    }
                    if (be <= 0) {
                        be = 1;
                    }
                    newOpts.inSampleSize = be;//设置缩放比例
                    //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                    newOpts.inJustDecodeBounds = false;
                    Bitmap bm = BitmapFactory.decodeFile(mTempFile.getAbsolutePath(), newOpts);
                    byte[] bytes = FileUtils.compressImage(bm);
                    // NO_WRAP keeps the Base64 text on one line so it fits inside the
                    // single-quoted string passed to setImageData.
                    String result = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    TabFragment tabFragment = getCurrentFragment();
                    if (tabFragment != null && !TextUtils.isEmpty(result)) {
                        tabFragment.loadJSApi("javascript: setImageData('" + result + "');");
                    }
                    // The file is deleted after sending, whether or not a tab received the data.
                    mTempFile.delete();
                }
                break;
            case REQUEST_CODE_SCAN:
                // no data when the scan was cancelled
                String result = data != null ? data.getStringExtra("intent_qr_scan_result") : null;
                // An empty result, an empty callback or a callback that is not a dotted identifier
                // path ends with a failure toast and no script call.
                if (TextUtils.isEmpty(result) || TextUtils.isEmpty(callBack) || !isFunctionName(callBack)) {
                    ToastUtils.showToast("扫码失败");
                    return;
                }
                TabFragment tabFragment = getCurrentFragment();
                if (tabFragment != null && !TextUtils.isEmpty(result)) {
                    // quote the scanned text so it is passed to the page as a plain string
                    tabFragment.loadJSApi("javascript: " + callBack + "(" + JSONObject.quote(result) + ");");
                }
                break;
        }
    }


    /**
     * Capture target set by startCamera; the reference stays after the file is deleted, and the
     * exists() check in onActivityResult stops a second use.
     */
    private File mTempFile;

    /**
     * Accepts identifiers made of letters, digits, _ and $ that do not start with a digit, joined
     * by single dots. Example: app.onScan and $cb pass; 1cb, a..b and cb() fail.
     */
    private static boolean isFunctionName(String name) {
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden, the tab is removed from the content container at once; the TabFragment
        // stays in TabManager, and handleApps reattaches it later.
        if (hidden) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_browser_content);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Drawer position 0 is the home entry, so tab indexes are position - 1; for example position 3
     * refers to TabManager index 2. Closing the current tab removes it and attaches the next tab
     * TabManager names, or goes home when none; closing another tab only refreshes the drawer to
     * the current tab's new index + 1. Selecting a different tab attaches it, and selecting the
     * current one only closes the drawer.
     */
    public void onTabHistoryItemClick(boolean isClose, int position) {
        if (position == 0) {
            showHomePage();
            mInteractionListener.closeDrawers();
        } else {
            position -= 1;
            if (isClose) {
                TabFragment tabFragment = getCurrentFragment();
                TabFragment clickTabFragment = mTabManager.getFragment(position);
                if (tabFragment != null && clickTabFragment != null) {
                    if (tabFragment == clickTabFragment) {
                        // A result of -1, or an index with no fragment, falls back to the home
                        // page with drawer position 0.
                        int next = mTabManager.removeView(position);
                        if (next != -1) {
                            TabFragment nextTabFragment = mTabManager.getFragment(next);
                            if (nextTabFragment != null) {
                                attachTabFragment(nextTabFragment, true);
                                mInteractionListener.refreshTabDrawer(next + 1);
                            } else {
                                showHomePage();
                                mInteractionListener.closeDrawers();
                                mInteractionListener.refreshTabDrawer(0);
                            }
                        } else {
                            showHomePage();
                            mInteractionListener.closeDrawers();
                            mInteractionListener.refreshTabDrawer(0);
                        }
                    } else {
                        mTabManager.removeView(position);
                        TabFragment tab = getCurrentFragment();
                        if (tab != null) {
                            mInteractionListener.refreshTabDrawer(mTabManager.getTabPosition(tab.getStartURL()) + 1);
                        }
                    }
                }
            } else {
                TabFragment tabFragment = getCurrentFragment();
                TabFragment clickTab = mTabManager.getFragment(position);
                if (tabFragment != null && clickTab != null && tabFragment != clickTab) {
                    attachTabFragment(clickTab, true);
                }
                mInteractionListener.closeDrawers();
            }
        }
    }

    /**
     * Implemented by the host activity, picked up in onAttach. refreshTabDrawer takes a drawer
     * position where 0 is the home entry and tab index i is i + 1.
     */
    public interface BrowserInteractionListener {
        void showNavigationFragment();

        void refreshTabDrawer(int count);

        void closeDrawers();
    }

    @Override
    public void webViewUrlChanged(String url) {
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onReceivedHttpAuthRequest(XWalkView view, final XWalkHttpAuthHandler handler, final String host, String realm) {
        String title = (TextUtils.isEmpty(realm) ? "" : ("位于" + realm + "的")) + "服务器" + host + "要求用户名和密码";
        DialogHelper.showHttpAuthRequest(view.getContext(), title, new VPNLoginRequest() {
            @Override
            public void loginRequest(String userName, String password) {
                handler.proceed(userName, password);
                int len = mTabManager.getSize();
                for (int i = 0; i < len; i++) {
                    TabFragment tabFragment = mTabManager.getFragment(i);
                    if (tabFragment != null) {
                        tabFragment.notifyHttpAuthDataChanged(host, userName, password);
                    }

                }
            }

            @Override
            public void errorData() {
                handler.cancel();
            }
        });
        return true;
    }

    @Override
    public void backPreWebView(boolean isFromCloseWindow) {
    }

    @Override
    public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        return false;
    }

    @Override
    public boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView view, String url) {
        return false;
    }

    @Override
    public void tabProgressChanged(int progress) {
        // 0 and 100 both reset and hide the bar; any value in between shows it, e.g. 45 shows the
        // bar at 45.
        if (progress == 0 || progress == 100) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Auto-login needs all three XPaths configured for the URL's host in mXPsMap, plus a stored
     * XCloudSign row for that host whose user name and password decrypt to non-empty values with
     * the uuid; any gap returns null. unique() expects at most one row per host.
     */
    @Override
    public AutoLoginModel getAutoLoginModel(String url) {
        AutoLoginModel autoLoginModel = null;
        String host = CommonUtils.getHost(url);
        if (!TextUtils.isEmpty(host)){
            XPs xPs = mXPsMap.get(host);
            if (xPs != null) {
                String uXPath = xPs.getUXPath();
                if (!TextUtils.isEmpty(uXPath)) {
                    String pXPath = xPs.getPXPath();
                    if (!TextUtils.isEmpty(pXPath)){
                        String bXPath = xPs.getBXPath();
                        if (!TextUtils.isEmpty(bXPath)) {
                            Log.e("Properties",host);
                            XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
                            XCloudSign xCloudSign = xCloudSignDao.queryBuilder()
                                    .where(XCloudSignDao.Properties.Host.eq(host))
                                    .build()
                                    .unique();
                            if (xCloudSign != null) {
                                String encUserName = xCloudSign.getUserName();
                                String encPassword = xCloudSign.getPassword();
                                String uuid = mMainExtraBean.getUserInfo().getUuid();
                                if (!TextUtils.isEmpty(encUserName) && !TextUtils.isEmpty(encPassword) && !TextUtils.isEmpty(uuid)) {
                                    String userName = EncUtils.decrypt(uuid, encUserName);
                                    String password = EncUtils.decrypt(uuid, encPassword);
                                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                                        autoLoginModel = new AutoLoginModel(uXPath, pXPath, bXPath, userName, password);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return autoLoginModel;
    }

    @Override
    public void filePreviewConvertResult(String path) {

    }

    @Override
    public boolean showAdapterLoading(String title) {
        return false;
    }

    @Override
    public boolean hideAdapterLoading() {
        return false;
    }

    public void hideExtraMenu(){
        // Needs the menu fragment set up in onViewCreated.
        mMenuFragment.hideExtraMenu();
    }

    /**
     * Callback handed to DialogHelper.showHttpAuthRequest: loginRequest passes the entered
     * credentials on, and errorData cancels the pending request in onReceivedHttpAuthRequest.
     */
    public interface VPNLoginRequest {
        public void loginRequest(String userName, String password);
        public void errorData();
    }

}
