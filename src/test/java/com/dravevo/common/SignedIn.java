package com.dravevo.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravevo.common.net.HttpMethods;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.stub.server.StandInServer;
import com.dravevo.utils.EncUtils;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support of the me/settings jobs: the stand-in server and a session signed in the way
 * H5LoginActivity signs in (LoginManager, then the account, password and manager server it stores).
 */
public final class SignedIn {

    public static StandInServer server;

    private SignedIn() {
    }

    public static MainExtraBean login(String user, String password) throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(443, 4432);
        }
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("enterplorer_last_url", "https://portal.example/")
                .putString("sp_company_id", "portal.example").commit();
        MainExtraBean bean = new LoginManager(app).createLoginFlowable(user, password)
                .subscribeOn(Schedulers.io()).blockingFirst();
        YspPreferences.getInstance().getSharedPreferences().edit().putString("account", user)
                .putString("password", EncUtils.encrypt(bean.getUserInfo().getUuid(), password.getBytes()))
                .commit();
        HttpMethods.getInstance().initManagerServer("https://portal.example/");
        return bean;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (io threads answer meanwhile), at most 10 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(40);
        }
        return false;
    }
}
