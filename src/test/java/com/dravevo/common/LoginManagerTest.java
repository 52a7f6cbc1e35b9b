/*
 * Robolectric test of LoginManager.createLoginFlowable. The class-level hooks call SignedIn.server
 * once before all tests and SignedIn.stop once after them. Before each test, a hub server address
 * and a company id are stored in the enter_no_clear_sp preferences, and then a blocking login with
 * a bad password is expected to fail.
 */
package com.dravevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravevo.common.exception.UserAuthException;
import com.dravevo.ui.activity.SignedIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manager login (/v2/newLogin) against the stand-in server: a wrong password is refused with the server's message. */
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
        // commit writes at once, so these values are in place before the login flowable is built.
        app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).edit()
                .putString("sp_enterplorer_hub_get_server", "https://portal.example/")
                .putString("sp_company_id", "portal.example").commit();
    }

    @Test
    public void wrongPasswordIsAnAuthFailureWithTheServersMessage() {
        try {
            // RxJava's blockingFirst wraps a checked error in a RuntimeException, so the real
            // failure is its cause. On success the AssertionError is thrown, and because it is an
            // Error and not a RuntimeException, it escapes the catch.
            new LoginManager(app).createLoginFlowable("zhangsan", "654321").blockingFirst();
            throw new AssertionError("logged in with a wrong password");
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            // The cause's text is used as the assertion message, so a failure shows what was
            // thrown instead.
            assertTrue(String.valueOf(cause), cause instanceof UserAuthException);
            assertEquals("用户名或密码错误", cause.getMessage());
        }
    }
}
