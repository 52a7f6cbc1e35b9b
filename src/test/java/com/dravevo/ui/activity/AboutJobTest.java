/*
 * Robolectric job test. After SignedIn.login, NoContactsSettingsActivity is built with the
 * returned bean, and its About row opens MultiActivity. The test hands that activity's result back
 * to the settings screen with receiveResult. A second MultiActivity, built from the same intent,
 * is then used for the update row and a detail row. The detail row opens AboutDetailActivity,
 * whose web view's loaded URL is checked.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** C6: About from the "me" page: version, six taps for developer mode, update check, detail pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void aboutTurnsOnDeveloperChecksUpdateAndOpensPages() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        Activity me = Robolectric.buildActivity(NoContactsSettingsActivity.class,
                new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(RuntimeEnvironment.getApplication())
                        .setMainExtra(bean).getIntent()).setup().get();
        // At first the settings screen shows the signed-in user's name and hides the developer
        // row.
        assertEquals("张三", ((TextView) me.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.fl_developer).getVisibility());
        me.findViewById(R.id.rl_about_enterplorer).performClick();
        Intent aboutIntent = shadowOf(me).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(MultiActivity.class, aboutIntent).setup().get();
        TextView logo = (TextView) about.findViewById(R.id.tv_enterplorer_logo);
        // The logo text is the installed version name.
        assertEquals("1.1.2", logo.getText().toString());
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        // After the last tap the About screen finishes itself and stores isDebug as true.
        assertTrue(about.isFinishing());
        assertTrue(YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false));
        // Handing back the result code and intent makes the settings screen show its developer
        // row.
        shadowOf(me).receiveResult(aboutIntent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        assertEquals(View.VISIBLE, me.findViewById(R.id.fl_developer).getVisibility());

        // A fresh About screen is built from the same intent, because the first one has finished.
        about = Robolectric.buildActivity(MultiActivity.class, aboutIntent).setup().get();
        ViewGroup rows = (ViewGroup) about.findViewById(R.id.ll_about_container);
        // Rows are found by position in ll_about_container: index 2 starts the update check and
        // index 4 opens the detail page, so reordering the rows breaks these indices.
        rows.getChildAt(2).performClick();
        // The update check's dialog is polled for until it has its content text, which names the
        // server's version.
        assertTrue(SignedIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null));
        assertEquals("是否更新到Enterplorer-1.1.3", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_content)).getText().toString());

        rows.getChildAt(4).performClick();
        Activity page = Robolectric.buildActivity(AboutDetailActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The detail page is expected to load one fixed hub page in its web view.
        assertEquals("https://hub.vendor.example/protocal.html",
                shadowOf((WebView) page.findViewById(R.id.wv_about_detail)).getLastLoadedUrl());
    }
}
