// Stand-in for the IM SDK: adapter of the conversation list (title, latest message, unread badge).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows show only title, latest message and unread count; the kit's adapter also draws the portrait
 * and the sent time through per-type providers.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        items.add(conversation);
    }

    public void clear() {
        items.clear();
    }

    /** Row of the conversation, or -1. */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < items.size(); i++) {
            UIConversation item = items.get(i);
            if (item.getConversationType() == type && item.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A null convertView builds a new row (also when a caller rebinds a row that is off screen). */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
        }
        UIConversation item = getItem(position);
        ((TextView) view.findViewById(R.id.rc_conversation_title)).setText(item.getUIConversationTitle());
        ((TextView) view.findViewById(R.id.rc_conversation_content)).setText(item.getConversationContent());
        TextView unread = (TextView) view.findViewById(R.id.rc_unread_message);
        int count = item.getUnReadMessageCount();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        return view;
    }
}
