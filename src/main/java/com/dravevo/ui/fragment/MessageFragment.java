/*
 * Shows the message center tab: a title bar whose plus icon opens a group-chat and mass-text
 * popup, a loading panel, and an IM conversation list added as a child fragment once connecting
 * ends. When the activity exists, it records the signed-in user, downloads all contacts and then
 * all groups on an IO thread, and writes both into the local database. Back on the main thread it
 * hands the groups to DemoContext and calls connectIM, and it also calls connectIM if the
 * downloads fail. connectIM fetches a new token when the current one is rejected, up to three
 * times. Success, an error, or a failed or empty token refetch each end in
 * attachConversationFragment, which hides the loading panel. The fragment also writes its
 * visibility into Globals.MESSAGE_FRAGMENT_STATUS as 1 or 0.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.Globals;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.PopupWindowUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

@SuppressLint("CommitPrefEdits")
public class MessageFragment extends BaseNavItemFragment  {
	/**
	 * Argument key under which newInstance stores the MainExtraBean and onCreate and onViewCreated
	 * read it back.
	 */
	private static final String ARGS_MAIN_DATA = "com.enterplorer.args.main.data";

	@Bind(R.id.iv_right_icon)
	protected ImageView ivRightIcon;

	@Bind(R.id.title_bar_content)
	protected RelativeLayout rlTitleContent;

	@Bind(R.id.rl_msg_loading)
	protected RelativeLayout rlLoading;

	@Bind(R.id.tv_company_name)
	protected TextView tvCompanyName;

	private MainExtraBean mMainExtraBean;

	/**
	 * Number of token refetches connectIM has started; it is never reset, and once it reaches 3 a
	 * rejected token triggers nothing further.
	 */
	private int tokenIncorrectCount = 0;

	private SharedPreferences mPreferences;

	/**
	 * Holds the contacts-then-groups request chain so onDestroy can dispose of it.
	 */
	private Disposable mDisposable;
	private Context mContext;

	/**
	 * Puts the bean into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static MessageFragment newInstance(MainExtraBean mainExtraBean) {
		MessageFragment messageFragment = new MessageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
		messageFragment.setArguments(bundle);
		return messageFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mPreferences = YspPreferences.getInstance().getSharedPreferences();
		// Assumes the fragment was built through newInstance; with no arguments, getArguments()
		// returns null and this line throws.
		mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_DATA);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());

		// Reads the bean again if it is still unset by the time the view exists.
		if (mMainExtraBean == null) {
			mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_DATA);
		}
		tvCompanyName.setText("消息中心");
		ivRightIcon.setImageResource(R.drawable.add_groupchat);
		ivRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets both listeners; the group one checks the IM connection first, and
				// the mass-text one does not.
				PopupWindowUtil.showIMPlusPopup(v, createGroupListener, massTextListener);
			}
		});
		// After a restore, the child manager may already hold a conversation list under its
		// class-name tag. Removing it and running the removal at once leaves the container empty,
		// so attachConversationFragment later builds a fresh list instead of showing the restored
		// one.
		if (savedInstanceState != null) {
			Fragment fragment = getChildFragmentManager().findFragmentByTag(ConversationListFragment.class.getName());
			if (fragment != null) {
				FragmentManager fm = getChildFragmentManager();
				fm.beginTransaction().remove(fragment).commit();
				fm.executePendingTransactions();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires a non-null bean with non-null user info; otherwise this throws before any
		// request starts.
		UserInfo userInfo = mMainExtraBean.getUserInfo();
		final String uuid = userInfo.getUuid();
		String userName = userInfo.getName();
		String userAvatar = userInfo.getAvatar();
		String companyId = userInfo.getCompanyId();
		String password = userInfo.getPassword();
		// An empty avatar is passed as a null Uri rather than being parsed.
		RongContext.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(uuid, userName,
				TextUtils.isEmpty(userAvatar) ? null : Uri.parse(userAvatar)));

		final DatabaseUtil databaseUtil = new DatabaseUtil();
		YspPreferences.getInstance().getSharedPreferences().edit()
				.putString("userInfo", StringUtilSub.base64(userInfo)).apply();
		// Chain: fetch all contacts, insert them, fetch all groups, replace the groups table with
		// them, then emit the same group list. Both requests and both database writes run on the
		// IO scheduler, and only the callbacks run on the main thread.
		mDisposable = HttpMethods.getInstance().allContacts(companyId, uuid, password).flatMap(new Function<List<UserInfo>, Publisher<List<GroupCreateInfo>>>() {
			@Override
			public Publisher<List<GroupCreateInfo>> apply(List<UserInfo> userInfos) throws Exception {
				databaseUtil.insertAllUser(userInfos);
				return HttpMethods.getInstance().allGroups(uuid);
			}
		}).flatMap(new Function<List<GroupCreateInfo>, Publisher<List<GroupCreateInfo>>>() {
			@Override
			public Publisher<List<GroupCreateInfo>> apply(List<GroupCreateInfo> groupInfos) throws Exception {
				databaseUtil.resetGroupsTable(groupInfos);
				return Flowable.just(groupInfos);
			}
		}).subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<GroupCreateInfo>>() {
					@Override
					public void accept(List<GroupCreateInfo> groupCreateInfos) throws Exception {
						DemoContext.getInstance(mContext).setResult(groupCreateInfos);
						connectIM(mMainExtraBean.getToken(), uuid);
					}
				},new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failure in either request or either write still leads to the IM
						// connect, so the conversation list appears even without fresh contacts or
						// groups.
						ToastUtils.showToast(XCloudSDKManager.getInstance().generateError(throwable));
						connectIM(mMainExtraBean.getToken(), uuid);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing of the chain stops its callbacks from reaching a destroyed fragment and
		// calling connectIM.
		if (mDisposable != null && !mDisposable.isDisposed())
			mDisposable.dispose();
	}

	/**
	 * Connects to RongIM with the token and may call itself again with a refetched token; every
	 * path except a fourth rejected token ends in attachConversationFragment.
	 */
	private void connectIM(String token, final String uuid) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				// Example: the first rejection sees count 0, starts a refetch and raises the count
				// to 1. The third sees 2 and raises it to 3. A fourth rejection does nothing, so
				// the loading panel stays up.
				if (tokenIncorrectCount < 3) {
					HttpMethods.getInstance().reFetchToken(uuid, new EnterBaseSubscriber() {
						@Override
						public void onSuccess(JSONObject data) {
							String newToken = data.optString("token");
							if (!TextUtils.isEmpty(newToken)) {
								// Saves the new token under "TOKEN" before reconnecting; a new
								// rejection of that token comes back through onTokenIncorrect and
								// counts toward the limit.
								YspPreferences.getInstance().getSharedPreferences().edit().putString("TOKEN", newToken).apply();
								connectIM(newToken, uuid);
							} else {
								// An empty token goes to onFailure, which ends the wait as a
								// failed connect does.
								onFailure("token为空");
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							ToastUtils.showToast(errorMessage);
							// A refetch failure still replaces the loading panel with the
							// conversation list.
							attachConversationFragment();
						}
					});
					tokenIncorrectCount++;
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				attachConversationFragment();
			}

			@Override
			public void onSuccess(String userId) {
				// The "RCSconnectStatus" flag set here is what createGroupListener checks before
				// it opens group creation.
				YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("RCSconnectStatus", true).apply();
				RongCloudEvent.getInstance().setOtherListener();
				// Connection success is announced on two buses: the app's EventBus and
				// RongContext's own bus.
				EventBus.getDefault().post(new YspEvent.ConnectEvent());
				RongContext.getInstance().getEventBus().post(Event.ConnectEvent.obtain(true));
				attachConversationFragment();
			}
		});
	}

	private void attachConversationFragment() {
		// The connect callback can arrive after this fragment is gone.
		if (!isAdded()) return;
		rlLoading.setVisibility(View.GONE);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A list already in the container is shown again, which also covers one that was hidden.
		// Otherwise a YspConversationListFragment is added under the ConversationListFragment
		// class-name tag that onViewCreated looks up after a restore. commitAllowingStateLoss is
		// used because these callbacks can arrive after the activity has saved its state.
		Fragment fragment = fragmentManager.findFragmentById(R.id.fl_conversion_content);
		if (fragment != null) {
			ConversationListFragment conversationListFragment = (ConversationListFragment) fragment;
			transaction.show(conversationListFragment).commitAllowingStateLoss();
		} else {
			ConversationListFragment conversationListFragment = YspConversationListFragment.newInstance(mContext);
			transaction.replace(R.id.fl_conversion_content, conversationListFragment, ConversationListFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}

	private PopupWindowUtil.CreateGroupListener createGroupListener = new PopupWindowUtil.CreateGroupListener() {

		@Override
		public void onClick(View view) {
			// The flag defaults to false and is set only when a connect succeeds, so group
			// creation stays blocked until then.
			if (mPreferences.getBoolean("RCSconnectStatus", false)) {
				startIntent(1);
			}else{
				Toast.makeText(mContext, "IM功能不可用", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private PopupWindowUtil.MassTextListener massTextListener = new PopupWindowUtil.MassTextListener() {

		@Override
		public void onClick(View view) {
			startIntent(4);
		}
	};

	/**
	 * Opens FriendListActivity with the state put inside a Bundle stored under the extra "from",
	 * not as a top-level extra; the popup passes 1 for group creation and 4 for mass text.
	 */
	public void startIntent(int state) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		intent.putExtra("from", bundle);
		intent.setClass(mContext, FriendListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The status is 1 only while the tab is both resumed and not hidden; onPause clears it,
		// and onResume works it out again because the hidden state can change while paused.
		if (hidden) {
			Globals.MESSAGE_FRAGMENT_STATUS = 0;
		} else {
			Globals.MESSAGE_FRAGMENT_STATUS = 1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Globals.MESSAGE_FRAGMENT_STATUS = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isHidden()) {
			Globals.MESSAGE_FRAGMENT_STATUS = 0;
		} else {
			Globals.MESSAGE_FRAGMENT_STATUS = 1;
		}
	}


}
