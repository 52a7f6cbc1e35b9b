/*
 * Lets the user pick where to send a shared item, which arrives in the launching intent's
 * "shareInfo" bundle. The list holds three fixed entries (contacts, groups, a section title) and
 * then recent conversations from RongIM, each matched against the local database; the adapter is
 * attached only once that fetch reports back. Tapping a conversation hands the share data to
 * ShareUtil's send dialog, and its success callback closes the screen. Tapping contacts or groups
 * opens a picker for a result, and a RESPONSE_CODE from the picker also closes the screen. Typing
 * in the search box runs SearchTask over a copy of the list and swaps the matches into the
 * adapter.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.ui.adapter.YspConversationListAdapter;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ShareLinkImage.LinkPreviewCallback;
import com.dravevo.utils.ShareLinkImage.SourceContent;
import com.dravevo.utils.ShareLinkImage.TextCrawler;
import com.dravevo.utils.ShareUtil;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements ShareUtil.OnSendMessageSuccessListener {

    /**
     * Used for both the contact picker and the group picker, so onActivityResult cannot tell them
     * apart; either one answering with RESPONSE_CODE ends this screen.
     */
    private static final int REQUEST_CODE = 1;
    public static final int RESPONSE_CODE = 2;

    private ListView mListView;
    private EditText searchView;
    private TextView emptyText;
    private YspTitleBar titleBar;
    private YspConversationListAdapter yspAdapter;
    /**
     * Holds the fixed entries first and the conversations after them; it feeds the adapter and is
     * the source each SearchTask copies.
     */
    private List<ShareModel> shareModels = new ArrayList<>();
    /**
     * Filled from the intent in initView, then changed by each conversation tap (target and type)
     * and by the link preview (image); the same instance is passed to every picker and dialog.
     */
    private ShareInfoModel shareInfoModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main);

        // Must come before initData, which reads shareInfoModel's URL and uses the list and search
        // views that initView looks up.
        initView();
        initData();
    }

    private void initView() {

        Intent intent =  getIntent();
        if (intent != null) {
            Bundle myBundle = intent.getBundleExtra("shareInfo");
            // The same key "shareInfo" names both the bundle extra and the serializable inside it.
            shareInfoModel = (ShareInfoModel) myBundle.getSerializable("shareInfo");
        }

        titleBar = (YspTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("选择");
        emptyText = (TextView) findViewById(R.id.conversation_empty);
        searchView = (EditText) findViewById(R.id.share_search);

        mListView = (ListView) findViewById(R.id.conversation_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter, not from shareModels, because after a search
                // the adapter holds the filtered list and positions no longer match.
                ShareModel shareModel = (ShareModel) yspAdapter.getItem(position);

                ShareUtil shareUtil = new ShareUtil(ShareActivity.this);

                // Each conversation tap overwrites the shared shareInfoModel with the tapped
                // target and its conversation type before it goes to ShareUtil.
                if (shareModel.getItemType() == ShareItemEnum.CONVERSATION) {
                    Conversation data = (Conversation) shareModel.getItemContent();
                    if (data.getConversationType() == Conversation.ConversationType.GROUP) {
                        shareInfoModel.setShareModel(shareModel);
                        shareInfoModel.setType(Conversation.ConversationType.GROUP);
                        shareUtil.setData(shareInfoModel);
                    } else if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        DatabaseUtil dbUtil = new DatabaseUtil();
                        dbUtil.queryByUuid(data.getTargetId());
                        shareInfoModel.setShareModel(shareModel);
                        shareInfoModel.setType(Conversation.ConversationType.PRIVATE);
                        shareUtil.setData(shareInfoModel);
                    }
                    // After a send succeeds, ShareUtil calls onClick below, which closes this
                    // screen.
                    shareUtil.setOnSendMessageSuccessListener(ShareActivity.this);
                    shareUtil.showDialog();
                }else if (shareModel.getItemType() == ShareItemEnum.CONTACT) {
                    // The picker gets the share data in a bundle under "shareInfoModel", with
                    // action "share"; its result is handled in onActivityResult.
                    Intent intent = new Intent(ShareActivity.this, SeekContactsActivity.class);
                    intent.setAction("share");
                    Bundle myBundle = new Bundle();
                    myBundle.putSerializable("shareInfoModel", shareInfoModel);
                    intent.putExtra("shareInfoModel", myBundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }else if (shareModel.getItemType() == ShareItemEnum.GROUP) {
                    Intent intent = new Intent(ShareActivity.this, GroupListActivity.class);
                    intent.setAction("share");
                    Bundle myBundle = new Bundle();
                    myBundle.putSerializable("shareInfoModel", shareInfoModel);
                    intent.putExtra("shareInfoModel", myBundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        // emptyText is shown by the ListView whenever the adapter has no rows.
        mListView.setEmptyView(emptyText);

    }

    private void initData() {

        // Added before the conversations so these three rows always sit at the top; the SMALLTITLE
        // row is the heading over the recent chats.
        shareModels.add(new ShareModel(ShareItemEnum.CONTACT, "通讯录"));
        shareModels.add(new ShareModel(ShareItemEnum.GROUP, "群组"));
        shareModels.add(new ShareModel(ShareItemEnum.SMALLTITLE, "最近聊天"));
        yspAdapter = new YspConversationListAdapter(ShareActivity.this);
        // The fetch is asynchronous; both callbacks attach the adapter, so on an error the list
        // still shows the three fixed rows.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversations) {

                if (conversations != null) {
                    for (Conversation data : conversations) {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setItemType(ShareItemEnum.CONVERSATION);
                        // A group conversation is listed only if the local group table has its
                        // target id; a private one only if the user table has it. Other
                        // conversation types and unknown ids are left out.
                        if (data.getConversationType() == Conversation.ConversationType.GROUP) {
                            DatabaseUtil dbUtil = new DatabaseUtil();
                            GroupCreateInfo info = dbUtil.findGroupById(data.getTargetId());
                            if (info != null) {
                                shareModel.setName(info.getName());
                                shareModel.setAvatar(info.getPortraitUri());
                                shareModel.setTargetId(info.getId());
                                // The member count comes from the group record; private chats get
                                // 0.
                                shareModel.setMemberCount(info.getNumber());
                                shareModel.setItemContent(data);
                                shareModels.add(shareModel);
                            }
                        } else if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            DatabaseUtil dbUtil = new DatabaseUtil();
                            UserInfo info = dbUtil.queryByUuid(data.getTargetId());
                            if (info != null) {
                                shareModel.setName(info.getName());
                                shareModel.setAvatar(String.valueOf(info.getPortraitUri()));
                                shareModel.setTargetId(info.getUserId());
                                shareModel.setMemberCount(0);
                                shareModel.setItemContent(data);
                                shareModels.add(shareModel);
                            }
                        }
                    }
                }
                yspAdapter.addCollection(shareModels);
                mListView.setAdapter(yspAdapter);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                yspAdapter.addCollection(shareModels);
                mListView.setAdapter(yspAdapter);
            }
        });

        // The search listener goes in before the conversations arrive, so an early search copies
        // only what shareModels holds at that moment.
        initSearchEvent();

        // Fetches a preview of the share URL in the background; when it returns, its first image
        // becomes the share's image URI.
        TextCrawler textCrawler = new TextCrawler();
        textCrawler.makePreview(new LinkPreviewCallback() {
            @Override
            public void onPre() {
            }

            @Override
            public void onPos(SourceContent sourceContent, boolean isNull) {
                if(sourceContent != null){
                    Log.d("test", ""+sourceContent.getImages().size());
                    Log.d("test", sourceContent.getCannonicalUrl());
                    Log.d("test", sourceContent.getDescription());
                    Log.d("test", sourceContent.getFinalUrl());
                    Log.d("test", sourceContent.getTitle());
                    // Only the first image found is used; with none, the image URI is left as it
                    // came in the intent.
                    if(sourceContent.getImages().size() > 0){

                        String urlImage =  sourceContent.getImages().get(0);
                        Log.d("test", urlImage);
                        shareInfoModel.setImageUri(urlImage);
                    }
                }
            }
        }, shareInfoModel.getUrl());
    }

    private void initSearchEvent() {
        searchView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change of the text starts a new task, and each task replaces the adapter
                // contents when it finishes.
                SearchTask  searchTask = new SearchTask();
                searchTask.execute(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick() {
        // Called by ShareUtil after a successful send; the toast still shows after finish because
        // it is queued with the system.
        finish();
        showToast("已发送");
    }

    private void showToast(String content) {
        Toast.makeText(ShareActivity.this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESPONSE_CODE from a picker closes this screen; any other result, such as a back
        // press, keeps the list open.
        if (resultCode == RESPONSE_CODE) {
            switch (requestCode) {
                case REQUEST_CODE:
                    finish();
                    break;
            }

        }
    }

    /**
     * Filters the list off the main thread: a copy is taken in onPreExecute, matched in
     * doInBackground, and swapped into the adapter in onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Void, List<ShareModel>> {

        String searchKey;
        List<ShareModel> models;

        // The search reads a copy made on the main thread, where the conversations are added.
        @Override
        protected void onPreExecute() {
            models = new ArrayList<>(shareModels);
        }

        @Override
        protected List<ShareModel> doInBackground(String... strings) {

            // Only the first argument is read; execute is called with exactly one string.
            searchKey = strings[0];

            List<ShareModel> filterDateList = new ArrayList<>();

            // An empty key gives back the whole copy, fixed rows and title included; a non-empty
            // key keeps only conversation rows.
            if(TextUtils.isEmpty(searchKey)){
                filterDateList = models;
            }else{
                filterDateList.clear();
                for(ShareModel shareModel : models){
                    if(shareModel.getItemType() == ShareItemEnum.CONVERSATION) {
                        String name = shareModel.getName();
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        // For example, the name "Alice" with the key "lic" matches, because
                        // "ALICE" contains "LIC".
                        if (compare(name, searchKey)) {
                            //判断是否存在
                            if (!verdictSame(filterDateList, shareModel)) {
                                // A second conversation with the same targetId as one already kept
                                // is dropped.
                                filterDateList.add(shareModel);
                            }
                        }
                    }
                }
            }

            return filterDateList;
        }

        @Override
        protected void onPostExecute(List<ShareModel> result) {

            if (result != null) {
                yspAdapter.removeAll();
                yspAdapter.addCollection(result);
                yspAdapter.notifyDataSetChanged();
                // An empty result sets the empty view's text to "no results" and shows it.
                if(result.size()<=0){
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("无结果");
                }
            }
        }
    }

    /**
     *
     * @param src 待查找的全文，str
     * @param key 要查找的字符串，key
     * @return boolean 是否匹配成功
     */
    private boolean compare(String src, String key) {
        // Both strings are upper-cased, so the match ignores case. It is true when the key is
        // found anywhere in the name, or when the string that CharacterParser.getSelling returns
        // for the upper-cased name starts with the key.
        String name = src.toUpperCase();
        String searchKey = key.toUpperCase();
        if (name.indexOf(searchKey) != -1
                || CharacterParser.getInstance().getSelling(name)
                .startsWith(searchKey)) {
            return true;
        }
        return false;
    }


    /**
     *
     * @param filterDateList
     * @param resultModel
     * @return boolean 是否存在
     */
    private boolean verdictSame(List<ShareModel> filterDateList,ShareModel resultModel){
        // A linear scan that compares targetId with equals, so building a result of n rows costs
        // up to n² comparisons.
        int size = filterDateList.size();
        for(int i=0;i<size;i++){
            ShareModel model = filterDateList.get(i);
            String id1 = model.getTargetId();
            String id2 = resultModel.getTargetId();
            if(id1.equals(id2)){return  true;}
        }
        return false;
    }

    private SpannableString spannableStr(String searchKey){
        String str = "未找到与"+"\"" + searchKey + "\"相关的结果";
        SpannableString styledText = new SpannableString(str);
        // "未找到与" is four characters and the quote sits at index 4, so the key starts at index 5.
        // For the key "ab" the span covers 5 to 7, which colours just the key and not the quotes.
        styledText.setSpan(new ForegroundColorSpan(EnterConfig.getInstance().getGlobalColor()), 5, 5 + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return styledText;
    }

}
