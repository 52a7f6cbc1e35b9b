/*
 * Lets the signed-in user set a new password. The confirm button takes both inputs, checks that
 * neither is empty, that the new one passes the password rule and that both match, then compares
 * it with the stored password. Only a different password is sent through
 * HttpMethods.modifyPassword with a ResetSubscriber. The subscriber shows a wait dialog while the
 * request runs. On status 1 it stores the new password encrypted with the stored uuid, then either
 * returns to settings on a pad or finishes the hosting activity.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class ModifyPwdFragment extends BaseBodyFragment {

    @Bind(R.id.enter_title_bar)
    protected YspTitleBar mTitleBar;

    @Bind(R.id.reset_pass_ok)
    protected YspButton mConfirmButton;

    @Bind(R.id.et_first_line_new_pas)
    protected EditText mNewPassword;

    @Bind(R.id.et_confirm_line_new_pas)
    protected EditText mNewConfirmPassword;

    private SharedPreferences mPreferences;


    public static ModifyPwdFragment newInstance(MainExtraBean mainExtraBean) {
        ModifyPwdFragment fragment = new ModifyPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_modify_pwd;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar.setTitle("修改密码");
        // On a pad the fragment sits inside a larger screen, so back hides the keyboard and posts
        // a PadClick naming SettingsFragment.
        if (isPad()) {
            mTitleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseUtil.hideKeyBoard(mContext);
                    EventBus.getDefault().post(new YspEvent.PadClick(SettingsFragment.class.getName()));
                }
            });
        }
        mConfirmButton.setBtnText("确定");
        mConfirmButton.setTopTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs pass through BaseUtil.replaceBlank before any check, so the checks
                // and the request use the processed strings.
                String newPassword = BaseUtil.replaceBlank(mNewPassword.getText().toString());
                String confirmPassword = BaseUtil.replaceBlank(mNewConfirmPassword.getText().toString());
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
                    if (!StringUtilSub.isPassword(newPassword)) {
                        ToastUtils.showToast("密码必须是6-16位字母数字组合");
                    } else if (!newPassword.equals(confirmPassword)) {
                        ToastUtils.showToast("两次密码不一致");
                    } else {
                        // The stored password is decrypted with the stored uuid as the key; if the
                        // new password equals it, no request is sent.
                        String srcPassword = EncUtils.decrypt(mPreferences.getString("uuid", ""), mPreferences.getString("password", ""));
                        if (newPassword.equals(srcPassword)) {
                            ToastUtils.showToast("新密码与旧密码相同，无需重复修改");
                        } else {
                            String uuid = mPreferences.getString("uuid", "");
                            HttpMethods.getInstance().modifyPassword(uuid, newPassword,
                                    new ResetSubscriber(mContext, newPassword));
                        }
                    }
                } else {
                    ToastUtils.showToast("密码不能为空");
                }
            }
        });
    }





    /**
     * Static, holding only the Context and the new password; on a phone the context must be an
     * Activity, because success casts it in order to finish it.
     */
    private static class ResetSubscriber extends BaseSubscriberAdapter<JSONObject> {

        private WaitDialog waitDialog;
        private Context context;
        private String password;

        public ResetSubscriber(Context context, String password) {
            this.context = context;
            this.password = password;
            waitDialog = new WaitDialog(context);
            waitDialog.setMessage("请稍后...");
        }

        @Override
        public void onSubscribe(Subscription s) {
            // The wait dialog appears as the subscription starts, before it is handed on to the
            // adapter.
            waitDialog.show();
            super.onSubscribe(s);
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            waitDialog.dismiss();
            // A missing status defaults to 0 and counts as failure; the server message is then
            // shown in a cancelable alert, even when it is empty.
            int status = jsonObject.optInt("status", 0);
            String message = jsonObject.optString("message", "");
            if (1 == status) {
                SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
                // Saves the new password encrypted under the stored uuid, replacing the value that
                // the same-password check decrypts next time, and sets "passwordresetstate" to
                // false.
                YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("passwordresetstate", false)
                        .putString("password", EncUtils.encrypt(preferences.getString("uuid", ""), password.getBytes())).apply();

                // An empty server message on success is replaced with the default success text.
                if (TextUtils.isEmpty(message))
                    message = "密码修改成功";
                ToastUtils.showToast(message);
                BaseUtil.hideKeyBoard(context);

                if (SystemUtils.isPad(context))
                    EventBus.getDefault().post(new YspEvent.PadClick(SettingsFragment.class.getName()));
                else
                    ((Activity) context).finish();
            } else {
                DialogHelper.getAlertDialogCancelable(context, message, null).show();
            }
        }

        @Override
        public void onError(String errorMessage) {
            // On a request error the dialog closes and the message is toasted, but the screen
            // stays open so the user can try again.
            waitDialog.dismiss();
            ToastUtils.showToast(errorMessage);
            BaseUtil.hideKeyBoard(context);
        }
    }
}
