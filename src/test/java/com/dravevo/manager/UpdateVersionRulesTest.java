/*
 * Robolectric test of UpdateManager's version check against a server that SignedIn sets up before
 * each test. check writes the installed version name into the shadow package manager and runs
 * checkUpdate. It then polls until an offer dialog is showing, which is known by its ignore check
 * box, or until more than one dialog has been shown, and returns the latest dialog. The test tries
 * several installed versions, then the path that ignores a version, which stores the ignored name
 * in YspPreferences.
 */
package com.dravevo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cofocoko.ssl.R;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.ui.activity.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Which offers of /v2/checkApkVersion (server: 1.1.3) count as newer than the installed version, and the ignored version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionRulesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SignedIn.server();
        // Points HttpMethods at SignedIn.SERVER so that the manager requests reach the test
        // server.
        HttpMethods.getInstance().initManagerServer(SignedIn.SERVER);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    /** Runs a check with the installed version; returns the dialog it ends with (null: none). */
    private Dialog check(String installed, boolean isShow, boolean isHomeCheck) throws Exception {
        // The installed version is changed by editing this app's package info in the shadow
        // package manager, and the check compares against that value.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = installed;
        // Reset so that getLatestDialog cannot return a dialog left over from an earlier check.
        ShadowDialog.reset();
        new UpdateManager(activity, isShow, isHomeCheck).checkUpdate("portal.example");
        SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Stops on a showing offer, or once a second dialog has been shown. The result of
                // idleUntil is not checked, so a timeout just returns whatever dialog is latest.
                return d != null && d.isShowing() && d.findViewById(R.id.cb_ignore) != null || ShadowDialog.getShownDialogs().size() > 1;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The ignore check box marks the offer dialog; any other dialog, or none, counts as no offer.
     */
    private static boolean offersUpdate(Dialog d) {
        return d != null && d.findViewById(R.id.cb_ignore) != null;
    }

    @Test
    public void newerVersionsAndIgnoredVersion() throws Exception {
        // A lower patch version gets an offer, and the same version gets none.
        assertEquals(true, offersUpdate(check("1.1.2", true, false)));
        assertEquals(false, offersUpdate(check("1.1.3", true, false)));
        // The two-part 1.1 counts as older than 1.1.3, and 1.1.2-beta still gets an offer.
        assertEquals(true, offersUpdate(check("1.1", true, false)));
        assertEquals(true, offersUpdate(check("1.1.2-beta", true, false)));

        // A check with isShow false and isHomeCheck true still offers here, because nothing has
        // been ignored yet.
        Dialog offer = check("1.1.2", false, true);
        ((android.widget.CheckBox) offer.findViewById(R.id.cb_ignore)).setChecked(true);
        // Ticking ignore and then cancelling stores the server's version name, not the installed
        // one.
        offer.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.1.3", YspPreferences.getInstance().getSharedPreferences().getString("ignore_update_version_name", ""));
        ShadowDialog.reset();
        // A second check of the same kind, now for the ignored version, is polled by hand for
        // about 3 seconds (100 rounds of 30 ms) and must show no dialog.
        new UpdateManager(activity, false, true).checkUpdate("portal.example");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // A check with isShow true offers the update even though that version is ignored.
        assertNotNull(check("1.1.2", true, false).findViewById(R.id.cb_ignore));
    }
}
