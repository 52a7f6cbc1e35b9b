package com.dravevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravevo.common.exception.UserAuthException;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.activity.SignedIn;
import com.dravevo.utils.EncUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The manager login (/v2/newLogin, then the H5 packages and the stored session) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private Context app;

    @BeforeClass
    public static void up() throws Exception {
        SignedIn.server();
    }

    @AfterClass
    public static void down() {
        SignedIn.stop();
    }

    @Before
    public void companyChosen() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("sp_enterplorer_hub_get_server", "https://portal.example/")
                .putString("sp_company_id", "portal.example").commit();
    }

    @Test
    public void loginStoresTheSessionAndFetchesThePackages() throws Exception {
        MainExtraBean bean = new LoginManager(app).createLoginFlowable("zhangsan", "123456").blockingFirst();
        assertEquals("u1001", bean.getUserInfo().getUuid());
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        assertEquals("u1001", yp.getString("uuid", ""));
        assertEquals("portal.example", yp.getString("companyId", ""));
        JSONObject cached = new JSONObject(EncUtils.decrypt("u1001", yp.getString("enterplorer_login_data", "")));
        assertEquals("u1001", cached.getJSONObject("data").getJSONObject("user").getString("uuid"));
        assertTrue(new File(app.getFilesDir().getParent(), "web_login/index.html").exists());
    }

    @Test
    public void wrongPasswordIsAnAuthFailureWithTheServersMessage() {
        try {
            new LoginManager(app).createLoginFlowable("zhangsan", "654321").blockingFirst();
            throw new AssertionError("logged in with a wrong password");
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            assertTrue(String.valueOf(cause), cause instanceof UserAuthException);
            assertEquals("用户名或密码错误", cause.getMessage());
        }
    }
}
