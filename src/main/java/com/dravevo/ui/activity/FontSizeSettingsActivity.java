/*
 * Hosts FontSizeSettingFragment inside fl_font_size_setting. The nested intent builder points
 * BaseIntentBuilder at this activity.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.ui.fragment.FontSizeSettingFragment;

public class FontSizeSettingsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_font_size_settings);
    // The fragment is looked up by its class-name tag so that, after recreation, the instance
    // restored by the fragment manager is reused instead of adding a second copy.
    Fragment fontSizeSettingFragment = getSupportFragmentManager().findFragmentByTag(FontSizeSettingFragment.class.getName());
    if (fontSizeSettingFragment == null) {
      fontSizeSettingFragment = FontSizeSettingFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.fl_font_size_setting, fontSizeSettingFragment, fontSizeSettingFragment.getClass().getName()).commit();
    }
  }

  public static final class FontSizeSettingsIntentBuilder extends BaseIntentBuilder {

    public FontSizeSettingsIntentBuilder(Context context) {
      super(context);
    }

    @Override
    protected Class<?> getTargetClazz() {
      return FontSizeSettingsActivity.class;
    }
  }
}
