/*
 * Drives each start and sign-in screen in Robolectric against the local HTTPS server from
 * SignedIn, checking which screen is started next, which toast appears and what ends up in shared
 * preferences. The server is started once before the class and stopped after it, and one test
 * swaps it for an error-page server on the same port and then restarts it. Helpers type into
 * fields, click and then idle the main looper, and wait with a bound for a started activity or a
 * toast, because network answers arrive off the main thread. Several tests first store the last
 * server url and company id that splash start-up writes, because the login screens need them.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.common.LoginManager;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.core.net.EnterClient;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.utils.EncUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;

/** The start and sign-in jobs (A2-A7), each driven through its screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Starts the shared server once for all tests in the class; the server() call does nothing if
     * it is already running.
     */
    @BeforeClass
    public static void up() throws Exception {
        SignedIn.server();
    }

    @AfterClass
    public static void down() {
        SignedIn.stop();
    }

    /**
     * The preferences file holding last server url, company id, hub server, proxy and company-name
     * history that the tests set and check.
     */
    static SharedPreferences noClear() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
    }

    /** Stores what SplashActivity writes on every start. */
    static void splashPrefs() {
        noClear().edit().putString("enterplorer_last_url", "https://portal.example/")
                .putString("sp_company_id", "portal.example").commit();
    }

    /**
     * The one-element array carries the intent out of the anonymous Callable, which can only
     * capture final variables; getNextStartedActivity consumes the intent, so the polled one must
     * be kept rather than asked for again. Fails with "no screen started" if nothing starts within
     * the 20 second bound.
     */
    static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /**
     * Returns false instead of failing when the toast never shows within 20 seconds, so callers
     * wrap it in assertTrue; only the latest toast is compared, so an earlier match later covered
     * by another toast does not count.
     */
    static boolean awaitToast(final String text) throws Exception {
        return SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks, then idles so that the binder's click debouncing is over before the next click. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void clickNext(Activity a) {
        // The click goes to the tv_top_view child inside the YspButton, the view that takes the
        // click for that button.
        click(((YspButton) a.findViewById(R.id.next)).findViewById(R.id.tv_top_view));
    }

    @Test
    public void nativeLoginChecksAdThenManagerAndOpensMain() throws Exception {
        splashPrefs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button stays disabled until both name and password hold text, as the next
        // assertion confirms after typing.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_user_name, "zhangsan");
        type(login, R.id.et_password, "bad");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.btn_login);
        // A wrong password must produce the account-or-password-error toast and leave the user on
        // the login screen.
        assertTrue(awaitToast("域账号或密码错误"));

        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Passing true as the default means the assertion only passes if the login screen
        // explicitly put false for auto-login.
        assertFalse(main.getBooleanExtra(MainActivity.EXTRA_AUTO_LOGIN, true));
        MainExtraBean bean = (MainExtraBean) main.getSerializableExtra(MainActivity.EXTRA_MAIN_DATA);
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        assertEquals("zhangsan", yp.getString("account", ""));
        // The password is stored encrypted with the user's uuid as key, so decrypting with the
        // uuid from the started intent must give back the typed password.
        assertEquals("123456", EncUtils.decrypt(bean.getUserInfo().getUuid(), yp.getString("password", "")));
        // After login the H5 login config file holds version 2, read with 0 as the default so a
        // missing value fails.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("_ysp_h5_cfg", 0).getInt("_h5_login_version", 0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void nativeLoginWithoutNetworkSaysSo() throws Exception {
        splashPrefs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "zhangsan");
        type(login, R.id.et_password, "123456");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline, and the no-connection
        // toast is then shown synchronously, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.net_no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeLoginSaysSoWhenThePortalAnswersAnErrorPage() throws Exception {
        splashPrefs();
        // Takes the shared server's TLS context before stopping it, so the replacement server
        // presents the same certificate to the app.
        SSLContext tls = SignedIn.server().sslContext();
        SignedIn.stop();
        // Binds the same port 4432 the shared server used, so the app's requests reach this
        // server, which answers every path with a 503 HTML page.
        HttpsServer portal = HttpsServer.create(new InetSocketAddress("127.0.0.1", 4432), 0);
        portal.setHttpsConfigurator(new HttpsConfigurator(tls));
        portal.createContext("/", ex -> {
            byte[] page = "<html><body><h1>503 Service Unavailable</h1></body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(503, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.et_user_name, "zhangsan");
            type(login, R.id.et_password, "123456");
            click(login, R.id.btn_login);
            assertTrue(awaitToast("服务器接口错误，请联系管理员..."));
            // After the error toast, the progress dialog must have been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            portal.stop(0);
            // Restarts the shared server even if an assertion failed, because the remaining tests
            // of the class still rely on it.
            SignedIn.server();
        }
    }

    @Test
    public void companyCodeIsLookedUpAtTheHubAndKeptInHistory() throws Exception {
        CompanyNameLoginActivity first = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        // With no company name history stored yet, the history toggle is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.iv_show_more_company_name).getVisibility());
        type(first, R.id.et_company_name, "ysptest-demo.example.com");
        click(first, R.id.btn_next);
        Intent next = awaitStarted(first);
        assertEquals(H5LoginActivity.class.getName(), next.getComponent().getClassName());
        // Looking up the typed domain stores its first label as company id and the hub's manager
        // server address.
        assertEquals("ysptest-demo", noClear().getString("sp_company_id", ""));
        assertEquals("https://moa.corp.example", noClear().getString("sp_enterplorer_hub_get_server", ""));

        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet before the second name is added and written back.
        HashSet<String> history = new HashSet<>(noClear().getStringSet("my_old_domain_name", null));
        assertTrue(history.contains("ysptest-demo.example.com"));
        history.add("portal.example");
        noClear().edit().putStringSet("my_old_domain_name", history).commit();
        CompanyNameLoginActivity again = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        type(again, R.id.et_company_name, "portal");
        click(again, R.id.iv_show_more_company_name);
        shadowOf(Looper.getMainLooper()).idle();
        // the open panel lies above 下一步: a finger on its second entry picks that entry
        View second = ((ListView) again.findViewById(R.id.lv_company_name_history)).getChildAt(1);
        String name = ((TextView) second.findViewById(R.id.tv_company_name_item)).getText().toString();
        int[] at = new int[2];
        second.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Offsets of 20 and 22 pixels from the row's top-left corner put the down and up
            // events inside the second row rather than on its edge.
            again.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + 22, 0));
        }
        // Idling 500 ms lets the delayed work after the tap run, which fills the name field and
        // hides the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(name, ((EditText) again.findViewById(R.id.et_company_name)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.fl_more_company_name).getVisibility());
    }

    @Test
    public void h5LoginPageBridgeLogsIn() throws Exception {
        splashPrefs();
        H5LoginActivity h5 = Robolectric.buildActivity(H5LoginActivity.class).setup().get();
        // redcore is the object the login page calls; SignedIn.call invokes its methods by name
        // and argument count as page script would.
        Object redcore = shadowOf((android.webkit.WebView) h5.findViewById(R.id.web_view_login)).getJavascriptInterface("redcore");
        assertEquals("portal.example", new JSONObject((String) SignedIn.call(redcore, "companyInfo")).getString("companyId"));
        // A state of 0 is what the bridge returns for the accepted verification code.
        assertEquals(0, new JSONObject((String) SignedIn.call(redcore, "validateVerifyCode", "oa", "123456")).getInt("state"));
        SignedIn.call(redcore, "login", "zhangsan", "123456");
        Intent main = awaitStarted(h5);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("zhangsan", YspPreferences.getInstance().getSharedPreferences().getString("account", ""));

        H5LoginActivity back = Robolectric.buildActivity(H5LoginActivity.class).setup().get();
        Object bridge = shadowOf((android.webkit.WebView) back.findViewById(R.id.web_view_login)).getJavascriptInterface("redcore");
        SignedIn.call(bridge, "backToEnterCodePage");
        assertEquals(CompanyNameLoginActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // The default "x" makes an empty string prove the account was stored as empty by going
        // back, not merely left unset.
        assertEquals("", YspPreferences.getInstance().getSharedPreferences().getString("account", "x"));
    }

    @Test
    public void savedServerAddressIsUsedByTheNextLookup() throws Exception {
        EnterplorerURLActivity url = Robolectric.buildActivity(EnterplorerURLActivity.class).setup().get();
        type(url, R.id.et_manager_server, "https://moa.corp.example");
        // An empty proxy saves the server address with no proxy.
        type(url, R.id.et_manager_proxy, "");
        click(url, R.id.btn_confirm);
        assertTrue(url.isFinishing());
        assertEquals("https://moa.corp.example", noClear().getString("enterplorer_last_url", ""));

        CompanyNameLoginActivity company = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        type(company, R.id.et_company_name, "ysptest-demo.example.com");
        click(company, R.id.btn_next);
        awaitStarted(company);
        assertEquals("ysptest-demo", noClear().getString("sp_company_id", ""));
        // With a saved server address the lookup leaves the hub server key empty, unlike the
        // lookup through the hub in the test above.
        assertEquals("", noClear().getString("sp_enterplorer_hub_get_server", ""));

        EnterplorerURLActivity proxy = Robolectric.buildActivity(EnterplorerURLActivity.class).setup().get();
        type(proxy, R.id.et_manager_proxy, "http://proxy.corp.example:3128");
        click(proxy, R.id.btn_confirm);
        // The manager client is read only after a LoginManager is constructed once the proxy has
        // been saved.
        new LoginManager(proxy);
        // An InetSocketAddress prints as host/ip-or-unresolved:port; the greedy regex removes from
        // the slash to the last colon, leaving host:port for the comparison.
        assertEquals("proxy.corp.example:3128", EnterClient.getInstances().getManagerClient().proxy().address().toString().replaceAll("/.*:", ":"));

        // a proxy without a scheme is refused with a message; the saved one stays
        EnterplorerURLActivity bare = Robolectric.buildActivity(EnterplorerURLActivity.class).setup().get();
        type(bare, R.id.et_manager_proxy, "proxy.corp.example:3128");
        click(bare, R.id.btn_confirm);
        // A proxy without a scheme keeps the screen open with the invalid-proxy toast.
        assertFalse(bare.isFinishing());
        assertEquals("代理服务器地址无效", ShadowToast.getTextOfLatestToast());
        // The proxy host saved by the earlier confirm is still stored, so the refused entry
        // overwrote nothing.
        assertEquals("proxy.corp.example", noClear().getString("enterplorer_last_proxy", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        splashPrefs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_find_password);
        Intent find = shadowOf(login).getNextStartedActivity();
        UserNameInputActivity step = Robolectric.buildActivity(UserNameInputActivity.class, find).setup().get();
        type(step, R.id.et_find_user_name, "lisi");
        clickNext(step);
        assertTrue(awaitToast("验证码已发送"));
        // The code is read back from what the server recorded as sent, not typed by hand.
        type(step, R.id.et_find_code, lastCode());
        clickNext(step);
        Intent set = awaitStarted(step);
        SetNewPasswardActivity last = Robolectric.buildActivity(SetNewPasswardActivity.class, set).setup().get();
        type(last, R.id.new_pass1, "abc456");
        type(last, R.id.new_pass2, "abc456");
        clickNext(last);
        final SetNewPasswardActivity done = last;
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        }));
        // The new-password screen finishes with result code 1.
        assertEquals(1, shadowOf(last).getResultCode());
        // Logging in directly with the new password and getting uuid u1002 back shows the reset
        // reached the server's account.
        MainExtraBean bean = new LoginManager(RuntimeEnvironment.getApplication()).createLoginFlowable("lisi", "abc456").blockingFirst();
        assertEquals("u1002", bean.getUserInfo().getUuid());
    }

    @Test
    public void mainActivityLogsInAgainWithTheStoredAccount() throws Exception {
        splashPrefs();
        Context app = RuntimeEnvironment.getApplication();
        MainExtraBean bean = new LoginManager(app).createLoginFlowable("zhangsan", "123456").blockingFirst();
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        // Stores account and password the way the login screens do, password encrypted with the
        // uuid u1001, so MainActivity's auto-login can log in again with them.
        yp.edit().putString("account", "zhangsan").putString("password", EncUtils.encrypt("u1001", "123456".getBytes())).commit();
        final String firstToken = bean.getToken();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.MainIntentBuilder(app).setData(bean).isAutoLogin(true).getIntent()).setup().get();
        // Auto-login is complete when the bean in MainActivity's intent carries a token different
        // from the first login's.
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainExtraBean now = (MainExtraBean) main.getIntent().getSerializableExtra(MainActivity.EXTRA_MAIN_DATA);
                return !firstToken.equals(now.getToken());
            }
        }));
        // The renewed token must also be the one stored under TOKEN in the preferences.
        assertEquals(yp.getString("TOKEN", ""), ((MainExtraBean) main.getIntent().getSerializableExtra(MainActivity.EXTRA_MAIN_DATA)).getToken());
    }

    @SuppressWarnings("unchecked")
    static String lastCode() throws Exception {
        // Reads the server store's private outbox list by reflection and takes its last entry, the
        // code sent most recently.
        Field f = SignedIn.server.store().getClass().getDeclaredField("outbox");
        f.setAccessible(true);
        List<String> outbox = (List<String>) f.get(SignedIn.server.store());
        String last = outbox.get(outbox.size() - 1);
        // Keeps what follows the last colon, so an entry ending in ":482913" yields "482913"; with
        // no colon the whole entry is returned, and an empty outbox throws.
        return last.substring(last.lastIndexOf(':') + 1);
    }
}
