/*
 * Runs two steps on one screen, tracked in mStep. The first calls fetchReCaptcha with the typed
 * user name. On success, showCodeStep locks that name and reveals the code field. The second sends
 * the name and code to /v2/checkCode. onNetworkSuccess opens the new-password screen when the
 * status is "1", and onActivityResult closes this screen when that screen returns 1.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Steps 1 and 2 of password recovery. Step 1 takes the user name and has a code sent to the
 * user's phone (/v2/getCode). Step 2 takes that code and checks it (/v2/checkCode). Then
 * SetNewPasswardActivity (step 3) sets the new password for the same user; when it reports
 * success (result 1) this screen closes too.
 */
public class UserNameInputActivity extends FindPaasswardBaseActivity {

    /**
     * Request code for SetNewPasswardActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_SET_NEW_PASSWORD = 1;
    /** Channel the code is sent through. */
    private static final String CODE_BY_TEL = "tel";

    private EditText mUserNameEt;
    private EditText mCodeEt;
    private String mCompanyId;
    /**
     * Set only when the code request succeeds, so step 2 sends the name the code was requested
     * for.
     */
    private String mUserName;
    /**
     * 1 asks for the user name and 2 for the code. Only showCodeStep changes it, and nothing moves
     * it back to 1.
     */
    private int mStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.user_name_input, null);
        addContentView(view);
        mCompanyId = getIntent().getStringExtra("mCompanyId");
        mUserNameEt = (EditText) view.findViewById(R.id.et_find_user_name);
        mCodeEt = (EditText) view.findViewById(R.id.et_find_code);
        mUserNameEt.addTextChangedListener(new EditTextWatcher(mUserNameEt));
        mCodeEt.addTextChangedListener(new EditTextWatcher(mCodeEt));
        // The next button starts disabled and dimmed to 0.6 alpha.
        next.setEnabled(false);
        next.setAlpha(0.6f);
        setFindPassStatusColor(1);
    }

    @Override
    public void nextClickListener() {
        if (mStep == 1) {
            final String userName = mUserNameEt.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                showToast("请输入用户名");
                return;
            }
            showDialog("请稍候...");
            // The name is captured in a final local before the request, so the callback stores the
            // value that was actually sent.
            HttpMethods.getInstance().fetchReCaptcha(userName, CODE_BY_TEL, new EnterBaseSubscriber() {
                @Override
                public void onSuccess(JSONObject data) {
                    hideDialog();
                    mUserName = userName;
                    showCodeStep();
                    showToast("验证码已发送");
                }

                @Override
                public void onFailure(String msg) {
                    hideDialog();
                    showToast(TextUtils.isEmpty(msg) ? "获取验证码失败" : msg);
                }
            });
        } else {
            String code = mCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
                return;
            }
            showDialog("请稍候...");
            Map<String, String> map = new HashMap<String, String>();
            map.put("uuid", mUserName);
            map.put("code", code);
            // The company id is sent only when the intent carried a non-empty one.
            if (!TextUtils.isEmpty(mCompanyId)) {
                map.put("companyId", mCompanyId);
            }
            network("/v2/checkCode", map);
        }
    }

    private void showCodeStep() {
        mStep = 2;
        mUserNameEt.setEnabled(false);
        mCodeEt.setVisibility(View.VISIBLE);
        mCodeEt.setText("");
        mCodeEt.requestFocus();
        // The button is disabled again because the code field has just been cleared, matching the
        // state at the start of step 1.
        next.setEnabled(false);
        next.setAlpha(0.6f);
        setFindPassStatusColor(2);
    }

    @Override
    public void onNetworkSuccess(JSONObject bean, String type) {
        hideDialog();
        // The status is compared as text, and only "1" counts as a passed check. Anything else
        // shows the server's message, or a default if the message is empty.
        if ("1".equals(bean.optString("status"))) {
            startActivityForResult(new Intent(this, SetNewPasswardActivity.class).putExtra("uuid", mUserName),
                    REQUEST_SET_NEW_PASSWORD);
        } else {
            String message = bean.optString("message");
            showToast(TextUtils.isEmpty(message) ? "验证码错误" : message);
        }
    }

    @Override
    public void onNetworkFailure(String message) {
        hideDialog();
        showToast(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is RESULT_FIRST_USER, not RESULT_OK (−1). RESULT_OK or a back press (RESULT_CANCELED,
        // 0) leaves this screen open on the code step.
        if (requestCode == REQUEST_SET_NEW_PASSWORD && resultCode == 1) {
            finish();
        }
    }
}
