/*
 * Host screen that shows either SettingsFragment or AboutFragment in R.id.fl_target_part, chosen
 * by a fully qualified class name passed as an intent extra. MultiActivityIntentBuilder writes
 * that name and an optional MainExtraBean. onCreate reads both into fields, and initTarget then
 * picks the title and the fragment, passing the bean to the fragment's newInstance.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.AboutFragment;
import com.dravevo.ui.fragment.SettingsFragment;

public class MultiActivity extends BaseActivity {
    private static final String EXTRA_MAIN_DATA = "extra.main.data";
    private static final String EXTRA_TARGET_CLAZZ_NAME = "extra.target.clazz.name";
    @Bind(R.id.et_title_bar) protected YspTitleBar mTitleBar;
    private String        mTargetClazzName;
    private MainExtraBean mMainExtraBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mMainExtraBean = (MainExtraBean) intent.getSerializableExtra(EXTRA_MAIN_DATA);
        mTargetClazzName = intent.getStringExtra(EXTRA_TARGET_CLAZZ_NAME);
        initTarget();
    }

    /**
     * Compares the stored name with the class names of the two fragments. An empty, null or
     * unknown name leaves the title untouched and the container empty. Example: the value of
     * SettingsFragment.class.getName() gives the settings title and a SettingsFragment.
     */
    private void initTarget() {
        if (!TextUtils.isEmpty(mTargetClazzName)) {
            if (mTargetClazzName.equals(SettingsFragment.class.getName())) {
                mTitleBar.setTitle(getString(R.string.setting));
                // The fragment is tagged with its class name, so after recreation the restored
                // instance is found and no duplicate is added.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTargetClazzName);
                if (fragment == null) {
                    fragment = SettingsFragment.newInstance(mMainExtraBean);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_target_part, fragment, mTargetClazzName).commit();
                }
            } else if (mTargetClazzName.equals(AboutFragment.class.getName())) {
                mTitleBar.setTitle(getString(R.string.about_info));
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTargetClazzName);
                if (fragment == null) {
                    fragment = AboutFragment.newInstance(mMainExtraBean);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_target_part, fragment, mTargetClazzName).commit();
                }
            }
        }
    }

    public static class MultiActivityIntentBuilder extends BaseIntentBuilder {

        public MultiActivityIntentBuilder(Context context) {
            super(context);
        }

        public MultiActivityIntentBuilder setMainData(MainExtraBean bean) {
            getIntent().putExtra(EXTRA_MAIN_DATA, bean);
            return this;
        }

        /**
         * Pass a class's getName() value, not its simple name, because initTarget compares against
         * the full name with equals.
         */
        public MultiActivityIntentBuilder setTargetPartClazzName(String targetClazzName) {
            getIntent().putExtra(EXTRA_TARGET_CLAZZ_NAME, targetClazzName);
            return this;
        }

        @Override protected Class<?> getTargetClazz() {
            return MultiActivity.class;
        }
    }
}
