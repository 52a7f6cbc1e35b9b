/*
 * Exercises the check-in features under Robolectric: a web tab's check-in bridge and the beacon
 * check-in screen. The first test calls the bridge methods in order on one tab: server address,
 * location, camera, scan, page-close setting, then close. It checks each step through the last
 * script URL the web view loaded, the stored preferences or the tab count. The two shadows replace
 * the location client and the media scan, so the test delivers a fix by hand and a photo stays at
 * its file path. The beacon tests feed a fixed record to the adapter's registered scan callbacks
 * and advance the main looper's clock to drive timed scanning.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cofocoko.ssl.R;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.manager.YspPreferences;
import com.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** B7: the tab's yspCheckIn bridge (server address, location, camera, scan, close page) and the iBeacon check-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobTest {
    /** No location fix under Robolectric: keeps the listener so that the test can deliver the fix. */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Static so the test can reach the listener of whichever client instance the bridge
         * creates; set by setLocationListener, so it is null until the bridge starts a location
         * request.
         */
        static AMapLocationListener listener;

        /**
         * The empty constructor keeps the real client from starting up under the test runtime.
         */
        @Implementation protected void __constructor__(Context context) {
        }

        @Implementation protected void setLocationListener(AMapLocationListener l) {
            listener = l;
        }

        @Implementation protected void setLocationOption(AMapLocationClientOption option) {
        }

        /**
         * Starting does nothing, so no fix arrives until the test calls the kept listener itself.
         */
        @Implementation protected void startLocation() {
        }

        @Implementation protected void onDestroy() {
        }
    }

    /** The device's media scanner: Android has the camera's output file scanned (target SDK 28); here it stays at its path. */
    @Implements(MediaStore.class)
    public static class ShadowMediaScanner {
        /**
         * Returns a file URI for the same path, so the capture output is found where the test
         * wrote the JPEG.
         */
        @Implementation protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    @After
    public void tearDown() {
        // Stops the session shared through SignedIn, so tabs, preferences and server state from
        // one test do not carry into the next.
        SignedIn.stop();
    }

    @Test
    public void checkInBridgeOnATab() throws Exception {
        final MainActivity main = SignedIn.main().get();
        TabFragment tab = SignedIn.openTab(main, "https://info.corp.example:4432/checkin");
        ShadowWebView web = shadowOf(SignedIn.webView(tab.getView()));
        Object bridge = SignedIn.jsObject(tab, "yspCheckIn");
        // The bridge reports the scheme, host and port of the page the tab opened, with the path
        // dropped.
        assertEquals("https://info.corp.example:4432", SignedIn.call(bridge, "checkInServerAddress"));

        SignedIn.call(bridge, "locationBegin");
        // locationBegin posts its work to the main looper; idling runs it, so the listener is set
        // before the fix is delivered below.
        shadowOf(Looper.getMainLooper()).idle();
        AMapLocation fix = new AMapLocation("gps");
        // An error code of zero marks the fix as a success, so the bridge passes the address on to
        // the page.
        fix.setErrorCode(0);
        fix.setAddress("总部大堂");
        ShadowLocationClient.listener.onLocationChanged(fix);
        // Results reach the page as javascript: URLs loaded into the web view, so the last loaded
        // URL carries the call and its address argument.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript: setLocation("));
        assertTrue(web.getLastLoadedUrl().contains("总部大堂"));

        SignedIn.call(bridge, "openCamera");
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera intent names an output file URI; the test writes an 800x600 JPEG there, as a
        // camera app would, before reporting RESULT_OK.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The image goes back to the page as a single quoted string argument of setImageData.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript: setImageData('"));
        assertFalse("one line of script", web.getLastLoadedUrl().contains("\n"));

        SignedIn.call(bridge, "scan", "onScan");
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scanner is built from the intent main started, so its result intent can be handed
        // back to main.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText("签到点A");
        // button1 finishes the scanner with the text typed into the edit field as its result.
        scanner.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The callback name passed to scan becomes the function that is called, with the scanned
        // text as a double-quoted argument.
        assertEquals("javascript: onScan(\"签到点A\");", web.getLastLoadedUrl());

        SignedIn.call(bridge, "closePageType", "2");
        // closePageType is only stored in the app preferences here; its effect on back presses is
        // tested in MainJobsTest.
        assertEquals("2", YspPreferences.getInstance().getSharedPreferences().getString("closePageType", ""));
        SignedIn.call(bridge, "closePage");
        shadowOf(Looper.getMainLooper()).idle();
        // closePage removes the tab through posted work, so the looper is idled before the tab
        // count is checked.
        assertEquals(0, TabManager.getInstance().getSize());
    }

    @Test
    public void beaconCheckInSendsTheSignedInUser() throws Exception {
        SignedIn.main();
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Builds a 30-byte advertising record: a 9-byte head at offset 0, 16 bytes at offset 9,
        // and bytes 25 to 29 set one by one.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] uuid = {(byte) 0xfd, (byte) 0xa5, 0x06, (byte) 0x93, (byte) 0xa4, (byte) 0xe2, 0x4f, (byte) 0xb1,
                (byte) 0xaf, (byte) 0xcf, (byte) 0xc6, (byte) 0xeb, 0x07, 0x64, 0x78, 0x25};
        System.arraycopy(uuid, 0, record, 9, 16);
        record[25] = 0x27; record[26] = 0x11; record[27] = 0x2b; record[28] = 0x67; record[29] = (byte) 0xc5;
        // Delivers the record to each scan callback the screen registered, with a signal strength
        // of -60.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
        // Six seconds of looper time let the screen's scan period end and the found beacon's
        // values reach the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("MAJOR:  10001", ((TextView) signIn.findViewById(R.id.major)).getText().toString());
        // The check-in is sent for the user SignedIn.main signed in; the button turning disabled
        // marks the end of the request, after which the toast is read.
        signIn.findViewById(R.id.ok).performClick();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !signIn.findViewById(R.id.ok).isEnabled();
            }
        }));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beaconScanStartsOnceBluetoothIsOnAndRunsItsPeriod() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only created, so the Bluetooth state can be set before the screen starts and resumes.
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class).create();
        // Bluetooth was off: it is still turning on when the screen resumes
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON);
        screen.start().resume();
        // While the adapter is still turning on, resuming registers no scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The state-change broadcast with STATE_ON is what starts the scan once Bluetooth is on.
        screen.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // left and back within the scan period: the scan runs its full period again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pausing and resuming three seconds in restarts the period: three seconds after the
        // resume one callback is still registered, and only after three more is the scan stopped.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
