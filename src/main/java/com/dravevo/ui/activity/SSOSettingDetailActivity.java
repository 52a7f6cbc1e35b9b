/*
 * Shows a SWADetailFragment in the activity_ssosetting_detail layout, built from two serializable
 * extras: a MainExtraBean under EXTRA_MAIN_DATA and an SSOSettingModel under EXTRA_SSO_MODEL. The
 * nested SSOSettingDetailIntentBuilder writes both extras through setMainExtra and setSSOModel,
 * and onCreate reads them back with the same keys. A missing extra reaches the fragment as null.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.ui.fragment.SWADetailFragment;

public class SSOSettingDetailActivity extends BaseActivity {

    public static final String EXTRA_SSO_MODEL = "sso_model";

    /**
     * This is the same key string as SSOActivity.EXTRA_MAIN_DATA, so both activities read a
     * MainExtraBean extra the same way.
     */
    public static final String EXTRA_MAIN_DATA = "extra.main.data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssosetting_detail);
        MainExtraBean extra = (MainExtraBean) getIntent().getSerializableExtra(EXTRA_MAIN_DATA);

        SSOSettingModel ssoSettingModel = (SSOSettingModel) getIntent().getSerializableExtra(EXTRA_SSO_MODEL);
        // The fragment is added only when none with this tag exists. After recreation the restored
        // fragment keeps its state and no duplicate is stacked.
        Fragment swaDetailFragment = getSupportFragmentManager().findFragmentByTag(SWADetailFragment.class.getName());
        if (swaDetailFragment == null) {
            swaDetailFragment = SWADetailFragment.newInstance(extra, ssoSettingModel);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_swa_account_setting, swaDetailFragment, swaDetailFragment.getClass().getName()).commit();
        }


    }


    public static class SSOSettingDetailIntentBuilder extends BaseIntentBuilder {


        public SSOSettingDetailIntentBuilder(final Context context) {
            super(context);
        }

        public SSOSettingDetailIntentBuilder setSSOModel(SSOSettingModel ssoModel) {
            getIntent().putExtra(EXTRA_SSO_MODEL, ssoModel);
            return this;
        }

        public SSOSettingDetailIntentBuilder setMainExtra(MainExtraBean mainBean) {
            getIntent().putExtra(EXTRA_MAIN_DATA, mainBean);
            return this;
        }


        @Override
        protected Class<?> getTargetClazz() {
            return SSOSettingDetailActivity.class;
        }


    }
}
