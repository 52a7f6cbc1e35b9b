/*
 * Builds one system notification when constructed and posts it when showNotification is called.
 * The constructor takes the title and text, keeping the field defaults when either is null, and
 * chooses what a tap does. By default a tap opens the given Intent as an activity, but for an
 * admin user with a push URL it broadcasts that URL to PushNotificationReceiver instead. Every
 * Android object is obtained from the shared RongContext.getInstance() context.
 */
package io.rong.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.cofocoko.ssl.R;
import com.dravevo.model.UserInfo;
import com.dravevo.receiver.PushNotificationReceiver;

import io.rong.imkit.RongContext;

public class CommonNotification {

    private CommonNotification commonNotification = null;
    private NotificationManager nm = null;
    private Notification notification = null;
    private String contentTitle = "办公浏览器";
    private String contentStr = "";
    private Intent intent = null;

    public CommonNotification(Intent intent, String title, String content, String pushUrl,
                              UserInfo currentUserInfo, boolean isPlaySound, int where) {

        this.intent = intent;
        // A null content or title keeps the default value, while an empty string is used as given.
        if (content != null) {
            contentStr = content;
        }
        if (title != null) {
            contentTitle = title;
        }

        // 本地通知跳转处理
        PendingIntent pIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        if (currentUserInfo != null) {
            String admin = currentUserInfo.getIsAdmin();
            // Only an isAdmin value of exactly "true" switches the tap action, so "TRUE" or "1"
            // keeps the activity intent; pushUrl must also be non-empty.
            if (!TextUtils.isEmpty(pushUrl) && !TextUtils.isEmpty(admin) && "true".equals(admin)) {
                Intent pushIntent = new Intent(RongContext.getInstance(), PushNotificationReceiver.class);
                pushIntent.putExtra("com.dravevo.enterplorer.push.url", pushUrl);
                // With request code 0 and FLAG_UPDATE_CURRENT, a later notification built with an
                // equal intent updates the extras, here the push URL, of the existing
                // PendingIntent.
                pIntent = PendingIntent.getBroadcast(RongContext.getInstance(), 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }


        Notification.Builder builder = new Notification.Builder(RongContext.getInstance())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(contentStr)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        // When the flag is false no defaults are set; when it is true only the default sound is
        // added, not vibration or lights.
        if (isPlaySound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        notification = builder.build();
        nm = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification() {
        // With the fixed id 0, each call replaces the notification already shown under that id
        // instead of adding another one.
        nm.notify(0, notification);
    }

    public String getContentTitle() {
        return contentTitle;
    }

    /**
     * This setter and the ones below change only the fields. The notification was built in the
     * constructor, so it keeps the values it was built with.
     */
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    private Bitmap getAppIcon() {

        // The cast requires the application icon's drawable to be a BitmapDrawable.
        BitmapDrawable bd = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bd.getBitmap();
    }
}
