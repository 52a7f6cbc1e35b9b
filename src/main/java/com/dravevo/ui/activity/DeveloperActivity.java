/*
 * A developer screen with a checkbox that inverts the stored "web_view_mode" preference, plus
 * buttons to preview the log, open global RT settings or upload the log. Callers open it through
 * DeveloperIntentBuilder, which stores the UserInfo extra that onCreate reads. The upload names
 * its file after that user's phone number. ButterKnife binds the checkbox and sends all three
 * button clicks to onSubmit.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.core.common.Callback;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeveloperActivity extends BaseActivity {
    /**
     * Extra key shared by DeveloperIntentBuilder.setUserInfo and onCreate.
     */
    private static final String EXTRA_USER_INFO = "ysp_extra_user_info";
    @Bind(R.id.cb_close_2_web_view)
    protected CheckBox cbClose2WebView;

    private UserInfo mUserInfo;
    private String mCompanyName = "";
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        ButterKnife.bind(this);

        mUserInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
        // The company host comes from the separate private preferences file "enter_no_clear_sp",
        // not from YspPreferences, and is empty when missing.
        SharedPreferences sp = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        mCompanyName = sp.getString("sp_company_host", "");
        mPreferences = YspPreferences.getInstance().getSharedPreferences();

        // Below Lollipop the checkbox is hidden and "web_view_mode" is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.cbClose2WebView.setVisibility(View.GONE);
        } else {
            // The checkbox shows the inverse of "web_view_mode", which defaults to true, so
            // checked means the mode is off; the listener writes the inverse back.
            boolean is2WebView = mPreferences.getBoolean("web_view_mode",true);
            cbClose2WebView.setChecked(!is2WebView);
            cbClose2WebView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPreferences.edit().putBoolean("web_view_mode",!isChecked).apply();
                }
            });
        }

    }

    @OnClick({R.id.btn_global_rt_settings, R.id.btn_send_log, R.id.btn_preview_log})
    protected void onSubmit(View view) {
        switch (view.getId()) {
            case R.id.btn_preview_log:
                startActivity(new Intent(this, PreviewLogActivity.class));
                break;
            case R.id.btn_global_rt_settings:
                startActivity(new GlobalRTSettingsActivity.GlobalRTSettingsActivityIntentBuilder(this).getIntent());
                break;
            case R.id.btn_send_log:
                final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(this, "正在上传日志...");
                waitDialog.show();
                // The time uses hyphens instead of colons. With host "h" and tel "555", the name
                // becomes "h+555+" followed by the formatted time and ".log".
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA);
                Date curDate = new Date(System.currentTimeMillis());
                String time = formatter.format(curDate);
                String fileName = mCompanyName + "+" + mUserInfo.getTel() + "+" + time + ".log";
                // The wait dialog cannot be cancelled, so it stays until uploadLog reports success
                // or error, and both paths dismiss it.
                YspLogUtils.uploadLog(fileName, new Callback() {
                    @Override
                    public void success() {
                        waitDialog.dismiss();
                        ToastUtils.showToast("日志上传完成...");
                    }

                    @Override
                    public void error(String message) {
                        waitDialog.dismiss();
                        ToastUtils.showToast("日志上传失败，错误：" + message);
                    }
                });
                break;
        }
    }

    /**
     * Builds the Intent for this screen; callers chain setUserInfo before getIntent, since the
     * send-log button reads the user's phone number.
     */
    public static class DeveloperIntentBuilder extends BaseIntentBuilder {

        public DeveloperIntentBuilder(Context context) {
            super(context);
        }

        public DeveloperIntentBuilder setUserInfo(UserInfo userInfo) {
            getIntent().putExtra(EXTRA_USER_INFO, userInfo);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return DeveloperActivity.class;
        }
    }
}
