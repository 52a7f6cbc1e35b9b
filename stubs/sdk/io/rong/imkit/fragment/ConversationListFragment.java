// Stand-in for the IM SDK: the conversation list screen (tap opens, long press deletes, reloads on every change).
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ListView mList;
    private ConversationListAdapter mAdapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        mList = (ListView) view.findViewById(R.id.rc_list);
        mList.setEmptyView(view.findViewById(R.id.rc_conversation_list_empty_layout));
        mAdapter = new ConversationListAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UIConversation item = mAdapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                        item.getConversationTargetId(), item.getUIConversationTitle());
            }
        });
        // A long press offers only deletion, unlike the kit's list, which also offers pinning the
        // conversation to the top.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final UIConversation item = mAdapter.getItem(position);
                new AlertDialog.Builder(getActivity())
                        .setTitle(item.getUIConversationTitle())
                        .setItems(new String[]{getString(R.string.rc_conversation_delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RongIMClient.getInstance().removeConversation(item.getConversationType(),
                                        item.getConversationTargetId());
                            }
                        }).show();
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus bus = RongContext.getInstance() != null ? RongContext.getInstance().getEventBus() : EventBus.getDefault();
        if (!bus.isRegistered(this)) bus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Event.ConnectEvent event) {
        reload();
    }

    public void onEventMainThread(Event.ConversationsChangedEvent event) {
        reload();
    }

    private void reload() {
        if (mAdapter == null) return;
        mAdapter.clear();
        List<Conversation> conversations = RongIMClient.getInstance().getConversationList(shownTypes());
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                mAdapter.add(UIConversation.obtain(conversation, false));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Types named as query keys of the URI; all types when there is no URI or it names none. */
    private Conversation.ConversationType[] shownTypes() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                // Only whether a type's query key is present counts here; the kit also reads the
                // key's value, true or false, as whether that type's conversations are gathered
                // into one row.
                if (uri.getQueryParameter(type.getName()) != null) types.add(type);
            }
        }
        return types.toArray(new Conversation.ConversationType[types.size()]);
    }
}
