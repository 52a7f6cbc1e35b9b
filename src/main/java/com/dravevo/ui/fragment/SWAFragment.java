/*
 * Lists the single-sign-on systems stored as JSON in shared preferences and opens one for
 * credential editing. onViewCreated registers for events and calls initData, which rebuilds the
 * model list and marks an entry available when a credential row exists for its host. It then calls
 * initView, which attaches the header, adapter and click handling. A finished edit returns as an
 * activity result on a phone or as a SWASettingChange event on a pad, and both paths go through
 * swaSettingChanged.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravevo.adapter.SSOSettingAdapter;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.SSOSettingDetailActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SWAFragment extends BaseBodyFragment {
    @Bind(R.id.et_title_bar)
    protected YspTitleBar mTitleBar;
    @Bind(R.id.list_sso_settings)
    protected ListView mListView;
    private SSOSettingAdapter mSsoSettingAdapter;
    /**
     * The adapter receives this same list, so initData clears and refills it in place instead of
     * replacing it.
     */
    private List<SSOSettingModel> mSsoSettingModels = new ArrayList<>();
    public static int SSO_REQUEST_CODE = 301;

    public static SWAFragment newInstance(MainExtraBean mainExtraBean) {
        SWAFragment swaFragment = new SWAFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        swaFragment.setArguments(bundle);
        return swaFragment;
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_swa;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so events are handled only while the view
        // exists.
        EventBus.getDefault().register(this);
        mTitleBar.setTitle(getString(R.string.sso_login_setting_title));
        if (isPad()) {
            mTitleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new YspEvent.PadClick(SettingsFragment.class.getName()));
                }
            });
        }
        // initData must run first, because initView builds the list only when models exist.
        initData();
        initView();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // The next view gets a new list view, which needs its own header and adapter.
        mSsoSettingAdapter = null;
        super.onDestroyView();
    }

    private void initView() {
        // With no models, no header, adapter or item listener is set.
        if (mSsoSettingModels.size() != 0) {
            // The header is added only together with a new adapter. When an adapter already
            // exists, the list just refreshes.
            if (mSsoSettingAdapter == null) {
                View headerView = View.inflate(mContext, R.layout.tv_sso_message, null);
                headerView.setOnClickListener(null);
                mListView.addHeaderView(headerView);
                mSsoSettingAdapter = new SSOSettingAdapter(mContext, mSsoSettingModels);
                mListView.setAdapter(mSsoSettingAdapter);
            } else {
                mSsoSettingAdapter.notifyDataSetChanged();
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 第一行是头部视图
                    SSOSettingModel ssoSettingModel = mSsoSettingModels.get(position - 1);
                    // The header takes position 0, so position 3 maps to the model at index 2.
                    // Entries of the unified login type ignore clicks.
                    if (!ssoSettingModel.isUnity()) {
                        if (isPad()) {
                            EventBus.getDefault().post(new YspEvent.SWASetting(ssoSettingModel));
                        } else {
                            Intent intent = new SSOSettingDetailActivity.SSOSettingDetailIntentBuilder(mContext)
                                    .setSSOModel(ssoSettingModel)
                                    .setMainExtra(mMainExtraBean)
                                    .getIntent();
                            // onActivityResult checks this request code before it reads the host
                            // extra.
                            startActivityForResult(intent, SSO_REQUEST_CODE);
                        }
                    }
                }
            });
        }
    }

    private void initData() {
        String ssoString = YspPreferences.getInstance().getSharedPreferences().getString("ysp_sso_login_obj", "");
        // Clearing first keeps a re-created view from doubling the entries. A missing preference
        // gives an empty string and so an empty list.
        mSsoSettingModels.clear();
        if (!TextUtils.isEmpty(ssoString)) {
            Gson gson = new Gson();
            List<SSOSModel> ssoSModels = gson.fromJson(ssoString, new TypeToken<List<SSOSModel>>() {
            }.getType());
            if (ssoSModels != null) {
                XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
                for (SSOSModel ssoSModel : ssoSModels) {
                    // Entries whose address yields an empty host are dropped, so every kept model
                    // has a non-empty host for the equals call in swaSettingChanged.
                    String host = CommonUtils.getHost(ssoSModel.address);
                    if (!TextUtils.isEmpty(host)) {
                        XCloudSign xCloudSign = null;
                        // A failed lookup, including one with more than one row for the host,
                        // counts as no saved credentials.
                        try {
                            xCloudSign = xCloudSignDao.queryBuilder()
                                    .where(XCloudSignDao.Properties.Host.eq(host))
                                    .build().unique();
                        } catch (Exception e) {
                        }
                        SSOSettingModel ssoSettingModel = new SSOSettingModel();
                        String userLoginType = ssoSModel.userLoginType;
                        boolean unity = false;
                        // Only a login type equal to Unify, ignoring case, marks the entry
                        // unified. Null or any other value leaves it clickable.
                        if (!TextUtils.isEmpty(userLoginType) && "Unify".equalsIgnoreCase(userLoginType)) {
                            unity = true;
                        }
                        ssoSettingModel.setUnity(unity);
                        ssoSettingModel.setUrl(ssoSModel.address);
                        ssoSettingModel.setHost(host);
                        ssoSettingModel.setName(ssoSModel.systemName);
                        ssoSettingModel.setAvailable(xCloudSign != null);
                        ssoSettingModel.setImgUrl(ssoSModel.imgUrl);
                        ssoSettingModel.setType(ssoSModel.type);
                        mSsoSettingModels.add(ssoSettingModel);
                    }
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or null data is ignored.
        if (data != null && requestCode == SSO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String host = data.getStringExtra(SWADetailFragment.EXTRA_RESULT_DATA);
            swaSettingChanged(host);
        }
    }

    /**
     * Runs on the main thread while the fragment is registered. The detail fragment posts this
     * event from its pad path after saving.
     */
    public void onEventMainThread(YspEvent.SWASettingChange swaSettingChange) {
        String host = swaSettingChange.host;
        swaSettingChanged(host);
    }

    private void swaSettingChanged(String host) {
        if (!TextUtils.isEmpty(host)) {
            // Only the first entry with a matching host is marked available and refreshed. An
            // empty or null host changes nothing.
            for (SSOSettingModel ssoSettingModel : mSsoSettingModels) {
                if (ssoSettingModel.getHost().equals(host)) {
                    ssoSettingModel.setAvailable(true);
                    mSsoSettingAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
