/*
 * Hosts a two-tab contacts screen: a title bar with the company title and a search icon, a
 * TabLayout, and a ViewPager inside a pull-to-refresh layout whose pages are a ContactsToFragment
 * and a DepartmentFragment. onCreate reads the MainExtraBean that newInstances stored, and
 * onCreateView inflates the layout and binds the views. onViewCreated then wires the listeners,
 * reuses or creates the two pages and attaches the pager adapter and tabs. A pull-down asks both
 * pages to reload, and each page reports back through the ContactsRefreshCallBack methods. The
 * spinner stops only after both pages have reported, and refresh is turned off while the pager is
 * mid-scroll.
 */
package io.rong.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.PagerChangeAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.fragment.BaseNavItemFragment;
import com.dravevo.ui.fragment.ContactsToFragment;
import com.dravevo.ui.fragment.DepartmentFragment;
import com.dravevo.ui.view.SimpleSwipeRefreshLayout;

import java.util.List;

public class ContactsFragment extends BaseNavItemFragment implements ContactsRefreshCallBack {

    /**
     * Key under which newInstances stores the bean in the arguments and under which onCreate reads
     * it back.
     */
    private static final String ARGS_CONTACTS_MAIN_DATA = "com.enterplorer.main.data";
    private Context mContext;

    @Bind(R.id.swipe_container)
    protected SimpleSwipeRefreshLayout mRefreshView;
    @Bind(R.id.pager)
    protected ViewPager pager;
    @Bind(R.id.tv_company_name)
    protected TextView tvCompanyName;
    @Bind(R.id.iv_right_icon)
    protected ImageView ivRightIcon;
    @Bind(R.id.title_bar_content)
    protected RelativeLayout rlTitleContent;
    @Bind(R.id.tab_layout)
    protected TabLayout tlTabs;

    private MainExtraBean mMainExtraBean;
    /**
     * Both flags are set false at the start of each refresh and true by the matching callback; the
     * spinner stops only once both are true.
     */
    private boolean contactsToRefreshFinished = false;
    private boolean departmentRefreshFinished = false;

    /**
     * Index 0 holds the ContactsToFragment page and index 1 the DepartmentFragment page. The array
     * is filled in onViewCreated, returned by the adapter's getItem and cast back by index in
     * onRefresh.
     */
    private Fragment fragments[] = new Fragment[2];

    public static ContactsFragment newInstances(MainExtraBean mainExtraBean) {

        ContactsFragment fragment = new ContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_CONTACTS_MAIN_DATA, mainExtraBean);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // getArguments() is null unless the fragment came from newInstances. A missing bean would
        // then fail at getCompanyTitle in onViewCreated, so the bean must be non-null.
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_CONTACTS_MAIN_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.contacts_fragment_list, container, false);
        // Binding here fills the @Bind fields through ContactsFragment$$ViewBinder, so they are
        // non-null by the time onViewCreated runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvCompanyName.setText(mMainExtraBean.getCompanyTitle());
        rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        ivRightIcon.setImageResource(R.drawable.search);

        ivRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping search opens SeekContactsActivity only when the local database returns
                // at least one UserInfo; with an empty result it shows a long toast instead.
                DatabaseUtil dbUtil = new DatabaseUtil();
                List<UserInfo> list = dbUtil.queryAll();

                if (list.size() <= 0) {
                    Toast.makeText(mContext, "获取通信录失败", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SeekContactsActivity.class);
                    startActivity(intent);
                }

            }
        });

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting both flags keeps the spinner showing until both pages report again for
                // this refresh.
                contactsToRefreshFinished = false;
                departmentRefreshFinished = false;

                if (fragments[0] != null && fragments[1] != null) {
                    ((ContactsToFragment) fragments[0]).getUsualUserList();
                    ((DepartmentFragment) fragments[1]).fetchDepartmentData();
                }
            }
        });

        pager.addOnPageChangeListener(new PagerChangeAdapter() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is enabled only while the pager is idle, so dragging or settling a page
                // sideways is not taken as a pull-down gesture.
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        mRefreshView.setViewPager(pager);

        // tags under which FragmentPagerAdapter keeps the pages of the pager
        fragments[0] = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Reuse pages the child FragmentManager kept; FragmentPagerAdapter looks a page up by tag
        // before calling getItem, so new instances here would get the callbacks but never be
        // shown.
        fragments[1] = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");

        // A page is created only when the child FragmentManager had none under its tag, for
        // example on first display. After a restore both lookups succeed and no new instances are
        // made.
        if (fragments[0] == null) {
            fragments[0] = ContactsToFragment.newInstances();
        }
        if (fragments[1] == null) {
            fragments[1] = DepartmentFragment.newInstances(true);
        }

        ((ContactsToFragment) fragments[0]).setRefreshCallBack(this);
        ((DepartmentFragment) fragments[1]).setRefreshCallBack(this);

        // getItem hands out the pages prepared above rather than creating them, so the pages the
        // pager shows are the ones carrying this fragment's callback. getCount is 2, from the
        // title array, and getPageTitle supplies the labels that setupWithViewPager copies into
        // tlTabs.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            final private String[] title = {
                    "常用",
                    "同事"
            };

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return title.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }
        });

        tlTabs.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        tlTabs.setupWithViewPager(pager);
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (mRefreshView != null) {
            mRefreshView.setEnabled(enable);
        }
    }

    //连接绑定在下拉刷新器上
    @Override
    public void setChildFragmentListView(ListView listView) {
        mRefreshView.setListView(listView);
    }

    @Override
    public void setContactsToRefreshFinished(boolean isFinished) {
        // Sets the flag to true whatever isFinished holds. The spinner stops only if the
        // department page has already reported and a refresh is still showing. For example, if the
        // department page reports first nothing happens; when this page reports afterwards,
        // setRefreshing(false) runs.
        contactsToRefreshFinished = true;
        if (departmentRefreshFinished && mRefreshView.isRefreshing())
            mRefreshView.setRefreshing(false);
    }

    @Override
    public void setDepartmentRefreshFinished(boolean isFinished) {
        // Mirrors setContactsToRefreshFinished for the department page, so whichever of the two
        // pages reports second ends the refresh.
        departmentRefreshFinished = true;
        if (contactsToRefreshFinished && mRefreshView.isRefreshing())
            mRefreshView.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
