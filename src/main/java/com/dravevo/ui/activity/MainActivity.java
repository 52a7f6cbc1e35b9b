package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.google.zxing.activity.CaptureActivity;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.ExitApps;
import com.dravevo.common.LoginManager;
import com.dravevo.common.SendManager;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.common.exception.UserAuthException;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.manager.UpdateManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.AppConfigModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.PointModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.WaterMarkSettings;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.fragment.CollectionFragment;
import com.dravevo.ui.fragment.HomeFragment;
import com.dravevo.ui.fragment.LabelFragment;
import com.dravevo.ui.fragment.NavigationFragment;
import com.dravevo.ui.fragment.NoContactsNavigationFragment;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.LogHandlerUtils;
import com.dravevo.utils.ToastUtils;
import com.dravevo.utils.YspProtocolUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * Hosts three fragments. The navigation page and the browser tabs share fl_main_content and are
 * switched with hide/show. The tab and collection list sits in the left drawer.
 */
@SuppressLint({"RtlHardcoded", "CommitPrefEdits"})
public class MainActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener, NavigationFragment.NavigationInteractionListener, CollectionFragment.CollectionShowInteractionListener, LabelFragment.OnLabelInteractionListener, BrowserFragment.BrowserInteractionListener {
    public static final String EXTRA_MAIN_DATA = "com.enterplorer.main_data";
    public static final String EXTRA_AUTO_LOGIN = "com.enterplorer.auto_login";
    public static final String EXTRA_QR_CODE_CONTENT_IS_ADAPTER = "com.enterplorer.qr_content_adapter";
    private static final String EXTRA_NEW_WEB_APP_URL = "extra_new_web_app_url";
    private static final String ACTION_DEVICES_OFFLINE_EVENT = "action_devices_offline_event";
    private static final String ACTION_OPEN_NEW_WEB_APP = "action_open_new_web_app";
    public static final String ACTION_QR_CODE_DATA_RESULT = "action_ar_code_action";
    public static final String ACTION_DEMO_AGREE_REQUEST = "action_demo_agree_request";
    public static final String ACTION_DEMO_GROUP_MESSAGE = "action_demo_group_message";
    private static final String PREFERENCES_CLEAR_DEVICES1 = "clear_devices_data1";
    public static final Conversation.ConversationType[] CONVERSATION_TYPES = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
    // Static, so it outlives the instance that calls recreate() after a theme change. It is only
    // ever set to true here. When true, a restored instance does not start auto-login again.
    private static boolean isActivityRecreated = false;
    private static final int REQUEST_CODE = 0x20B;
    @Bind(R.id.main_drawer_layout)
    protected DrawerLayout mDrawerLayout;
    private BaseNavFragment mBaseNavFragment;
    private LabelFragment mLabelFragment;
    private BrowserFragment mBrowserFragment;
    private MainExtraBean mMainExtraBean;
    private WaitDialog mWaitDialog;
    private SharedPreferences mPreferences;
    private SharedPreferences mNoClearPreferences;
    private boolean isAutoLogin = false;
    // onStart runs every time the activity becomes visible. This flag limits the settings request
    // to once per instance.
    private boolean hasConfig = false;
    // True after a restore from saved state. It keeps the browser hidden after a refresh and stops
    // the failure path from adding duplicate fragments.
    private boolean reStartFromMemory = false;

    static final class MainIntentBuilder extends BaseIntentBuilder {

        MainIntentBuilder(Context context) {
            super(context);
        }

        MainIntentBuilder setData(MainExtraBean mainExtraBean) {
            getIntent().putExtra(EXTRA_MAIN_DATA, mainExtraBean);
            return this;
        }

        MainIntentBuilder isAutoLogin(boolean autoLogin) {
            getIntent().putExtra(EXTRA_AUTO_LOGIN, autoLogin);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return MainActivity.class;
        }
    }

    // onDrawerSlide fires many times per drag. This flag refreshes the drawer list once per
    // opening and is cleared on close.
    private boolean open = false;
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) {
            mBrowserFragment.hideExtraMenu();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (!open) {
                open = true;
                refreshDrawerContent();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            open = false;
            // Tabs may have been closed from the drawer, so the tab count is recomputed.
            EventBus.getDefault().post(new YspEvent.UpdateTabCount());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mNoClearPreferences = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        mMainExtraBean = (MainExtraBean) intent.getSerializableExtra(EXTRA_MAIN_DATA);
        isAutoLogin = intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false);
        if (savedInstanceState == null) {
            // Only the navigation fragment is added here. The label and browser fragments are
            // added once loadDataFromNet succeeds or fails.
            if (isAutoLogin) {
                mBaseNavFragment = mMainExtraBean.isUseContacts() ? NavigationFragment.newInstances(mMainExtraBean, true) : NoContactsNavigationFragment.newInstance(mMainExtraBean, true);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_main_content, mBaseNavFragment, BaseNavFragment.class.getName())
                        .commit();
            } else {
                mLabelFragment = LabelFragment.newInstances(mMainExtraBean);
                mBaseNavFragment = mMainExtraBean.isUseContacts() ? NavigationFragment.newInstances(mMainExtraBean) : NoContactsNavigationFragment.newInstance(mMainExtraBean);
                mBrowserFragment = BrowserFragment.newInstances(mMainExtraBean);

                // Both fragments are added visible. Navigation is added last, so it is drawn above
                // the browser. Tags are class names so the restore path can find them. Navigation
                // uses the BaseNavFragment tag whatever its concrete class.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_main_content, mBrowserFragment, BrowserFragment.class.getName())
                        .add(R.id.fl_main_content, mBaseNavFragment, BaseNavFragment.class.getName())
                        .replace(R.id.main_left_collection_container, mLabelFragment, LabelFragment.class.getName())
                        .commit();
                //对比通讯录模式是否改变
                /*0相同，1以前是全公司通讯名录，现在是按权限，2以前是按权限，现在是全公司通讯录名录*/
                boolean currentUseContacts = mMainExtraBean.isUseContacts();
                // The stored value is the mode last announced by showSwitchIMMsg: 1 for contacts
                // on, 2 for off. 0 means nothing has been announced yet, so no alert is shown. The
                // alert repeats only when the stored mode disagrees with the current one.
                int contactsStatus = mNoClearPreferences.getInt("ysp_no_clear_contacts_model", 0);
                if (contactsStatus == 1 && !currentUseContacts) {
                    showSwitchIMMsg(false);
                } else if (contactsStatus == 2 && currentUseContacts) {
                    showSwitchIMMsg(true);
                }
            }
        } else {
            //如果数据为空，从缓存恢复，防止后面报空指针
            if (null == mMainExtraBean) {
                //kill 之前可能已经获取过缓存
                String cacheLoginData = EncUtils.decrypt(mPreferences.getString("uuid", ""), mPreferences.getString("enterplorer_login_data", ""));
                mMainExtraBean =  new UserLoginDataParser(this).parse(cacheLoginData);
            }
            // A restore normally reloads data from the network. The exception is a restore caused
            // by the theme recreate() in loadDataFromNet, which already has fresh data.
            isAutoLogin = !isActivityRecreated;
            reStartFromMemory = true;
            mLabelFragment = (LabelFragment) getSupportFragmentManager().findFragmentByTag(LabelFragment.class.getName());
            mBaseNavFragment = (BaseNavFragment) getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
            mBrowserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
            // A restored activity always lands on the navigation page: the browser is hidden and
            // navigation is shown.
            if (!mBrowserFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().hide(mBrowserFragment).commit();
            }
            if (mBaseNavFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().show(mBaseNavFragment).commit();
            }
        }
        if (isAutoLogin) {
            // After a restore the process has no manager API yet; set it up as the login screens do.
            new LoginManager(this);
            HttpMethods.getInstance().initManagerServer(EnterConfig.getInstance().getManagerServer());
        }
        mDrawerLayout.addDrawerListener(mDrawerListener);
    }

    // Drawer rows: row 0 is the navigation page and tab i is row i + 1. With the browser in front,
    // the current tab is highlighted. If there is no current tab, the list is not refreshed.
    private void refreshDrawerContent() {
        if (mBaseNavFragment.isHidden()) {
            TabFragment tabFragment = mBrowserFragment.getCurrentFragment();
            if (tabFragment != null) {
                int pos = TabManager.getInstance().getTabPosition(tabFragment.getStartURL());
                mLabelFragment.onRefresh(pos + 1);
            }
        } else {
            mLabelFragment.onRefresh(0);
        }
    }

    // When offline, this skips the login call and goes straight to the error path with an
    // XCloudException.
    private void loadDataFromNet() {
        showLoadingMsg(getString(R.string.load_data_from_net));
        final boolean netOk = NetUtils.isNetworkAvailable(this);
        Flowable.just(netOk)
                .flatMap(new Function<Boolean, Publisher<MainExtraBean>>() {
                    @Override
                    public Publisher<MainExtraBean> apply(Boolean networkAvailable) throws Exception {
                        final LoginManager loginManager = new LoginManager(MainActivity.this);
                        return networkAvailable ? loginManager.autoLogin() : Flowable.error(new XCloudException(getString(R.string.net_no_connect)));
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure other than an auth failure also prepares data from the
                        // encrypted login cache. This runs before the switch to the main thread.
                        if (!(throwable instanceof UserAuthException)) {
                            initAdapterPkgManifest();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MainExtraBean>() {
                    @Override
                    public void accept(MainExtraBean mainExtraBean) throws Exception {
                        /*0相同，1以前是全公司通讯名录，现在是按权限，2以前是按权限，现在是全公司通讯录名录*/
                        boolean lastUseContacts = mMainExtraBean.isUseContacts();
                        boolean currentUseContacts = mainExtraBean.isUseContacts();
                        if (lastUseContacts != currentUseContacts) {
                            showSwitchIMMsg(currentUseContacts);
                        }
                        mMainExtraBean = mainExtraBean;
                        //存储cloud的切换的主题code
                        getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit().putString("sp_company_theme_code", mainExtraBean.getThemeCode()).apply();
                        mLabelFragment = LabelFragment.newInstances(mMainExtraBean);
                        mBaseNavFragment = mMainExtraBean.isUseContacts() ? NavigationFragment.newInstances(mMainExtraBean) : NoContactsNavigationFragment.newInstance(mMainExtraBean);
                        mBrowserFragment = BrowserFragment.newInstances(mMainExtraBean);
                        // Replace on fl_main_content removes every fragment in that container, old
                        // navigation included. The new navigation is then added above the new
                        // browser.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_main_content, mBrowserFragment, BrowserFragment.class.getName())
                                .add(R.id.fl_main_content, mBaseNavFragment, BaseNavFragment.class.getName())
                                .replace(R.id.main_left_collection_container, mLabelFragment, LabelFragment.class.getName())
                                .commit();
                        // A restored instance keeps the navigation page in front, as onCreate did.
                        if (reStartFromMemory && !mBrowserFragment.isHidden()) {
                            getSupportFragmentManager().beginTransaction().hide(mBrowserFragment).commit();
                        }
                        // recreate() keeps the current intent, so this puts the refreshed bean in
                        // front of the next onCreate instead of the stale one.
                        setIntent(new Intent().putExtra(EXTRA_MAIN_DATA, mainExtraBean));

                        //上报适配日志
                        String companyName = mNoClearPreferences.getString("sp_company_host", "");
                        new SendManager().sendAdapterLog(companyName, mMainExtraBean.getUserInfo().getTel());

                        dismissLoadingDialog();
                        //和本地缓存的主题code对比。实现主题切换换肤功能。
                        String themeCode = mMainExtraBean.getThemeCode();
                        String lastThemeCode = EnterConfig.getInstance().getThemeCode();
                        // The theme is applied by recreating the activity. The flag stops the
                        // recreated instance from loading again.
                        if (!TextUtils.isEmpty(themeCode) && !themeCode.equals(lastThemeCode)) {
                            EnterConfig.getInstance().setThemeCode(themeCode);
                            isActivityRecreated = true;
                            recreate();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an auth failure, a tablet goes to LoginActivity and other devices to
                        // H5LoginActivity.
                        if (throwable instanceof UserAuthException) {
                            dismissLoadingDialog();
                            //退出
                            ToastUtils.showToast(throwable.getMessage());
                            startActivity(new Intent(MainActivity.this, SystemUtils.isPad(MainActivity.this) ? LoginActivity.class : H5LoginActivity.class));
                            finish();
                        } else {
                            // Navigation was already added in onCreate, so only label and browser
                            // are added here, with add to keep it. The browser is hidden in a
                            // second transaction. The cached bean stays in use.
                            if (!reStartFromMemory) {
                                mBaseNavFragment.resetIM();
                                mLabelFragment = LabelFragment.newInstances(mMainExtraBean);
                                mBrowserFragment = BrowserFragment.newInstances(mMainExtraBean);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.main_left_collection_container, mLabelFragment, LabelFragment.class.getName())
                                        .add(R.id.fl_main_content, mBrowserFragment, BrowserFragment.class.getName())
                                        .commit();
                                getSupportFragmentManager().beginTransaction().hide(mBrowserFragment).commit();
                                setIntent(new Intent().putExtra(EXTRA_MAIN_DATA, mMainExtraBean));
                            }
                            dismissLoadingDialog();
                            ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(throwable));
                        }
                    }
                });
    }

    // An empty cache makes new JSONObject("") throw, which ends the stream in the error consumer.
    // The server comes from the last used URL, falling back to the hub server.
    private void initAdapterPkgManifest() {
        Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(FlowableEmitter<JSONObject> e) throws Exception {
                String cacheLoginData = "";
                String encryptedLoginData = mPreferences.getString("enterplorer_login_data", "");
                if (!TextUtils.isEmpty(encryptedLoginData)) {
                    cacheLoginData = EncUtils.decrypt(mPreferences.getString("uuid", ""), encryptedLoginData);
                }
                JSONObject jsonObject = new JSONObject(cacheLoginData);
                e.onNext(jsonObject);
            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<JSONObject, Publisher<JSONObject>>() {
                    @Override
                    public Publisher<JSONObject> apply(JSONObject jsonObject) throws Exception {
                        String managerServer = mNoClearPreferences.getString("enterplorer_last_url", "");
                        if (TextUtils.isEmpty(managerServer)) {
                            managerServer = mNoClearPreferences.getString("sp_enterplorer_hub_get_server", "");
                        }
                        // There is no subscribeOn, so this runs on whichever thread calls
                        // initAdapterPkgManifest.
                        return XCloudSDKManager.getInstance().prepareXCloudData(MainActivity.this, managerServer, jsonObject, true);
                    }
                })
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 显示通讯录切换信息。
     *
     * @param currentUseContacts 当前的权限
     */
    private void showSwitchIMMsg(boolean currentUseContacts) {
        String msg = "";
        if (currentUseContacts) {
            msg = getString(R.string.re_use_contacts);
        } else {
            msg = getString(R.string.re_un_use_contacts);
        }
        //修改后的权限
        DialogHelper.showLicenseChangeAlert(this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //1以前是全公司通讯名录，现在是按权限，2以前是按权限，现在是全公司通讯录名录
        mNoClearPreferences.edit().putInt("ysp_no_clear_contacts_model", currentUseContacts ? 1 : 2).apply();
    }

    /**
     * 收到清除设备事件时，与上次记录的事件对比，决定是否清除会话并退出。
     */
    public void onEventMainThread(YspEvent.ClearDevicesEvent event) {
        SharedPreferences clearDevicesPreferences = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        String clearData = clearDevicesPreferences.getString(PREFERENCES_CLEAR_DEVICES1, "");
        if (!TextUtils.isEmpty(clearData)) {
            Object lastEvent = StringUtilSub.getEncodeBase64(clearData);
            if (null != lastEvent) {
                YspEvent.ClearDevicesEvent clearDevicesEvent = (YspEvent.ClearDevicesEvent) lastEvent;
                String devicesId = clearDevicesEvent.getDeviceId();
                //其他设备的事件，或已处理过的同一事件，直接忽略
                if (!TextUtils.isEmpty(devicesId) && !devicesId.equals(event.getDeviceId())
                        || clearDevicesEvent.getGUID().equals(event.getGUID())) {
                    return;
                }
            }
        }
        //记录本次清除事件
        clearDevicesPreferences.edit().putString(PREFERENCES_CLEAR_DEVICES1, StringUtilSub.base64(event)).apply();
        RongIMClient.getInstance().clearConversations(CONVERSATION_TYPES);
        new ExitApps(this).exitApps();
    }

    // The URL travels through an intent to this activity. onNewIntent stores it and
    // onResumeFragments opens it.
    public void onEventMainThread(YspEvent.StartBrowserEvent event) {
        //先解锁抽屉
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        String url = event.getUrl();
        startActivity(new Intent(this, MainActivity.class)
                .setAction(ACTION_OPEN_NEW_WEB_APP)
                .putExtra(EXTRA_NEW_WEB_APP_URL, url));
    }

    // Pending work for onResumeFragments. An empty string means nothing is pending, and each value
    // is cleared once used.
    private String mLastWebAppUrl = "";
    private String mDeveloperAdapterData = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // A null or unknown action is ignored.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_DEVICES_OFFLINE_EVENT:
                    DialogHelper.showMultiDevicesError(this);
                    break;
                case ACTION_OPEN_NEW_WEB_APP:
                    mLastWebAppUrl = intent.getStringExtra(EXTRA_NEW_WEB_APP_URL);
                    break;
                case ACTION_QR_CODE_DATA_RESULT:
                    String result = intent.getStringExtra("qr_scan_result");
                    if (!TextUtils.isEmpty(result)) {
                        //二维码加上标识，来自于adapter。
                        boolean adapter = intent.getBooleanExtra(EXTRA_QR_CODE_CONTENT_IS_ADAPTER, false);
                        if (adapter) {
                            mDeveloperAdapterData = result;
                        } else {
                            mLastWebAppUrl = result;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasConfig) {
            hasConfig = true;
            initConfig();
        }
    }

    // Missing or disabled watermark settings leave the current settings untouched. A non-numeric
    // watermarkRange throws, and that exception reaches the error consumer, which logs it.
    private void initConfig() {
        final UserInfo userInfo = mMainExtraBean.getUserInfo();
        String companyID = userInfo.getCompanyId();
        HttpMethods.getInstance().getSetting(companyID)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppConfigModel.Data>() {
                    @Override
                    public void accept(AppConfigModel.Data data) throws Exception {
                        AppConfigModel.Data.Watermark watermark = data.watermark;
                        if (null != watermark) {
                            if (!watermark.enableWatermark) {
                                return;
                            }
                            WaterMarkConfig.Builder builder = new WaterMarkConfig.Builder();
                            builder.setShowDeviceID(watermark.showDeviceId);
                            builder.setShowDateTime(watermark.showTime);
                            // The font size is given in dp and converted to px.
                            builder.setWtmTextSize(BaseUtil.dip2px(MainActivity.this, watermark.watermarkFontSize));
                            String color = watermark.watermarkColor;
                            if (!TextUtils.isEmpty(color)) {
                                builder.setWtmColor(color);
                            }
                            builder.setWtmTransparency(watermark.watermarkOpacity);
                            // Text order: custom content, then name, phone and email. Empty values
                            // are skipped.
                            ArrayList<String> wtms = new ArrayList<>();
                            //自定义内容
                            if (watermark.showCustom) {
                                if (!TextUtils.isEmpty(watermark.customContent)) {
                                    wtms.add(watermark.customContent);
                                }
                            }
                            //名字
                            String userName = userInfo.getName();
                            if (watermark.showName && !TextUtils.isEmpty(userName)) {
                                wtms.add(userName);
                            }
                            //电话
                            String tel = userInfo.getTel();
                            if (watermark.showTel && !TextUtils.isEmpty(tel)) {
                                wtms.add(tel);
                            }
                            //邮箱
                            String email = userInfo.getEmail();
                            if (watermark.showEmail && !TextUtils.isEmpty(email)) {
                                wtms.add(email);
                            }
                            builder.setWtmTexts(wtms);
                            int type = Integer.parseInt(watermark.watermarkRange);
                            WaterMarkSettings waterMarkSettings = new WaterMarkSettings(type, builder.build());
                            EnterConfig.getInstance().setWaterMarkSettings(waterMarkSettings);
                            initWatermark();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        YspLogUtils.d(throwable.toString());
                    }
                });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Only one pending action runs per resume, in this priority. Auto-login runs first and
        // later items wait for the next resume.
        if (isAutoLogin) {
            isAutoLogin = false;
            loadDataFromNet();
        } else if (!TextUtils.isEmpty(mLastWebAppUrl)) {
            openWebApp(mLastWebAppUrl);
            mLastWebAppUrl = "";
        } else if (!TextUtils.isEmpty(mDeveloperAdapterData)) {
            loadDeveloperAdapter(mDeveloperAdapterData);
            mDeveloperAdapterData = "";
        }
    }

    @Override
    public void openWebApp(String url) {
        if (url.startsWith("enterplorer://email/")) {
            statisticNativeApp(url);
            YspProtocolUtils.openEmailClient(this, "mailto:");
        } else if (url.startsWith("enterplorer://todo/")) {
            statisticNativeApp(url);
            YspProtocolUtils.launchWarnFunc(this);
        } else if (url.startsWith("enterplorer://bluetooth/")) {
            statisticNativeApp(url);
            YspProtocolUtils.launchSignIn(this);
        } else if (url.startsWith("enterplorer://launcher/")) {
            statisticNativeApp(url);
            String launcherUrl = CommonUtils.removeParams(url, new String[]{"_ysp_appid", "_ysp_appname", "_ysp_forcepc"});
            String pack = launcherUrl.substring("enterplorer://launcher/".length(), launcherUrl.endsWith("/") ? launcherUrl.length() - 1 : launcherUrl.length());
            YspProtocolUtils.launchNativeApp(this, pack);
        } else {
            Log.e("log", url);
            BaseUtil.modifyStatusBarColor(this, getResources().getColor(R.color.group_list_gray));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!mBaseNavFragment.isHidden()) {
                ft.hide(mBaseNavFragment);
            }
            if (mBrowserFragment.isHidden()) {
                ft.show(mBrowserFragment);
                // A back stack entry is recorded only when the browser comes to the front, so
                // popping it restores the navigation page.
                ft.addToBackStack(null);
            }
            ft.commit();
            // commit() runs later, so the URL is handed to the browser before it is shown.
            mBrowserFragment.handleApps(url);
        }
    }

    @Override
    public void openQRCode() {
        if (BaseUtil.isCameraAvailable()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            ToastUtils.showToast(R.string.camera_permission_request);
        }
    }

    // Same switch as in openWebApp, but with no back stack entry.
    private void loadDeveloperAdapter(String result) {
        BaseUtil.modifyStatusBarColor(this, getResources().getColor(R.color.group_list_gray));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!mBaseNavFragment.isHidden()) {
            ft.hide(mBaseNavFragment);
        }
        if (mBrowserFragment.isHidden()) {
            ft.show(mBrowserFragment);
        }
        ft.commit();
        mBrowserFragment.addNewDeveloperTab(result);
    }

    private void statisticNativeApp(String url) {
        UserInfo userInfo = mMainExtraBean.getUserInfo();
        if (null != userInfo && !TextUtils.isEmpty(url)) {
            String appID = "";
            String appName = "";
            Uri uri = Uri.parse(url);
            if (null != uri) {
                // Missing parameters give null appID or appName.
                appID = uri.getQueryParameter("_ysp_appid");
                appName = uri.getQueryParameter("_ysp_appname");
            }
            LogHandlerUtils.savePoint(new PointModel(url, userInfo, appID, appName));
        }
    }

    @Override
    public void onDrawerOpen() {
        // Setting the flag first stops onDrawerSlide from refreshing the list a second time.
        open = true;
        refreshDrawerContent();
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    private void showLoadingMsg(String message) {
        // The dialog is created once and reused. It cannot be cancelled, and the back key is
        // consumed while it shows.
        if (null == mWaitDialog) {
            mWaitDialog = new WaitDialog(this);
            mWaitDialog.setCancelable(false);
            mWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        mWaitDialog.setMessage(message);
        mWaitDialog.show();
    }

    private void dismissLoadingDialog() {
        if (null != mWaitDialog) {
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
        }
    }

    // Back is handled in this order: close the drawer, then go back in navigation history, then
    // send the task to the background. If the browser is in front, it gets the back press.
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else if (!mBaseNavFragment.isHidden()) {
            //导航页面无法再回退时，退到后台
            if (mBaseNavFragment instanceof NavigationFragment && ((NavigationFragment) mBaseNavFragment).canGoBack()) {
                ((NavigationFragment) mBaseNavFragment).goBack();
            } else {
                new SendManager().sendPoint();
                moveTaskToBack(true);
                // The next onResume will report the return from the background.
                processBackStack = true;
            }
        } else {
            mBrowserFragment.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key to onBackPressed and returns true, so the default handling does not
        // also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void closeAllTabs() {
        // Brings the navigation page back first if the browser was in front, then drops every tab.
        if (mBaseNavFragment.isHidden()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mBrowserFragment)
                    .show(mBaseNavFragment)
                    .commit();
        }
        TabManager.getInstance().removeAllViews();
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onTabHistoryItemClick(boolean isClose, int position) {
        if (mBaseNavFragment.isHidden()) {
            mBrowserFragment.onTabHistoryItemClick(isClose, position);
        } else {
            // Row 0 is the navigation page. Tab rows are offset by one, so position - 1 is the tab
            // index.
            if (position == 0) {
                mDrawerLayout.closeDrawers();
            } else {
                if (isClose) {
                    TabManager.getInstance().removeView(position - 1);
                    mLabelFragment.onRefresh(0);
                } else {
                    TabFragment tabFragment = TabManager.getInstance().getFragment(position - 1);
                    if (null != tabFragment) {
                        String url = tabFragment.getStartURL();
                        if (!TextUtils.isEmpty(url)) {
                            openWebApp(url);
                        }
                    }
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    }

    @Override
    public String getHomeWebViewCaptureURL() {
        return mBaseNavFragment.captureHomeWebView();
    }

    @Override
    public void onCollectionItemClick(String url) {
        openWebApp(url);
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void refreshTabDrawer(int position) {
        mLabelFragment.onRefresh(position);
    }

    @Override
    public void showNavigationFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(mBrowserFragment)
                .show(mBaseNavFragment)
                .commit();
        BaseUtil.modifyStatusBarColor(this, EnterConfig.getInstance().getStatusBarGlobalColor());
        EventBus.getDefault().post(new YspEvent.UpdateTabCount());
    }

    @Override
    public DrawerLayout getDrawer() {
        return mDrawerLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetSingleton();
    }

    // Undoes the EventBus registration from onCreate and releases the tab views.
    private void resetSingleton() {
        EventBus.getDefault().unregister(this);
        TabManager.getInstance().destroy();
    }

    @Override
    protected void onResume() {
        // The home key receiver is registered only while resumed and is removed in onPause.
        super.onResume();
        registerHomeKeyReceiver(this);
        if (processBackStack) {
            processBackStack = false;
            // Offline, the flag is still cleared, so nothing is reported until the next return
            // from the background.
            if (!NetUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(getString(R.string.net_no_connect));
                return;
            }
            new SendManager().sendPoint();
            UserInfo userInfo = mMainExtraBean.getUserInfo();
            if (null != userInfo) {
                HttpMethods.getInstance().processRestart(userInfo.getCompanyId(), userInfo.getName(), userInfo.getUuid());
                if (mPreferences.getBoolean("sp_check_update_auto", true)) {
                    UpdateManager updateManager = new UpdateManager(this, false, true);
                    updateManager.checkUpdate(userInfo.getCompanyId());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
    }

    /**
     * ***************************处理进入后台问题***************************
     */
    private boolean processBackStack = true;

    private void registerHomeKeyReceiver(Context context) {
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        context.unregisterReceiver(mHomeKeyReceiver);
    }

    // Detects the home key from the ACTION_CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey".
    // Other reasons are ignored.
    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        final static String SYSTEM_DIALOG_REASON_KEY = "reason";
        final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    //按下Home键了
                    processBackStack = true;
                    new SendManager().sendPoint();
                }
            }
        }
    };

    /**
     * ******************************第三方集成*******************************
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            // The flag is saved, then the activity starts itself with ACTION_DEVICES_OFFLINE_EVENT
            // so onNewIntent shows the dialog.
            mPreferences.edit().putBoolean("sp_multi_devices", true).apply();
            startActivity(new Intent(this, MainActivity.class).setAction(ACTION_DEVICES_OFFLINE_EVENT));
        }
    }

    public void onEventMainThread(YspEvent.ConnectEvent event) {
        // Forwards unread counts for private and group conversations as MessageNumEvent.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                EventBus.getDefault().post(new YspEvent.MessageNumEvent(count));
            }
        }, CONVERSATION_TYPES);
    }

    public void onEventMainThread(YspEvent.UpdateHomeApps updateHomeApps) {
        // A null bean leaves nothing to update.
        if (null != mMainExtraBean) {
            mMainExtraBean.setHomeApps(updateHomeApps.getHomeApps());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }
}
