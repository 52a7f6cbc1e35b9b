/*
 * Checks sharing a page to one contact: after the IM is connected, ShareActivity is built with the
 * page in its intent and its contact entry is clicked, which starts the contact picker for a
 * result. The picker is built from that intent, the contact is chosen by uuid, a note is typed
 * into the confirmation dialog, and the dialog's positive button sends. The test then expects the
 * picker to finish with ShareActivity's response code and the private conversation to hold exactly
 * a rich-content message followed by the note as a text message.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.cofocoko.ssl.R;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.model.SortModel;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** D6: a page shared to a contact arrives as a rich-content message plus the note. */
@RunWith(RobolectricTestRunner.class)
public class SharePageJobTest {

    @After
    public void tearDown() {
        // imConnect starts the shared server through login, so each test stops it here for the
        // next class.
        SignedIn.stop();
    }

    @Test
    public void pageSharedToContactSendsRichMessageAndNote() throws Exception {
        SignedIn.imConnect();
        ShareInfoModel page = new ShareInfoModel();
        page.setUrl("https://moa.corp.example/notice");
        page.setHtmlTitle("通知公告");
        page.setImageUri("https://portal.example/files/oa.png");
        Bundle bundle = new Bundle();
        // The page goes into a Bundle under "shareInfo", and that Bundle is itself put into the
        // intent under the same key.
        bundle.putSerializable("shareInfo", page);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("shareInfo", bundle)).setup().get();
        ListView targets = share.findViewById(R.id.conversation_list);
        // Clicks every entry of type CONTACT, using the adapter position as the click index.
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if (((ShareModel) targets.getAdapter().getItem(i)).getItemType() == ShareItemEnum.CONTACT) {
                shadowOf(targets).performItemClick(i);
            }
        }
        // The contact picker must be started for a result and carry the action "share".
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("share", pick.getAction());

        SeekContactsActivity seek = Robolectric.buildActivity(SeekContactsActivity.class, pick).setup().get();
        ListView people = seek.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            // Picks the contact whose user uuid is u1003, the same id the conversation is read
            // under below.
            if ("u1003".equals(((SortModel) people.getAdapter().getItem(i)).getUserInfo().getUuid())) {
                shadowOf(people).performItemClick(i);
            }
        }
        // Choosing a contact opens the send dialog, which the test takes as the latest dialog and
        // fills with the note.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.send_content)).setText("请看一下");
        dialog.findViewById(R.id.tv_common_dialog_positive).performClick();
        assertTrue(seek.isFinishing());
        assertEquals(ShareActivity.RESPONSE_CODE, shadowOf(seek).getResultCode());

        // imLogin cleared every conversation beforehand, so the count of 2 covers only this share:
        // the rich message first, then the note.
        List<Message> sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "u1003");
        assertEquals(2, sent.size());
        RichContentMessage rich = (RichContentMessage) sent.get(0).getContent();
        assertEquals("https://moa.corp.example/notice", rich.getUrl());
        // Besides the url field, the rich message's text body must also contain the page address.
        assertTrue(rich.getContent().contains("https://moa.corp.example/notice"));
        assertEquals("请看一下", ((TextMessage) sent.get(1).getContent()).getContent());
    }
}
