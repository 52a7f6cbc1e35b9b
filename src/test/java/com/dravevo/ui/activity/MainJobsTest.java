/*
 * Tests the main screen after a sign-in. It covers navigation tabs and the home page bridge, tab
 * pages with SSO cookie, watermark, auto-fill and usage points, HTTP auth and proxy, the tab
 * drawer and back-key rules, the menu, and enterplorer links. The helpers start the main screen
 * from a fresh login, search fragment trees, call a named JavaScript bridge method on a web view,
 * and open a tab, each idling briefly afterwards. The SignedIn session is stopped once after the
 * whole class rather than after each test, so process-wide state such as the proxy setting is
 * reset by the tests themselves where needed.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.manager.YspPreferences;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.ui.fragment.BaseNavFragment;
import com.dravevo.ui.fragment.H5ContactFragment;
import com.dravevo.ui.fragment.H5HomeFragment;
import com.dravevo.ui.fragment.NavigationFragment;
import com.dravevo.ui.fragment.NoContactsNavigationFragment;

import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.chromiun.net.ProxyChangeListener;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs B1-B5: the main screen after a login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @AfterClass
    public static void down() {
        // Runs once after all tests of the class; unlike the other job tests, SignedIn is not
        // stopped between tests here.
        SignedIn.stop();
    }

    /**
     * Signs in with the given account, starts the main screen with the result and idles 500 ms so
     * the first pages load.
     */
    static MainActivity start(String user, String password) throws Exception {
        MainActivity main = SignedIn.main(SignedIn.login(user, password)).get();
        SignedIn.idle(500);
        return main;
    }

    /**
     * Depth-first search for the first fragment of the given type, looking into each fragment's
     * children before its later siblings; null when none matches.
     */
    static <T> T find(Class<T> type, Iterable<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            // Child fragments are read only from added fragments.
            T child = f.isAdded() ? find(type, f.getChildFragmentManager().getFragments()) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Looks up a JavaScript interface by name on the shadow web view and calls the method; the
     * string varargs are passed on as one Object array.
     */
    static Object js(WebView view, String object, String method, String... args) throws Exception {
        return SignedIn.call(shadowOf(view).getJavascriptInterface(object), method, (Object[]) args);
    }

    /**
     * Opens a tab and idles 100 ms so its page and bridges are set up.
     */
    static TabFragment open(MainActivity main, String url) throws Exception {
        TabFragment tab = SignedIn.openTab(main, url);
        SignedIn.idle(100);
        return tab;
    }

    @Test
    public void b1_navigationTabsAndH5HomeBridge() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        MainActivity main = SignedIn.main(bean).get();
        SignedIn.idle(500);
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
        ViewGroup tabBar = main.findViewById(R.id.view_tab_bar);
        // The tab bar has three entries; the test clicks each of them below.
        assertEquals(3, tabBar.getChildCount());
        H5HomeFragment home = find(H5HomeFragment.class, nav.getChildFragmentManager().getFragments());
        H5ContactFragment contacts = find(H5ContactFragment.class, nav.getChildFragmentManager().getFragments());
        assertTrue(home.isVisible());
        assertFalse("only the home page shows at start", contacts.isVisible());
        // Clicking a tab shows its fragment and hides the other one.
        tabBar.getChildAt(1).performClick();
        SignedIn.idle(200);
        assertTrue(contacts.isVisible() && !home.isVisible());
        tabBar.getChildAt(0).performClick();
        SignedIn.idle(200);
        assertTrue(home.isVisible() && !contacts.isVisible());
        WebView page = SignedIn.webView(home.getView());
        assertNotNull(shadowOf(page).getLastLoadedUrl());
        // personalConfig returns JSON text that names the platform.
        assertTrue(((String) js(page, "redcore", "personalConfig")).contains("\"platform\":\"android\""));
        assertTrue(((String) js(page, "redcore", "getDataJs")).contains("moa.corp.example"));
        HttpUrl manager = HttpUrl.parse(SignedIn.SERVER + "/v2/newLogin");
        // Cookies saved into the manager client's cookie jar for the login URL come back from
        // getCookie as name=value; pairs.
        EnterClient.getInstances().getManagerClient().cookieJar().saveFromResponse(manager,
                Arrays.asList(Cookie.parse(manager, "sid=1"), Cookie.parse(manager, "lang=zh")));
        String cookies = (String) js(page, "redcore", "getCookie");
        assertTrue(cookies, cookies.contains("sid=1;") && cookies.contains("lang=zh;"));
        // Clearing the stored data script lets the check below confirm that dropDownRefresh
        // fetches it again.
        YspPreferences.getInstance().getSharedPreferences().edit().putString("ysp_data_js", "").commit();
        js(page, "redcore", "dropDownRefresh");
        assertTrue(SignedIn.idleUntil(() -> ((String) js(page, "redcore", "getDataJs")).contains("moa.corp.example")));
        js(page, "redcore", "showMoreTab");
        SignedIn.idle(500);
        // showMoreTab opens the drawer, whose tab grid here lists one entry.
        assertEquals(1, ((GridView) main.findViewById(R.id.browser_tabs_gv)).getAdapter().getCount());
        main.closeDrawers();
        tabBar.getChildAt(2).performClick();
        SignedIn.idle(200);
        assertFalse(home.isVisible());
        // the hub's proxy, kept where the company-name login keeps it, reaches the navigation pages
        RuntimeEnvironment.getApplication().getSharedPreferences("enter_no_clear_sp", 0).edit()
                .putString("sp_enterplorer_hub_get_proxy_ip", "proxy.corp.example").putInt("sp_enterplorer_hub_get_proxy_port", 3128).commit();
        // Hosting a fresh home fragment and removing it again is enough for the stored hub proxy
        // to be applied.
        H5HomeFragment proxied = H5HomeFragment.newInstance(bean);
        SignedIn.host(proxied).getSupportFragmentManager().beginTransaction().remove(proxied).commitNow();
        assertEquals("proxy.corp.example", ProxyChangeListener.getProxyConfig().mHost);
        // Clears the proxy so later tests start without one.
        ProxyChangeListener.setProxyConfig("", 0, null, null);
    }

    @Test
    public void b1_companyWithoutContactsGetsNoContactsNavigationWhoseRefreshReloadsEitherHome() throws Exception {
        // Both manager codes 1 and 2 must lead to the no-contacts navigation and a working
        // refresh.
        for (int managerCode : new int[]{1, 2}) {
            MainExtraBean bean = SignedIn.login("tester", "test123");
            bean.setManagerCode(managerCode);
            Fragment nav = SignedIn.main(bean).get().getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
            assertTrue(nav instanceof NoContactsNavigationFragment);
            SignedIn.idle(500);
            nav.getView().findViewById(R.id.tv_menu_more).performClick();
            nav.getView().findViewById(R.id.tv_menu_refresh).performClick();
            // Each pass builds a new main screen, so exactly one reload is expected per pass.
            assertEquals(1, shadowOf(SignedIn.webView(nav.getView())).getReloadInvocations());
        }
    }

    @Test
    public void b2_webAppOpensInTabWithSsoCookieAndWatermark() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        String url = "https://moa.corp.example/";
        TabFragment tab = open(main, url);
        WebView page = SignedIn.webView(tab.getView());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The tab's page receives an sso_token cookie set for its URL.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(url)).contains("sso_token="));
        assertTrue("the login starts the SSO refetch interval", EnterConfig.getInstance().getSSOFetchStartTimeStamp() > 0);
        assertTrue(SignedIn.idleUntil(() -> SignedIn.find(tab.getView(), WaterMarkView.class) != null));
        // The tab's parent fragment supplies the auto-fill credentials, which are those used to
        // sign in.
        AutoLoginModel fill = ((TabFragment.OnFragmentInteractionListener) tab.getParentFragment()).getAutoLoginModel(url);
        assertEquals("zhangsan", fill.getUser());
        assertEquals("123456", fill.getPwd());
        // points counts app statistics rows: it rises after the app is opened and falls back to
        // zero after back is pressed from the navigation.
        assertTrue(SignedIn.idleUntil(() -> points() > 0));
        main.showNavigationFragment();
        SignedIn.idle(100);
        main.onBackPressed();
        assertTrue(SignedIn.idleUntil(() -> points() == 0));
    }

    @Test
    public void b2_httpAuthDialogVpnProxyAndFilePreview() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        TabFragment tab = open(main, "https://vpn.corp.example/");
        ProxyChangeListener.ProxyConfig proxy = ProxyChangeListener.getProxyConfig();
        // The VPN host's tab sets a proxy to this host and port; opening a plain tab at the end
        // clears it to null.
        assertEquals("proxy.corp.example:3128", proxy.mHost + ":" + proxy.mPort);
        WebView page = SignedIn.webView(tab.getView());
        final List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add(user + "/" + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The first auth request shows the credentials dialog, whose positive button proceeds with
        // the typed values.
        client.onReceivedHttpAuthRequest(page, handler, "vpn.corp.example", "OA");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vpn_user_name)).setText("zs");
        ((EditText) dialog.findViewById(R.id.vpn_password)).setText("pw");
        dialog.findViewById(R.id.tv_common_dialog_positive).performClick();
        // the answer is kept and tried once; asked again, the dialog shows and is cancelled
        client.onReceivedHttpAuthRequest(page, handler, "vpn.corp.example", "OA");
        client.onReceivedHttpAuthRequest(page, handler, "vpn.corp.example", "OA");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_negative).performClick();
        // The typed answer is given twice, once from the dialog and once from the kept value, then
        // the second dialog cancels.
        assertEquals(Arrays.asList("zs/pw", "zs/pw", "cancel"), answers);
        String doc = "https://moa.corp.example/files/report.docx";
        // An office document download is not saved; the page loads a preview URL with type 0 and
        // the encoded file URL as url.
        shadowOf(page).getDownloadListener().onDownloadStart(doc, "UA", null, "application/msword", 10);
        assertEquals("https://moa.corp.example/?type=0&url=" + Uri.encode(doc), shadowOf(page).getLastLoadedUrl());
        open(main, "https://moa.corp.example/");
        assertNull(ProxyChangeListener.getProxyConfig());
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
        // Closing the grid entry at position 2 leaves one tab, and that tab is not the info tab.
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
        // With two tabs open, this back closes both.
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
        // Back hides the font-size overlay rather than leaving the tab.
        main.onBackPressed();
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.rl_font_size_view_container).getVisibility());
    }

    @Test
    public void b4_menuSharesPageAndShowsUnreadCount() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        open(main, "https://moa.corp.example/");
        main.findViewById(R.id.tv_menu_more).performClick();
        main.findViewById(R.id.tv_menu_share).performClick();
        // Share starts ShareActivity with a shareInfo bundle.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(share.getBundleExtra("shareInfo"));
        main.findViewById(R.id.tv_menu_more).performClick();
        main.findViewById(R.id.tv_menu_settings).performClick();
        assertEquals(MultiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Unread counts posted on the event bus update the menu badge.
        EventBus.getDefault().post(new YspEvent.MessageNumEvent(5));
        SignedIn.idle(100);
        TextView badge = main.findViewById(R.id.tv_menu_unread_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        main.findViewById(R.id.tv_menu_more).performClick();
        assertTrue(main.findViewById(R.id.tv_menu_open_pc).isEnabled());
        // Open-on-PC reloads the same URL with a desktop user agent, after which the menu shows
        // the item disabled.
        main.findViewById(R.id.tv_menu_open_pc).performClick();
        WebView page = SignedIn.webView(TabManager.getInstance().getFragment(0).getView());
        assertTrue(page.getSettings().getUserAgentString().contains("Windows NT"));
        assertEquals("https://moa.corp.example/", shadowOf(page).getLastLoadedUrl());
        main.findViewById(R.id.tv_menu_more).performClick();
        assertFalse(main.findViewById(R.id.tv_menu_open_pc).isEnabled());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // Writes a 60x60 PNG with the desktop ImageIO, which is available because the tests run on
        // the JVM.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        // uploaded as the me page does; its reply URL is what the menu loads
        String url = HttpMethods.getInstance().modifyPersonalAvatar(png, "u1001").subscribeOn(Schedulers.io()).blockingFirst().getString("data");
        EventBus.getDefault().post(new YspEvent.UserAvatarChangedEvent("u1001", url));
        ImageView avatar = main.findViewById(R.id.iv_menu_user_avatar);
        // The menu avatar loads the event's URL asynchronously, so the test polls until a drawable
        // is set.
        assertTrue(SignedIn.idleUntil(() -> avatar.getDrawable() != null));
    }

    @Test
    public void b5_enterplorerLinksStartNativeScreens() throws Exception {
        MainActivity main = start("zhangsan", "123456");
        // Each enterplorer link starts a native screen or a store page instead of a tab, so no tab
        // is open afterwards.
        main.openWebApp("enterplorer://todo/");
        assertEquals(WarnActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://bluetooth/");
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://email/");
        // The email link starts a fixed mail activity class.
        assertEquals("com.fsck.k9.activity.Accounts", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.openWebApp("enterplorer://launcher/com.example.app/?_ysp_appid=x");
        // The launcher link becomes a market details URI for the package named in its path.
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(0, TabManager.getInstance().getSize());
    }
}
