/*
 * Robolectric tests for the app's IM handling around RongIMClient. receiveFromLisi produces an
 * incoming message by connecting as u1002, sending, then reconnecting as u1001 so that the app's
 * receive listener handles it. One test checks the notification's text and its intent to
 * ConversationActivity, then checks that turning off the message_alert_enable preference
 * suppresses the notification. The other checks that a group message from a sender missing from
 * the stored member list posts a QuitGroupModel, raises the member count and sends the group
 * broadcast, and that a kick-off status reaches EventBus.
 */
package io.rong.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dravevo.common.Globals;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.QuitGroupModel;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SignedIn;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's IM glue: received messages notify (unless the alert switch is off), stale groups reload, status is posted. */
@RunWith(RobolectricTestRunner.class)
public class ImGlueRulesTest {

    /**
     * EventBus subscriber found through its onEventMainThread methods; it records every
     * QuitGroupModel but only the KICKED_OFFLINE_BY_OTHER_CLIENT status, so statuses raised by the
     * connect calls do not change the counts checked.
     */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        public void onEventMainThread(QuitGroupModel event) {
            got.add(event);
        }

        public void onEventMainThread(ConnectionStatus status) {
            if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) got.add(status);
        }
    }

    private final Events events = new Events();

    @After
    public void tearDown() {
        SignedIn.stop();
        // The subscriber is unregistered after each test, including the test that never registered
        // it.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void receivedMessageNotifiesOnlyWithAlertSwitchOn() throws Exception {
        SignedIn.imConnect();
        Globals.MESSAGE_FRAGMENT_STATUS = 0; // the message tab is not on screen
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        receiveFromLisi(Conversation.ConversationType.PRIVATE, "u1001", "你好");
        // The notification at id 0 is read; its content text joins the sender name and the message
        // text with a colon.
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("李四:你好", shadowOf(shown).getContentText().toString());
        android.content.Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("u1002", open.getData().getQueryParameter("targetId"));
        // Resolving the saved intent through the package manager confirms it targets
        // ConversationActivity, with the sender u1002 as targetId.
        assertEquals(io.rong.imkit.activity.ConversationActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // Notifications are cancelled first, so a null at id 0 afterwards means the second message
        // posted none.
        nm.cancelAll();
        YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("message_alert_enable", false).commit();
        receiveFromLisi(Conversation.ConversationType.PRIVATE, "u1001", "再见");
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void groupMessageFromUnknownMemberReloadsGroupsAndStatusIsPosted() throws Exception {
        SignedIn.imConnect();
        EventBus.getDefault().register(events);
        final DemoContext demo = DemoContext.getInstance(RuntimeEnvironment.getApplication());
        // The stored member list has only u1001, so a group1 message from u1002 comes from an
        // unknown member.
        demo.updateGroupInfoById("group1", "[\"u1001\"]"); // stale: lisi not known as a member
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, "group1"); // the chat was opened
        // The count starts at 1; after the reload triggered by the message it must be 2.
        assertEquals(1, demo.getOneResult("group1").getNumber());
        receiveFromLisi(Conversation.ConversationType.GROUP, "group1", "大家好");
        // The reload is asynchronous, and the first collected event must be the QuitGroupModel for
        // group1.
        assertTrue(SignedIn.idleUntil(() -> !events.got.isEmpty()));
        assertEquals("group1", ((QuitGroupModel) events.got.get(0)).getGroupId());
        assertEquals(2, demo.getOneResult("group1").getNumber());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MainActivity.ACTION_DEMO_GROUP_MESSAGE.equals(i.getAction())));

        // onChanged is called directly, and the status must reach the subscriber as the second
        // collected event.
        RongCloudEvent.getInstance().onChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        assertTrue(SignedIn.idleUntil(() -> events.got.size() == 2));
        assertEquals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT, events.got.get(1));
    }

    /** lisi sends while zhangsan is away; zhangsan's reconnect hands the message to the app's receive listener. */
    private static void receiveFromLisi(Conversation.ConversationType type, String target, String text) throws Exception {
        RongIMClient client = RongIMClient.getInstance();
        client.connect("t", "u1002", null);
        client.sendMessage(type, target, TextMessage.obtain(text));
        client.connect("t", "u1001", null);
        // Idling lets the reconnect deliver the message to the receive listener before the caller
        // checks its effects.
        SignedIn.idle(10);
    }
}
