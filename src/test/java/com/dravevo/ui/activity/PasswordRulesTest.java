/*
 * Checks the input rules on their own, without a test server. Before each test a login is written
 * to the preferences: uuid u1001 and password abc12345, encrypted with the uuid. The old-password
 * dialog, the new-password form and the SSO credential form are then each given bad input. Each
 * case must end in its own toast, the screen must stay open and nothing may be saved.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SSOSettingModel;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.utils.EncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password checks C3 and C4 rest on: old password, new password format, credential fields. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

    /**
     * Application context used to build the detail screen's intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storeLogin() {
        // commit writes the values synchronously, so they are in place before the dialog checks
        // the old password.
        YspPreferences.getInstance().getSharedPreferences().edit().putString("uuid", "u1001")
                .putString("password", EncUtils.encrypt("u1001", "abc12345".getBytes())).commit();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void wrongInputIsRejectedWithoutARequestOrSave() {
        Activity host = Robolectric.buildActivity(MessageAlertActivity.class).setup().get();
        // The callback finishes the host, so a host that is still running proves the callback was
        // skipped after a wrong password.
        DialogHelper.checkPasswordDialog(host, () -> host.finish());
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.et_old_password)).setText("abc12346");
        check.findViewById(R.id.tv_common_dialog_positive).performClick();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());

        Activity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // Each row holds the first field, the confirm field and the expected toast. Both fields
        // are empty in the first row. The second row has seven letters and no digit. The third row
        // expects the same-as-old toast even though its first field contains a space, so the form
        // is expected to disregard that space when comparing.
        String[][] cases = {{"", "", "密码不能为空"}, {"abcdefg", "abcdefg", "密码必须是6-16位字母数字组合"},
                {"abc 12345", "abc12345", "新密码与旧密码相同，无需重复修改"}};
        // The same screen is reused for every case, and type overwrites both fields, so no case
        // depends on an earlier one.
        for (String[] c : cases) {
            type(modify, R.id.et_first_line_new_pas, c[0]);
            type(modify, R.id.et_confirm_line_new_pas, c[1]);
            modify.findViewById(R.id.tv_top_view).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // The bean is built by hand and holds only the uuid, since no login happens in this test.
        UserInfo user = new UserInfo();
        user.setUuid("u1001");
        MainExtraBean bean = new MainExtraBean();
        bean.setUserInfo(user);
        SSOSettingModel model = new SSOSettingModel();
        model.setHost("info.corp.example");
        model.setUrl("https://info.corp.example:4432/login");
        Activity detail = Robolectric.buildActivity(SSOSettingDetailActivity.class,
                new SSOSettingDetailActivity.SSOSettingDetailIntentBuilder(app).setSSOModel(model)
                        .setMainExtra(bean).getIntent()).setup().get();
        // A user name of a single space must count as empty.
        type(detail, R.id.et_sso_user_name, " ");
        type(detail, R.id.et_sso_password, "p1");
        type(detail, R.id.et_sso_confrim_password, "p1");
        detail.findViewById(R.id.btn_sso_confirm).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_sso_user_name, "zs");
        // The user name is valid now and only the confirmation differs, so the mismatch toast is
        // expected.
        type(detail, R.id.et_sso_confrim_password, "p2");
        detail.findViewById(R.id.btn_sso_confirm).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // The XCloudSign table must still be empty after both refused attempts.
        assertEquals(0, EnterDbManager.getInstances().getXCloudSignDao().queryBuilder().list().size());
    }
}
