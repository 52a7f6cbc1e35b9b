package com.dravevo.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravevo.common.LoginManager;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.stub.server.StandInServer;
import com.dravevo.utils.EncUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.schedulers.Schedulers;

/** Signs zhangsan in against the stand-in server as LoginActivity does and starts MainActivity with its intent. */
public final class MainLogin {
    static final String SERVER = "https://portal.example";

    static MainActivity start(String user, String password) throws Exception {
        TabManager.getInstance().removeAllViews();
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("enterplorer_last_url", SERVER)
                .putString("sp_company_id", user.equals("tester") ? "ysptest-demo" : "portal.example").commit();
        HttpMethods.getInstance().initManagerServer(SERVER);
        final AtomicReference<Object> result = new AtomicReference<>();
        new LoginManager(ctx).createLoginFlowable(user, password).subscribeOn(Schedulers.io())
                .subscribe(result::set, result::set);
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        MainExtraBean bean = (MainExtraBean) result.get();
        String uuid = bean.getUserInfo().getUuid();
        YspPreferences.getInstance().getSharedPreferences().edit().putString("account", user)
                .putString("password", EncUtils.encrypt(uuid, password.getBytes())).putString("uuid", uuid).commit();
        Intent intent = new MainActivity.MainIntentBuilder(ctx).setData(bean).isAutoLogin(false).getIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(500);
        return main;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (io threads answer), at most 10 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    static StandInServer server() throws Exception {
        StandInServer server = new StandInServer();
        server.start(443, 4432);
        return server;
    }
}
