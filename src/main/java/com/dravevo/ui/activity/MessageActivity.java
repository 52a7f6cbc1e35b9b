package com.dravevo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.fragment.YspConversationListFragment;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Conversation list on its own screen, for companies without the contacts tab. IM is already
 * connected when this opens, so the list is told to load right after it is attached.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        YspTitleBar titleBar = (YspTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("消息");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ConversationListFragment.class.getName());
        if (fragment == null) {
            fragment = YspConversationListFragment.newInstance(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_conversion_content, fragment, ConversationListFragment.class.getName())
                    .commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new YspEvent.ConnectEvent());
    }
}
