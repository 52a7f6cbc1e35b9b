/*
 * Turns incoming chat messages into system notifications. A Builder supplies the context and sound
 * flag. showNotification does nothing while Globals.MESSAGE_FRAGMENT_STATUS is non-zero or alerts
 * are turned off. Otherwise it looks up the sender's name in the local database, prefixes it to a
 * short text for the message type, and fills a NotificationMessageModel. baseNotification then
 * wraps that model in a conversation view intent and hands it to CommonNotification.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.common.Globals;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.NotificationMessageModel;
import com.dravevo.model.UserInfo;

import io.rong.app.utils.CommonNotification;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class EnterplorerNotificationManager {

    private Context context = null;

    /**
     * Preferences file ysp_rongCloud, opened once in the constructor; it holds the
     * message_alert_enable switch.
     */
    private SharedPreferences mySharedPreferences = null;

    private boolean shouldSound = false;

    /**
     * Only the application context is kept, so the manager holds no activity; setContext must be
     * called before build, because the context is dereferenced here.
     */
    private EnterplorerNotificationManager(Builder builder) {
        context = builder.context.getApplicationContext();
        shouldSound = builder.shouldSound;
        mySharedPreferences = context.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
    }

    public void showNotification(Message message) {

        if (Globals.MESSAGE_FRAGMENT_STATUS != 0) {
            return;
        }

        // Alerts count as enabled when the flag has never been stored.
        if (mySharedPreferences == null || mySharedPreferences.getBoolean("message_alert_enable", true)) {
            DatabaseUtil databaseUtil = new DatabaseUtil();
            UserInfo userInfo = databaseUtil.queryUserInfoById(message.getSenderUserId());
            String name = "";

            if (userInfo != null) {
                name = userInfo.getName();
            }

            // An unknown sender or an empty name gives no prefix; e.g. a sender named Sales with
            // text hi gives Sales:hi, and an unknown sender gives just hi.
            String senderPrefix = (!TextUtils.isEmpty(name)) ? name + ":" : "";


            String content = senderPrefix + getMessageText(message.getContent());

            NotificationMessageModel nmm = new NotificationMessageModel();
            nmm.setConversationType(String.valueOf(message.getConversationType()));
            nmm.setTargetId(message.getTargetId());
            nmm.setSenderUserId(message.getSenderUserId());
            nmm.setNotificationContent(content);
            nmm.setNotifiState(true);
            nmm.setNotifiWhere(false);
            nmm.setUserInfo(userInfo);

            // For rich content the link URL is kept separately as onlyContent; every other type
            // stores an empty string.
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof RichContentMessage) {
                RichContentMessage contentMessage = (RichContentMessage) messageContent;
                nmm.setOnlyContent(contentMessage.getUrl());
            } else {
                nmm.setOnlyContent("");
            }
            baseNotification(nmm);

        }
    }


    private void baseNotification(NotificationMessageModel nmm) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(nmm.getConversationType())
                .appendQueryParameter("targetId", nmm.getTargetId()).build();
        intent.setData(uri);
        intent.putExtra("notificationState", nmm.isNotifiState());
        intent.putExtra("notificationWhere", nmm.isNotifiWhere());

        // The title is fixed, the sound flag comes from the Builder, and the final argument is
        // always 0.
        CommonNotification commonNotification = new CommonNotification(intent, "办公浏览器", nmm.getNotificationContent()
                , nmm.getOnlyContent(), nmm.getUserInfo(), shouldSound, 0);
        commonNotification.showNotification();
    }

    /**
     * Text and rich content return their own text, other known types a bracketed label, and
     * unsupported types or a null message an empty string.
     */
    public String getMessageText(MessageContent message) {
        String messageText = "";
        if (message instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message;
            messageText = textMessage.getContent();
        } else if (message instanceof ImageMessage) {
            messageText = "[图片]";
        } else if (message instanceof VoiceMessage) {
            messageText = "[语音]";
        } else if (message instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) message;
            messageText = richContentMessage.getContent();
        } else if (message instanceof LocationMessage) {
            messageText = "[位置]";
        }

        return messageText;
    }

    /**
     * Collects the settings for the manager; sound is off unless setSound(true) is called.
     */
    public static class Builder {
        private Context context = null;
        private boolean shouldSound = false;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSound(boolean shouldSound) {
            this.shouldSound = shouldSound;
            return this;
        }

        public EnterplorerNotificationManager build() {
            return new EnterplorerNotificationManager(this);
        }
    }

}
