/*
 * Shows the RongIM conversation list and refreshes it from event-bus events. newInstance gives the
 * fragment a conversationlist Uri that the parent fragment reads. onCreateView keeps the parent's
 * list view, and every handler checks for it. A RongIM connect event only resets the empty-list
 * prompt, a YspEvent connect event reloads all conversations through mCallback, and a refresh
 * event only redraws the current rows. mCallback clears the adapter and refills it through
 * makeUiConversationList, which adds each conversation and then asks refreshUnreadCount for that
 * row's unread count, which is set on the row when the reply arrives.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.YspEvent;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class YspConversationListFragment extends ConversationListFragment {

    /**
     * Log tag shared by refreshConversationList and mCallback.
     */
    private final String TAG = YspConversationListFragment.class.getSimpleName();
    private ListView listView;
    private ConversationListAdapter mAdapter;
    private ArrayList<Conversation.ConversationType> mSupportConversationList = new ArrayList<>();
    public static YspConversationListFragment newInstance(Context context) {
        YspConversationListFragment conversationListFragment = new YspConversationListFragment();
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        conversationListFragment.setUri(uri);
        return conversationListFragment;

    }
    /**
     * Returns a fragment with no Uri set, unlike newInstance.
     */
    public  static YspConversationListFragment getInstance(){
        return new YspConversationListFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stays null until the view is created, so each event handler and callback checks it
        // before touching the list.
        listView = (ListView)view.findViewById(R.id.rc_list);
        return view;
    }
    @Override
    public void onEventMainThread(Event.ConnectEvent event){
        if (listView == null) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout) listView.getEmptyView();
        TextView textView = (TextView) linearLayout.findViewById(R.id.rc_empty_tv);
        textView.setText(RongContext.getInstance().getResources().getString(R.string.rc_conversation_list_empty_prompt));
    }
    /**
     * Reloads the whole list from RongIM.
     */
    public void onEventMainThread(YspEvent.ConnectEvent connectEvent){
        refreshConversationList();
    }
    /**
     * Redraws existing rows without fetching again, so only changes already made to the adapter's
     * items become visible.
     */
    public void onEventMainThread(YspEvent.RefreshMainAdapterEvent event){
        if(listView != null && listView.getAdapter() != null){
            ConversationListAdapter conversationListAdapter = (ConversationListAdapter) listView.getAdapter();
            conversationListAdapter.notifyDataSetChanged();
        } else {
            Log.e("refresh Main Adapter", "list is null");
        }
    }
    /**
     * Needs the parent to have set an adapter on the list; the request is asynchronous and its
     * result arrives in mCallback.
     */
    private void refreshConversationList() {
        if(listView != null && listView.getAdapter() != null){
            RongIM.getInstance().getConversationList(mCallback);
        } else {
            Log.e(TAG, "list is null or adapter is null");
        }
    }
    /**
     * Replaces the adapter's contents with the fetched conversations.
     */
    private RongIMClient.ResultCallback<List<Conversation>> mCallback = new RongIMClient.ResultCallback<List<Conversation>>() {
        @Override
        public void onSuccess(List<Conversation> conversations) {
            if (listView == null || listView.getAdapter() == null) {
                return;
            }
            // Read again on each reply, so mAdapter is always whatever adapter the list holds at
            // that moment.
            mAdapter = (ConversationListAdapter) listView.getAdapter();
            RLog.d(TAG, "ConversationListFragment initFragment onSuccess callback : list = " + (conversations != null ? conversations.size() : "null"));

            // Clearing first drops conversations that were not returned, and lets
            // makeUiConversationList add every returned conversation again.
            if (mAdapter != null && mAdapter.getCount() != 0) {
                mAdapter.clear();
            }

            // A null or empty result leaves the list cleared, and the notify lets the empty view
            // show.
            if (conversations == null || conversations.size() == 0) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (mAdapter == null) {
                mAdapter = new ConversationListAdapter(RongContext.getInstance());
            }

            makeUiConversationList(conversations);

            // One redraw after all rows are added.
            if (listView != null && listView.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode e) {
            RLog.d(TAG, "ConversationListFragment initFragment onError callback, e=" + e);
            // Errors are only logged; the adapter is left untouched and no retry is made.
            if (e.equals(RongIMClient.ErrorCode.IPC_DISCONNECT)) {
                return;
            }
        }
    };

    /**
     * Appends rows in the order the list arrives and starts one unread-count request per
     * conversation.
     */
    private void makeUiConversationList(List<Conversation> conversationList) {

        int originalIndex;

        for (Conversation conversation: conversationList) {
            Conversation.ConversationType conversationType = conversation.getConversationType();
            boolean gatherState = false;
            // findPosition is negative when no row has this type and target id; if the fetched
            // list holds the same pair twice, only the first becomes a row.
            originalIndex = mAdapter.findPosition(conversationType, conversation.getTargetId());
            UIConversation uiConversation = UIConversation.obtain(conversation, gatherState);

            // only conversations not yet in the adapter are added
            if (originalIndex < 0) {
                mAdapter.add(uiConversation);
            }

            // Requested even for a conversation skipped as a duplicate, so the existing row with
            // that type and target id is updated.
            refreshUnreadCount(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
        }
    }

    /**
     * 刷新单个Item的未读消息数
     *
     * @param type 会话类型
     * @param targetId 目标id
     */
    private void refreshUnreadCount(final Conversation.ConversationType type, final String targetId) {

        boolean gatherState = false;

        if (gatherState) {
            RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer unreadCount) {
                    int curPos = mAdapter.findPosition(type, targetId);
                    if (curPos >= 0) {
                        UIConversation uiConversation = mAdapter.getItem(curPos);
                        uiConversation.setUnReadMessageCount(unreadCount);
                        mAdapter.getView(curPos, listView.getChildAt(curPos - listView.getFirstVisiblePosition()), listView);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    System.err.print("Throw exception when get unread message count from ipc remote side!");
                }
            }, type);
        } else {
            // Asks for the unread count of this one conversation; the reply comes later, so the
            // row is looked up again by type and target id.
            RongIM.getInstance().getUnreadCount(type, targetId, new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer unreadCount) {
                    int curPos = mAdapter.findPosition(type, targetId);
                    if (curPos >= 0) {
                        UIConversation uiConversation = mAdapter.getItem(curPos);
                        uiConversation.setUnReadMessageCount(unreadCount);
                        // Rebinds the row in place when it is on screen: for example, curPos 12
                        // with first visible position 10 uses child 2. For an off-screen row
                        // getChildAt returns null, so a detached view is built, and the stored
                        // count shows the next time that row is bound.
                        mAdapter.getView(curPos, listView.getChildAt(curPos - listView.getFirstVisiblePosition()), listView);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

    }

}
