package com.dravevo.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravevo.common.LoginManager;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.stub.server.StandInServer;
import com.dravevo.ui.fragment.MessageFragment;
import com.dravevo.utils.EncUtils;

import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: the stand-in server, a login as the login screens do it (LoginManager, then the account,
 * password and manager server they store), MainActivity started with it, the IM kit made afresh, bounded waits.
 */
public final class SignedIn {
    public static final String SERVER = "https://portal.example";
    public static StandInServer server;

    private SignedIn() {
    }

    /** Starts the server (seed data) unless it runs; every test class that starts it stop()s it. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(443, 4432);
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static MainExtraBean login(String user, String password) throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("enterplorer_last_url", SERVER)
                .putString("sp_company_id", user.equals("tester") ? "ysptest-demo" : "portal.example").commit();
        MainExtraBean bean = new LoginManager(app).createLoginFlowable(user, password)
                .subscribeOn(Schedulers.io()).blockingFirst();
        String uuid = bean.getUserInfo().getUuid();
        YspPreferences.getInstance().getSharedPreferences().edit().putString("account", user)
                .putString("password", EncUtils.encrypt(uuid, password.getBytes())).putString("uuid", uuid).commit();
        HttpMethods.getInstance().initManagerServer(SERVER);
        return bean;
    }

    /** MainActivity after zhangsan's login. */
    public static ActivityController<MainActivity> main() throws Exception {
        return main(login("zhangsan", "123456"));
    }

    /** MainActivity as the login screens start it with the login's data (no tabs left from before). */
    public static ActivityController<MainActivity> main(MainExtraBean bean) {
        TabManager.getInstance().removeAllViews();
        return Robolectric.buildActivity(MainActivity.class, new MainActivity.MainIntentBuilder(
                RuntimeEnvironment.getApplication()).setData(bean).isAutoLogin(false).getIntent()).setup();
    }

    /** Logs zhangsan (u1001) in with a fresh IM kit and no chats kept from other tests. */
    public static MainExtraBean imLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the IM kit's context is made once per process; each Robolectric test has a new application
        Field kit = RongContext.class.getDeclaredField("instance");
        kit.setAccessible(true);
        kit.set(null, null);
        RongIM.init(app);
        // and the in-process IM keeps every user's chats: start zhangsan with none
        RongIMClient.getInstance().connect("t", "u1001", null);
        RongIMClient.getInstance().clearConversations(Conversation.ConversationType.values());
        RongIMClient.getInstance().disconnect();
        return login("zhangsan", "123456");
    }

    /** imLogin, then the message tab opened as the pad does: contacts and groups stored, IM connected. */
    public static MainExtraBean imConnect() throws Exception {
        MainExtraBean data = imLogin();
        final FragmentActivity host = host(MessageFragment.newInstance(data));
        if (!idleUntil(() -> host.findViewById(com.cofocoko.ssl.R.id.rc_list) != null)) {
            throw new AssertionError("message tab not shown");
        }
        return data;
    }

    /** A plain activity showing the fragment. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Opens the url as a tab of main and waits until the tab has its view. */
    public static TabFragment openTab(MainActivity main, final String url) throws Exception {
        main.openWebApp(url);
        idleUntil(() -> {
            TabFragment tab = TabManager.getInstance().getTabFragment(url);
            return tab != null && tab.getView() != null;
        });
        return TabManager.getInstance().getTabFragment(url);
    }

    /** The object a page sees under name in the tab's web view (what addJavascriptInterface registered). */
    public static Object jsObject(TabFragment tab, String name) {
        return shadowOf(webView(tab.getView())).getJavascriptInterface(name);
    }

    public static WebView webView(View view) {
        return find(view, WebView.class);
    }

    /** The first view of the type in the tree (depth first), or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls a bridge object's method as a page does (the web view reaches methods of anonymous classes). */
    public static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (io threads answer meanwhile), at most 20 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            idle(10);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
