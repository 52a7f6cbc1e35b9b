package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.core.manager.TabManager;
import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** B6: a scanned link opens as a browser tab, a scanned adapter JSON as a developer tab, a plain host can be copied and opened. */
@RunWith(RobolectricTestRunner.class)
public class QRScanJobTest {
    @After
    public void tearDown() {
        SignedIn.stop();
    }

    /**
     * Returns the activity intent CaptureActivity starts after the button press, which carries the
     * scan result. The same request intent is reused for every scan.
     */
    private Intent scan(Intent request, String text) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        ((EditText) capture.findViewById(android.R.id.edit)).setText(text);
        capture.findViewById(android.R.id.button1).performClick();
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void scanResultsReachMainActivityAndResultScreen() throws Exception {
        ActivityController<MainActivity> controller = SignedIn.main();
        MainActivity main = controller.get();
        main.openQRCode();
        Intent request = shadowOf(main).getNextStartedActivity();
        // openQRCode must start the capture screen.
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());

        // newIntent followed by pause and resume brings MainActivity back with the result. The tab
        // appears later, so the test polls TabManager until it exists.
        controller.newIntent(scan(request, "https://moa.corp.example/page")).pause().resume();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment("https://moa.corp.example/page") != null;
            }
        }));

        // The JSON has url, app and runtime keys, and the tab is looked up by the url value alone.
        controller.newIntent(scan(request,
                "{\"url\":\"https://info.corp.example:4432/dev\",\"app\":\"a1\",\"runtime\":\"r1\"}")).pause().resume();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment("https://info.corp.example:4432/dev") != null;
            }
        }));

        // A bare host without a scheme is expected to go to the result screen rather than straight
        // to a tab.
        Intent plain = scan(request, "portal.example.com");
        assertEquals(QRScanResultActivity.class.getName(), plain.getComponent().getClassName());
        QRScanResultActivity result = Robolectric.buildActivity(QRScanResultActivity.class, plain).setup().get();
        result.findViewById(R.id.tv_copy_result).performClick();
        ClipboardManager cm = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("portal.example.com", cm.getPrimaryClip().getItemAt(0).getText().toString());
        View open = result.findViewById(R.id.tv_open_result);
        assertEquals(View.VISIBLE, open.getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debounce lets the next click through
        open.performClick();
        Intent toMain = shadowOf(result).getNextStartedActivity();
        assertNotNull(toMain);
        controller.newIntent(toMain).pause().resume();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment("http://portal.example.com") != null;
            }
        }));
    }
}
