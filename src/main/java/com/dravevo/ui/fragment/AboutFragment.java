/*
 * The about screen, showing the app version and rows for update check, feature introduction,
 * service terms and privacy policy. onViewCreated fills the rows from the Item enum and tags each
 * row with its entry. onClick switches on that tag to run an update check or open a document page,
 * which is posted as an event on tablets or started as an activity on phones. Six quick taps on
 * the version flip a developer-mode flag, store it in preferences and report it to the host.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.manager.UpdateManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.AboutDetailActivity;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.rong.eventbus.EventBus;

/**
 * 关于页
 */
public class AboutFragment extends BaseBodyFragment implements View.OnClickListener {

    /**
     * On phones, this result code and extra key return the new developer-mode state to the
     * activity that launched this screen.
     */
    public static final int RESULT_CODE = 0xf31b;
    public static final String EXTRA_RESULT_DATA = "developer.result.data";

    @Bind(R.id.tv_enterplorer_logo)
    protected TextView mLogo;
    @Bind(R.id.ll_about_container)
    protected LinearLayout mParentContainer;
    @Bind(R.id.tv_title)
    protected TextView tvTitle;

    /**
     * The current developer-mode state, loaded from the "isDebug" preference and flipped by the
     * logo tap sequence.
     */
    private boolean isDebug;

    public static AboutFragment newInstance(MainExtraBean mainExtraBean) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        tvTitle.setText(getString(R.string.about_info));
        tvTitle.setVisibility(isPad() ? View.VISIBLE : View.GONE);

        String version = BaseUtil.getVersionName();
        mLogo.setText(version);
        initLogoClickEvent();
        AboutFragment.Item[] items = AboutFragment.Item.values();
        for (int i = 0; i < items.length; i++) {
            // Rows start at the container's third child. The layout therefore needs two leading
            // children, then one row per Item, each containing tv_item_content.
            View container = mParentContainer.getChildAt(i + 2);
            TextView tv = (TextView) container.findViewById(R.id.tv_item_content);
            tv.setText(items[i].name);
            container.setTag(items[i]);
            container.setOnClickListener(this);
        }
    }

    private void initLogoClickEvent() {
        final SharedPreferences sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        isDebug = sharedPreferences.getBoolean("isDebug", false);
        mLogo.setOnClickListener(new View.OnClickListener() {
            // Holds the times of the last six logo taps, oldest first. A zero means fewer than six
            // taps have been made since the last reset.
            long[] mHints = new long[6];

            @Override
            @SuppressLint("CommitPrefEdits")
            public void onClick(View view) {
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                // Each tap shifts the times left and records the current time at the end, so
                // mHints[0] is the tap five taps earlier. All six taps must fall within 1500 ms: a
                // first tap at 1000 ms and a sixth at 2200 ms pass, but 1000 ms and 2600 ms do
                // not.
                if (mHints[0] == 0 || SystemClock.uptimeMillis() - mHints[0] > 1500) {
                    return;
                } else {
                    if (isDebug) {
                        isDebug = false;
                        ToastUtils.showToast("关闭开发者模式");
                        developModeChange(false);
                    } else {
                        isDebug = true;
                        ToastUtils.showToast("开启开发者模式");
                        developModeChange(true);
                    }
                    sharedPreferences.edit()
                            .putBoolean("isDebug", isDebug)
                            .apply();
                    // Clearing the history means the next toggle needs six new taps, so it doesn't
                    // fire again on every further quick tap.
                    for (int i = 0; i < mHints.length; i++) {
                        mHints[i] = 0;
                    }
                }
            }
        });
    }

    private void developModeChange(boolean result) {
        if (isPad()) {
            EventBus.getDefault().post(new YspEvent.DevelopModeChange(result));
        } else {
            // On phones the activity closes at once and passes the new state back with
            // RESULT_CODE.
            getActivity().setResult(RESULT_CODE, new Intent().putExtra(EXTRA_RESULT_DATA, result));
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        AboutFragment.Item tag = (AboutFragment.Item) v.getTag();
        switch (tag) {
            case UPDATE:
                // 检查更新
                UpdateManager manager = new UpdateManager(mContext, true);
                // Takes the company id from the base fragment's main data, so that data and its
                // user info must be present.
                manager.checkUpdate(mMainExtraBean.getUserInfo().getCompanyId());
                break;
            case FUNCTION:
            case SERVICE_PROTOCOL:
            case POLICY:
                if (isPad()) {
                    EventBus.getDefault().post(new YspEvent.AboutDetailClick(AboutDetailFragment.class.getName(), tag.name, tag.url));
                    // This break skips the activity start, so tablets only post the event.
                    break;
                }
                startActivity(AboutDetailActivity.getHandlerIntent(mContext, tag.name, tag.url));
                break;
            default:
                break;
        }
    }

    private enum Item {
        /**
         * UPDATE has no page, so its URL is empty. The declaration order sets the order of the
         * rows on screen.
         */
        UPDATE("检查新版本", ""),
        FUNCTION("功能介绍", "https://hub.vendor.example/feature_android.html"),
        SERVICE_PROTOCOL("服务协议", "https://hub.vendor.example/protocal.html"),
        POLICY("隐私政策", "https://hub.vendor.example/privacy.html");

        private String name;
        private String url;

        Item(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
