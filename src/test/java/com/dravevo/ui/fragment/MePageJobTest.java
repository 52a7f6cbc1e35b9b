/*
 * Robolectric job tests for the profile pages. Two of the tests host an H5CustomFragment and drive
 * the JavaScript interface its web view registers as "redcore" by calling its methods by name
 * through SignedIn.call. They check the activities those calls start, the preferences they write,
 * the javascript: URL loaded after an avatar upload, and the clear-cache dialogs. The second of
 * these replaces the RxJava io scheduler with a TestScheduler, so queued work runs only when the
 * test triggers it, after the fragment has been removed. The third test, in an xlarge landscape
 * configuration, hosts PadMeFragment and checks which child panes are hidden after a click and
 * after an EventBus post.
 */
package com.dravevo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.ImageCropActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.activity.SignedIn;
import com.dravevo.ui.dialog.WaitDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.rong.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C1: the H5 "me" page's redcore bridge (avatar picked, cropped, uploaded) and the pad "me" page's panes. */
@RunWith(RobolectricTestRunner.class)
public class MePageJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void bridgeShowsUserOpensSettingsAndUploadsAvatar() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        H5CustomFragment me = H5CustomFragment.newInstance(bean);
        FragmentActivity host = SignedIn.host(me);
        WebView web = (WebView) me.getView().findViewById(R.id.h5_web_view);
        // getJavascriptInterface returns the object the page reaches as redcore; every later
        // bridge call in this test goes through it.
        Object redcore = shadowOf(web).getJavascriptInterface("redcore");

        // personalInfo returns a JSON string for the signed-in user, which is parsed here to read
        // name and position.
        JSONObject info = new JSONObject((String) SignedIn.call(redcore, "personalInfo"));
        assertEquals("张三", info.getString("name"));
        assertEquals("工程师", info.getString("position"));

        // Each bridge call is followed by exactly one read of the next started activity, so the
        // calls and the reads must stay paired in this order.
        SignedIn.call(redcore, "settingOperation", "ssos");
        assertEquals(SSOActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        SignedIn.call(redcore, "openSettings");
        assertEquals(SettingsFragment.class.getName(), shadowOf(host).getNextStartedActivity()
                .getStringExtra("extra.target.clazz.name"));
        SignedIn.call(redcore, "openDeveloper");
        assertEquals("u1001", ((UserInfo) shadowOf(host).getNextStartedActivity()
                .getSerializableExtra("ysp_extra_user_info")).getUuid());
        // changeDeveloper(true) starts nothing; its effect is checked through the isDebug
        // preference.
        SignedIn.call(redcore, "changeDeveloper", true);
        assertTrue(YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false));

        // The avatar flow has three hops: the bridge starts the crop activity, the crop activity
        // starts a picker, and the picked file comes back to crop, whose own result is then handed
        // to the host.
        SignedIn.call(redcore, "userAvatarTapped");
        Intent cropRequest = shadowOf(host).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivity();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // A 400x300 PNG is written to the cache directory and returned as the picker's data URI.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A RESULT_OK pick must make the crop activity finish; its result code and intent are then
        // forwarded to the host unchanged.
        assertTrue(crop.isFinishing());
        shadowOf(host).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The upload finishes asynchronously, so the test idles until the web view's last URL
        // calls updateAvatar with an https address containing avatar-u1001-; the latest toast text
        // is the failure message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), SignedIn.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .matches("javascript: updateAvatar\\(\"https:.*avatar-u1001-.*")));

        SignedIn.call(redcore, "settingOperation", "clearCache");
        // Confirming the clear-cache dialog must leave a WaitDialog as the latest dialog, and the
        // success toast appears only after the background work completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_positive).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertTrue(SignedIn.idleUntil(() -> "清空缓存成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The page calls the bridge on the web view's own thread; the page's work ends after the user has left it. */
    @Test
    public void bridgeDialogsFromThePageThreadAndWorkEndingAfterThePageIsLeft() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        // The TestScheduler holds every io task until triggerActions, which lets the test remove
        // the fragment before any of that work runs.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            H5CustomFragment me = H5CustomFragment.newInstance(bean);
            FragmentActivity host = SignedIn.host(me);
            Object redcore = shadowOf((WebView) me.getView().findViewById(R.id.h5_web_view)).getJavascriptInterface("redcore");
            List<Throwable> bridgeErrors = new ArrayList<>();
            // settingOperation is invoked from a separate thread rather than the main one;
            // anything it throws there is captured and must be empty once the thread is joined.
            Thread bridge = new Thread(() -> {
                try {
                    SignedIn.call(redcore, "settingOperation", "clearCache");
                } catch (Throwable t) {
                    bridgeErrors.add(t);
                }
            });
            bridge.start();
            bridge.join();
            assertEquals(new ArrayList<Throwable>(), bridgeErrors);
            // Idling the main looper lets the dialog posted from the bridge thread appear before
            // it is looked up and confirmed.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_dialog_positive).performClick();
            WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();

            SignedIn.call(redcore, "userAvatarTapped");
            // The crop step is skipped here: the host receives RESULT_OK directly, with
            // image.crop.final.file.path pointing at a 40x30 PNG in the files directory.
            File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("image.crop.final.file.path", png.getPath()));

            // The fragment is removed before the scheduler runs, so the clear-cache and avatar
            // work finish for a page that is gone. Afterwards the test expects no RxJava errors,
            // the wait dialog closed, and the avatar preference holding the file URI.
            host.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new ArrayList<Throwable>(), errors);
            assertFalse(wait.isShowing());
            assertEquals(Uri.fromFile(png).toString(), YspPreferences.getInstance().getSharedPreferences().getString("avatar", ""));
        } finally {
            // The finally block restores the default io scheduler and the saved error handler even
            // when an assertion fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setErrorHandler(appHandler);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padMePageSwitchesPanesOnEvents() throws Exception {
        FragmentActivity host = SignedIn.host(PadMeFragment.newInstance(new MainExtraBean()));
        FragmentManager panes = host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        assertTrue(panes.findFragmentByTag(AboutFragment.class.getName()).isHidden());

        // Clicking the about row shows AboutFragment and hides SettingsFragment; both are read
        // only after idling the main looper.
        host.findViewById(R.id.rl_about_enterplorer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panes.findFragmentByTag(AboutFragment.class.getName()).isHidden());
        assertTrue(panes.findFragmentByTag(SettingsFragment.class.getName()).isHidden());

        // Posting YspEvent.SWA makes the third pane container visible and places an SWAFragment in
        // it.
        EventBus.getDefault().post(new YspEvent.SWA());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.fl_third_part).getVisibility());
        assertTrue(panes.findFragmentById(R.id.fl_third_part) instanceof SWAFragment);
    }
}
