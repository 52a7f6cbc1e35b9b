/*
 * Fetches the members of one department and shows them as pinyin-lettered rows, reusing
 * ContactsToFragment's row building and contact opening. The boolean argument picks the
 * department: the user's own departmentId from preferences, or the stored topId. Like
 * ContactsToFragment, it hands its ListView to the host when visible and reports the end of every
 * load, success or failure, through ContactsRefreshCallBack. The data is fetched each time the
 * view is created.
 */
package com.dravevo.ui.fragment;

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
import com.dravevo.common.net.HttpMethods;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.SortModel;
import com.dravevo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "同事" page of the contacts tab: the members of a department (/departmentmembers), sorted by
 * pinyin; the user's own department, or the company's top department when built with false. A
 * tap opens the contact card. Each load ends with setDepartmentRefreshFinished on the host.
 */
public class DepartmentFragment extends Fragment {

    private static final String ARGS_OWN_DEPARTMENT = "args.department.own";

    /**
     * Set through setRefreshCallBack and possibly null; every use checks it.
     */
    private ContactsRefreshCallBack mRefreshCallBack;
    private ListView mListView;
    private Search_sortAdapter mAdapter;
    /**
     * Shared with the adapter and refilled in place on each successful load.
     */
    private final List<SortModel> mMembers = new ArrayList<>();

    /**
     * true shows the user's department, false the company's top department.
     */
    public static DepartmentFragment newInstances(boolean ownDepartment) {
        DepartmentFragment fragment = new DepartmentFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_OWN_DEPARTMENT, ownDepartment);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshCallBack(ContactsRefreshCallBack refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_page, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_contacts_page);
        TextView emptyTv = (TextView) view.findViewById(R.id.tv_contacts_page_empty);
        // The ListView shows the empty text whenever the adapter holds no rows.
        mListView.setEmptyView(emptyTv);
        mAdapter = new Search_sortAdapter(getActivity(), mMembers);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsToFragment.openContact(getActivity(), mAdapter.getItem(position).getUserInfo());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint may have run before the view existed, when mListView was still null;
        // this repeats the handoff once the list is built.
        if (getUserVisibleHint() && mRefreshCallBack != null) {
            mRefreshCallBack.setChildFragmentListView(mListView);
        }
        fetchDepartmentData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the list is null, and onViewCreated then does the handoff.
        if (isVisibleToUser && mListView != null && mRefreshCallBack != null) {
            mRefreshCallBack.setChildFragmentListView(mListView);
        }
    }

    public void fetchDepartmentData() {
        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        // The own department is the default: without arguments, or without the flag, the value is
        // true. For example, newInstances(false) makes the request use "topId".
        boolean ownDepartment = getArguments() == null || getArguments().getBoolean(ARGS_OWN_DEPARTMENT, true);
        String departmentId = ownDepartment ? preferences.getString("departmentId", "")
                : preferences.getString("topId", "");
        // An unset preference sends an empty id.
        HttpMethods.getInstance().fetchDepartment(departmentId, preferences.getString("companyId", ""),
                new BaseSubscriberAdapter<FrequentContacts>() {
                    @Override
                    public void onNext(FrequentContacts contacts) {
                        // Only a nonzero status replaces the rows; a failed reply keeps the
                        // previous members on screen.
                        if (contacts.getStatus() != 0 && contacts.getData() != null) {
                            mMembers.clear();
                            mMembers.addAll(ContactsToFragment.toSortModels(contacts.getData().getMembers()));
                            if (mAdapter != null) {
                                mAdapter.updateListView(mMembers);
                            }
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
            mRefreshCallBack.setDepartmentRefreshFinished(true);
        }
    }
}
