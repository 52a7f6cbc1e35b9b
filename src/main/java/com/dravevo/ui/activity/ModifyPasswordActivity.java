/*
 * Hosts ModifyPwdFragment in R.id.fl_modify_pwd and hands it the MainExtraBean that
 * ModifyPwdActivityIntentBuilder.setMainData put into the intent.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.ModifyPwdFragment;

public class ModifyPasswordActivity extends BaseActivity {
    private static final String EXTRA_MAIN_DATA = "extra.main.data";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        Intent intent = getIntent();
        MainExtraBean bean = (MainExtraBean) intent.getSerializableExtra(EXTRA_MAIN_DATA);
        // The fragment manager restores added fragments when the activity is recreated, so this
        // lookup by the class-name tag keeps a second copy from being added. In that case the
        // restored fragment keeps its own state, and the bean read above goes unused.
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(ModifyPwdFragment.class.getName());
        if (fragment == null) {
            fragment = ModifyPwdFragment.newInstance(bean);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_modify_pwd, fragment, fragment.getClass().getName()).commit();
        }
    }

    public static class ModifyPwdActivityIntentBuilder extends BaseIntentBuilder {

        public ModifyPwdActivityIntentBuilder(Context context) {
            super(context);
        }

        /**
         * The bean may be left unset, and then onCreate passes null to newInstance.
         */
        public ModifyPwdActivityIntentBuilder setMainData(MainExtraBean bean) {
            getIntent().putExtra(EXTRA_MAIN_DATA, bean);
            return this;
        }

        @Override protected Class<?> getTargetClazz() {
            return ModifyPasswordActivity.class;
        }
    }
}
