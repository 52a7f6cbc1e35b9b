/*
 * A "me" screen built on BaseBodyFragment, using the MainExtraBean that newInstance stores under
 * ARGS_MAIN_DATA and the base exposes as mMainExtraBean. onCreate takes the UserInfo from it, and
 * onViewCreated fills the title bar and version, embeds a CustomerInfoFragment and shows the
 * developer entry when the "isDebug" preference is set. Settings and About open as a MultiActivity
 * on phones but are posted as PadClick events on pads. Developer-entry visibility changes through
 * the About result on phones and through DevelopModeChange events on pads. The EventBus
 * registration spans onViewCreated to onDestroyView.
 */
package com.dravevo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cofocoko.ssl.R;
import com.dravevo.common.ExitApps;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DeveloperActivity;
import com.dravevo.ui.activity.MultiActivity;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

public class MeFragment extends BaseBodyFragment {

  /**
   * requestCode of the About screen (rl_about_enterplorer), whose six taps return the developer mode.
   * onActivityResult checks it.
   */
  public static final int REQUEST_CODE = 1001;

  @Bind(R.id.line_developer)
  protected View mLineDeveloper;

  @Bind(R.id.fl_developer)
  protected FrameLayout mDeveloperFl;

  @Bind(R.id.title_bar_content)
  protected RelativeLayout rlTitleContent;
  @Bind(R.id.iv_right_icon)
  protected ImageView ivRightIcon;
  @Bind(R.id.tv_company_name)
  protected TextView tvCompanyName;
  @Bind(R.id.tv_version_name)
  protected TextView tvAppVersion;

  private UserInfo userInfo;

  public static MeFragment newInstance(MainExtraBean mainExtraBean) {
    MeFragment meBodyFragment = new MeFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
    meBodyFragment.setArguments(bundle);
    return meBodyFragment;
  }

  @Override
  public int viewLayout() {
    return R.layout.fragment_me_body;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (mMainExtraBean != null) {
      // userInfo stays null when there is no MainExtraBean, and that null is passed on to the
      // embedded fragment and the developer screen.
      userInfo = mMainExtraBean.getUserInfo();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);

    ivRightIcon.setVisibility(View.INVISIBLE);
    tvCompanyName.setText("中可OA");
    rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
    String version = BaseUtil.getVersionName();
    tvAppVersion.setText(version);

    CustomerInfoFragment customerInfoFragment = CustomerInfoFragment.newInstances(userInfo);
    // replace keeps one customer-info child in the container even when the view is created again.
    getChildFragmentManager().beginTransaction().replace(R.id.fl_customer_detail,
        customerInfoFragment, CustomerInfoFragment.class.getName()).commit();
    // The stored flag decides the starting state; later changes arrive through developModeChanged.
    boolean showDeveloperMode = YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false);
    if (showDeveloperMode) {
      mDeveloperFl.setVisibility(View.VISIBLE);
      mLineDeveloper.setVisibility(View.VISIBLE);
    } else {
      mDeveloperFl.setVisibility(View.GONE);
      mLineDeveloper.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    // Unregistering before the view is destroyed keeps events from reaching the released bound
    // views.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @OnClick({R.id.fl_settings, R.id.fl_developer, R.id.logout, R.id.rl_about_enterplorer})
  public void onSubmit(View v) {
    switch (v.getId()) {
      case R.id.fl_settings:
        String settingTargetName = SettingsFragment.class.getName();
        if (isPad()) {
          EventBus.getDefault().post(new YspEvent.PadClick(settingTargetName));
        } else {
          startActivity(new MultiActivity.MultiActivityIntentBuilder(mContext)
            .setMainData(mMainExtraBean)
            .setTargetPartClazzName(settingTargetName)
            .getIntent());
        }
        break;
      case R.id.fl_developer:
        startActivity(new DeveloperActivity.DeveloperIntentBuilder(getActivity())
          .setUserInfo(userInfo)
          .getIntent());
        break;
      case R.id.logout:
        new ExitApps(getActivity()).showConfirm();
        break;
      case R.id.rl_about_enterplorer:
        String aboutTargetName = AboutFragment.class.getName();
        if (isPad()) {
          EventBus.getDefault().post(new YspEvent.PadClick(aboutTargetName));
        } else {
          // Only the phone path waits for a result; on pads the About click is just posted as an
          // event.
          startActivityForResult(new MultiActivity.MultiActivityIntentBuilder(mContext)
            .setMainData(mMainExtraBean).setTargetPartClazzName(aboutTargetName).getIntent(), REQUEST_CODE);
        }
        break;
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // All three conditions must hold. A result with no extra reads as false, which hides the
    // developer entry.
    if (data != null && resultCode == AboutFragment.RESULT_CODE && requestCode == REQUEST_CODE) {
      boolean openDeveloperModel = data.getBooleanExtra(AboutFragment.EXTRA_RESULT_DATA, false);
      developModeChanged(openDeveloperModel);
    }
  }

  /**
   * The entry and its divider line are always shown or hidden together.
   */
  protected void developModeChanged(boolean show) {
    if (show) {
      mDeveloperFl.setVisibility(View.VISIBLE);
      mLineDeveloper.setVisibility(View.VISIBLE);
    } else {
      mDeveloperFl.setVisibility(View.GONE);
      mLineDeveloper.setVisibility(View.GONE);
    }
  }

  /**
   * On phones the change comes back through onActivityResult instead, so only pads act on this
   * event.
   */
  public void onEventMainThread(YspEvent.DevelopModeChange developModeChange) {
    if (isPad()) {
      developModeChanged(developModeChange.open);
    }
  }
}
