/*
 * Runs two flows end to end under Robolectric with a signed-in session. The search screen filters
 * contacts as text is typed and opens a contact card for the tapped row, including a tap made
 * while a newer filter result is still pending. The picker, opened in create-group mode, lets rows
 * be ticked and asks for a group name in a dialog. Once the server accepts the group, the picker
 * finishes and opens the group chat, whose id names a group stored locally. A second picker,
 * started after a user the server refuses was stored, shows a toast and stays open.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.cofocoko.ssl.R;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.activity.SignedIn;

import io.rong.app.model.GroupCreateInfo;
import io.rong.app.model.SortModelHaveCheck;
import io.rong.imkit.activity.ConversationActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D3 (and D5 create): contact search opens a card; the picker in create-group mode makes a group on the server. */
@RunWith(RobolectricTestRunner.class)
public class PickersJobTest {

    /**
     * Runs after each test even when an assertion failed, so SignedIn.stop is called whatever the
     * outcome.
     */
    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void searchOpensCardAndPickerCreatesGroup() throws Exception {
        SignedIn.imConnect();
        final SeekContactsActivity seek = Robolectric.buildActivity(SeekContactsActivity.class).setup().get();
        final ListView found = seek.findViewById(R.id.country_lvcountry);
        ((EditText) seek.findViewById(R.id.filter_edit)).setText("wangwu");
        // The filter runs asynchronously, so the test idles until the list shrinks to the one row
        // matching "wangwu" rather than reading it at once.
        assertTrue(SignedIn.idleUntil(() -> found.getAdapter().getCount() == 1));
        shadowOf(found).performItemClick(0);
        Intent card = shadowOf(seek).getNextStartedActivity();
        assertEquals(DetailContactsActivity.class.getName(), card.getComponent().getClassName());
        // The card gets the tapped row's user as the serializable "userInfo" extra; u1003 is the
        // user the "wangwu" search found.
        assertEquals("u1003", ((UserInfo) card.getSerializableExtra("userInfo")).getUuid());
        // the search is cleared and done in the background, its rows not yet shown: a tap opens the row on screen
        ((EditText) seek.findViewById(R.id.filter_edit)).setText("zhaoliu");
        // Waits until u1004, the "zhaoliu" result, is the first row shown, so the row on screen is
        // known before the search is cleared.
        assertTrue(SignedIn.idleUntil(() -> "u1004".equals(((SortModel) found.getAdapter().getItem(0)).getUserInfo().getUuid())));
        // With an inline executor, AsyncTask background work runs at once on the calling thread,
        // while what it posts back to the main thread waits on the paused looper; the cleared
        // search is computed but not yet shown when the row is tapped.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((EditText) seek.findViewById(R.id.filter_edit)).setText("");
        shadowOf(found).performItemClick(0);
        assertEquals("u1004", ((UserInfo) shadowOf(seek).getNextStartedActivity().getSerializableExtra("userInfo")).getUuid());
        // Passing null restores the default executor, so the rest of the test uses normal
        // AsyncTask scheduling.
        ShadowPausedAsyncTask.overrideExecutor(null);

        Bundle from = new Bundle();
        // State 1 in the "from" bundle is what opens the picker in create-group mode here.
        from.putInt("state", 1);
        final FriendListActivity picker = Robolectric.buildActivity(FriendListActivity.class,
                new Intent().putExtra("from", from)).setup().get();
        ListView list = picker.findViewById(R.id.country_lvcountry);
        assertEquals(3, list.getAdapter().getCount()); // admins left out
        // Rows are picked by uuid instead of position, so the test does not depend on the list's
        // sort order; u1003 and u1004 are ticked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortModelHaveCheck row = (SortModelHaveCheck) list.getAdapter().getItem(i);
            if ("u1003".equals(row.getSortModel().getUserInfo().getUuid())
                    || "u1004".equals(row.getSortModel().getUserInfo().getUuid())) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The title extra button opens the group-name dialog, which ShadowDialog.getLatestDialog
        // then returns.
        picker.findViewById(R.id.extras_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_group_name)).setText("新群");
        dialog.findViewById(R.id.tv_create_group_confirm).performClick();
        // Creating the group goes to the server, so the test idles until the picker finishes,
        // which it does after success.
        assertTrue(SignedIn.idleUntil(() -> picker.isFinishing()));
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The new group's id is the conversation URI's targetId, the same query parameter
        // RongIM.startConversation writes.
        String gid = chat.getData().getQueryParameter("targetId");
        GroupCreateInfo group = new DatabaseUtil().findGroupById(gid);
        assertEquals("新群", group.getName());
        assertTrue(group.getGourpMembers().contains("u1003"));
        // u1001 was never ticked, yet it is expected among the members alongside the ticked u1003.
        assertTrue(group.getGourpMembers().contains("u1001"));

        // a colleague stored earlier has left since: the server refuses the group, the picker stays and says why
        List<UserInfo> stored = new DatabaseUtil().queryAll();
        UserInfo left = new UserInfo();
        left.setUuid("u1099");
        left.setName("钱七");
        left.setIsAdmin("false");
        stored.add(left);
        // The full stored list plus u1099 is written back, so the list passed in holds the earlier
        // users and the extra one.
        new DatabaseUtil().insertAllUser(stored);
        // A new picker is built so its rows are read after u1099 was stored; the same create-group
        // bundle is reused.
        FriendListActivity refused = Robolectric.buildActivity(FriendListActivity.class,
                new Intent().putExtra("from", from)).setup().get();
        list = refused.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String id = ((SortModelHaveCheck) list.getAdapter().getItem(i)).getSortModel().getUserInfo().getUuid();
            if ("u1099".equals(id) || "u1003".equals(id)) {
                shadowOf(list).performItemClick(i);
            }
        }
        refused.findViewById(R.id.extras_title).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_group_name)).setText("旧群");
        dialog.findViewById(R.id.tv_create_group_confirm).performClick();
        // The toast carries the server's refusal naming the unknown user; the test idles until it
        // appears.
        assertTrue(SignedIn.idleUntil(() -> "用户不存在: u1099".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(refused.isFinishing());
        // On refusal no conversation is started, so nothing was queued as the next started
        // activity.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
