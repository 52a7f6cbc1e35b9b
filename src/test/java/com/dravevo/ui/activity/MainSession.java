package com.dravevo.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravevo.common.LoginManager;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.stub.server.StandInServer;
import com.dravevo.utils.EncUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Test helper: logs zhangsan in against the stand-in server as LoginActivity does and opens MainActivity. */
public final class MainSession {
    public static final String SERVER = "https://portal.example";
    public StandInServer server;
    public MainExtraBean bean;
    public ActivityController<MainActivity> controller;

    public MainActivity start() throws Exception {
        server = new StandInServer();
        server.start(443, 4432);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("enterplorer_last_url", SERVER).putString("sp_company_id", "portal.example").commit();
        bean = new LoginManager(app).createLoginFlowable("zhangsan", "123456").blockingFirst();
        String uuid = bean.getUserInfo().getUuid();
        YspPreferences.getInstance().getSharedPreferences().edit().putString("account", "zhangsan")
                .putString("password", EncUtils.encrypt(uuid, "123456".getBytes())).commit();
        HttpMethods.getInstance().initManagerServer(SERVER);
        controller = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.MainIntentBuilder(app).setData(bean).isAutoLogin(false).getIntent()).setup();
        return controller.get();
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** The object a page sees under name in the tab's web view (what addJavascriptInterface registered). */
    public static Object jsObject(TabFragment tab, String name) {
        return shadowOf(webView(tab.getView())).getJavascriptInterface(name);
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (io threads answer meanwhile), at most 20 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
