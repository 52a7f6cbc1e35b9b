/*
 * One Robolectric job test walks the group flow across activities, building each screen from the
 * intent the previous one started. It goes from GroupListActivity to the group chat, from the chat
 * title to GroupMainPageActivity, and from there to the member search in SeekContactsActivity and
 * the FriendListActivity picker. It then renames the group, posts a member-removal event and
 * quits, checking DatabaseUtil, the DemoContext cache and the group broadcast along the way.
 */
package io.rong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.SortModel;
import com.dravevo.model.YspEvent;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.activity.SignedIn;

import io.rong.app.DemoContext;
import io.rong.app.model.SortModelHaveCheck;
import io.rong.eventbus.EventBus;
import io.rong.imkit.activity.ConversationActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** D5: group list opens a group chat, whose title opens the group page; members added, renamed, quit. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void groupListChatTitlePageAddRenameQuit() throws Exception {
        SignedIn.imConnect();
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.de_group_list);
        // Exactly one group is listed; clicking it must start a chat whose data URI carries group1
        // as targetId.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent chatIntent = shadowOf(groups).getNextStartedActivity();
        assertEquals("group1", chatIntent.getData().getQueryParameter("targetId"));

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
        // The title click must start GroupMainPageActivity, and the page is built from that same
        // intent.
        chat.findViewById(R.id.rc_conversation_title).performClick();
        Intent pageIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupMainPageActivity.class.getName(), pageIntent.getComponent().getClassName());
        final GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, pageIntent).setup().get();
        GridView grid = page.findViewById(R.id.avatar_grid);
        assertEquals(3, grid.getAdapter().getCount()); // two members and the add cell (not the owner)

        // all members: after a search is cleared, every member is back and a row opens the member it shows
        page.findViewById(R.id.group_member_count).performClick();
        final SeekContactsActivity all = Robolectric.buildActivity(SeekContactsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView members = all.findViewById(R.id.country_lvcountry);
        // everyone records the unfiltered count, so clearing the filter has to restore exactly
        // this number.
        int everyone = members.getAdapter().getCount();
        ((EditText) all.findViewById(R.id.filter_edit)).setText("zhang");
        assertTrue(SignedIn.idleUntil(() -> members.getAdapter().getCount() == 1));
        // The observer is registered only after filtering to one row, so it fires on the change
        // caused by clearing the text; waiting for it avoids reading the count before the new
        // result is published.
        final AtomicBoolean cleared = new AtomicBoolean();
        members.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                cleared.set(true);
            }
        });
        ((EditText) all.findViewById(R.id.filter_edit)).setText("");
        assertTrue(SignedIn.idleUntil(cleared::get));
        assertEquals(everyone, members.getAdapter().getCount());
        // Clicking row 0 must start an activity whose userInfo extra has the uuid of that same
        // row.
        shadowOf(members).performItemClick(0);
        assertEquals(((SortModel) members.getAdapter().getItem(0)).getUserInfo().getUuid(), ((UserInfo)
                shadowOf(all).getNextStartedActivity().getSerializableExtra("userInfo")).getUuid());

        // add member: the grid's add cell opens the picker for the group
        Bundle from = new Bundle();
        // The picker is built with a from bundle holding state 2, gid group1, and the group's
        // current member uuids taken from DemoContext.
        from.putInt("state", 2);
        final FriendListActivity picker = Robolectric.buildActivity(FriendListActivity.class, new Intent()
                .putExtra("from", from).putExtra("gid", "group1")
                .putExtra("uuids", DemoContext.getInstance(page).getOneResult("group1").getGourpMembers())).setup().get();
        ListView people = picker.findViewById(R.id.country_lvcountry);
        // Every row is scanned and only the row for u1003 is clicked; the title click then has to
        // finish the picker with newUuids set to u1003.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("u1003".equals(((SortModelHaveCheck) people.getAdapter().getItem(i)).getSortModel().getUserInfo().getUuid())) {
                shadowOf(people).performItemClick(i);
            }
        }
        picker.findViewById(R.id.extras_title).performClick();
        assertTrue(SignedIn.idleUntil(() -> picker.isFinishing()));
        assertEquals("u1003", shadowOf(picker).getResultIntent().getStringExtra("newUuids"));

        page.findViewById(R.id.group_rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's view is cast straight to EditText, so the dialog must use a bare
        // EditText as its view.
        EditText name = (EditText) shadowOf(rename).getView();
        name.setText("研发二群");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name is checked first in the database after idling, then in the in-memory group
        // map.
        assertTrue(SignedIn.idleUntil(() -> "研发二群".equals(new DatabaseUtil().findGroupById("group1").getName())));
        assertEquals("研发二群", DemoContext.getInstance(page).getGroupMap().get("group1").getName());

        // members removed from a group of more than 18: the count is of all members left, not of the avatars
        JSONArray left = new JSONArray();
        // Twenty uuids, u2000 to u2019, make a list longer than 18, so the count label must read
        // 20, the size of the full list.
        for (int i = 0; i < 20; i++) {
            left.put("u" + (2000 + i));
        }
        EventBus.getDefault().post(new YspEvent.DeleteGroupMember(left.toString(), "group1"));
        assertEquals(page.getString(R.string.group_member_count, 20),
                ((TextView) page.findViewById(R.id.group_member_count)).getText().toString());

        // Quitting goes through a confirm dialog; afterwards the page finishes, group1 is gone
        // from both DemoContext and the database, and a group broadcast has been sent.
        page.findViewById(R.id.group_quit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_common_dialog_positive).performClick();
        assertTrue(SignedIn.idleUntil(() -> page.isFinishing()));
        assertNull(DemoContext.getInstance(page).getOneResult("group1"));
        assertNull(new DatabaseUtil().findGroupById("group1"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MainActivity.ACTION_DEMO_GROUP_MESSAGE.equals(i.getAction())));
    }
}
