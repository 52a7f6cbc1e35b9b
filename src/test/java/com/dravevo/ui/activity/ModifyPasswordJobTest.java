/*
 * Drives a full password change through the screens, using the session that SignedIn sets up. The
 * test logs in, opens the settings fragment inside MultiActivity, confirms the old password in the
 * check dialog, and then types the new password twice in ModifyPasswordActivity. A mismatched pair
 * must be refused with a toast. A matching pair must finish the screen, store the new password
 * encrypted under the uuid, and let a fresh login with it return the same user.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.SettingsFragment;
import com.dravevo.utils.EncUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C4: settings "修改密码": old password checked, new one sent to /v2/changepwd, stored and usable. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void changedPasswordIsStoredAndSignsIn() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        Activity multi = Robolectric.buildActivity(MultiActivity.class,
                new MultiActivity.MultiActivityIntentBuilder(RuntimeEnvironment.getApplication()).setMainData(bean)
                        .setTargetPartClazzName(SettingsFragment.class.getName()).getIntent()).setup().get();
        ((ViewGroup) multi.findViewById(R.id.ll_settings_container)).getChildAt(6).performClick();
        // The click on the seventh child of the settings container (index 6) opens the
        // old-password dialog, so the latest dialog is the one to fill in.
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.et_old_password)).setText("123456");
        check.findViewById(R.id.tv_common_dialog_positive).performClick();

        // The confirmed dialog makes MultiActivity start the change screen; building it from that
        // recorded intent keeps the extras the real flow passes.
        Activity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(multi).getNextStartedActivity()).setup().get();
        EditText first = (EditText) modify.findViewById(R.id.et_first_line_new_pas);
        EditText second = (EditText) modify.findViewById(R.id.et_confirm_line_new_pas);
        first.setText("abc12345");
        // "abc12346" differs from the first field only in its last digit, so this click must stop
        // at the mismatch toast.
        second.setText("abc12346");
        modify.findViewById(R.id.tv_top_view).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        second.setText("abc12345");
        modify.findViewById(R.id.tv_top_view).performClick();

        // Success arrives asynchronously; idleUntil keeps the loopers running until the screen
        // finishes, and the assertion fails if it never does.
        assertTrue(SignedIn.idleUntil(modify::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences yp = YspPreferences.getInstance().getSharedPreferences();
        // The stored password is decrypted with the stored uuid as key, the same pairing
        // PasswordRulesTest uses when it writes a login with EncUtils.encrypt.
        assertEquals("abc12345", EncUtils.decrypt(yp.getString("uuid", ""), yp.getString("password", "")));
        // A new login with the changed password must resolve to the same user, u1001.
        assertEquals("u1001", SignedIn.login("zhangsan", "abc12345").getUserInfo().getUuid());
    }
}
