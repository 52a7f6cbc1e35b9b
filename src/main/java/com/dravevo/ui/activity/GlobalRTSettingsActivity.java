/*
 * Sets or clears the global runtime version, prefilled from the global_runtime_version preference.
 * confirmRTVersion validates the trimmed input, downloads the runtime through
 * YspFunUtils.downloadRT on an IO thread, then stores the emitted string on the main thread and
 * finishes. A non-cancelable wait dialog stays up until either the success or the error consumer
 * dismisses it.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.utils.YspFunUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Publisher;

public class GlobalRTSettingsActivity extends BaseActivity {
  @Bind(R.id.et_rt_version)
  protected TextInputEditText etRuntimeVersion;
  private SharedPreferences mPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_global_rtsettings);
    ButterKnife.bind(this);
    mPreferences = YspPreferences.getInstance().getSharedPreferences();

    String lastVersion = mPreferences.getString("global_runtime_version", "");
    etRuntimeVersion.setText(lastVersion);
    // Puts the cursor after the restored version.
    if (!TextUtils.isEmpty(lastVersion))
      etRuntimeVersion.setSelection(lastVersion.length());
  }

  @OnClick(R.id.btn_confirm_rt_version)
  protected void confirmRTVersion() {
    // Non-cancelable, so the screen accepts no input until a result arrives.
    final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(GlobalRTSettingsActivity.this, "正在下载运行时...");
    waitDialog.show();
    String version = etRuntimeVersion.getText().toString().trim();

    Flowable.just(version).flatMap(new Function<String, Publisher<String>>() {
      @Override
      public Publisher<String> apply(String rtVersion) throws Exception {
        // Empty input emits "" without downloading; the success consumer stores it, which clears
        // the setting and shows the cleared toast.
        if (TextUtils.isEmpty(rtVersion)) {
          return Flowable.just("");
        } else {
          // 1.0.99 | 1.0.9 | 1.0.99-haha-1 | 1.0.99-haha-1-2
          String baseVersion = rtVersion;
          // Only the part before the first hyphen is checked, so "1.0.99-haha-1" checks "1.0.99"
          // and passes. matches() needs the whole part to be three dot-separated digit groups, so
          // "1.0" and "v1.0.9" fail. The full input, suffix included, is what goes to downloadRT.
          int index = baseVersion.indexOf("-");
          if (index != -1) {
            baseVersion = baseVersion.substring(0, index);
          }
          Pattern pattern = Pattern.compile("[\\d]+\\.[\\d]+\\.[\\d]+");
          Matcher matcher = pattern.matcher(baseVersion);
          if (matcher.matches()) {
            return YspFunUtils.downloadRT(GlobalRTSettingsActivity.this, rtVersion);
          }
          // Goes to the error consumer, which dismisses the dialog and shows the message, leaving
          // the activity open.
          return Flowable.error(new XCloudException("运行时格式不支持"));
        }
      }
    }).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(final String path) throws Exception {
                // Saves the emitted string, not the typed text: "" when clearing, otherwise
                // whatever downloadRT emits.
                mPreferences.edit().putString("global_runtime_version", path).apply();
                waitDialog.dismiss();
                ToastUtils.showToast(TextUtils.isEmpty(path) ? "清空全局运行时设置" : String.format("全局运行时%s设置成功", path));
                finish();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable e) throws Exception {
                waitDialog.dismiss();
                ToastUtils.showToast(e.getMessage());
              }
            });
  }

  /**
   * Gives BaseIntentBuilder this activity's class as the target.
   */
  public static class GlobalRTSettingsActivityIntentBuilder extends BaseIntentBuilder {

    public GlobalRTSettingsActivityIntentBuilder(Context context) {
      super(context);
    }

    @Override
    protected Class<?> getTargetClazz() {
      return GlobalRTSettingsActivity.class;
    }
  }
}
