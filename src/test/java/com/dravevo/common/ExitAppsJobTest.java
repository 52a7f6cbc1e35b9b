/*
 * Robolectric job tests of ExitApps. The first test signs in through SignedIn and plants data of
 * several kinds: an IM message folder, a download file, a settings file, a mail account and the
 * app database. It then taps logout on NoContactsSettingsActivity, confirms the dialog, and checks
 * what was removed and what was kept. The second test calls exitApps directly on a bare activity
 * after a sign-in that stored no user info. Checks on removed files and preferences poll with
 * SignedIn.idleUntil instead of asserting at once, and tearDown calls SignedIn.stop after each
 * test.
 */
package com.dravevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.activity.NoContactsSettingsActivity;
import com.dravevo.ui.activity.SignedIn;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** C7: secure exit from the "me" page after a phone login wipes the session. */
@RunWith(RobolectricTestRunner.class)
public class ExitAppsJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void safeExitWipesDataButKeepsTheKeptFiles() throws Exception {
        // imLogin returns the bean that the settings screen's intent needs; after main(bean), the
        // poll waits until userInfo is in YspPreferences before any data is planted.
        MainExtraBean bean = SignedIn.imLogin();
        SignedIn.main(bean);
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        assertTrue(SignedIn.idleUntil(() -> yp.contains("userInfo")));
        Context app = RuntimeEnvironment.getApplication();
        // The localim/messages folder is made here and later asserted to survive the exit.
        File im = new File(app.getFilesDir(), "localim");
        assertTrue(new File(im, "messages").mkdirs());
        File download = new File(app.getFilesDir(), "download.tmp");
        assertTrue(download.createNewFile());
        // commit writes at once, so the value is stored before the exit runs; the test expects it
        // back unchanged.
        app.getSharedPreferences("_ysp_h5_cfg", Context.MODE_PRIVATE).edit().putInt("_h5_login_version", 2).commit();
        // A saved mail account is planted so the test can check that the account list ends up
        // empty.
        Account mail = Preferences.getPreferences(app).newAccount();
        mail.setEmail("zhangsan@company.example");
        mail.save(Preferences.getPreferences(app));
        // The database has to exist after sign-in, so its absence afterwards shows that the exit
        // removed it.
        assertTrue(app.getDatabasePath("enterplorer_green.db").exists());

        // The settings screen gets the same bean through its intent builder; setup() brings it to
        // the resumed state so its views can be clicked.
        Activity me = Robolectric.buildActivity(NoContactsSettingsActivity.class,
                new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(app).setMainExtra(bean).getIntent())
                .setup().get();
        me.findViewById(R.id.logout).performClick();
        // Logout only opens a confirm dialog; clicking its positive button starts the exit.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_positive).performClick();

        // The deleted download file and the emptied YspPreferences are polled for first, and the
        // checks after them then run on the finished state.
        assertTrue(SignedIn.idleUntil(() -> !download.exists()));
        assertTrue(SignedIn.idleUntil(() -> yp.getAll().isEmpty()));
        assertTrue(new File(im, "messages").exists());
        assertFalse(app.getDatabasePath("enterplorer_green.db").exists());
        assertTrue(Preferences.getPreferences(app).getAccounts().isEmpty());
        // The login version in the _ysp_h5_cfg file and the company id in enter_no_clear_sp are
        // both expected to survive the wipe.
        assertEquals(2, app.getSharedPreferences("_ysp_h5_cfg", Context.MODE_PRIVATE).getInt("_h5_login_version", 0));
        assertEquals("portal.example", app.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE)
                .getString("sp_company_id", ""));
    }

    @Test
    public void exitWithoutStoredUserInfoStillWipes() throws Exception {
        // signed in, but no screen has stored the current user
        SignedIn.login("zhangsan", "123456");
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        // This checks the precondition: this sign-in stored no userInfo, so the wipe is shown not
        // to depend on it.
        assertFalse(yp.contains("userInfo"));
        File download = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download.tmp");
        assertTrue(download.createNewFile());

        // ExitApps runs on a plain activity, with no settings screen and no dialog.
        new ExitApps(Robolectric.buildActivity(Activity.class).setup().get()).exitApps();

        assertTrue(SignedIn.idleUntil(() -> !download.exists()));
        assertTrue(SignedIn.idleUntil(() -> yp.getAll().isEmpty()));
    }
}
