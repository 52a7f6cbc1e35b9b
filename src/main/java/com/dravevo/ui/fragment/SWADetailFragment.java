/*
 * Edits the stored sign-in name and password for one single-sign-on system, keyed by its host.
 * newInstance packs the arguments and onCreate reads the system model back. onViewCreated then
 * loads any saved row for that host, decrypts it into the three text fields, and wires watchers
 * that enable the confirm button only while all three fields are non-empty. The confirm listener
 * checks the input, encrypts it with a key derived from the user's uuid, inserts or updates the
 * row and clears web cookies. It then reports the host back as events on a pad or as an activity
 * result on a phone.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.YspEvent;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;
import com.dravevo.utils.encryption.Aes;

import io.rong.eventbus.EventBus;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkView;

public class SWADetailFragment extends BaseBodyFragment {
    @Bind(R.id.et_title_bar)
    protected YspTitleBar mTitleBar;
    @Bind(R.id.et_sso_user_name)
    protected EditText etUserName;
    @Bind(R.id.et_sso_password)
    protected EditText etPassword;
    @Bind(R.id.et_sso_confrim_password)
    protected EditText etConfirmPassword;
    @Bind(R.id.btn_sso_confirm)
    protected TextView tvSSOConfirm;
    /**
     * Each flag records whether its matching field is non-empty. The confirm button gets its
     * listener only when all three are true, and any one turning false disables it again.
     */
    private boolean userNameAvailable = false;
    private boolean passwordAvailable = false;
    private boolean confirmPasswordAvailable = false;
    private SSOSettingModel mSsoSettingModel;
    /**
     * Saved row for this fragment's host, or null when none exists. It is looked up in
     * onViewCreated and created on the first successful confirm.
     */
    private XCloudSign mXCloudSign;
    private XCloudSignDao mXCloudSignDao;
    private static final String ARGS_SSO_MODEL = "args.sso.model";
    /**
     * Intent extra that carries the saved host back to the list fragment, which reads it in
     * onActivityResult.
     */
    public static final String EXTRA_RESULT_DATA = "sso_result_data_host";

    /**
     * Both beans are stored as serializable arguments, so they survive re-creation of the
     * fragment. onCreate reads the SSO model back under ARGS_SSO_MODEL.
     */
    public static SWADetailFragment newInstance(MainExtraBean mainExtraBean, SSOSettingModel ssoSettingModel) {
        SWADetailFragment swaDetailFragment = new SWADetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        bundle.putSerializable(ARGS_SSO_MODEL, ssoSettingModel);
        swaDetailFragment.setArguments(bundle);
        return swaDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSsoSettingModel = (SSOSettingModel) getArguments().getSerializable(ARGS_SSO_MODEL);
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_swa_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mSsoSettingModel has been read from the arguments by onCreate, so the fragment must be
        // built through newInstance.
        mTitleBar.setTitle(mSsoSettingModel.getName());
        // On a pad, back hides the keyboard and posts an SWA event instead of finishing an
        // activity.
        if (isPad()) {
            mTitleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏软键盘
                    BaseUtil.hideKeyBoard(mContext);
                    EventBus.getDefault().post(new YspEvent.SWA());
                }
            });
        }

        mXCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
        // The host is the only lookup key. greenDAO's unique() returns null when no row matches
        // and throws when more than one row does.
        mXCloudSign = mXCloudSignDao.queryBuilder()
                .where(XCloudSignDao.Properties.Host.eq(mSsoSettingModel.getHost()))
                .build().unique();
        // The button starts dimmed at 0.6 alpha with no click listener, so it stays inert until
        // the watchers below see all three fields filled.
        tvSSOConfirm.setOnClickListener(null);
        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        tvSSOConfirm.setAlpha(0.6F);

        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying this field disables the button at once, whatever the other flags hold.
                // Filling it enables the button only if the other two flags are already true.
                if (TextUtils.isEmpty(s)) {
                    userNameAvailable = false;
                    tvSSOConfirm.setAlpha(0.6F);
                    tvSSOConfirm.setOnClickListener(null);
                } else {
                    userNameAvailable = true;
                    if (passwordAvailable && confirmPasswordAvailable) {
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        // 设置 TextView 不透明，让颜色显示出来
                        tvSSOConfirm.setAlpha(1.0f);
                        // clickListener is assigned by a field initializer, so it is already
                        // non-null when this first runs.
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, applied to the password flag.
                if (TextUtils.isEmpty(s)) {
                    passwordAvailable = false;
                    tvSSOConfirm.setAlpha(0.6F);
                    tvSSOConfirm.setOnClickListener(null);
                } else {
                    passwordAvailable = true;
                    if (userNameAvailable && confirmPasswordAvailable) {
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        // 设置 TextView 不透明，让颜色显示出来
                        tvSSOConfirm.setAlpha(1.0f);
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule again, applied to the confirm flag.
                if (TextUtils.isEmpty(s)) {
                    confirmPasswordAvailable = false;
                    tvSSOConfirm.setAlpha(0.6F);
                    tvSSOConfirm.setOnClickListener(null);
                } else {
                    confirmPasswordAvailable = true;
                    if (passwordAvailable && userNameAvailable) {
                        tvSSOConfirm.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
                        // 设置 TextView 不透明，让颜色显示出来
                        tvSSOConfirm.setAlpha(1.0f);
                        tvSSOConfirm.setOnClickListener(clickListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 初始化数据
        String key = Aes.generateKey(mMainExtraBean.getUserInfo().getUuid());
        // Setting the text below fires the watchers. The name sets userNameAvailable. The password
        // sets passwordAvailable, but the confirm flag is still false, so nothing changes. The
        // confirm text then sets the last flag, and with the other two already true it turns the
        // button on at full alpha.
        if (mXCloudSign != null && !TextUtils.isEmpty(key)) {
            userNameAvailable = true;
            String encryptUserName = mXCloudSign.getUserName();
            if (!TextUtils.isEmpty(encryptUserName)) {
                String userName = "";
                try {
                    // A decryption failure is swallowed and leaves this field empty instead of
                    // stopping the pre-fill.
                    userName = new String(Aes.decrypt(Aes.decryptBASE64(encryptUserName), key));
                } catch (Exception ignored) {
                }
                int userNameLen = userName.length();
                etUserName.setText(userName);
                etUserName.setSelection(userNameLen);
            }

            String encryptPassword = mXCloudSign.getPassword();
            if (!TextUtils.isEmpty(encryptPassword)) {
                String password = "";
                try {
                    password = new String(Aes.decrypt(Aes.decryptBASE64(encryptPassword), key));
                } catch (Exception ignored) {
                }
                int passwordLen = password.length();
                etPassword.setText(password);
                etPassword.setSelection(passwordLen);

                // Only one password is stored, so the confirm field gets the same value, and the
                // equality check on confirm passes unless the user edits one of them.
                etConfirmPassword.setText(password);
                etConfirmPassword.setSelection(passwordLen);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The type is saved as text. On insert it is the fourth constructor argument, and on
            // update it goes into extra1.
            String authType = String.valueOf(mSsoSettingModel.getType());
            String userName = etUserName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirmPassword.getText().toString().trim();
            // Values are trimmed here, so whitespace-only input that the watchers counted as
            // non-empty is still rejected with a toast. Passwords that don't match get a separate
            // toast, and nothing is saved in either case.
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                ToastUtils.showToast("用户名或密码不能为空");
            } else if (!confirmPassword.equals(password)) {
                ToastUtils.showToast("密码不一致");
            } else {
                String uuid = mMainExtraBean.getUserInfo().getUuid();
                // This is the same uuid-derived key onViewCreated uses to decrypt, so what is
                // written here is what the fields show next time.
                String key = Aes.generateKey(uuid);
                String encryptUserName = "";
                try {
                    encryptUserName = Aes.encryptBASE64(Aes.encrypt(userName.getBytes(), key));
                } catch (Exception ignored) {
                }
                String encryptPassword = "";
                try {
                    encryptPassword = Aes.encryptBASE64(Aes.encrypt(password.getBytes(), key));
                } catch (Exception ignored) {
                }
                // An encryption exception leaves its value empty. In that case nothing is saved
                // and the screen stays open with no message.
                if (TextUtils.isEmpty(encryptUserName) || TextUtils.isEmpty(encryptPassword)) {
                    return;
                }
                // The first save for a host inserts a row and keeps it in mXCloudSign, so a second
                // confirm in the same view updates that row instead of inserting again.
                if (mXCloudSign == null) {
                    mXCloudSign = new XCloudSign(mSsoSettingModel.getHost(), encryptUserName, encryptPassword, authType, "", "");
                    mXCloudSignDao.insert(mXCloudSign);
                } else {
                    mXCloudSign.setUserName(encryptUserName);
                    mXCloudSign.setPassword(encryptPassword);
                    mXCloudSign.setExtra1(authType);
                    mXCloudSignDao.update(mXCloudSign);
                }
                // 清除cookie
                new XWalkView(mContext).onDestroy();
                XWalkCookieManager cookieManager = new XWalkCookieManager();
                String url = mSsoSettingModel.getUrl();
                String cookie = cookieManager.getCookie(url);
                // removeAllCookie clears every cookie, not only the ones for this system's URL,
                // and it runs only when that URL currently has a cookie.
                if (!TextUtils.isEmpty(cookie)) {
                    cookieManager.removeAllCookie();
                }

                String host = mXCloudSign.getHost();
                // On a pad, SWA closes the detail, and SWASettingChange reaches the list
                // fragment's onEventMainThread, which marks this host available. On a phone, the
                // host returns as an OK result for the list's onActivityResult.
                if (isPad()) {
                    BaseUtil.hideKeyBoard(mContext);
                    EventBus.getDefault().post(new YspEvent.SWA());
                    EventBus.getDefault().post(new YspEvent.SWASettingChange(host));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_RESULT_DATA, host);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    };
}
