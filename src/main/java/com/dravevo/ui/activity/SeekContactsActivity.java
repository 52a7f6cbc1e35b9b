/*
 * Lists the locally stored contacts except admins, sorted by pinyin with a letter side bar, and
 * filters them as the user types. The intent action picks the click behaviour: "share" sends the
 * contact through ShareUtil, "@" mentions a group member, "com.dravevo.FROM_K9_MAIL" returns email
 * and name as a result, and "ysp_group_all" or no action opens DetailContactsActivity. The group
 * modes show only the members named in a JSON "groupMembers" extra. Each keystroke runs a
 * SearchTask that refills sortedList, and the status flag tells clicks which list a position
 * indexes.
 */
package com.dravevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.Search_sortAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.PinyinComparator;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.view.SideBar;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ClearEditText;
import com.dravevo.utils.ShareUtil;

import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索联系人界面
 */

public class SeekContactsActivity extends BaseActivity implements ShareUtil.OnSendMessageSuccessListener {

    //Email回填共享接口
    public static final String EMAIL_ADDRESS_EXTRA = "email_address";
    public static final String EMAIL_NAME_EXTRA = "email_name";
    /**
     * Carries the index of the first visible row at the moment of the pick, as tracked by the
     * scroll listener in initSendMail.
     */
    public static final String EMAIL_FIRST_ITEM = "email_first_select_item";


    /**
     * Holds the rows shown after the latest search or group load. Clicks read it when status is
     * false, and the "@" handler reads it on every click.
     */
    private List<SortModel> sortedList;//@model集合
    /**
     * Holds the source users: all non-admin contacts from the database or, in group modes, the
     * resolved group members.
     */
    private List<UserInfo> list;
    private CharacterParser characterParser;
    /**
     * Holds all non-admin contacts as sorted rows, built once in initView. Searches in the
     * non-group modes filter this list.
     */
    private List<SortModel> SourceDateList;
    private YspTitleBar mTitleBar;
    private PinyinComparator pinyinComparator;
    /**
     * While true, click positions index into SourceDateList; while false, they index into
     * sortedList.
     */
    private boolean status = true;
    private TextView dialog;
    private Search_sortAdapter adapter;
    private ClearEditText mClearEditText;
    private DatabaseUtil dbUtil;
    private ListView sortListView;
    private SideBar sideBar;
    private SharedPreferences mySharedPreferences;
    private int firstItemPosition = 0;

    /**
     * Null or empty selects the default behaviour, in which a click opens the contact's details.
     */
    private String action = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seek_contacts);
        // initView must run first, because the mode setup in initData uses the adapter, list view
        // and title bar that it creates.
        initView();
        initData();

    }

    public void initView() {
        action = getIntent().getAction();
        sortedList = new ArrayList<SortModel>();
        mTitleBar = (YspTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("搜索");
        list = new ArrayList<UserInfo>();
        dbUtil = new DatabaseUtil();
        list = dbUtil.queryAll();
        // Admins are dropped before any rows are built, so SourceDateList never holds them.
        list = removeUserIsAdmin(list);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        SourceDateList = new ArrayList<SortModel>();
        SourceDateList = filledData(list);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new Search_sortAdapter(SeekContactsActivity.this, SourceDateList);
        sortListView.setAdapter(adapter);
        // Sets the initial scroll position from the "com.dravevo.K9.show.pos" extra, or 0 when the
        // extra is absent.
        int showPosition = getIntent().getIntExtra("com.dravevo.K9.show.pos", 0);
        sortListView.setSelection(showPosition);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        /**
         * 默认取消edittext自动获取焦点
         */
        mClearEditText.clearFocus();

    }

    private void initData() {
        mySharedPreferences = getApplication().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 is ignored and leaves the list where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });


        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框中的值来过滤数据并更新ListView
                SearchTask searchTask = new SearchTask();
                // A new task runs for each text change, because an AsyncTask can execute only
                // once. With the default serial executor, results are applied in keystroke order,
                // so the latest text wins.
                searchTask.execute(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each init method checks the action itself, and the four actions are distinct, so at most
        // one of them installs a click listener.
        initAllGroup();
        initAt();
        initSendMail();
        initShare();

        if (TextUtils.isEmpty(action)) {
            // With no action this is the plain contact list, and clicks open the contact's
            // details.
            listItemClick();
        }
    }

    private void initShare() {
        if ("share".equals(action)) {
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is taken from the adapter, so it matches whatever list the last
                    // search displayed.
                    SortModel model = (SortModel) parent.getAdapter().getItem(position);
                    // The "shareInfoModel" bundle extra is read on every click, and its model is
                    // given a private-conversation target for the clicked contact.
                    ShareInfoModel shareInfoModel = (ShareInfoModel) getIntent().getBundleExtra("shareInfoModel").getSerializable("shareInfoModel");
                    ShareModel shareModel = new ShareModel();
                    shareModel.setItemType(ShareItemEnum.CONTACT);
                    shareModel.setName(model.getUserInfo().getName());
                    shareModel.setAvatar(model.getUserInfo().getAvatar());
                    shareModel.setTargetId(model.getUserInfo().getUuid());
                    shareModel.setMemberCount(0);
                    shareInfoModel.setType(Conversation.ConversationType.PRIVATE);
                    shareInfoModel.setShareModel(shareModel);
                    ShareUtil shareUtil = new ShareUtil(SeekContactsActivity.this);
                    shareUtil.setData(shareInfoModel);
                    shareUtil.setOnSendMessageSuccessListener(SeekContactsActivity.this);
                    shareUtil.showDialog();

                }
            });
        }
    }

    private void initAt() {
        if ("@".equals(action)) {
            mTitleBar.setGoBackVisible(View.VISIBLE);
            String groupMembers = getIntent().getStringExtra("groupMembers");
            if (!TextUtils.isEmpty(groupMembers)) {
                // Replaces list with the group members, so later searches in this mode filter only
                // them.
                list = this.getAvatarList(groupMembers);
                sortedList = filledData(list);
                Collections.sort(sortedList, pinyinComparator);
                adapter.updateListView(sortedList);
            }
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Compares the row with the current user's uuid, stored under "uuid" in the
                    // "ysp_rongCloud" preferences. A match shows a toast instead of mentioning
                    // oneself.
                    if (!sortedList.get(position).getUserInfo().getUuid().equals(mySharedPreferences.getString("uuid", ""))) {
                        io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(sortedList.get(position).getUserInfo().getUuid(), sortedList.get(position).getUserInfo().getName(), Uri.parse(sortedList.get(position).getUserInfo().getAvatar()));
                        RongMentionManager.getInstance().mentionMember(userInfo);
                        finish();
                    } else {

                        Toast.makeText(SeekContactsActivity.this, "不能@自己", Toast.LENGTH_SHORT).show();

                    }


                }
            });

        }

    }

    private void initAllGroup() {
        if ("ysp_group_all".equals(action)) {
            mTitleBar.setTitle("");
            String groupMembers = getIntent().getStringExtra("groupMembers");
            if (!TextUtils.isEmpty(groupMembers)) {
                list = this.getAvatarList(groupMembers);
                sortedList = filledData(list);
                Collections.sort(sortedList, pinyinComparator);
                adapter.updateListView(sortedList);
            }
            // Searches in group mode also leave status false, so clicks here always resolve
            // through sortedList.
            status = false;
            listItemClick();


        }
    }

    private void initSendMail() {

        if ("com.dravevo.FROM_K9_MAIL".equals(action)) {
            mTitleBar.setTitle("选择收件人");
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getSelectedUserInfo resolves the position against whichever list the adapter
                    // is showing.
                    String address = getSelectedUserInfo(position).getEmail();
                    String name = getSelectedUserInfo(position).getName();
                    Intent i = new Intent();
                    i.putExtra(EMAIL_ADDRESS_EXTRA, address);
                    i.putExtra(EMAIL_NAME_EXTRA, name);
                    i.putExtra(EMAIL_FIRST_ITEM, firstItemPosition);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
            sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Records the first visible row on every scroll, so the result carries the
                    // last scroll position seen before the pick.
                    firstItemPosition = firstVisibleItem;
                }
            });
        }
    }

    private UserInfo getSelectedUserInfo(int position) {
        UserInfo userInfo;
        // Example: after a search for "li", status is false, so position 2 is the third filtered
        // row and not the third contact overall.
        if (!status) {
            userInfo = sortedList.get(position).getUserInfo();
        } else {
            userInfo = SourceDateList.get(position).getUserInfo();
        }

        return userInfo;
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<UserInfo> users) {
        List<SortModel> sortList = new ArrayList<SortModel>();

        // Each row's section letter is the upper-cased first letter of the name's pinyin, or "#"
        // when that is not A–Z. For example, pinyin "zhang" gives "Z". substring(0, 1) needs a
        // non-empty pinyin string.
        for (int i = 0, length = users.size(); i < length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setUserInfo(users.get(i));
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(users.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            sortList.add(sortModel);

        }
        return sortList;
    }


    /**
     * 判断输入框的值跟列表的成员值是否相符
     */
    private boolean compare(String name, String filterStr) {

        boolean flag = false;

        String nameUpperCase = name.toUpperCase();
        String filterUpperCase = filterStr.toUpperCase();


        // Case is ignored by upper-casing both sides. A value matches when it contains the filter
        // anywhere, or when getSelling of the upper-cased value starts with it.
        if (nameUpperCase.indexOf(filterUpperCase) != -1 || characterParser.getSelling(nameUpperCase).startsWith(filterUpperCase)) {
            flag = true;
        }

        return flag;
    }

    /**
     * 检查有无重复元素
     *
     * @param sourceList 原有list
     * @param model      需要检验的model
     */
    private boolean verdictSame(List<SortModel> sourceList, SortModel model) {

        // Linear scan by uuid: building n result rows costs up to about n²/2 comparisons. It keeps
        // a contact from appearing twice even if the source holds it twice.
        int listSize = sourceList.size();
        for (int i = 0; i < listSize; i++) {

            if (sourceList.get(i).getUserInfo().getUuid().equals(model.getUserInfo().getUuid())) {
                /* 相等则说明重复元素存在 */
                return true;
            }

        }
        return false;
    }

    @Override
    public void onClick() {
        // Called by ShareUtil after a message is sent. It reports ShareActivity.RESPONSE_CODE as
        // the result and closes the screen.
        setResult(ShareActivity.RESPONSE_CODE);
        finish();
        Toast.makeText(SeekContactsActivity.this, "已发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * Filters on a background thread and swaps the results in on the UI thread. doInBackground
     * only reads SourceDateList and list; sortedList, status and the adapter are changed only in
     * onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Void, List<SortModel>> {
        /**
         * What status becomes when this task's rows are shown. It is set in the background and
         * applied in onPostExecute, so clicks keep matching the rows on screen meanwhile.
         */
        private boolean showsAll;

        @Override
        protected List<SortModel> doInBackground(String... params) {


            String filterStr = params[0];


            List<SortModel> filterDateList = new ArrayList<SortModel>();

            // showsAll ends true only for an empty filter over all contacts, which means clicks
            // resolve against SourceDateList.
            showsAll = false;
            if (TextUtils.isEmpty(filterStr)) {
                if (!"ysp_group_all".equals(action) && !"@".equals(action)) {
                    showsAll = true;
                    // A copy, so the sort in onPostExecute leaves SourceDateList, which the next
                    // search may be reading, unchanged.
                    filterDateList = new ArrayList<SortModel>(SourceDateList);
                } else {
                    // All members afresh from list, not sortedList, which holds only the last
                    // results and is cleared in onPostExecute.
                    filterDateList = filledData(list);


                }

            } else {

                filterDateList.clear();

                // The non-group modes search all contacts, while the group modes rebuild rows from
                // list so that only members are searched.
                if (!"ysp_group_all".equals(action) && !"@".equals(action)) {

                    for (SortModel sortModel : SourceDateList) {
                        String name = sortModel.getUserInfo().getName();
                        String position = sortModel.getUserInfo().getPosition();
                        String phone = sortModel.getUserInfo().getTel();
                        String department = sortModel.getUserInfo().getDepartment();
                        // A row matches if the lower-cased filter is contained in getInSelling or
                        // getSelling of the name, or if compare matches the name, position, phone
                        // or department. For example, "138" matches any phone number containing
                        // 138.
                        if (characterParser.getInSelling(name).toLowerCase().contains(filterStr.toLowerCase()) || characterParser.getSelling(name).toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || compare(name, filterStr) || compare(position, filterStr) || compare(phone, filterStr) || compare(department, filterStr)) {

                            if (!verdictSame(filterDateList, sortModel)) {

                                filterDateList.add(sortModel);
                            }
                        }
                    }
                } else {
                    // The rows are rebuilt on each search, so results never depend on sortedList,
                    // which is cleared when results are applied.
                    for (SortModel sortModel : filledData(list)) {
                        String name = sortModel.getUserInfo().getName();
                        String position = sortModel.getUserInfo().getPosition();
                        String phone = sortModel.getUserInfo().getTel();
                        String department = sortModel.getUserInfo().getDepartment();
                        if (characterParser.getInSelling(name).toLowerCase().contains(filterStr.toLowerCase()) || characterParser.getSelling(name).toLowerCase().indexOf(filterStr.toLowerCase()) != -1 || compare(name, filterStr) || compare(position, filterStr) || compare(phone, filterStr) || compare(department, filterStr)) {


                            if (!verdictSame(filterDateList, sortModel)) {
                                filterDateList.add(sortModel);
                            }
                        }
                    }
                }

            }
            return filterDateList;

        }

        @Override
        protected void onPostExecute(List<SortModel> filterDateList) {

            // 根据a-z进行排序

            Collections.sort(filterDateList, pinyinComparator);
            // sortedList is refilled to mirror the adapter's rows exactly, which the
            // position-based click handlers rely on.
            sortedList.clear();
            sortedList.addAll(filterDateList);
            status = showsAll;
            adapter.updateListView(filterDateList);

        }
    }

    /**
     * Expects a JSON array of user ids. For example, ["a","b"] with b unknown to the database
     * yields one user. On malformed JSON, the users resolved before the error are returned,
     * possibly none.
     */
    public List<UserInfo> getAvatarList(String originalStr) {
        List<UserInfo> list = new ArrayList<>();

        try {
            JSONArray groupMemIdArray = new JSONArray(originalStr);
            int length = groupMemIdArray.length();

            for (int i = 0; i < length; i++) {
                UserInfo userInfo = dbUtil.queryUserInfoById(groupMemIdArray.getString(i));
                if (userInfo != null)
                    list.add(userInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Passes the clicked contact as the serializable "userInfo" extra. Which list the position
     * indexes follows status.
     */
    public void listItemClick() {
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", getSelectedUserInfo(position));
                intent.putExtras(bundle);
                intent.setClass(SeekContactsActivity.this, DetailContactsActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Removes entries in place through the iterator, so the caller's list itself changes. Only an
     * isAdmin string equal to "true", ignoring case, removes a user; null keeps it.
     */
    private List<UserInfo> removeUserIsAdmin(List<UserInfo> list) {
        Iterator<UserInfo> iterator = list.iterator();


        while (iterator.hasNext()) {
            UserInfo bean = iterator.next();
            if (Boolean.parseBoolean((bean.getIsAdmin()))) {
                iterator.remove();
            }
        }

        return list;
    }

}
