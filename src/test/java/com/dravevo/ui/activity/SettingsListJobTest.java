/*
 * Walks the settings list end to end in Robolectric: the no-contacts settings screen opens
 * MultiActivity, and rows of its settings container are clicked by child index to check stored
 * preferences, opened screens, toasts and deletion of a file in the cache directory. Each row
 * index is tied to the layout's child order, so reordering rows breaks the test. The last part
 * swaps RxJava's io scheduler for a TestScheduler so that cache deletion runs only after the
 * screen is destroyed, and restores the default in a finally block.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.ui.fragment.FontSizeSettingFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C2: settings list reached from the "me" page: message alert, font size, clear cache, clear chats. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListJobTest {

    /**
     * Confirms whatever dialog opened last, so call it straight after the click that shows a
     * confirmation dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_positive).performClick();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndClear() throws Exception {
        Activity noContacts = Robolectric.buildActivity(NoContactsSettingsActivity.class,
                new NoContactsSettingsActivity.NoContactsSettingIntentBuilder(
                        org.robolectric.RuntimeEnvironment.getApplication()).setMainExtra(null).getIntent()).setup().get();
        noContacts.findViewById(R.id.fl_settings).performClick();
        // getNextStartedActivity consumes the recorded intent, and MultiActivity is then built
        // from that same intent so it receives the extras the settings click put in.
        Intent settingsIntent = shadowOf(noContacts).getNextStartedActivity();
        ActivityController<MultiActivity> multiScreen = Robolectric.buildActivity(MultiActivity.class, settingsIntent).setup();
        Activity multi = multiScreen.get();
        ViewGroup rows = (ViewGroup) multi.findViewById(R.id.ll_settings_container);

        rows.getChildAt(1).performClick();
        Intent alert = shadowOf(multi).getNextStartedActivity();
        Activity alertScreen = Robolectric.buildActivity(MessageAlertActivity.class, alert).setup().get();
        alertScreen.findViewById(R.id.sb_message_alert).performClick();
        // The default is true, so reading false proves the switch click stored the alert as off
        // rather than leaving the key unset.
        assertFalse(YspPreferences.getInstance().getSharedPreferences().getBoolean("message_alert_enable", true));

        rows.getChildAt(3).performClick();
        FontSizeSettingsActivity font = Robolectric.buildActivity(FontSizeSettingsActivity.class,
                shadowOf(multi).getNextStartedActivity()).setup().get();
        // The font screen is checked only by its fragment, which is looked up under its class name
        // as the tag.
        assertNotNull(font.getSupportFragmentManager().findFragmentByTag(FontSizeSettingFragment.class.getName()));

        File cached = new File(multi.getCacheDir(), "page.cache");
        // createNewFile returns true only when the file did not exist yet, which guarantees that
        // the later exists() check sees this file's deletion.
        assertTrue(cached.createNewFile());
        rows.getChildAt(4).performClick();
        confirm();
        // Right after confirming, the latest dialog must be the wait dialog that stays up while
        // the cache is deleted.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        // Deletion answers off the main thread, so the test polls the main looper for up to 20
        // seconds until the success toast appears.
        assertTrue(SignedIn.idleUntil(() -> "清空缓存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());

        rows.getChildAt(5).performClick();
        confirm();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("聊天"));

        // The default is true, so false shows the row click turned automatic update checks off.
        rows.getChildAt(7).performClick();
        assertFalse(YspPreferences.getInstance().getSharedPreferences().getBoolean("sp_check_update_auto", true));

        // the user leaves the screen while the cache is being deleted: the deletion still finishes
        TestScheduler io = new TestScheduler();
        // Every Schedulers.io() now returns this TestScheduler, so the delete work queues until
        // triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            cached = new File(multi.getCacheDir(), "page.cache");
            assertTrue(cached.createNewFile());
            rows.getChildAt(4).performClick();
            confirm();
            // Clears the earlier success toast so that only a toast from this second deletion can
            // satisfy the wait.
            ShadowToast.reset();
            // The screen is destroyed before the queued deletion runs, which is the case this
            // block checks.
            multiScreen.pause().stop().destroy();
            io.triggerActions();
            assertTrue(SignedIn.idleUntil(() -> "清空缓存成功".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(cached.exists());
        } finally {
            // Restores the default schedulers even if an assertion failed, so later tests get real
            // io threads.
            RxJavaPlugins.reset();
        }
    }
}
