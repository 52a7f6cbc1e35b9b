/*
 * Shows a home screen with no contacts tab: a home fragment in fl_home_fragment (H5 or native,
 * chosen by h5Client) and a MenuFragment in fl_home_menu, whose callbacks land here. Unless
 * started from cache, onActivityCreated calls resetIM. resetIM stores the user info, downloads all
 * contacts into the local database on an io thread, then connects RongIM on the main thread
 * whether or not the download worked. connectIM refetches the token on onTokenIncorrect and sets
 * prepareFinish on success, on error or when a refetch fails; message() waits for that flag.
 * mDisposable holds the download so onDestroy can cancel it.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cofocoko.ssl.R;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.MessageActivity;
import com.dravevo.ui.activity.NoContactsSettingsActivity;
import com.dravevo.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.RongCloudEvent;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONObject;

public class NoContactsNavigationFragment extends BaseNavFragment implements
        MenuFragment.OnFragmentInteractionListener {

    private static final String ARGS_NAVIGATION_DATA = "com.enterplorer.navigation.data";
    private static final String ARGS_IS_CACHE_DATA   = "com.enterplorer.is.cache.data";


    private boolean        isFromCache = false;
    private Context        mContext;
    private MainExtraBean  mMainExtraBean;
    /**
     * Slot 0 holds the home fragment and slot 1 the MenuFragment; onViewCreated fills both.
     */
    private Fragment[]     mFragments  = new Fragment[2];
    /**
     * Set on the first onResume, so the menu buttons are disabled once per instance.
     */
    private boolean        menuButtonsDisabled = false;
    /**
     * Counts token refetches; onTokenIncorrect requests at most three, for counts 0, 1 and 2.
     */
    private int            tokenIncorrectCount = 0;
    /**
     * Read by message(); it stays false until connectIM reaches one of its ending callbacks.
     */
    private boolean prepareFinish = false;
    private Disposable mDisposable;

    /**
     * The flag is stored as a Serializable Boolean and read back with getBoolean in onCreate.
     */
    public static NoContactsNavigationFragment newInstance(MainExtraBean mainExtraBean, boolean isFromCache) {
        NoContactsNavigationFragment fragment = new NoContactsNavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_NAVIGATION_DATA, mainExtraBean);
        args.putSerializable(ARGS_IS_CACHE_DATA, isFromCache);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no cache flag, so isFromCache reads as false and onActivityCreated runs resetIM.
     */
    public static NoContactsNavigationFragment newInstance(MainExtraBean mainExtraBean) {
        NoContactsNavigationFragment fragment = new NoContactsNavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_NAVIGATION_DATA, mainExtraBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isFromCache = getArguments().getBoolean(ARGS_IS_CACHE_DATA);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_NAVIGATION_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isH5 = h5Client();
        // On re-creation, the child FragmentManager already holds both children, so they are found
        // by class-name tag rather than added again. isH5 comes from the same arguments, so the
        // tag matches the class created on the first run.
        if(savedInstanceState != null){
            mFragments[0] = getChildFragmentManager()
                    .findFragmentByTag(isH5 ? H5HomeFragment.class.getName() : HomeFragment.class.getName());
            mFragments[1] = getChildFragmentManager().findFragmentByTag(MenuFragment.class.getName());
        }else{
            // The menu gets the user's name and avatar. Both fragments are tagged with their class
            // names so the restore branch can find them.
            String userName = mMainExtraBean.getUserInfo().getName();
            String userImage = mMainExtraBean.getUserInfo().getAvatar();
            mFragments[0] = isH5 ? H5HomeFragment.newInstance(mMainExtraBean) : HomeFragment.newInstance(mMainExtraBean);
            mFragments[1] = MenuFragment.newInstance(userName, userImage);
            getChildFragmentManager().beginTransaction().add(R.id.fl_home_fragment, mFragments[0], mFragments[0].getClass().getName()).commit();
            getChildFragmentManager().beginTransaction().add(R.id.fl_home_menu, mFragments[1], mFragments[1].getClass().getName()).commit();
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //不是从缓存中启动的程序需要加载所有联系人信息并缓存并且连接IM服务器
        if(!isFromCache) resetIM();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per instance, after onViewCreated has filled mFragments[1]. It disables the
        // PC, back, forward, home, font-size and share buttons, whose callbacks below are empty.
        if(!menuButtonsDisabled){
            menuButtonsDisabled = true;
            MenuFragment menuFragment = (MenuFragment) mFragments[1];
            menuFragment.setOpenPCBtnEnable(false);
            menuFragment.setBackBtnEnable(false);
            menuFragment.setForwardBtnEnable(false);
            menuFragment.setHomeBtnEnable(false);
            menuFragment.setFontSizeBtnEnable(false);
            menuFragment.setShareBtnEnable(false);
        }
    }

    /**
     * Connects RongIM with the given token. The uuid is kept so a rejected token can be refetched
     * and the connect retried recursively.
     */
    private void connectIM(final String token, final String uuid){
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // Each rejected token triggers reFetchToken for the uuid. A non-empty new token is
                // saved under TOKEN and fed back into connectIM. Once three refetches have been
                // requested, later calls make no request.
                if(tokenIncorrectCount < 3){
                    HttpMethods.getInstance().reFetchToken(uuid, new EnterBaseSubscriber() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            String newToken = data.optString("token");
                            if(! TextUtils.isEmpty(newToken)){
                                //保存到sharepreferces里
                                YspPreferences.getInstance().getSharedPreferences().edit().putString("TOKEN", newToken).apply();
                                //重新连接IM
                                connectIM(newToken, uuid);
                            }else{
                                // An empty token goes to onFailure, which ends setup as a failed
                                // connect does.
                                onFailure("token为空");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.showToast(message);
                            prepareFinish = true;
                        }
                    });
                    // Counted when the request is sent, not when it answers.
                    ++tokenIncorrectCount;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A connect error ends setup without a retry, so message() stops showing the wait
                // toast.
                prepareFinish = true;
            }

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String userId) {
                //连接成功后记录连接状态
                YspPreferences.getInstance().getSharedPreferences().edit().putBoolean(
                        "RCSconnectStatus", true).apply();
                // Sets up the cloud event listeners and announces the connection on both the app
                // EventBus and the RongIM kit bus, and only then unlocks message().
                RongCloudEvent.getInstance().setOtherListener();
                EventBus.getDefault().post(new YspEvent.ConnectEvent());
                RongContext.getInstance().getEventBus().post(Event.ConnectEvent.obtain(true));
                prepareFinish = true;
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the contact download if it is still running, so its consumers cannot call
        // connectIM after destruction.
        if (null != mDisposable && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }

    @Override
    public String captureHomeWebView() {
        boolean canSaveHomeSnapshot = false;
        // Takes the drawer by casting the context to MainActivity, so this fragment is expected to
        // be hosted there.
        DrawerLayout drawerLayout = ((MainActivity) mContext).getDrawer();
        // Requests a snapshot only when this fragment and the home slot are visible and the left
        // drawer is closed; otherwise false is passed on.
        if (!isHidden() && !mFragments[0].isHidden() && null != drawerLayout
                && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            canSaveHomeSnapshot = true;
        }
        return h5Client()
                ? ((H5HomeFragment) mFragments[0]).getHomeWebViewCaptureURL(canSaveHomeSnapshot)
                : ((HomeFragment) mFragments[0]).getHomeWebViewCaptureURL(canSaveHomeSnapshot);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void resetIM() {
        final UserInfo userInfo = mMainExtraBean.getUserInfo();
        final String uuid = userInfo.getUuid();
        final String userName = userInfo.getName();
        final String userImage = userInfo.getAvatar();
        final String companyId = userInfo.getCompanyId();
        final String password = userInfo.getPassword();
        // Sets RongIM's current user before any connect. An avatar that TextUtils reports as empty
        // is passed as a null portrait Uri.
        RongContext.getInstance().setCurrentUserInfo(
                new io.rong.imlib.model.UserInfo(uuid, userName, TextUtils.isEmpty(userImage) ? null : Uri.parse(userImage))
        );
        final DatabaseUtil databaseUtil = new DatabaseUtil();
        HttpMethods httpMethods = HttpMethods.getInstance();
        // Saves the user info, encoded with StringUtilSub.base64, under userInfo in shared
        // preferences.
        YspPreferences.getInstance().getSharedPreferences().edit().putString("userInfo", StringUtilSub.base64(userInfo)).apply();
        // The map step inserts every downloaded contact on the io scheduler. Both the success and
        // error consumers run on the main thread and call connectIM with the bean's token, so a
        // failed download shows a toast and still connects.
        mDisposable = httpMethods.allContacts(companyId, uuid, password).map(new Function<List<UserInfo>, Boolean>() {
            @Override
            public Boolean apply(List<UserInfo> userInfos) throws Exception {
                databaseUtil.insertAllUser(userInfos);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        connectIM(mMainExtraBean.getToken(), uuid);
                    }
                }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(e));
                connectIM(mMainExtraBean.getToken(), uuid);
            }
        });
    }

    /**
     * Left empty; onResume disables the matching menu button.
     */
    @Override
    public void goForward() {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void refresh() {
        // Reloads the H5 web view or asks the native home fragment to refresh. The cast follows
        // h5Client, the same test that chose the class in onViewCreated.
        if (h5Client()) ((H5HomeFragment) mFragments[0]).mWebView.reload(0);
        else ((HomeFragment) mFragments[0]).refresh();
    }

    @Override
    public void home() {

    }

    @Override
    public void message() {
        // Until connectIM sets prepareFinish, the message screen stays closed and a wait toast is
        // shown instead.
        if(prepareFinish){
            startActivity(new Intent(mContext, MessageActivity.class));
        }else{
            ToastUtils.showToast("正在初始化消息，请稍候再试...");
        }
    }

    @Override
    public void openPC() {

    }

    @Override
    public void settings() {
        // Opens the settings screen, passing the bean through the intent builder.
        startActivity(new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(mContext).setMainExtra(mMainExtraBean).getIntent());
    }

    @Override
    public void share(View view) {

    }

    @Override
    public void onMoreMenuHide(boolean isHide) {

    }

    @Override
    public void showFontSizeSetting() {

    }

    /**
     * True on every pad, or when managerCode is 2 or more. For example, code 1 on a phone uses
     * HomeFragment, while code 2 uses H5HomeFragment.
     */
    private boolean h5Client(){
        return SystemUtils.isPad(mContext) || mMainExtraBean.getManagerCode() >= 2;
    }
}
