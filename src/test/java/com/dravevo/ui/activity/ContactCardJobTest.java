/*
 * Opens the contact card screen for two contacts and checks its call, chat, mail and
 * frequent-colleague actions after an IM login. A card for a nameless contact is opened before the
 * own user record is stored, to show that its switch works even then. The own record is then
 * stored base64-encoded in preferences along with the connected flag, and the IM client is
 * connected. Toggling the switch on a named contact's card first adds and then removes that
 * contact's id in the stored record's common list. The switch is disabled while a request runs, so
 * each toggle is awaited by waiting for it to be enabled again.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.UserInfo;

import io.rong.app.utils.StringUtilSub;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** D2: the contact card calls, chats, mails, and adds/removes a frequent colleague on the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardJobTest {

    @After
    public void tearDown() {
        // Stops the shared session so the stored user record and IM state do not carry into other
        // tests.
        SignedIn.stop();
    }

    @Test
    public void cardCallsChatsMailsAndTogglesColleague() throws Exception {
        MainExtraBean data = SignedIn.imLogin();
        final SharedPreferences prefs = YspPreferences.getInstance().getSharedPreferences();
        // before the message tab has stored the own record: a card without a name opens and its switch works
        UserInfo nameless = new com.google.gson.Gson().fromJson("{\"uuid\":\"u1004\",\"name\":\"\",\"departmentId\":\"d2\"}", UserInfo.class);
        DetailContactsActivity bare = Robolectric.buildActivity(DetailContactsActivity.class,
                new Intent().putExtra("userInfo", nameless)).setup().get();
        final CompoundButton bareCommon = bare.findViewById(R.id.common_checkbox);
        bareCommon.setChecked(true);
        assertTrue(SignedIn.idleUntil(() -> bareCommon.isEnabled()));
        // The toast confirms the server accepted the change even though no own record was stored.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // what the message tab stores once connected
        prefs.edit().putString("userInfo", StringUtilSub.base64(data.getUserInfo()))
                .putBoolean("RCSconnectStatus", true).commit();
        RongIMClient.getInstance().connect("t", "u1001", null);
        UserInfo wangwu = new com.google.gson.Gson().fromJson("{\"uuid\":\"u1003\",\"name\":\"王五\",\"tel\":\"13800000003\","
                + "\"email\":\"wangwu@company.example\",\"departmentId\":\"d2\",\"department\":\"市场部\",\"avatar\":\"\"}", UserInfo.class);
        Intent start = new Intent().putExtra("userInfo", wangwu);
        final DetailContactsActivity card = Robolectric.buildActivity(DetailContactsActivity.class, start).setup().get();
        // The name title shows the last character of the contact's name, here the second of its
        // two characters.
        assertEquals("五", ((TextView) card.findViewById(R.id.nametitle)).getText().toString());

        card.findViewById(R.id.telBut).performClick();
        // The call button starts an activity whose data is a tel: URI of the contact's number.
        assertEquals("tel:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.imBut).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Chat opens the conversation screen with the contact's uuid as the targetId query
        // parameter.
        assertEquals("u1003", chat.getData().getQueryParameter("targetId"));
        card.findViewById(R.id.emailBut).performClick();
        // For mail, only the start of some activity is checked.
        assertTrue(shadowOf(card).getNextStartedActivity() != null);

        final CompoundButton common = card.findViewById(R.id.common_checkbox);
        // The switch starts unchecked, since the stored own record does not yet list this contact.
        assertFalse(common.isChecked());
        common.setChecked(true);
        assertTrue(SignedIn.idleUntil(() -> common.isEnabled()));
        // The result is read back from the stored record, decoded by the same helper class that
        // encoded it.
        UserInfo me = (UserInfo) StringUtilSub.getEncodeBase64(prefs.getString("userInfo", ""));
        assertTrue(me.getCommon().contains("u1003"));
        common.setChecked(false);
        assertTrue(SignedIn.idleUntil(() -> common.isEnabled()));
        me = (UserInfo) StringUtilSub.getEncodeBase64(prefs.getString("userInfo", ""));
        assertFalse(me.getCommon().contains("u1003"));
        // After the removal request the switch stays unchecked; the screen does not flip it back.
        assertFalse(common.isChecked());
    }
}
