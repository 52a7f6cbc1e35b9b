/*
 * Hosts one SWAFragment inside the activity_sso layout and hands it the MainExtraBean that
 * SSOActivityIntentBuilder.setMainData stored under EXTRA_MAIN_DATA. Callers build the launch
 * intent with the nested builder, and onCreate reads that same extra back before it creates the
 * fragment.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.SWAFragment;

/**
 * SSO container activity.
 */
public class SSOActivity extends BaseActivity {
    public static final String EXTRA_MAIN_DATA = "extra.main.data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);

        MainExtraBean mainExtraBean = (MainExtraBean) getIntent().getSerializableExtra(EXTRA_MAIN_DATA);
        // The fragment is looked up by its class-name tag first, so a recreated activity reuses
        // the fragment its manager already restored instead of adding a second copy on top.
        Fragment f = getSupportFragmentManager().findFragmentByTag(SWAFragment.class.getName());
        if (f == null) {
            f = SWAFragment.newInstance(mainExtraBean);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sso_content, f, f.getClass().getName()).commit();
        }


    }


    public static class SSOActivityIntentBuilder extends BaseIntentBuilder {


        public SSOActivityIntentBuilder(Context context) {
            super(context);
        }

        public SSOActivityIntentBuilder setMainData(MainExtraBean mainData) {
            getIntent().putExtra(EXTRA_MAIN_DATA, mainData);
            return this;
        }


        @Override
        protected Class<?> getTargetClazz() {
            return SSOActivity.class;
        }


    }
}
