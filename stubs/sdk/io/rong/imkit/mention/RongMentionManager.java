// Stand-in for the IM SDK: @-mentions ("@" in a group asks the app's picker; the member goes into the open input).
package io.rong.imkit.mention;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {

    public interface IGroupMembersPicker {
        void pickMember(Context context, String groupId);
    }

    public interface OnMentionListener {
        void onMention(UserInfo userInfo);
    }

    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private IGroupMembersPicker picker;
    private OnMentionListener mentionListener;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setGroupMembersPicker(IGroupMembersPicker picker) {
        this.picker = picker;
    }

    public void setOnMentionListener(OnMentionListener listener) {
        mentionListener = listener;
    }

    /** "@" typed in a conversation: group conversations open the app's member picker. */
    public void onAtTyped(Context context, Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP && picker != null) {
            picker.pickMember(context, targetId);
        }
    }

    public void mentionMember(UserInfo userInfo) {
        if (userInfo != null && mentionListener != null) {
            mentionListener.onMention(userInfo);
        }
    }
}
