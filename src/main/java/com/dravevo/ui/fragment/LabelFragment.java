/*
 * Shows the open tabs as a grid: a fixed home entry first, then one entry for each non-null
 * TabFragment held by TabManager, titled through getTopWebViewTitle. The host context must
 * implement OnLabelInteractionListener, because onAttach keeps it and every user action goes back
 * to it: item clicks, closes, "clear all" and the home capture URL. onRefresh touches gridView,
 * totalNum and clearAll, so it can only run after onCreateView. Between onCreate and onDestroy the
 * fragment is on the default EventBus, and UpdateHomeApps events replace the home-app list that
 * titles are looked up in.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.TabListAdapter;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.LabelListModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.DialogHelper;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LabelFragment extends Fragment implements View.OnClickListener {

  /**
   * Bundle key for the serialized MainExtraBean; newInstances writes it and onCreate reads it
   * back.
   */
  private static final String ARGS_MAIN_EXTRA_BEAN = "com.dravevo.enterplorer.main_extra";

  private GridView gridView;
  private TextView clearAll;
  private TextView totalNum;

  private Context mContext;
  private TabListAdapter tabListAdapter;
  private OnLabelInteractionListener mLabelInteractionListener;

  /**
   * onRefresh clears and refills this same list instance instead of replacing it, and the adapter
   * is built with this list.
   */
  private List<LabelListModel> mLabelListModels = new ArrayList<>();

  private MainExtraBean mMainExtraBean;

  public static LabelFragment newInstances(MainExtraBean mainExtraBean) {
    LabelFragment labelFragment = new LabelFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARGS_MAIN_EXTRA_BEAN, mainExtraBean);
    labelFragment.setArguments(bundle);
    return labelFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is set only when the host implements the interface; otherwise it stays null.
    if (context instanceof OnLabelInteractionListener) {
      mLabelInteractionListener = (OnLabelInteractionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mLabelInteractionListener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lasts until onDestroy, not just while a view exists, so home-app updates still
    // arrive when the view is gone.
    EventBus.getDefault().register(this);
    mContext = getActivity();
    // getArguments is read without a null check, so the fragment has to be created through
    // newInstances.
    mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_EXTRA_BEAN);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_browser_tab, container, false);
    gridView = (GridView) view.findViewById(R.id.browser_tabs_gv);
    // A view made again for this fragment gets the adapter kept from the last one.
    gridView.setAdapter(tabListAdapter);
    clearAll = (TextView) view.findViewById(R.id.clear_all_tabs);
    clearAll.setOnClickListener(this);
    totalNum = (TextView) view.findViewById(R.id.tab_total_num);
    // One is added for the home entry, which TabManager does not hold; for example, two tabs show
    // a count of 3.
    totalNum.setText(getResources().getString(R.string.opend_label_count, TabManager
      .getInstance().getSize() + 1));
    // With only the home entry there is nothing to clear; this path only disables, and onRefresh
    // is what enables the button again.
    if (TabManager.getInstance().getSize() == 0) {
      clearAll.setEnabled(false);
    }
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.clear_all_tabs:
        DialogHelper.clearAllTabDialog(getActivity(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            mLabelInteractionListener.closeAllTabs();
          }
        });
        break;
    }
  }

  /**
   * Entry 0 is always the home page, using the listener's capture URL, and the tabs follow in
   * TabManager order. Null fragments are skipped, so the grid can hold fewer rows than
   * getSize()+1. The first call builds the adapter and item listener; later calls only notify it
   * with the new active tab.
   */
  public void onRefresh(int currentActiveTab) {
    TabManager tabManager = TabManager.getInstance();
    mLabelListModels.clear();
    mLabelListModels.add(new LabelListModel("首页", mLabelInteractionListener.getHomeWebViewCaptureURL()));
    for (int i = 0; i < tabManager.getSize(); i++) {
      TabFragment tabFragment = tabManager.getFragment(i);
      if (tabFragment == null) {
        continue;
      }
      // The flag passed to getTabAvatarName is true only while the tab's view still exists.
      boolean tabDestroy = tabFragment.isViewDestroy();
      LabelListModel labelListModel = new LabelListModel(
        getTopWebViewTitle(tabFragment),
        tabFragment.getTabAvatarName(!tabDestroy));
      mLabelListModels.add(labelListModel);
    }
    if (tabListAdapter == null) {
      tabListAdapter = new TabListAdapter(mContext, mLabelListModels, currentActiveTab);
      tabListAdapter.setItemClickListener(new TabItemClickListener());
      gridView.setAdapter(tabListAdapter);
    } else {
      tabListAdapter.notifyDataSetChanged(currentActiveTab);
    }
    totalNum.setVisibility(View.VISIBLE);
    totalNum.setText(getResources().getString(R.string.opend_label_count,
      tabManager.getSize() + 1));
    if (tabManager.getSize() == 0) {
      clearAll.setEnabled(false);
    } else {
      clearAll.setEnabled(true);
    }
  }

  /**
   * Falls back to "无标题". A tab whose top item is not the web-view adapter gives its own title.
   * Otherwise the home apps are searched, first by the _ysp_appid of the top item's origin URL,
   * then by the start URL's id and a child whose URL equals the origin URL.
   */
  private String getTopWebViewTitle(TabFragment tabFragment) {
    String title = "无标题";
    List<HomeAppsBean> homeApps = mMainExtraBean.getHomeApps();
    if (!tabFragment.isTopWebViewAdapter()) {
      title = tabFragment.getTopItemWebViewTitle();
      return title;
    }
    if (homeApps == null) {
      return title;
    }
    String originUrl = tabFragment.getTopItemOriginUrl();
    // For example, an origin URL with _ysp_appid=a1 takes the name of the home app whose id is a1.
    String appId = CommonUtils.getUrlParams(originUrl, "_ysp_appid");
    if (!TextUtils.isEmpty(appId)) {
      for (HomeAppsBean homeAppsBean : homeApps) {
        if (appId.equals(homeAppsBean.getAppId())) {
          title = homeAppsBean.getAppName();
          return title;
        }
      }
    } else {
      // With no id on the origin URL, the id on the tab's start URL picks a parent app, and its
      // children are matched by exact URL.
      String appParentId = CommonUtils.getUrlParams(tabFragment.getStartURL(), "_ysp_appid");
      if (!TextUtils.isEmpty(appParentId)) {
        for (HomeAppsBean homeAppsBean : homeApps) {
          if (appParentId.equals(homeAppsBean.getAppId())) {
            List<HomeAppsBean> childApps = homeAppsBean.getHomeAppsBeans();
            if (childApps == null) {
              return title;
            }
            for (HomeAppsBean childHomeApp : childApps) {
              if (originUrl.equals(childHomeApp.getAppURL())) {
                title = childHomeApp.getAppName();
                return title;
              }
            }
            // The first parent with a matching id ends the search even when none of its children
            // match.
            return title;
          }
        }
      }
    }
    return title;
  }

  /**
   * EventBus delivers this on the main thread; only titles built by later onRefresh calls use the
   * new list.
   */
  public void onEventMainThread(YspEvent.UpdateHomeApps updateHomeApps) {
    if (mMainExtraBean != null) {
      mMainExtraBean.setHomeApps(updateHomeApps.getHomeApps());
    }
  }

  private class TabItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // The clicked view's tag has to hold an Integer position; title and thumb select that tab,
      // close asks to close it.
      int position = (int) view.getTag();
      switch (view.getId()) {
        case R.id.title:
        case R.id.thumb:
          mLabelInteractionListener.onTabHistoryItemClick(false, position);
          break;
        case R.id.close:
          mLabelInteractionListener.onTabHistoryItemClick(true, position);
          break;
      }
    }
  }

  public interface OnLabelInteractionListener {
    void onTabHistoryItemClick(boolean isClose, int position);
    void closeAllTabs();
    String getHomeWebViewCaptureURL();
  }
}
