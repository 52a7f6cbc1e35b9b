/*
 * Loads the user's frequent contacts from the server, turns them into pinyin-lettered rows and
 * opens a contact's detail screen on tap. The fragment stays registered on EventBus from onCreate
 * to onDestroy, so a RefreshCommonContact event reloads the list. Through ContactsRefreshCallBack
 * it tells the host which ListView is visible and when each load has ended, whether it succeeded
 * or failed. toSortModels and openContact are shared with DepartmentFragment.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.Search_sortAdapter;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.PinyinComparator;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ToastUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "常用" page of the contacts tab: the user's frequent contacts (/u/colleagues), sorted by pinyin.
 * A tap opens the contact card; a change of the frequent list there (RefreshCommonContact) reloads
 * the page. Each load ends with setContactsToRefreshFinished on the host.
 */
public class ContactsToFragment extends Fragment {

    /**
     * Set through setRefreshCallBack and possibly null; every use checks it.
     */
    private ContactsRefreshCallBack mRefreshCallBack;
    private ListView mListView;
    private TextView mEmptyTv;
    private Search_sortAdapter mAdapter;
    /**
     * Shared with the adapter; showContacts refills it in place.
     */
    private final List<SortModel> mContacts = new ArrayList<>();

    public static ContactsToFragment newInstances() {
        return new ContactsToFragment();
    }

    public void setRefreshCallBack(ContactsRefreshCallBack refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_page, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_contacts_page);
        mEmptyTv = (TextView) view.findViewById(R.id.tv_contacts_page_empty);
        // With setEmptyView the ListView shows the text by itself whenever the adapter is empty.
        mListView.setEmptyView(mEmptyTv);
        mAdapter = new Search_sortAdapter(getActivity(), mContacts);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContact(getActivity(), mAdapter.getItem(position).getUserInfo());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In a pager, setUserVisibleHint can run before the view exists and then finds mListView
        // null; this repeats the handoff once the list is built.
        if (getUserVisibleHint() && mRefreshCallBack != null) {
            mRefreshCallBack.setChildFragmentListView(mListView);
        }
        // Loads on every view creation, so coming back to the page fetches again.
        getUsualUserList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mListView is null until onCreateView, so visibility before that is handled in
        // onViewCreated.
        if (isVisibleToUser && mListView != null && mRefreshCallBack != null) {
            mRefreshCallBack.setChildFragmentListView(mListView);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so events still reach the fragment while only its
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread.
     */
    public void onEventMainThread(YspEvent.RefreshCommonContact event) {
        getUsualUserList();
    }

    public void getUsualUserList() {
        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        // The ids come from the app preferences; unset keys are sent as empty strings.
        HttpMethods.getInstance().getColleagues(preferences.getString("companyId", ""),
                preferences.getString("uuid", ""), preferences.getString("departmentId", ""),
                new BaseSubscriberAdapter<FrequentContacts>() {
                    @Override
                    public void onNext(FrequentContacts contacts) {
                        // A nonzero status counts as success; otherwise the old rows stay and the
                        // server message is shown when there is one.
                        if (contacts.getStatus() != 0 && contacts.getData() != null) {
                            showContacts(contacts.getData().getMembers());
                        } else if (!TextUtils.isEmpty(contacts.getMessage())) {
                            ToastUtils.showToast(contacts.getMessage());
                        }
                        // Runs on both outcomes, so the host always learns that the load ended.
                        refreshFinished();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.showToast(errorMessage);
                        }
                        refreshFinished();
                    }
                });
    }

    private void refreshFinished() {
        if (mRefreshCallBack != null) {
            mRefreshCallBack.setContactsToRefreshFinished(true);
        }
    }

    private void showContacts(List<UserInfo> members) {
        mContacts.clear();
        mContacts.addAll(toSortModels(members));
        if (mAdapter != null) {
            mAdapter.updateListView(mContacts);
        }
    }

    /**
     * One row per contact, lettered by the first letter of the name's pinyin ("#" when that is
     * not A-Z), sorted by PinyinComparator.
     */
    static List<SortModel> toSortModels(List<UserInfo> members) {
        List<SortModel> models = new ArrayList<>();
        CharacterParser parser = CharacterParser.getInstance();
        // members must not be null. If getSelling gives "zhangsan" the letter is "Z"; a null name
        // gives "" and so "#", and pinyin starting with a digit fails the [A-Z] test and also
        // becomes "#".
        for (UserInfo userInfo : members) {
            SortModel model = new SortModel();
            model.setUserInfo(userInfo);
            String pinyin = userInfo.getName() == null ? "" : parser.getSelling(userInfo.getName());
            // Upper-casing first lets lowercase pinyin pass the [A-Z] test.
            String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            models.add(model);
        }
        Collections.sort(models, new PinyinComparator());
        return models;
    }

    /**
     * Passes the contact to DetailContactsActivity as a Serializable extra under "userInfo";
     * context must not be null, since it builds the intent and starts the activity.
     */
    static void openContact(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, DetailContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
