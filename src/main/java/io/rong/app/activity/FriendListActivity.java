/*
 * Shows the locally stored contacts, minus admins, as a pinyin-sorted checkable list with a letter
 * side bar and a search box. It acts on the checked entries according to the state in the
 * launching intent: create a group or open a private chat, add members to a group, remove members
 * from a group, or compose an SMS to their numbers. onCreate reads the own uuid, initView binds
 * the views, and initData loads the contacts, builds sourceDateList through filterData(int) and
 * filledData, and wires the listeners. Item clicks toggle status flags on entries that
 * sourceDateList and the search result sortedList share, and getAllCheckedUserInfo counts them
 * from sourceDateList. The title-bar button runs defineClick, which sends requests through
 * HttpMethods; the inner subscriber classes close the progress dialog, then update caches, the
 * database or the result intent, and finish.
 */
package io.rong.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.SeekContactAdapter;
import com.dravevo.adapter.SeekFriendPinYinComparator;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.Globals;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.dialog.CreateGroupDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.view.SideBar;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ClearEditText;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ToastUtils;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.model.SortModelHaveCheck;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表作用：创建群组，邀请群成员，踢群员 state == 1：创建群组显示好友列表， state == 2:群聊中添加好友
 * state == 3:删除群组中的成员 state == 4:群发短信
 */
public class FriendListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 内部PinYin 排序 a-z.A-Z
	 */
	private SeekFriendPinYinComparator seekFriendPinYinComparator;

	private ListView sortListView;
	private SideBar sideBar;
	/**
	 * Letter pop-up view that initView hands to sideBar through setTextView.
	 */
	private TextView dialog;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 搜索过滤后的联系人列表
	 */
	private List<SortModelHaveCheck> sortedList;
	private List<SortModelHaveCheck> sourceDateList; // 全部联系人数据 sourceDate

	/**
	 * 联系人原始数据
	 */
	private List<UserInfo> list;
	/**
	 * 本地联系人SQL DataBase
	 */
	private DatabaseUtil dbUtil;

	/**
	 * 结果右上角 添加成员/创建群组
	 */
	private TextView defineButton;
	private ClearEditText mClearEditText;

	/**
	 * 创建群组state ==1 邀请好友state==2 删除成员state==3 群发短信state==4
	 */
	private SharedPreferences mySharedPreferences;
	private int state;
	/**
	 * Own user id from the ysp_rongCloud preferences, or an empty string when it is absent;
	 * filterData and createGroupEvent compare contact uuids against it.
	 */
	private String uuid;
	/**
	 * Member ids from the intent; state 3 parses them as a JSON array, state 2 tests them with
	 * judgeExist, and DeleteGroupMemberSubscriber rewrites them after a removal.
	 */
	private String uuids;
	private SeekContactAdapter adapter;
	/**
	 * True while the search box is empty, meaning list positions index sourceDateList; false means
	 * they index sortedList.
	 */
	private boolean status = true;
	/**
	 * Progress dialog most recently created by showRoundProcessDialog; each call replaces it, and
	 * closeProcessDialog dismisses whichever one is current.
	 */
	private Dialog mDialog;
	/**
	 * Set by addMemberToGroup and read by AddGroupMemberSubscriber when it builds the result
	 * intent.
	 */
	private int newAmount = 0;

	private String newMembers;
	/**
	 * Group id from the intent, sent by quitGroup and used by DeleteGroupMemberSubscriber to
	 * update the group.
	 */
	private String gid = "";
	/**
	 * FROMHERE names the bundle extra that carries STATE; NEWAMOUNT and NEWUUIDS are the extras of
	 * the result intent returned after members are added.
	 */
	public static final String FROMHERE = "from";
	public static final String STATE = "state";
	public static final String NEWAMOUNT = "newAmount";
	public static final String NEWUUIDS = "newUuids";

	private YspTitleBar mTitleBar;
	private TextView emptyContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_ui_list_test);
		// uuid must be read before initData, because filterData and setFillData compare every
		// contact against it.
		mySharedPreferences = getSharedPreferences("ysp_rongCloud",
				Context.MODE_PRIVATE);

		uuid = mySharedPreferences.getString("uuid", "");
		// initView must run first, since initData writes to defineButton, mTitleBar, sortListView
		// and emptyContent.
		initView();
		initData();
	}

	private void initView() {

		emptyContent = (TextView) findViewById(R.id.empty_content);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mTitleBar = (YspTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle(getResources().getString(R.string.main_group));
		defineButton = (TextView) mTitleBar.findViewById(R.id.extras_title);
		defineButton.setVisibility(View.VISIBLE);
		defineButton.setOnClickListener(this);

		sideBar = (SideBar) findViewById(R.id.sidrbar1);
		dialog = (TextView) findViewById(R.id.dialog1);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
	}

	private void initData() {
		characterParser = CharacterParser.getInstance();
		seekFriendPinYinComparator = new SeekFriendPinYinComparator();
		dbUtil = new DatabaseUtil();
		// The intent must carry a bundle under FROMHERE. sourceDateList is assigned only for
		// states 1 to 4, so any other state leaves it null when it is sorted below.
		state = getIntent().getBundleExtra(FROMHERE).getInt(STATE);
		uuids = getIntent().getStringExtra("uuids");
		gid = getIntent().getStringExtra("gid");
		list = new ArrayList<>();
		// The queried list replaces the empty one created above, and removeUserIsAdmin then drops
		// admins from it in place.
		list = dbUtil.queryAll();
		list = removeUserIsAdmin(list);
		// Wrapping the list in a CopyOnWriteArrayList lets filterData remove entries with
		// list.remove while its iterator walks a snapshot, so the loop does not fail with a
		// ConcurrentModificationException.
		list = new CopyOnWriteArrayList<>(list);
		filterData(state);

		// The same sorted list is handed to the adapter, so list positions match sourceDateList
		// indexes until a search replaces the data.
		Collections.sort(sourceDateList, seekFriendPinYinComparator);
		adapter = new SeekContactAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setEmptyView(emptyContent); /*
												 * 数据为空时候,显示图片及提示
												 */
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(parent, view, position, id);
			}
		});
		setSideBarEvent();
		setSearchViewEvent();
		// With no contacts, the empty view shown by the ListView gets this text.
		if (sourceDateList.size() == 0) {
			emptyContent.setText("暂无数据");
		}
	}

	/**
	 * state == 1 创建群组 调用是filledData()方法填充联系人数据 state == 2 添加成员时 根据传递过来的uuid做删除操作
	 * state == 3 删除群组成员，根据传递过来的uuid做添加list集合操作
	 * 
	 * @param state
	 */
	private void filterData(int state) {
		// The iterator is created before the switch; with the copy-on-write list it keeps
		// iterating its snapshot, so the removals in cases 2 and 4 stay consistent.
		Iterator<UserInfo> it = list.iterator();
		switch (state) {
		case 1:
			setFillData();
			break;
		case 2:
			while (it.hasNext()) {
				UserInfo userInfo = it.next();
				// Existing members listed in uuids are dropped, so only non-members can be offered
				// for adding.
				if (StringUtilSub.judgeExist(userInfo.getUuid(), uuids)) {
					list.remove(userInfo);
				}
			}
			setFillData();
			break;
		case 3:
			// In state 3 only current members are shown, rebuilt one id at a time from the JSON
			// array in uuids.
			list.clear();
			try {
				JSONArray jsonArray = new JSONArray(uuids);
				for (int j = 0; j < jsonArray.length(); j++) {
					UserInfo userInfo = dbUtil.queryUserInfoById(jsonArray
							.optString(j));
					// Ids missing from the local database and the own uuid are skipped, so the
					// user cannot remove themselves.
					if (userInfo != null && !userInfo.getUuid().equals(uuid)) {
						list.add(userInfo);
					}
				}
			} catch (JSONException e) {
				// A malformed uuids string leaves the list empty or only partly filled, and no
				// error is shown.
				e.printStackTrace();
			}
			sourceDateList = filledData(list);
			// setMeWithTrue is not called here, so nothing starts checked and the count reads 0.
			defineButton.setText("删除(" + getAllCheckedUserInfo().size() + ")");
			break;
		case 4:
			while (it.hasNext()) {
				UserInfo userInfo = it.next();
				if (userInfo != null) {
					if (userInfo.getUuid().equals(
							mySharedPreferences.getString("uuid", ""))) {
						list.remove(userInfo);
						// Only the first matching entry for the own uuid is removed before the
						// loop stops.
						break;
					}
				}
			}
			setFillData();
			mTitleBar.setTitle(getResources().getString(R.string.add_contacts));
			break;
		}
	}

	private void setFillData() {
		sourceDateList = filledData(list); /* SortModel集合赋给sourceDateList */
		// This must run after filledData, because filledData resets selecteState to false and only
		// this call sets it back for the own entry, which itemClick then refuses to uncheck.
		setMeWithTrue(sourceDateList, mySharedPreferences.getString("uuid", ""));
		defineButton.setText("确认(" + getAllCheckedUserInfo().size() + ")");
	}

	private void setSideBarEvent() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no entry starts with the touched letter,
				// and the list then stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
	}

	private void setSearchViewEvent() {
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change refilters the whole of sourceDateList from the start.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In SMS mode, once more than nine entries are checked, a click only shows the limit
		// dialog and toggles nothing.
		if (state == 4 && getAllCheckedUserInfo().size() > 9) {
			DialogHelper.showCheckMassTextDialog(FriendListActivity.this);
			return;
		}
		if (!status) { /* 搜索时点击应执行的操作 */
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			// sortedList entries are the same objects held in sourceDateList, so toggling them
			// here changes what getAllCheckedUserInfo counts.
			if (sortedList.get(position).getStatus()) {
				if (!sortedList.get(position).getSortModel().getUserInfo()
						.isSelecteState()) { /* 默认选中的自己不能取消 */
					sortedList.get(position).setStatus(false); /* 将该选中项状态更改为未被选中 */
					checkBox.setChecked(false); /* 将选择框改为未选 */
				}
			} else {
				sortedList.get(position).setStatus(true); /* 将该选中项状态更改为被选中 */
				checkBox.setChecked(true); /* 将选择框改为已选 */
			}
		} else {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			if (sourceDateList.get(position).getStatus()) {
				if (!sourceDateList.get(position).getSortModel().getUserInfo()
						.isSelecteState()) { /* 默认选中的自己不能取消 */
					sourceDateList.get(position).setStatus(false); /* 将该选中项状态更改为未被选中 */
					checkBox.setChecked(false); /* 将选择框改为未选 */
				}
			} else {
				sourceDateList.get(position).setStatus(true); /* 将该选中项状态更改为被选中 */
				checkBox.setChecked(true); /* 将选择框改为已选 */
			}
		}

		// The button label always shows the checked total across the whole list, including entries
		// that the current search hides.
		if (state == 3) {
			defineButton.setText("删除(" + getAllCheckedUserInfo().size() + ")");
		} else {
			defineButton.setText("确认(" + getAllCheckedUserInfo().size() + ")");
		}

	}

	/**
	 * 创建群的逻辑
	 */
	private void createGroupEvent() {
		int size = getAllCheckedUserInfo().size();
		if (size != 0) {
			List<SortModelHaveCheck> list = getAllCheckedUserInfo();
			// The checked entries are checked in this order: only the own user checked gives a
			// warning; exactly two start a private chat with the other one; any other count
			// creates a group up to Globals.GROUPMAX.
			if (list.size() == 1
					&& list.get(0).getSortModel().getUserInfo().getUuid()
							.equals(uuid)) {
				showToast(getResources().getString(
						R.string.group_member_not_only_me));
			} else {
				if (list.size() == 2) {
					for (int i = 0; i < list.size(); i++) {
						// The first checked entry that is not the own user becomes the chat
						// partner; the activity finishes only when such an entry is found.
						if ((!list.get(i).getSortModel().getUserInfo()
								.getUuid().equals(uuid))) {
							startConversation(list.get(i).getSortModel()
									.getUserInfo().getUuid());
							finish();
							break;
						}
					}
				} else {
					if (getAllCheckedUserInfo().size() <= Globals.GROUPMAX) {
						createGroup();
					} else {
						showToast("群组成员上限为" + Globals.GROUPMAX + "人");
					}
				}

			}
		} else {
			showToast(getResources().getString(R.string.group_member_not_empty));
		}
	}

	/**
	 * 右上角完成键的点击事件
	 * 
	 * @param view
	 */
	private void defineClick(View view) {
		if (state == 1) {
			createGroupEvent();
		} else if (state == 2 && getAllCheckedUserInfo().size() <= Globals.GROUPMAX) {/* 群添加成员 */
			addMemberToGroup();
		} else if (state == 3) {/* 群删除成员 */
			final String[] oldAndNewUuids = StringUtilSub
					.splitString(getAllCheckedUserInfo()).split(",");
			// When nothing is checked and the joined id string is empty, split returns a single
			// empty element, which this test catches.
			if (oldAndNewUuids.length <= 1 && "".equals(oldAndNewUuids[0])) {
				showToast("请选择要删除成员");
			} else {
				DialogHelper.deleteGroupMemberDialog(FriendListActivity.this,
						"你确认要删除已选择的" + getAllCheckedUserInfo().size() + "位群成员？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								showRoundProcessDialog(
										FriendListActivity.this,
										R.layout.loading_process_dialog_anim);
								// quitGroup is called with isActive false, and the subscriber
								// keeps the removed ids so it can strip them from uuids
								// afterwards.
								quitGroup(false, oldAndNewUuids,
										new DeleteGroupMemberSubscriber(
												oldAndNewUuids));
							}
						});
			}
		} else if (state == 4) {
			List<SortModelHaveCheck> list = getAllCheckedUserInfo();
			StringBuffer stringBuffer = new StringBuffer();
			if (list != null) {
				for (SortModelHaveCheck smhc : list) {
					// Numbers are joined with a trailing separator, for example "111;222;", and
					// passed as the address extra to the SMS compose view opened through
					// ACTION_VIEW.
					stringBuffer.append(smhc.getSortModel().getUserInfo()
							.getTel());
					stringBuffer.append(";");
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", stringBuffer.toString());
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
				finish();
			}
		} else {
			showToast("群组成员上限为" + Globals.GROUPMAX + "人");
		}

	}

	/**
	 * 给列表过滤
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty query restores the full list and sets status back to true; any other query sets
		// status false, so item positions then index sortedList.
		String filterString = filterStr.toUpperCase();
		List<SortModelHaveCheck> filterDateList = new ArrayList<SortModelHaveCheck>();
		status = false;
		if (TextUtils.isEmpty(filterString)) {
			filterDateList = sourceDateList;
			status = true;
		} else {
			filterDateList.clear();
			for (SortModelHaveCheck sortModelHaveCheck : sourceDateList) { /*
																			 * 遍历联系人
																			 */
				String name = sortModelHaveCheck.getSortModel().getUserInfo()
						.getName().toUpperCase();
				String phone = sortModelHaveCheck.getSortModel().getUserInfo()
						.getTel(); /* 电话号码 */
				String position = sortModelHaveCheck.getSortModel()
						.getUserInfo().getPosition();
				// A contact matches when the query appears in the pinyin of its name, or when
				// compare succeeds on the name, then the phone number, then the position; the
				// first match adds the contact once.
				if (characterParser.getSelling(name).toLowerCase()
						.indexOf(filterString.toLowerCase()) != -1
						|| compare(name,
								filterString)) {/* 支持姓名及拼音的模糊查询 */
					filterDateList.add(sortModelHaveCheck);
				} else if (compare(phone, filterString)) {
					filterDateList.add(sortModelHaveCheck);
				} else if (compare(position, filterString)) {
					filterDateList.add(sortModelHaveCheck);
				}
			}
		}
		/*
		 * 该方法对list内容进行二次排序 联系人按首字母排序
		 */
		Collections.sort(filterDateList, seekFriendPinYinComparator);
		sortedList = filterDateList;
		if (sortedList.size() == 0) {
			// This text is set only when no entry matches; non-empty results do not reset it.
			emptyContent.setText("没有匹配结果");
		}
		adapter.updateListView(sortedList); /*
											 * 更新sortListView 更新联系人ListView
											 */
	}

	private boolean compare(String text, String filter) {
		// text must be non-null, because phone and position values reach here unchecked. A match
		// is a substring of the uppercased text or a prefix of its pinyin.
		String upperText = text.toUpperCase();
		String upperFilter = filter.toUpperCase();
		// For example, text "13800001111" with filter "0000" matches through indexOf, before any
		// pinyin is computed.
		if (upperText.indexOf(upperFilter) != -1
				|| characterParser.getSelling(upperText).startsWith(upperFilter)) {
			return true;
		}
		return false;
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param users
	 * @return
	 */
	@SuppressWarnings("static-access")
	private List<SortModelHaveCheck> filledData(List<UserInfo> users) {
		List<SortModelHaveCheck> filterDateList = new ArrayList<SortModelHaveCheck>();
		int length = users.size();
		for (int i = 0; i < length; i++) {
			SortModelHaveCheck sortModelHaveCheck = new SortModelHaveCheck();
			SortModel sortModel = new SortModel();
			UserInfo userInfo = new UserInfo();
			// The UserInfo from users is used directly, and its selecte state is reset to false on
			// that shared object.
			userInfo = users.get(i);
			userInfo.setSelecteState(false);
			sortModel.setUserInfo(userInfo);
			sortModelHaveCheck.setSortModel(sortModel);
			sortModelHaveCheck.setStatus(false);

			String pinyin = characterParser.getSelling(users.get(i).getName());
			// The pinyin of the name must not be empty, or substring throws. A first letter
			// outside A-Z, such as a digit, files the contact under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModelHaveCheck.getSortModel().setSortLetters(
						sortString.toUpperCase());
			} else {
				sortModelHaveCheck.getSortModel().setSortLetters("#");
			}
			filterDateList.add(sortModelHaveCheck);
		}
		return filterDateList;
	}

	public List<SortModelHaveCheck> getAllCheckedUserInfo() {
		List<SortModelHaveCheck> list = new ArrayList<SortModelHaveCheck>();
		// Scans sourceDateList rather than sortedList, so checked contacts hidden by a search
		// still count.
		for (SortModelHaveCheck smhc : sourceDateList) {
			if (smhc.getStatus()) {
				list.add(smhc);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.extras_title:
			defineClick(v);
			break;
		}
	}

	/**
	 * 新上传群信息，接收服务端返回的新群信息（）
	 * 
	 * @param result
	 *            ：服务端返回数据
	 * @param info
	 *            ：具体封装数据
	 * @return
	 */
	public GroupCreateInfo jsonToGroupInfo(JSONObject result, GroupCreateInfo info) {
		try {

			// "data" holds the group as a JSON string inside the reply and is parsed a second time
			// here.
			JSONObject data = new JSONObject(result.getString("data"));

			// Fields are copied into the caller's info object in order; if any key is missing, the
			// fields already copied stay set, but null is returned.
			info.setId(data.getString("id"));

			info.setName(data.getString("name"));

			info.setIntroduce(data.getString("introduce"));

			info.setNumber(data.getInt("number"));

			info.setMax_number(data.getInt("max_number"));

			info.setCreate_user_id(data.getString("create_user_id"));
			info.setCreate_dateTime(data.getString("create_dateTime"));

			info.setPortraitUri(data.getString("avatar"));

			info.setGourpMembers(data.getString("groupMembers"));
		} catch (JSONException e) {
			e.printStackTrace();
			// no whole group in the reply
			return null;
		}
		return info;
	}

	/**
	 * 本地群数据库插入新群信息（这里是插入从服务端返回的新群信息）
	 * 
	 * @param group
	 *            ：新群信息
	 */
	public void insertNewGroupInfoToSQL(GroupCreateInfo group) {
		DatabaseUtil dbObj = new DatabaseUtil();
		// A false result from insertGroup only triggers a toast; the caller goes on and finishes
		// the activity regardless.
		if (!dbObj.insertGroup(group)) {
			showToast("本地创建群组失败！！！");
		}
	}

	/**
	 * 跳转到群组列表页面
	 */
	public void skip() {
		Intent intent = new Intent();
		intent.setClass(FriendListActivity.this, GroupListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param context
	 *            ：上下文对象
	 * @param layout
	 *            ：R.layout.loading_process_dialog_anim
	 */
	public void showRoundProcessDialog(Context context, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and Search key events are consumed while the dialog shows; every other key,
				// Back included, goes through unchanged.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		View view = LayoutInflater.from(context).inflate(layout, null);
		mDialog.getWindow().setContentView(view);
	}

	public void closeProcessDialog() {
		// Must follow showRoundProcessDialog, since mDialog is assigned only there.
		mDialog.dismiss();

	}

	/**
	 * 创建群组的时候默认选中自己
	 * 
	 * @param list
	 * @param uuid
	 */
	public void setMeWithTrue(List<SortModelHaveCheck> list, String uuid) {
		for (SortModelHaveCheck sortObj : list) {
			String userUuid = sortObj.getSortModel().getUserInfo().getUuid();
			// Entries with an empty uuid are skipped, and every entry whose uuid equals the given
			// one is checked and locked.
			if (!StringUtil.isEmpty(userUuid)) {
				if (userUuid.equals(uuid)) {
					sortObj.setStatus(true);
					sortObj.getSortModel().getUserInfo().setSelecteState(true);
				}
			}
		}

	}

	public class NewGroupInfoSubscriber extends BaseSubscriberAdapter<JSONObject> {

		@Override
		public void onError(String errorMessage) {
			closeProcessDialog();
		}

		@Override
		public void onNext(JSONObject jsonObject) {
			// The progress dialog is closed before parsing, so it also goes away when the reply
			// cannot be used.
			closeProcessDialog();
			GroupCreateInfo infoObj = new GroupCreateInfo();
			infoObj = jsonToGroupInfo(jsonObject, infoObj);
			if (infoObj == null) {
				// a refusal says why; a success reply without a whole group does not
				showToast(jsonObject.optInt("status") == 1 ? "创建群组失败"
						: jsonObject.optString("message", "创建群组失败"));
				return;
			}
			// The new group is cached in DemoContext and its chat opened only when a DemoContext
			// instance exists; the database insert and finish below run in either case.
			if (DemoContext.getInstance(FriendListActivity.this) != null) {
				DemoContext.getInstance(FriendListActivity.this)
						.addGroupCreateInfo(infoObj);
				Map<String, Group> groupMaps = new HashMap<>();
				groupMaps.put(infoObj.getId(), new Group(infoObj.getId(),
						infoObj.getName(), null));
				DemoContext.getInstance(FriendListActivity.this)
						.addInfoGroupMap(groupMaps);
				if (infoObj != null) {
					RongIM.getInstance().startGroupChat(
							FriendListActivity.this, infoObj.getId(),
							infoObj.getName());
				}
			}
			insertNewGroupInfoToSQL(infoObj);

			FriendListActivity.this.finish();
		}
	}

	/**
	 * 删除群成员回调
	 */
	private class DeleteGroupMemberSubscriber extends
			BaseSubscriberAdapter<JSONObject> {

		String[] deleteIds;

		public DeleteGroupMemberSubscriber(String[] uuids) {
			this.deleteIds = uuids;
		}

		@Override
		public void onError(String errorMessage) {
			closeProcessDialog();
		}

		@Override
		public void onNext(JSONObject jsonObject) {
			closeProcessDialog();
			try {
				// On success each removed id is stripped from uuids, and the new list is posted on
				// EventBus and stored for gid. With an empty uuids the activity only shows the
				// toast and stays open. A status of 0 shows the server's message, and any other
				// status does nothing.
				if (jsonObject.getInt("status") == 1) {
					WinToast.toast(FriendListActivity.this, " 删除成功 ");
					if (!TextUtils.isEmpty(uuids)) {
						for (int i = 0; deleteIds.length > 0
								&& i < deleteIds.length; i++) {
							uuids = StringUtilSub.removeOldMemberUuid(uuids,
									deleteIds[i]);
						}

						YspEvent.DeleteGroupMember delete = new YspEvent.DeleteGroupMember(
								uuids, gid);
						EventBus.getDefault().post(delete); /* 发送通知 */
						/*
						 * 根据gid 更新群的成员
						 */
						DemoContext.getInstance(FriendListActivity.this)
								.updateGroupInfoById(gid, uuids);

						// A bare Integer 1 is posted as a second EventBus event after the member
						// update.
						EventBus.getDefault().post(1);
						FriendListActivity.this.finish();
					}
				} else if (jsonObject.getInt("status") == 0) {
					WinToast.toast(FriendListActivity.this,
							jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加群成员的回调更新界面
	 * 
	 */
	public class AddGroupMemberSubscriber extends
			BaseSubscriberAdapter<JSONObject> {

		@Override
		public void onNext(JSONObject jsonObject) {
			closeProcessDialog();
			try {
				// On success the counts are passed back through setResult before finish, so the
				// calling activity receives them. A status other than 1 shows a retry toast and
				// keeps the activity open.
				if (jsonObject.getInt("status") == 1) {
					Intent intent = new Intent();
					// newAmount travels as a String extra, not an int.
					intent.putExtra(NEWAMOUNT, "" + newAmount);
					intent.putExtra(NEWUUIDS, newMembers);
					setResult(RESULT_OK, intent);
					FriendListActivity.this.finish();
					showToast("添加成功");
				} else {
					showToast("成员添加失败,请重新添加");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorMessage) {
			closeProcessDialog();
		}
	}

	/**
	 * 根据分别选中人员创建群组
	 */
	private void createGroup() {
		final CreateGroupDialog createGroupDialog = new CreateGroupDialog(
				FriendListActivity.this, R.style.cike_alert_dialog);
		createGroupDialog.setConfirmOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupNameString = createGroupDialog
						.getNameEditTextValues();
				// The name is checked for emptiness first, then the network; only when both checks
				// pass is the dialog closed and the request sent.
				if (TextUtils.isEmpty(groupNameString)) {
					showToast(getResources().getString(
							R.string.group_name_empty));
				} else {
					if (!NetUtils.isNetworkAvailable(FriendListActivity.this)) {
						ToastUtils.showToast(R.string.net_no_connect);
					} else {
						Map<String, String> map = new HashMap<>();
						String groupName = createGroupDialog
								.getNameEditTextValues();
						map.put("id", uuid);
						map.put("name", groupName);
						map.put("cids", StringUtilSub
								.splitString(getAllCheckedUserInfo()));
						createGroupDialog.cancel();
						showRoundProcessDialog(FriendListActivity.this,
								R.layout.loading_process_dialog_anim);
						// Sends the own uuid, the group name and the comma-joined ids of every
						// checked contact, which include the pre-checked own entry;
						// NewGroupInfoSubscriber handles the reply.
						HttpMethods.getInstance().addIMGroupMembers(uuid,
								groupName,
								StringUtilSub.splitString(getAllCheckedUserInfo()),
								new NewGroupInfoSubscriber());
					}
				}
			}
		});
		createGroupDialog.setQuitOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroupDialog.cancel();
			}
		});
		createGroupDialog.show();
	}

	/**
	 * 群聊中添加成员
	 */
	private void addMemberToGroup() {
		// Read from the intent again; this is the same extra that initData stored in the gid
		// field.
		String gid = getIntent().getStringExtra("gid");
		// 用,把新旧uuids分割开
		String[] oldAndNewUuid = StringUtilSub
				.splitString(getAllCheckedUserInfo()).split(",");
		List<String> checkedUuids = Arrays.asList(oldAndNewUuid);
		// 选中uuids的个数
		newAmount = checkedUuids.size();
		StringBuffer sb = new StringBuffer();
		for (String checkedUuid : checkedUuids) {
			// Empty ids, such as the single empty element produced when nothing is checked, are
			// skipped along with existing members.
			if (!StringUtilSub.judgeExist(checkedUuid, uuids)
					&& !TextUtils.isEmpty(checkedUuid)) {
				if (sb.length() == 0) {
					sb.append(checkedUuid);
				} else {
					sb.append("," + checkedUuid);
				}
			}
		}
		newMembers = sb.toString();
		// With no new ids, a toast is shown and no request is sent.
		if (TextUtils.isEmpty(newMembers)) {
			showToast("请添加新成员");
		} else {
			showRoundProcessDialog(FriendListActivity.this,
					R.layout.loading_process_dialog_anim);
			HttpMethods.getInstance().setupIMGroup(newMembers, gid,
					new AddGroupMemberSubscriber());
		}
	}

	/**
	 * 启动聊天界面
	 * 
	 * @param targetUserId
	 */
	private void startConversation(String targetUserId) {
		RongIM.getInstance().startConversation(this,
				Conversation.ConversationType.PRIVATE, targetUserId, "聊天标题");
	}

	private void showToast(String str) {
		Toast.makeText(FriendListActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 踢人
	 * 
	 * @param isActive
	 * @param quitUuid
	 * @param baseSubscriber
	 */
	public void quitGroup(boolean isActive, String[] quitUuid,
			BaseSubscriberAdapter<JSONObject> baseSubscriber) {
		// When DemoContext has no instance, no request is made and the subscriber is never called.
		if (DemoContext.getInstance(this) != null) {
			HttpMethods.getInstance().newExitIMGroup(isActive,
					mySharedPreferences.getString("companyId", ""), quitUuid,
					gid, baseSubscriber);
		}
	}

	/**
	 * 除去联系人中的管理员
	 * 
	 * @param list
	 * @return
	 */
	private List<UserInfo> removeUserIsAdmin(List<UserInfo> list) {
		Iterator<UserInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			UserInfo userInfo = iterator.next();
			// getIsAdmin is a String: "true" in any letter case removes the contact, while null or
			// any other value keeps it. iterator.remove edits the queried list in place.
			if (Boolean.parseBoolean(userInfo.getIsAdmin())) {
				iterator.remove();
			}
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
