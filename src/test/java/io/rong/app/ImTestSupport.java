package io.rong.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravevo.common.LoginManager;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.stub.server.StandInServer;
import com.dravevo.utils.EncUtils;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/** IM tests: the stand-in server, a login as the app does it (LoginManager + what LoginActivity stores), waits. */
public final class ImTestSupport {

    private static StandInServer server;

    private ImTestSupport() {}

    /** A fresh server (seed data) for each test; stop() it after the test. */
    public static synchronized StandInServer server() throws Exception {
        stop();
        server = new StandInServer();
        server.start(443, 4432);
        return server;
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Logs in zhangsan (u1001) at portal.example; returns what MainActivity would be given. */
    public static MainExtraBean login() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // the IM kit's context is made once per process; each Robolectric test has a new application
        java.lang.reflect.Field kit = io.rong.imkit.RongContext.class.getDeclaredField("instance");
        kit.setAccessible(true);
        kit.set(null, null);
        io.rong.imkit.RongIM.init(app);
        // and the in-process IM keeps every user's chats: start zhangsan with none
        io.rong.imlib.RongIMClient.getInstance().connect("t", "u1001", null);
        io.rong.imlib.RongIMClient.getInstance().clearConversations(io.rong.imlib.model.Conversation.ConversationType.values());
        io.rong.imlib.RongIMClient.getInstance().disconnect();
        app.getSharedPreferences("enter_no_clear_sp", 0).edit()
                .putString("enterplorer_last_url", "https://portal.example")
                .putString("sp_company_id", "portal.example").commit();
        final AtomicReference<Object> result = new AtomicReference<>();
        new LoginManager(app).createLoginFlowable("zhangsan", "123456").subscribeOn(Schedulers.io())
                .subscribe(bean -> result.set(bean), error -> result.set(error));
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) throw new AssertionError("login failed", (Throwable) result.get());
        MainExtraBean data = (MainExtraBean) result.get();
        YspPreferences.getInstance().getSharedPreferences().edit().putString("account", "zhangsan")
                .putString("password", EncUtils.encrypt(data.getUserInfo().getUuid(), "123456".getBytes()))
                .putString("uuid", data.getUserInfo().getUuid()).commit();
        HttpMethods.getInstance().initManagerServer("https://portal.example");
        return data;
    }

    /** Logs in and opens the message tab as the pad does: contacts and groups stored, IM connected. */
    public static MainExtraBean connect() throws Exception {
        MainExtraBean data = login();
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric
                .buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.dravevo.ui.fragment.MessageFragment.newInstance(data)).commitNow();
        waitFor(() -> host.findViewById(com.cofocoko.ssl.R.id.rc_list) != null);
        return data;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
