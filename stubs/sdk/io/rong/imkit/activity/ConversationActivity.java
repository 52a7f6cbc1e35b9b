// Stand-in for the IM SDK: a plain conversation screen (messages and a text input); opening it marks the conversation read.
package io.rong.imkit.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain list of "name: text" lines and a text box, unlike the kit's conversation screen,
 * which renders message bubbles and a full input bar with emoji and plugins.
 */
public class ConversationActivity extends Activity {

    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_conversation);
        Uri uri = getIntent().getData();
        if (uri != null) {
            type = Conversation.ConversationType.setValue(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
        if (type == null || TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        TextView title = (TextView) findViewById(R.id.rc_conversation_title);
        title.setText(title(uri.getQueryParameter("title")));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.OnConversationTitleClickListener listener = RongIM.getInstance().getOnConversationTitleClickListener();
                if (listener != null) listener.onTitleClick(ConversationActivity.this, type, targetId);
            }
        });
        Conversation conversation = RongIMClient.getInstance().getConversation(type, targetId);
        if (conversation != null && !TextUtils.isEmpty(uri.getQueryParameter("title"))) {
            conversation.setConversationTitle(uri.getQueryParameter("title"));
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.rc_message_list)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.rc_edit_text);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@') {
                    RongMentionManager.getInstance().onAtTyped(ConversationActivity.this, type, targetId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.rc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) return;
                if (RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), text, null, null, null) != null) {
                    input.setText("");
                }
            }
        });
        RongMentionManager.getInstance().setOnMentionListener(new RongMentionManager.OnMentionListener() {
            @Override
            public void onMention(UserInfo userInfo) {
                input.append(userInfo.getName() + " ");
            }
        });
        EventBus.getDefault().register(this);
        reload();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Event.ConversationsChangedEvent event) {
        reload();
    }

    private void reload() {
        if (RongIMClient.getInstance().getUnreadCount(type, targetId) > 0) {
            // posts a change, which reloads again
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Message message : RongIMClient.getInstance().getMessages(type, targetId)) {
            UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            String name = sender != null && !TextUtils.isEmpty(sender.getName()) ? sender.getName() : message.getSenderUserId();
            lines.add(name + ": " + UIConversation.summary(message.getContent()));
        }
        adapter.clear();
        adapter.addAll(lines);
        adapter.notifyDataSetChanged();
    }

    private String title(String given) {
        if (!TextUtils.isEmpty(given)) return given;
        if (type == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            if (group != null && !TextUtils.isEmpty(group.getName())) return group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
            if (user != null && !TextUtils.isEmpty(user.getName())) return user.getName();
        }
        return targetId;
    }
}
