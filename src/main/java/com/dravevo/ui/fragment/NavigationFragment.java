/*
 * Hosts the main tabbed screen as a container of child fragments. Each tab position maps to one
 * slot in mFragments, and changing tab shows that slot's fragment inside fl_navigation_window
 * while hiding the others. onViewCreated builds the slots: two for pads, three for phones, with H5
 * or native classes chosen by h5Client. It may also add a hidden message fragment, then wires the
 * TabBar listener and requests FIRST. lastPosition is shared by the tab listener, canGoBack and
 * goBack. The EventBus registration made in onViewCreated is paired with the unregister in
 * onDestroyView.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.common.Globals;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.view.TabBar;

import io.rong.app.fragment.ContactsFragment;
import io.rong.eventbus.EventBus;

public class NavigationFragment extends BaseNavFragment {

    /**
     * Argument keys written by both newInstances overloads and read back in onCreate.
     */
    private static final String ARGS_NAVIGATION_DATA = "com.enterplorer.navigation.data";
    private static final String ARGS_IS_CACHE_DATA = "com.enterplorer.is.cache.data";

    /**
     * Tab positions as reported by TabBar. They index mFragments directly, so position N selects
     * mFragments[N].
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;

    private Context mContext;
    private MainExtraBean mMainExtraBean;
    private NavigationInteractionListener mNavigationInteractionListener;

    /**
     * When true, onViewCreated neither adds the message fragment nor pre-adds the phone contacts
     * slot.
     */
    private boolean isFromCache = false;
    private Fragment[] mFragments;

    /**
     * Starts at -1, which matches no tab, so the first onTabChange for any position passes the
     * position != lastPosition check.
     */
    private int lastPosition = -1;

    @Bind(R.id.view_tab_bar)
    protected TabBar mTabBar;

    /**
     * Stores no cache flag, so onCreate reads isFromCache as false and onViewCreated adds the
     * message and contacts fragments.
     */
    public static NavigationFragment newInstances(MainExtraBean mainExtraBean) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_NAVIGATION_DATA, mainExtraBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param isFromCache   为true时表示是从缓存登录的,不添加消息列表
     */
    public static NavigationFragment newInstances(MainExtraBean mainExtraBean, boolean isFromCache) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_NAVIGATION_DATA, mainExtraBean);
        args.putBoolean(ARGS_IS_CACHE_DATA, isFromCache);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface. onTabChange and
        // captureHomeWebView call getDrawer on it with no null check, so the host is expected to
        // implement it.
        if (context instanceof NavigationInteractionListener) {
            mNavigationInteractionListener = (NavigationInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so it is not held after detach.
        mNavigationInteractionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Bundle.getBoolean yields false when the key is absent, as it is with the one-argument
        // factory.
        isFromCache = getArguments().getBoolean(ARGS_IS_CACHE_DATA);
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_NAVIGATION_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        view.invalidate();
        // Binding has to happen here, because onViewCreated uses mTabBar straight away.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        FragmentManager fm = getChildFragmentManager();
        // Children are first looked up by their class-name tag, so fragments the child
        // FragmentManager already holds are reused rather than duplicated. A new instance is made
        // only when the lookup returns null.
        if (SystemUtils.isPad(mContext)) {
            mFragments = new Fragment[2];
            mFragments[0] = fm.findFragmentByTag(H5HomeFragment.class.getName());
            if (null == mFragments[0]) mFragments[0] = H5HomeFragment.newInstance(mMainExtraBean);
            mFragments[1] = fm.findFragmentByTag(PadMeFragment.class.getName());
            if (null == mFragments[1]) mFragments[1] = PadMeFragment.newInstance(mMainExtraBean);
            mTabBar.initMainTab(mContext, Globals.PAD_TABS);
        } else {
            // Phones get three slots: home, contacts and me. isH5 picks the H5 or native class for
            // each, and the tag looked up names the same class that would be created.
            mFragments = new Fragment[3];
            boolean isH5 = h5Client();
            mFragments[0] = fm.findFragmentByTag(isH5 ? H5HomeFragment.class.getName() : HomeFragment.class.getName());
            if (null == mFragments[0]) mFragments[0] = isH5 ? H5HomeFragment.newInstance(mMainExtraBean) :
                    HomeFragment.newInstance(mMainExtraBean);
            // The contacts slot is always a new instance; it is not looked up by tag.
            mFragments[1] = isH5 ? H5ContactFragment.newInstance(mMainExtraBean) : ContactsFragment.newInstances(mMainExtraBean);
            mFragments[2] = getChildFragmentManager().findFragmentByTag(isH5 ? H5CustomFragment.class.getName() : MeFragment.class.getName());
            if (null == mFragments[2]) mFragments[2] = isH5 ? H5CustomFragment.newInstance(mMainExtraBean) :
                    MeFragment.newInstance(mMainExtraBean);

            // Added up front and hidden unless started from cache, so contacts exist before their
            // tab is first selected.
            if (!isFromCache && !mFragments[1].isAdded()) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fl_navigation_window, mFragments[1], mFragments[1].getClass().getName())
                        .hide(mFragments[1]).commit();
            }
            mTabBar.initMainTab(mContext, Globals.PHONE_TABS);
        }
        // The message fragment is kept outside mFragments, so tab changes never show or hide it.
        // It is added once under its class-name tag and kept hidden here.
        if (!isFromCache) {
            Fragment msgFragment = fm.findFragmentByTag(MessageFragment.class.getName());
            if (null == msgFragment) {
                msgFragment = MessageFragment.newInstance(mMainExtraBean);
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fl_navigation_window, msgFragment, MessageFragment.class.getName())
                        .commit();
            }
            // Hides a restored message fragment that is visible, and also a newly added one. The
            // add and the hide are separate commits, queued in that order.
            if (!msgFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(msgFragment).commit();
            }
        }
        mTabBar.setOnTabChangeListener(new TabBar.OnTabChangeListener() {
            @Override
            public void onTabChange(int position) {
                // Selecting the tab that is already current does nothing.
                if (position != lastPosition) {
                    lastPosition = position;
                    // The drawer can be swiped open only on FIRST; every other tab locks it
                    // closed.
                    if (position == FIRST) {
                        mNavigationInteractionListener.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        mNavigationInteractionListener.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment currentFragment = mFragments[position];
                    // A slot is added only on its first selection, tagged with its class name so a
                    // later onViewCreated can find it.
                    if (!currentFragment.isAdded())
                        ft.add(R.id.fl_navigation_window, currentFragment, currentFragment.getClass().getName());
                    // Shows the chosen slot and hides every other slot that is added and visible.
                    // After the commit, only mFragments[position] is shown among the slots.
                    for (int i = 0; i < mFragments.length; i++) {
                        Fragment frag = mFragments[i];
                        if (position == i)
                            ft.show(frag);
                        else if (frag.isAdded() && !frag.isHidden())
                            ft.hide(frag);
                    }
                    ft.commit();
                    // Runs the commit immediately, so isAdded and isHidden reflect the new tab
                    // before the next change or snapshot.
                    fm.executePendingTransactions();
                }
            }
        });
        // Called after the listener is installed, so this first selection goes through it.
        mTabBar.setCurrentTab(FIRST);
    }

    /**
     * Only THIRD or FOURTH holding an H5BaseFragment can report page history. For example, with
     * lastPosition 2 on a phone, the result comes from that fragment's pageCanGoBack; every other
     * case returns false.
     */
    public boolean canGoBack() {
        if (THIRD == lastPosition || FOURTH == lastPosition) {
            Fragment fragment = mFragments[lastPosition];
            if (fragment instanceof H5BaseFragment) {
                return ((H5BaseFragment) fragment).pageCanGoBack();
            }
        }
        return false;
    }

    /**
     * Applies the same checks as canGoBack and does nothing when they fail.
     */
    public void goBack() {
        if (THIRD == lastPosition || FOURTH == lastPosition) {
            Fragment fragment = mFragments[lastPosition];
            if (fragment instanceof H5BaseFragment) {
                ((H5BaseFragment) fragment).pageGoBack();
            }
        }
    }

    /**
     * True on every pad, and on phones when managerCode is 2 or more. For example, a phone with
     * code 1 gets HomeFragment and MeFragment, while code 2 gets H5HomeFragment and
     * H5CustomFragment.
     */
    private boolean h5Client() {
        return SystemUtils.isPad(mContext) || mMainExtraBean.getManagerCode() >= 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void resetIM() {
        // SECOND is the contacts slot on phones. It is added hidden so it can start without
        // taking over the tab.
        Fragment contactFragment = mFragments[SECOND];
        // Skipped when the slot is already added, for example when onViewCreated pre-added it
        // because isFromCache was false.
        if (!contactFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_navigation_window, contactFragment, contactFragment.getClass().getName())
                    .hide(contactFragment).commit();
        }
    }

    /**
     * EventBus delivers this on the main thread while the view exists. It sets the tab badge to
     * the posted count.
     */
    public void onEventMainThread(YspEvent.MessageNumEvent event) {
        mTabBar.setMessageCount(event.getNum());
    }

    /**
     * Resets the tab badge to 0.
     */
    public void onEventMainThread(YspEvent.MessageCountClearEvent event) {
        mTabBar.setMessageCount(0);
    }

    /**
     * Changes tab through TabBar, so the same listener path and lastPosition check apply.
     */
    public void onEventMainThread(YspEvent.TabChangeEvent event) {
        mTabBar.setCurrentTab(event.getPosition());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, this posts ConfigProxy. When hidden, it saves a home snapshot on a new
        // thread with the flag forced to true, unlike captureHomeWebView, which tests visibility
        // first.
        if (!isHidden()) {
            EventBus.getDefault().post(new YspEvent.ConfigProxy());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveHomeSnapshot(true);
                }
            }).start();
        }
    }

    @Override
    public String captureHomeWebView() {
        boolean shouldTakeSnapShot = false;
        DrawerLayout drawerLayout = mNavigationInteractionListener.getDrawer();
        // A snapshot is requested only when this fragment and the home slot are both visible and
        // the left drawer is closed; otherwise false is passed on.
        if (!this.isHidden() && !mFragments[FIRST].isHidden() && null != drawerLayout
                && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            shouldTakeSnapShot = true;
        }
        return saveHomeSnapshot(shouldTakeSnapShot);
    }

    private String saveHomeSnapshot(boolean shouldTakeSnapShot) {
        String path;
        // The cast follows h5Client, the same test that chose slot FIRST's class in onViewCreated.
        // Pads always use H5HomeFragment, and h5Client is always true on a pad.
        if (h5Client()) {
            H5HomeFragment hf = (H5HomeFragment) mFragments[FIRST];
            path = hf.getHomeWebViewCaptureURL(shouldTakeSnapShot);
        } else {
            HomeFragment hf = (HomeFragment) mFragments[FIRST];
            path = hf.getHomeWebViewCaptureURL(shouldTakeSnapShot);
        }
        return path;
    }

    @Override
    public void onDestroyView() {
        // Removes the TabBar listener and clears the slot references before the view goes away.
        // The child fragments stay tagged in the child FragmentManager for the next onViewCreated
        // lookups.
        if (mTabBar != null) {
            mTabBar.unregisterListener();
        }
        if (mFragments != null && mFragments.length > 0) {
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = null;
            }
            mFragments = null;
        }
        // Pairs with the register() call in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Implemented by the host activity to expose its DrawerLayout, whose lock mode follows the
     * current tab.
     */
    public interface NavigationInteractionListener {
        DrawerLayout getDrawer();
    }
}
