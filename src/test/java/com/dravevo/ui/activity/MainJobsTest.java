package com.dravevo.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.model.YspEvent;
import com.dravevo.manager.YspPreferences;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.H5HomeFragment;
import com.dravevo.ui.fragment.NavigationFragment;
import com.dravevo.ui.fragment.NoContactsNavigationFragment;

import io.rong.eventbus.EventBus;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs B1-B5: the main screen after a login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @AfterClass
    public static void down() {
        SignedIn.stop();
    }

    static MainActivity start(String user, String password) throws Exception {
        MainActivity main = SignedIn.main(SignedIn.login(user, password)).get();
        SignedIn.idle(500);
        return main;
    }

    static <T> T find(Class<T> type, Iterable<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(type, f.getChildFragmentManager().getFragments()) : null;
            if (child != null) return child;
        }
        return null;
    }

    static Object js(WebView view, String object, String method, String... args) throws Exception {
        return SignedIn.call(shadowOf(view).getJavascriptInterface(object), method, (Object[]) args);
    }

    static TabFragment open(MainActivity main, String url) throws Exception {
        TabFragment tab = SignedIn.openTab(main, url);
        SignedIn.idle(100);
        return tab;
    }

    @Test
    public void b1_navigationTabsAndH5HomeBridge() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
        ViewGroup tabBar = main.findViewById(R.id.view_tab_bar);
        assertEquals(3, tabBar.getChildCount());
        H5HomeFragment home = find(H5HomeFragment.class, nav.getChildFragmentManager().getFragments());
        assertTrue(home.isVisible());
        WebView page = SignedIn.webView(home.getView());
        assertNotNull(shadowOf(page).getLastLoadedUrl());
        assertTrue(((String) js(page, "redcore", "personalConfig")).contains("\"platform\":\"android\""));
        assertTrue(((String) js(page, "redcore", "getDataJs")).contains("moa.corp.example"));
        YspPreferences.getInstance().getSharedPreferences().edit().putString("ysp_data_js", "").commit();
        js(page, "redcore", "dropDownRefresh");
        assertTrue(SignedIn.idleUntil(() -> ((String) js(page, "redcore", "getDataJs")).contains("moa.corp.example")));
        js(page, "redcore", "showMoreTab");
        SignedIn.idle(500);
        assertEquals(1, ((GridView) main.findViewById(R.id.browser_tabs_gv)).getAdapter().getCount());
        main.closeDrawers();
        tabBar.getChildAt(2).performClick();
        SignedIn.idle(200);
        assertFalse(home.isVisible());
    }

    @Test
    public void b1_companyWithoutContactsGetsNoContactsNavigation() throws Exception {
        MainActivity main = start("tester", "test123");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName()) instanceof NoContactsNavigationFragment);
    }

    @Test
    public void b2_webAppOpensInTabWithSsoCookieAndWatermark() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        String url = "https://moa.corp.example/";
        TabFragment tab = open(main, url);
        WebView page = SignedIn.webView(tab.getView());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(url)).contains("sso_token="));
        assertTrue(SignedIn.idleUntil(() -> SignedIn.find(tab.getView(), WaterMarkView.class) != null));
        AutoLoginModel fill = ((TabFragment.OnFragmentInteractionListener) tab.getParentFragment()).getAutoLoginModel(url);
        assertEquals("zhangsan", fill.getUser());
        assertEquals("123456", fill.getPwd());
        assertTrue(SignedIn.idleUntil(() -> points() > 0));
        main.showNavigationFragment();
        SignedIn.idle(100);
        main.onBackPressed();
        assertTrue(SignedIn.idleUntil(() -> points() == 0));
    }

    static long points() {
        return EnterDbManager.getInstances().getAppStatisticsDao().count();
    }

    @Test
    public void b3_drawerListSwitchesAndClosesTabs() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        open(main, "https://moa.corp.example/");
        TabFragment info = open(main, "https://info.corp.example:4432/");
        main.onDrawerOpen();
        SignedIn.idle(300);
        GridView grid = main.findViewById(R.id.browser_tabs_gv);
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(2, null, grid);
        row.findViewById(R.id.close).performClick();
        SignedIn.idle(300);
        assertEquals(1, TabManager.getInstance().getSize());
        assertNotSame(info, TabManager.getInstance().getFragment(0));
        assertEquals(main.getString(R.string.opend_label_count, 2), ((TextView) main.findViewById(R.id.tab_total_num)).getText().toString());
        main.closeAllTabs();
        SignedIn.idle(300);
        assertEquals(0, TabManager.getInstance().getSize());
        // close-page type "2" set by the page: the first back goes back, the next closes all tabs, once
        TabFragment tab = open(main, "https://moa.corp.example/");
        js(SignedIn.webView(tab.getView()), "yspCheckIn", "closePageType", "2");
        main.onBackPressed();
        SignedIn.idle(300);
        assertEquals(1, TabManager.getInstance().getSize());
        open(main, "https://moa.corp.example/");
        main.onBackPressed();
        SignedIn.idle(300);
        assertEquals(0, TabManager.getInstance().getSize());
        open(main, "https://info.corp.example:4432/");
        main.onBackPressed();
        SignedIn.idle(300);
        assertEquals(1, TabManager.getInstance().getSize());
        // text size overlay from the menu; back hides it
        open(main, "https://info.corp.example:4432/");
        main.findViewById(R.id.tv_menu_more).performClick();
        main.findViewById(R.id.tv_menu_font_size).performClick();
        SignedIn.idle(200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_font_size_view_container).getVisibility());
        main.onBackPressed();
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.rl_font_size_view_container).getVisibility());
    }

    @Test
    public void b4_menuSharesPageAndShowsUnreadCount() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        open(main, "https://moa.corp.example/");
        main.findViewById(R.id.tv_menu_more).performClick();
        main.findViewById(R.id.tv_menu_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(share.getBundleExtra("shareInfo"));
        main.findViewById(R.id.tv_menu_more).performClick();
        main.findViewById(R.id.tv_menu_settings).performClick();
        assertEquals(MultiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new YspEvent.MessageNumEvent(5));
        SignedIn.idle(100);
        TextView badge = main.findViewById(R.id.tv_menu_unread_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void b5_enterplorerLinksStartNativeScreens() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        main.openWebApp("enterplorer://todo/");
        assertEquals(WarnActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://bluetooth/");
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://email/");
        assertEquals("com.fsck.k9.activity.Accounts", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://launcher/com.example.app/?_ysp_appid=x");
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(0, TabManager.getInstance().getSize());
    }
}
