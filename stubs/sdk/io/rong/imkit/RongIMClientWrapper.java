// Stand-in for the IM SDK: the kit's synchronous view of the IM client.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class RongIMClientWrapper {

    /** All conversations of the connected user; null when not connected. */
    public List<Conversation> getConversationList() {
        return RongIMClient.getInstance().getConversationList();
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().clearMessages(type, targetId);
    }
}
