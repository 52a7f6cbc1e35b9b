/*
 * Shows the user's groups in a list, either to open a group chat or, when started with the "share"
 * action, to pick a group as the target of a share. initData loads the groups from the database,
 * builds a new GroupListAdapter and wires its row-button callback. It runs on create, on every
 * resume, on the group-update broadcast and after certain activity results. mGroupMap, refreshed
 * on resume from DemoContext, decides which groups may be opened as chats. cloneResultList keeps a
 * copy of the loaded rows so that an emptied search box restores the full list, and each keystroke
 * runs a SearchTask that refills the adapter with the matching groups.
 */
package com.dravevo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.Globals;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ShareUtil;

import io.rong.app.DemoContext;
import io.rong.app.adapter.GroupListAdapter;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.ui.WinToast;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ShareUtil.OnSendMessageSuccessListener {

    private YspTitleBar mTitleBar;
    private ListView mGroupListView;
    private GroupListAdapter mDemoGroupListAdapter;
    /**
     * Groups the user can chat in, keyed by group id; a tapped row opens a chat only when its id
     * is a key here. Set in onResume and replaced by updateAdapter.
     */
    private Map<String, Group> mGroupMap;
    /**
     * Rows last loaded into the adapter; SearchTask filters over this list when the search key is
     * not empty.
     */
    private List<GroupCreateInfo> mResultList;
    /**
     * Copy of the loaded rows, kept apart from the adapter's contents so that clearing the search
     * brings back every group even after a filtered subset was shown.
     */
    private List<GroupCreateInfo> cloneResultList;
    private UpdateGroupBroadcastReciver mBroadcastReciver;
    /**
     * Group picked by the latest tap or row button, shared by all the click handlers.
     */
    private GroupCreateInfo result;
    private EditText searchEdit;
    private ShareInfoModel shareInfoModel;
    /**
     * Holds the "RCSconnectStatus" flag that the row button checks before opening a chat.
     */
    private SharedPreferences mySharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        mySharedPreferences = getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        // initView must run before initData, which uses searchEdit and mGroupListView.
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.ACTION_DEMO_GROUP_MESSAGE);
        if (mBroadcastReciver == null) {
            mBroadcastReciver = new UpdateGroupBroadcastReciver();
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReciver, intentFilter);
        mGroupListView.setOnItemClickListener(this);
        // Creates the adapter here so that onResume, which runs next, can call
        // notifyDataSetChanged on it.
        initData();
    }

    private void initView() {
        searchEdit = (EditText) findViewById(R.id.share_search);
        mTitleBar = (YspTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getResources().getString(R.string.main_group));
        mGroupListView = (ListView) findViewById(R.id.de_group_list);
        mGroupListView.setItemsCanFocus(false);
        mGroupListView.setEmptyView(findViewById(R.id.group_list_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("GroupListActivity", "onResume");
        mGroupMap = DemoContext.getInstance(this).getGroupMap();
        // initData below replaces this list and cloneResultList with the database rows whenever
        // DemoContext is available, so the DemoContext list lasts only until then.
        mResultList = DemoContext.getInstance(this).getResult();
        cloneResultList = new ArrayList<GroupCreateInfo>(mResultList);
        mDemoGroupListAdapter.notifyDataSetChanged();
        initData();
        // Attaches the search watcher to searchEdit.
        initSearchEvent();
    }

    private void initData() {
        // Share mode shows the search box and reads the ShareInfoModel from the "shareInfoModel"
        // bundle extra.
        if ("share".equals(getIntent().getAction())) {
            searchEdit.setVisibility(View.VISIBLE);
            shareInfoModel = (ShareInfoModel) getIntent().getBundleExtra("shareInfoModel").getSerializable("shareInfoModel");
        }
        mResultList = new ArrayList<GroupCreateInfo>();
        if (DemoContext.getInstance(this) != null) {
            mResultList = new DatabaseUtil().queryGroups();
            cloneResultList = new ArrayList<GroupCreateInfo>(mResultList);
            // Each call builds a new adapter over the database rows, so any filtered result from
            // an earlier search is dropped.
            mDemoGroupListAdapter = new GroupListAdapter(this, mResultList);
            mGroupListView.setAdapter(mDemoGroupListAdapter);
            mDemoGroupListAdapter.setOnItemButtonClick(new GroupListAdapter.OnItemButtonClick() {

                @Override
                public boolean onButtonClick(int position, View v) {

                    result = (GroupCreateInfo) mDemoGroupListAdapter.getItem(position);

                    if (result != null) {
                        if (mGroupMap.containsKey(result.getId()) && mySharedPreferences.getBoolean("RCSconnectStatus", false)) {
                            RongIM.getInstance().startGroupChat(GroupListActivity.this, result.getId(), result.getName());
                            finish();
                        } else {
                            Toast.makeText(GroupListActivity.this, "IM功能暂时不可用", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }

                    return false;
                }
            });
            mDemoGroupListAdapter.notifyDataSetChanged();

        }
    }

    private void initSearchEvent() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts its own SearchTask with the whole current text; every
                // task's onPostExecute replaces the adapter contents.
                SearchTask searchTask = new SearchTask();
                searchTask.execute(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * ShareUtil calls this after the share message is sent; it returns ShareActivity.RESPONSE_CODE
     * to the caller and closes.
     */
    @Override
    public void onClick() {
        setResult(ShareActivity.RESPONSE_CODE);
        finish();
        Toast.makeText(GroupListActivity.this, "已发送", Toast.LENGTH_SHORT).show();
    }

    private class UpdateGroupBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the groups from the database on ACTION_DEMO_GROUP_MESSAGE broadcasts.
            if (intent.getAction().equals(MainActivity.ACTION_DEMO_GROUP_MESSAGE)) {
                initData();
                Log.e("GroupListActivity", "---push----UpdateGroupBroadcastReciver---");
            }
        }
    }


    @Override
    public void onDestroy() {
        if (mDemoGroupListAdapter != null) {
            mDemoGroupListAdapter = null;
        }
        if (mBroadcastReciver != null) {
            unregisterReceiver(mBroadcastReciver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In share mode, builds a ShareModel from the tapped group (member count, id, portrait,
        // name, GROUP item type) and shows ShareUtil's dialog. This activity is set as the success
        // listener, so onClick() ends it.
        if (getIntent() != null && "share".equals(getIntent().getAction())) {
            shareInfoModel = (ShareInfoModel) getIntent().getBundleExtra("shareInfoModel").getSerializable("shareInfoModel");
            ShareModel shareModel = new ShareModel();
            // Taken from the list's own adapter, so the item is the row as it is currently
            // filtered.
            result = (GroupCreateInfo) parent.getAdapter().getItem(position);
            shareModel.setMemberCount(result.getNumber());
            shareModel.setTargetId(result.getId());
            shareModel.setAvatar(result.getPortraitUri());
            shareModel.setName(result.getName());
            shareModel.setItemType(ShareItemEnum.GROUP);
            shareInfoModel.setShareModel(shareModel);
            shareInfoModel.setType(Conversation.ConversationType.GROUP);
            ShareUtil shareUtil = new ShareUtil(this);
            shareUtil.setData(shareInfoModel);
            shareUtil.setOnSendMessageSuccessListener(this);
            shareUtil.showDialog();
        } else if (mResultList != null && position != -1 && position < mResultList.size()) {
            result = (GroupCreateInfo) mDemoGroupListAdapter.getItem(position);
            if (result != null && mGroupMap.containsKey(result.getId())) {
                RongIM.getInstance().startGroupChat(GroupListActivity.this, result.getId(), result.getName());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 1004 and 1005 are handled. For those, the map and list from the
        // returned intent are adopted, then initData reloads from the database and replaces the
        // adapter that updateAdapter has just set.
        switch (resultCode) {
            case 1004:
            case 1005:
                Toast.makeText(GroupListActivity.this,"onActivityResult---status", Toast.LENGTH_SHORT).show();
                updateAdapter(data);
                initData();
                break;

        }

    }

    private void updateAdapter(Intent intent) {

        Log.e("", "------updateAdapter------");

        if (mDemoGroupListAdapter != null) {
            Bundle bundle = intent.getExtras();

            // The extras are expected to carry the group map under "result1" and the group list
            // under "result2".
            Map<String, Group> newGroupMap = (HashMap<String, Group>) bundle.get("result1");
            List<GroupCreateInfo> newResultList = (List<GroupCreateInfo>) bundle.get("result2");

            mGroupMap = newGroupMap;
            mResultList = newResultList;
            mDemoGroupListAdapter = new GroupListAdapter(this, newResultList);
            mGroupListView.setAdapter(mDemoGroupListAdapter);
            mDemoGroupListAdapter.setOnItemButtonClick(new GroupListAdapter.OnItemButtonClick() {

                @Override
                public boolean onButtonClick(int position, View v) {
                    result = (GroupCreateInfo) mDemoGroupListAdapter.getItem(position);
                    if (result != null) {
                        // Opens the chat for a group in mGroupMap. Otherwise it shows a toast, but
                        // only when DemoContext exists and the member count equals
                        // Globals.GROUPMAX; the callback always returns true.
                        if (mGroupMap.containsKey(result.getId()))
                            RongIM.getInstance().startGroupChat(GroupListActivity.this, result.getId(), result.getName());
                        else if (DemoContext.getInstance(GroupListActivity.this) != null && result.getNumber() == Globals.GROUPMAX) {
                            WinToast.toast(GroupListActivity.this, "群组人数已满");
                        }
                    }

                    return true;
                }
            });
        } else {
            mDemoGroupListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // Every view id, including back and upClass, closes the screen.
        switch (v.getId()) {
            case R.id.back:
            case R.id.upClass:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Filters on a background thread while reading the activity's mResultList and cloneResultList
     * fields, then hands the result to the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Void, List<GroupCreateInfo>> {

        @Override
        protected List<GroupCreateInfo> doInBackground(String... params) {
            String searchKey = params[0];
            List<GroupCreateInfo> filterDateList = new ArrayList<GroupCreateInfo>();
            if (TextUtils.isEmpty(searchKey)) {
                // An empty key restores a copy of every loaded group.
                filterDateList = new ArrayList<GroupCreateInfo>(cloneResultList);
            } else {
                filterDateList.clear();
                for (GroupCreateInfo groupCreateInfo : mResultList) {
                    String name = groupCreateInfo.getName();
                    if (!TextUtils.isEmpty(name)) {
                        if (compare(name, searchKey)) {
                            // Skips a group whose id is already in the result, so each id appears
                            // once.
                            if (!verdictSame(filterDateList, groupCreateInfo)) {
                                filterDateList.add(groupCreateInfo);
                            }
                        }
                    }
                }
            }

            return filterDateList;
        }

        @Override
        protected void onPostExecute(List<GroupCreateInfo> groupCreateInfos) {
            // Runs on the UI thread and swaps the adapter's contents for the filtered list.
            mDemoGroupListAdapter.clear();
            mDemoGroupListAdapter.addCollection(groupCreateInfos);
            mDemoGroupListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Matches case-insensitively. It is true when the upper-cased name contains the upper-cased
     * key, or when CharacterParser.getSelling of the upper-cased name starts with it. For example,
     * name "Team A" with key "am" gives "TEAM A", which contains "AM", so the result is true.
     */
    private boolean compare(String userName, String searchKey) {
        Boolean isCompare = false;
        String nameUpperCase = userName.toUpperCase();
        String searchUpperCase = searchKey.toUpperCase();
        if (nameUpperCase.indexOf(searchUpperCase) != -1 || CharacterParser.getInstance().getSelling(nameUpperCase).startsWith(searchUpperCase)) {
            isCompare = true;
        }
        return isCompare;
    }


    /**
     * Linear scan comparing ids, so building the filtered list costs time quadratic in the number
     * of matches.
     */
    private boolean verdictSame(List<GroupCreateInfo> filterDateList, GroupCreateInfo groupCreateInfo) {
        for (int i = 0, len = filterDateList.size(); i < len; i++) {
            if (filterDateList.get(i).getId().equals(groupCreateInfo.getId())) {
                return true;
            }
        }
        return false;
    }
}
