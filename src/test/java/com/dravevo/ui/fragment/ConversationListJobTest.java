/*
 * Robolectric job tests for the message tab, each signing in with SignedIn.imLogin and then
 * hosting either a MessageFragment or the phone main screen. Each test pumps the looper with
 * idleUntil until the conversation list or the RCSconnectStatus flag in YspPreferences reaches the
 * expected state. The first test blanks the bean's token so the tab has to store a new one before
 * it connects, then checks the single list row and the chat it opens. The second covers that token
 * refetch ending with the session stopped, or after the tab has already been removed. tearDown
 * runs SignedIn.stop after every test.
 */
package com.dravevo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.cofocoko.ssl.R;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.activity.SignedIn;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.rong.app.DemoContext;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D4: the message tab (on a phone, hidden in the main screen) loads contacts and groups, connects (fetching a new token
 * for a bad one), lists chats. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void messageTabConnectsWithFreshTokenAndOpensUnreadChat() throws Exception {
        MainExtraBean data = SignedIn.imLogin();
        // lisi writes to zhangsan while zhangsan is away
        RongIMClient.getInstance().connect("t", "u1002", null);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u1001", TextMessage.obtain("你好"));
        RongIMClient.getInstance().disconnect();
        // With the token blanked, the non-empty TOKEN preference checked below shows that a new
        // token was obtained and stored.
        data.setToken("");

        final FragmentActivity host = SignedIn.host(MessageFragment.newInstance(data));
        final SharedPreferences prefs = YspPreferences.getInstance().getSharedPreferences();
        // The condition needs the view to exist and to hold exactly one row, the single
        // conversation seeded above; a count of two would also fail, so duplicate rows are caught.
        assertTrue(SignedIn.idleUntil(() -> host.findViewById(R.id.rc_list) != null
                && ((ListView) host.findViewById(R.id.rc_list)).getCount() == 1));

        assertFalse(prefs.getString("TOKEN", "").isEmpty());
        assertTrue(prefs.getBoolean("RCSconnectStatus", false));
        assertEquals("u1001", RongIMClient.getInstance().getCurrentUserId());
        // The stored users are checked with >= so that contacts loaded beyond the three expected
        // still pass.
        assertTrue(new DatabaseUtil().queryAll().size() >= 3);
        assertNotNull(DemoContext.getInstance(host).getGroupMap().get("group1"));
        ListView list = host.findViewById(R.id.rc_list);
        // The first adapter item is the UIConversation for the sender u1002, and its unread count
        // of one matches the single send above.
        UIConversation row = (UIConversation) list.getAdapter().getItem(0);
        assertEquals("u1002", row.getConversationTargetId());
        assertEquals(1, row.getUnReadMessageCount());

        // Clicking row 0 must start ConversationActivity, with u1002 as the targetId query
        // parameter of the intent's data URI.
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1002", chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void tokenRefetchThatFailsOrAnswersAfterTheTabIsGoneEndsCleanly() throws Exception {
        // offline, the refused token cannot be replaced: the tab stops loading and shows the list
        MainExtraBean data = SignedIn.imLogin();
        data.setToken("");
        // stop runs after imLogin but before the tab is hosted, so the tab starts with a blank
        // token and no session behind it; it must still reach the list with the loading view set
        // to GONE.
        SignedIn.stop();
        final FragmentActivity offline = SignedIn.host(MessageFragment.newInstance(data));
        assertTrue(SignedIn.idleUntil(() -> offline.findViewById(R.id.rc_list) != null));
        assertEquals(View.GONE, offline.findViewById(R.id.rl_msg_loading).getVisibility());

        // the user leaves while a new token is fetched: the late connect leaves the gone tab alone
        data = SignedIn.imLogin();
        data.setToken("");
        final MessageFragment tab = MessageFragment.newInstance(data);
        final FragmentActivity host = SignedIn.host(tab);
        final List<Throwable> errors = new ArrayList<>();
        // The current RxJava error handler is saved and replaced with one that collects into
        // errors, so any error delivered after the tab is gone shows up in the final assertion.
        Consumer<? super Throwable> printing = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(errors::add);
        // When the client reports TOKEN_INCORRECT, the tab is removed synchronously with
        // commitNow, so the refetched token and the connect arrive after the fragment is detached.
        RongIMClient.setConnectionStatusListener(status -> {
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
                host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            }
        });
        final SharedPreferences prefs = YspPreferences.getInstance().getSharedPreferences();
        // Waiting for RCSconnectStatus shows that the late connect still completed; the extra idle
        // of 100 gives any trailing callbacks a chance to run before the handler is restored.
        assertTrue(SignedIn.idleUntil(() -> prefs.getBoolean("RCSconnectStatus", false)));
        SignedIn.idle(100);
        RxJavaPlugins.setErrorHandler(printing);
        // Comparing toString against "[]" prints any collected throwable in the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void phoneMainScreenStoresContactsAndConnects() throws Exception {
        SignedIn.main(SignedIn.imLogin());
        final SharedPreferences prefs = YspPreferences.getInstance().getSharedPreferences();
        assertTrue(SignedIn.idleUntil(() -> prefs.getBoolean("RCSconnectStatus", false)));
        assertEquals("u1001", RongIMClient.getInstance().getCurrentUserId());
        assertTrue(prefs.contains("userInfo"));
        assertTrue(new DatabaseUtil().queryAll().size() >= 3);
    }
}
