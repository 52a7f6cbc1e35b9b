/*
 * Walks the developer screen reached from the settings page: the web-view mode switch, log upload,
 * log preview and the global runtime version. The isDebug preference is set before the settings
 * page is built, and the test checks that the developer row is shown. Each following screen is
 * built from the intent the previous one started, and slow work is awaited through
 * SignedIn.idleUntil on a toast or a state. The server's stored logs are read by reflection from
 * its logs field.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** C5: developer screen from the "me" page: web-view mode, log upload and preview, global runtime. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperJobTest {

    @After
    public void tearDown() {
        // Stops the shared session so the debug flag and stored settings do not carry into other
        // tests.
        SignedIn.stop();
    }

    @Test
    public void developerToolsWork() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        // Set before the settings screen is built, so its developer row is made visible.
        yp.edit().putBoolean("isDebug", true).commit();
        Activity me = Robolectric.buildActivity(NoContactsSettingsActivity.class,
                new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(RuntimeEnvironment.getApplication())
                        .setMainExtra(bean).getIntent()).setup().get();
        View developerRow = me.findViewById(R.id.fl_developer);
        assertEquals(View.VISIBLE, developerRow.getVisibility());
        developerRow.performClick();
        Activity developer = Robolectric.buildActivity(DeveloperActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();

        developer.findViewById(R.id.cb_close_2_web_view).performClick();
        // Reading with a default of true makes the check fail unless the click stored false.
        assertFalse(yp.getBoolean("web_view_mode", true));

        // The line holds markup, a percent sign and a hash, so the preview below can show that all
        // of them survive.
        YspLogUtils.d("<b>developer log line</b> 100% done #1");
        developer.findViewById(R.id.btn_send_log).performClick();
        assertTrue(SignedIn.idleUntil(() -> "日志上传完成...".equals(ShadowToast.getTextOfLatestToast())));
        Field logs = SignedIn.server.store().getClass().getDeclaredField("logs");
        logs.setAccessible(true);
        // The store's logs map is private, so it is opened by reflection; one of its keys must
        // contain that number between plus signs.
        assertTrue(((Map<?, ?>) logs.get(SignedIn.server.store())).keySet().toString().contains("+13800000001+"));

        developer.findViewById(R.id.btn_preview_log).performClick();
        Activity preview = Robolectric.buildActivity(PreviewLogActivity.class,
                shadowOf(developer).getNextStartedActivity()).setup().get();
        WebView log = (WebView) preview.findViewById(R.id.log_web_view);
        assertTrue(SignedIn.idleUntil(() -> shadowOf(log).getLastLoadData() != null));
        // base64 is the data: URL form that keeps every character ('#' would end percent-encoded data)
        ShadowWebView.LoadData shown = shadowOf(log).getLastLoadData();
        assertEquals("base64", shown.encoding);
        // Decoding with the platform Base64 and UTF-8 must give back the log line unchanged, tags
        // and symbols included.
        assertTrue(new String(Base64.decode(shown.data, Base64.DEFAULT), "UTF-8")
                .contains("<b>developer log line</b> 100% done #1"));

        developer.findViewById(R.id.btn_global_rt_settings).performClick();
        Activity runtime = Robolectric.buildActivity(GlobalRTSettingsActivity.class,
                shadowOf(developer).getNextStartedActivity()).setup().get();
        EditText version = (EditText) runtime.findViewById(R.id.et_rt_version);
        version.setText("1.0");
        // A version with only two parts, such as 1.0, is rejected with the format toast and the
        // screen stays open.
        runtime.findViewById(R.id.btn_confirm_rt_version).performClick();
        assertTrue(SignedIn.idleUntil(() -> "运行时格式不支持".equals(ShadowToast.getTextOfLatestToast())));
        version.setText("1.0.99-beta");
        runtime.findViewById(R.id.btn_confirm_rt_version).performClick();
        assertTrue(SignedIn.idleUntil(runtime::isFinishing));
        // The accepted three-part version with a suffix is stored, and the screen finishes.
        assertEquals("1.0.99-beta", yp.getString("global_runtime_version", ""));
    }
}
