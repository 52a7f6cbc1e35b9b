/*
 * Logs in and starts MainActivity with the SignedIn test server. The test waits until the
 * watermark settings have arrived and the update dialog, recognised by its cb_ignore box, is
 * showing. It then checks the watermark text, presses update and waits for an APK install intent.
 * Next it checks the restart reports held by the server, including a second one after a home key
 * and a pause/resume. Last it posts a kicked-offline status on the event bus and checks the dialog
 * shown afterwards.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.WaterMarkSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;

/** B10: server settings give the watermark, the update offer shows on resume and downloads, restarts are reported, a kick offline shows its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsJobTest {
    @After
    public void tearDown() {
        SignedIn.stop();
    }

    /**
     * Reads the private showups list of the test server's store by reflection. Each call reads the
     * list again, so idleUntil can poll its size as reports arrive.
     */
    static List<?> showups() throws Exception {
        Field f = SignedIn.server.store().getClass().getDeclaredField("showups");
        f.setAccessible(true);
        return (List<?>) f.get(SignedIn.server.store());
    }

    @Test
    public void settingsUpdateAndKickedOffline() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        ActivityController<MainActivity> controller = SignedIn.main(bean);
        final MainActivity main = controller.get();
        // Settings and the update dialog arrive asynchronously after start, so both are polled in
        // one condition.
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                
                return EnterConfig.getInstance().getWaterMarkSettings() != null && d != null && d.findViewById(R.id.cb_ignore) != null;
            }
        }));
        WaterMarkSettings watermark = EnterConfig.getInstance().getWaterMarkSettings();
        assertEquals(1, watermark.getType());
        // The watermark text must include both the fixed label and the user's name; the first
        // argument prints the actual texts if the check fails.
        assertTrue(String.valueOf(watermark.getWaterMarkConfig().getWtmTexts()),
                watermark.getWaterMarkConfig().getWtmTexts().contains("内部资料"));
        assertTrue(bean.getUserInfo().getName() + " " + watermark.getWaterMarkConfig().getWtmTexts(),
                watermark.getWaterMarkConfig().getWtmTexts().contains(bean.getUserInfo().getName()));

        // The update is started with external storage reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each poll looks at the
                // next started activity until the install intent appears.
                Intent i = shadowOf(main).getNextStartedActivity();
                return i != null && "application/vnd.android.package-archive".equals(i.getType())
                        && i.getData().getPath().endsWith("Enterplorer-1.1.3.apk");
            }
        }));

        // restart report: sent on the first resume, then again on the resume after the home key
        assertTrue(SignedIn.idleUntil(() -> showups().size() == 1));
        // The first report must name the user u1001.
        assertTrue(showups().get(0).toString().contains("\"uuid\":\"u1001\""));
        // The homekey reason on this broadcast is what lets the following pause and resume count
        // as a restart and produce the second report.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Gives the broadcast time to be handled before the activity is paused.
        SignedIn.idle(100);
        controller.pause().resume();
        assertTrue(SignedIn.idleUntil(() -> showups().size() == 2));

        // The kicked-offline status makes MainActivity start another activity. That intent is fed
        // back through newIntent, and a showing dialog is expected afterwards.
        EventBus.getDefault().post(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Intent offline = shadowOf(main).getNextStartedActivity();
        controller.newIntent(offline);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(alert.findViewById(android.R.id.content) != null);
    }
}
