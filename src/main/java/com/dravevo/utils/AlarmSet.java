package com.dravevo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravevo.model.NotifyInfo;

/**
 * AlarmManager wrapper for reminder (to-do) alarms. Each reminder's alarm is a broadcast of
 * ACTION_REMIND whose request code is the reminder's row id.
 */
public class AlarmSet {

    public static final String ACTION_REMIND = "com.dravevo.action.REMIND";
    public static final String EXTRA_NOTIFY_ID = "notify_id";

    private final Context mContext;
    private final AlarmManager mAlarmManager;

    public AlarmSet(Context context) {
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /** Cancels the pending alarm of this reminder, if there is one. */
    public void cancelAlarm(NotifyInfo info) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, info.get_id(),
                remindIntent(info), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Intent remindIntent(NotifyInfo info) {
        Intent intent = new Intent(ACTION_REMIND);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_NOTIFY_ID, info.get_id());
        return intent;
    }
}
