package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.EnterplorerNotificationManager;
import com.dravevo.model.QuitGroupModel;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.common.net.HttpMethods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * The app's IM listeners, set once connected (setOtherListener):
 * - a received message raises a notification (EnterplorerNotificationManager) and refreshes the conversation
 *   list (YspEvent.RefreshMainAdapterEvent); a group message from an unknown group or from a sender who is not
 *   among its members reloads the groups, then broadcasts "action_demo_group_message" (and posts QuitGroupModel
 *   when that group's members changed);
 * - connection status changes are posted on the EventBus (MainActivity handles the kick-off);
 * - user and group info come from the contacts database and DemoContext;
 * - the conversation title opens the group page or the contact card; "@" in a group picks a member.
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
        RongIMClient.ConnectionStatusListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
        RongIM.OnConversationTitleClickListener, RongMentionManager.IGroupMembersPicker {

    private static RongCloudEvent instance;

    public static synchronized RongCloudEvent getInstance() {
        if (instance == null) {
            instance = new RongCloudEvent();
        }
        return instance;
    }

    private Context getContext() {
        return RongContext.getInstance();
    }

    public void setOtherListener() {
        RongIM.getInstance().setOnReceiveMessageListener(this);
        RongIM.getInstance().setConnectionStatusListener(this);
        RongIM.getInstance().setUserInfoProvider(this, true);
        RongIM.getInstance().setGroupInfoProvider(this, true);
        RongIM.getInstance().setOnConversationTitleClickListener(this);
        RongMentionManager.getInstance().setGroupMembersPicker(this);
    }

    /** One notification per batch: the last message of the batch (left == 0) is shown. */
    @Override
    public boolean onReceived(Message message, int left) {
        Context context = getContext();
        if (left == 0 && context != null) {
            new EnterplorerNotificationManager.Builder().setContext(context).setSound(true).build()
                    .showNotification(message);
        }
        EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());
        if (message.getConversationType() == Conversation.ConversationType.GROUP && context != null) {
            GroupCreateInfo info = DemoContext.getInstance(context).getOneResult(message.getTargetId());
            // a group not known yet, or a sender not among its members: the groups changed on the server
            if (info == null || !StringUtilSub.judgeExist(message.getSenderUserId(), info.getGourpMembers())) {
                refreshGroups(message.getTargetId(), info == null ? null : info.getGourpMembers());
            }
        }
        return false;
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        EventBus.getDefault().post(status);
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return new DatabaseUtil().queryByUuid(userId);
    }

    @Override
    public Group getGroupInfo(String groupId) {
        Context context = getContext();
        return context == null ? null : DemoContext.getInstance(context).getGroupMap().get(groupId);
    }

    @Override
    public void onTitleClick(Context context, Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP) {
            GroupMainPageActivity.start(context, targetId);
        } else if (type == Conversation.ConversationType.PRIVATE) {
            com.dravevo.model.UserInfo userInfo = new DatabaseUtil().queryUserInfoById(targetId);
            if (userInfo != null) {
                Intent intent = new Intent(context, DetailContactsActivity.class);
                intent.putExtra("userInfo", userInfo);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void pickMember(Context context, String groupId) {
        GroupCreateInfo info = DemoContext.getInstance(context).getOneResult(groupId);
        if (info == null) {
            info = new DatabaseUtil().findGroupById(groupId);
        }
        if (info != null) {
            Intent intent = new Intent(context, SeekContactsActivity.class);
            intent.setAction("@");
            intent.putExtra("groupMembers", info.getGourpMembers());
            context.startActivity(intent);
        }
    }

    /**
     * Reloads the user's groups from the server into the database and DemoContext, then tells the group list
     * (broadcast) and, when the members of groupId changed from oldMembers, the open member grid (QuitGroupModel).
     */
    private void refreshGroups(final String groupId, final String oldMembers) {
        final Context context = getContext();
        SharedPreferences preferences = context.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        HttpMethods.getInstance().allGroups(preferences.getString("uuid", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GroupCreateInfo>>() {
                    @Override
                    public void accept(List<GroupCreateInfo> groups) throws Exception {
                        new DatabaseUtil().resetGroupsTable(groups);
                        DemoContext.getInstance(context).setResult(groups);
                        context.sendBroadcast(new Intent(MainActivity.ACTION_DEMO_GROUP_MESSAGE));
                        GroupCreateInfo info = DemoContext.getInstance(context).getOneResult(groupId);
                        if (oldMembers != null && info != null && !oldMembers.equals(info.getGourpMembers())) {
                            EventBus.getDefault().post(new QuitGroupModel(groupId));
                        }
                        EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
