/*
 * Loads the group from the DemoContext cache, falls back to the database, and closes at once when
 * neither has it. Rename and quit go to the server first. Only a reply whose status is not 0
 * changes the cache and the stored groups table and sends the group list broadcast; status 0 shows
 * the server's message. mApiResult is one group object handed to both fragments and changed in
 * place by rename and setGroupNumber.
 */
package io.rong.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.fragment.GroupAvatarFragment;
import com.dravevo.ui.fragment.GroupMemberFragment;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.ui.WinToast;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import org.json.JSONObject;

import java.util.List;

/**
 * Group page: avatar and name (GroupAvatarFragment), member grid (GroupMemberFragment), member count (tap: all
 * members), rename and quit. Started with the group id in the extra "gid".
 */
public class GroupMainPageActivity extends BaseActivity {

    public static final String EXTRA_GROUP_ID = "gid";

    /**
     * When found in DemoContext this is the cached object itself, so setName and setNumber here
     * also change the cached record.
     */
    private GroupCreateInfo mApiResult;
    private GroupAvatarFragment avatarFragment;
    private TextView memberCount;
    /**
     * Lets onStart fill the avatar fragment once, not again each time the page comes back.
     */
    private boolean avatarShown = false;

    public static void start(Context context, String gid) {
        Intent intent = new Intent(context, GroupMainPageActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, gid);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gid = getIntent().getStringExtra(EXTRA_GROUP_ID);
        mApiResult = DemoContext.getInstance(this).getOneResult(gid);
        // A null or empty gid skips the database lookup and ends in finish below.
        if (mApiResult == null && !TextUtils.isEmpty(gid)) {
            mApiResult = new DatabaseUtil().findGroupById(gid);
        }
        if (mApiResult == null) {
            // Returning right after finish keeps the setup below from dereferencing a null group.
            finish();
            return;
        }
        setContentView(R.layout.activity_group_main_page);
        YspTitleBar titleBar = (YspTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.main_group));
        memberCount = (TextView) findViewById(R.id.group_member_count);
        // setGroupNumber writes memberCount, so it must not run before the findViewById above.
        setGroupNumber(mApiResult.getNumber());
        memberCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMainPageActivity.this, SeekContactsActivity.class);
                intent.setAction("ysp_group_all");
                // Read at click time, so the members of whatever group mApiResult holds then are
                // shown.
                intent.putExtra("groupMembers", mApiResult.getGourpMembers());
                startActivity(intent);
            }
        });
        findViewById(R.id.group_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        findViewById(R.id.group_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showQuitGroup(GroupMainPageActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        quitGroup();
                    }
                });
            }
        });

        avatarFragment = new GroupAvatarFragment();
        GroupMemberFragment memberFragment = new GroupMemberFragment();
        // the member grid reads the group in its onStart
        memberFragment.setGroupCreateInfo(mApiResult);
        // commit only schedules the transaction, so the fragments have no views yet when onCreate
        // returns; onStart handles the avatar.
        getFragmentManager().beginTransaction()
                .add(R.id.group_avatar_container, avatarFragment)
                .add(R.id.group_member_container, memberFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the avatar fragment has its views only now
        if (!avatarShown && avatarFragment != null && avatarFragment.getView() != null) {
            avatarFragment.setGroupCreateInfo(mApiResult);
            avatarShown = true;
        }
    }

    /**
     * Null is ignored so mApiResult, used below without null checks, is never cleared; the view
     * and fragments are not updated here.
     */
    public void setGroupCreateInfo(GroupCreateInfo groupCreateInfo) {
        if (groupCreateInfo != null) {
            mApiResult = groupCreateInfo;
        }
    }

    /**
     * Stores the count in the group as well as the label; for example 5 formats group_member_count
     * with 5.
     */
    public void setGroupNumber(int number) {
        mApiResult.setNumber(number);
        memberCount.setText(getString(R.string.group_member_count, number));
    }

    private void showRenameDialog() {
        final EditText input = new EditText(this);
        input.setText(mApiResult.getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.group_rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty, and a name that
                        // differs only by surrounding spaces is not sent.
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            WinToast.toast(GroupMainPageActivity.this, getString(R.string.group_name_empty));
                        } else if (!name.equals(mApiResult.getName())) {
                            rename(name);
                        }
                    }
                }).show();
    }

    private void rename(final String name) {
        final String gid = mApiResult.getId();
        HttpMethods.getInstance().modifyIMGroupName(gid, name, new BaseSubscriberAdapter<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                // Status 0 means refused: its message is shown and nothing local changes; any
                // other status counts as success.
                if (jsonObject.optInt("status") == 0) {
                    WinToast.toast(GroupMainPageActivity.this, jsonObject.optString("message"));
                    return;
                }
                // The cache is updated first so the group map entry read a few lines below already
                // carries the new name.
                DemoContext.getInstance(GroupMainPageActivity.this).updateGroupInfoById(gid, name, DemoContext.GROUP_NAME);
                mApiResult.setName(name);
                avatarFragment.setGroupName(name);
                Group group = DemoContext.getInstance(GroupMainPageActivity.this).getGroupMap().get(gid);
                // Refreshes the IM library's cached group; a bare group with the new name and no
                // avatar stands in when the map has no entry.
                RongIM.getInstance().refreshGroupInfoCache(group != null ? group : new Group(gid, name, null));
                // mApiResult, now holding the new name, replaces the stored row for this group.
                updateStoredGroups(gid, mApiResult);
                sendBroadcast(new Intent(MainActivity.ACTION_DEMO_GROUP_MESSAGE));
            }

            @Override
            public void onError(String errorMessage) {
                WinToast.toast(GroupMainPageActivity.this, errorMessage);
            }
        });
    }

    private void quitGroup() {
        final String gid = mApiResult.getId();
        SharedPreferences preferences = getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        HttpMethods.getInstance().quitIMGroup(true, preferences.getString("companyId", ""),
                preferences.getString("uuid", ""), gid, new BaseSubscriberAdapter<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject.optInt("status") == 0) {
                            WinToast.toast(GroupMainPageActivity.this, jsonObject.optString("message"));
                            return;
                        }
                        // Local state is cleared only after the server agreed; the group's
                        // conversation is removed as well.
                        DemoContext.getInstance(GroupMainPageActivity.this).removeGroupById(gid);
                        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, gid);
                        updateStoredGroups(gid, null);
                        sendBroadcast(new Intent(MainActivity.ACTION_DEMO_GROUP_MESSAGE));
                        // finish comes last, after the cache, conversation, table and broadcast
                        // are all handled.
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        WinToast.toast(GroupMainPageActivity.this, errorMessage);
                    }
                });
    }

    /** Writes the groups table again with the group replaced by replacement (or left out when null). */
    private void updateStoredGroups(String gid, GroupCreateInfo replacement) {
        DatabaseUtil databaseUtil = new DatabaseUtil();
        List<GroupCreateInfo> groups = databaseUtil.queryGroups();
        // Walking backward lets remove(i) drop a row without skipping the next one; every row with
        // this id is replaced or removed.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (gid.equals(groups.get(i).getId())) {
                if (replacement != null) {
                    groups.set(i, replacement);
                } else {
                    groups.remove(i);
                }
            }
        }
        // The whole table is rewritten from the edited list rather than one row being updated.
        databaseUtil.resetGroupsTable(groups);
    }
}
