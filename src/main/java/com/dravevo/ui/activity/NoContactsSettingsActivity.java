/*
 * Shows MeFragment full screen by reusing the activity_multi layout with its title bar hidden. The
 * MainExtraBean comes from the intent extra that NoContactsSettingIntentBuilder.setMainExtra
 * writes under the same key.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.MeFragment;

public class NoContactsSettingsActivity extends BaseActivity {

    private static final String ARGS_NO_CONTACTS_SETTINGS_MAIN_DATA =
            "com.dravevo.enterplorer.main.data";
    @Bind(R.id.et_title_bar) protected YspTitleBar titleBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);
        ButterKnife.bind(this);
        titleBar.setVisibility(View.GONE);
        MainExtraBean bean = (MainExtraBean) getIntent().getSerializableExtra(ARGS_NO_CONTACTS_SETTINGS_MAIN_DATA);
        // replace removes whatever fragment already sits in the container, including one restored
        // after recreation. So each onCreate ends with a single MeFragment built from the current
        // intent's bean, which may be null.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_target_part, MeFragment.newInstance(bean), MeFragment.class.getName()).commit();
    }

    public static class NoContactsSettingIntentBuilder extends BaseIntentBuilder {

        public NoContactsSettingIntentBuilder(Context context) {
            super(context);
        }

        public NoContactsSettingIntentBuilder setMainExtra(
                MainExtraBean mainExtra) {
            getIntent().putExtra(ARGS_NO_CONTACTS_SETTINGS_MAIN_DATA, mainExtra);
            return this;
        }

        @Override protected Class<?> getTargetClazz() {
            return NoContactsSettingsActivity.class;
        }
    }
}
