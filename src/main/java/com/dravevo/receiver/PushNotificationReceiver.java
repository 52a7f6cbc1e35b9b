package com.dravevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

/**
 * Target of a tapped admin push notification: opens the pushed URL in the browser of the running
 * main screen (MainActivity handles StartBrowserEvent).
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    public static final String EXTRA_PUSH_URL = "com.dravevo.enterplorer.push.url";

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(EXTRA_PUSH_URL);
        if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
        }
    }
}
