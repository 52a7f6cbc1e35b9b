/*
 * Collects a reminder's date, repeat days and remind-ahead time from three child pages into fields
 * of the activity. When the subtitle is tapped, those fields are packed into the result intent.
 * The date fields start from the passed reminder's date or today. The pages overwrite them through
 * the shared main-thread handler, and repeat flags may also arrive as events. Nothing goes back
 * until finishWithResult, which also changes the passed reminder's date in place.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.RepetitionStatusModel;
import com.dravevo.ui.fragment.ForwardFragment;
import com.dravevo.ui.fragment.RepetitionFragment;
import com.dravevo.ui.fragment.TimeFragment;

import io.rong.eventbus.EventBus;

import java.util.Calendar;

/**
 * Reminder editor: a date page (TimeFragment), a repeat page (RepetitionFragment) and a
 * remind-ahead page (ForwardFragment). The pages report through getHandler() (what 1: "time",
 * "timeType"; what 2: "year", "month", "day"; what 3: "status") and the repeat page also through
 * RepetitionStatusModel events. "完成" returns RESULT_OK with the chosen "year", "month", "day"
 * (numbers as text), "repetition" (nine flags: seven days, every day, never) and, once picked,
 * "time" and "timeType"; a reminder passed in EXTRA_NOTIFY_INFO comes back under the same key
 * with its date moved to the chosen day.
 */
public class AlarmSetActivity extends BaseActivity {

    public static final String EXTRA_NOTIFY_INFO = "extra.notify.info";

    private NotifyInfo mNotifyInfo;
    private String mYear;
    private String mMonth;
    private String mDay;
    /**
     * Nine flags, all false until a repeat page reports. The array is replaced whole and never
     * edited in place.
     */
    private boolean[] mRepetition = new boolean[9];
    /**
     * Stays null until a message with what 1 arrives. If none comes, the result carries null for
     * "time" and "timeType".
     */
    private String mForwardTime;
    private String mForwardTimeType;

    /**
     * Bound to the main looper, so a message posted from any thread is handled on the UI thread,
     * and the fields are only written there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1:
                    mForwardTime = data.getString("time");
                    mForwardTimeType = data.getString("timeType");
                    break;
                case 2:
                    mYear = data.getString("year");
                    mMonth = data.getString("month");
                    mDay = data.getString("day");
                    break;
                case 3:
                    boolean[] status = data.getBooleanArray("status");
                    if (status != null) {
                        // Cloned so that later changes to the sender's array do not alter the
                        // stored choice.
                        mRepetition = status.clone();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    public NotifyInfo getNotifiInfo() {
        return mNotifyInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which re-attaches restored pages that ask for it.
        mNotifyInfo = (NotifyInfo) getIntent().getSerializableExtra(EXTRA_NOTIFY_INFO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        EventBus.getDefault().register(this);

        Calendar calendar = Calendar.getInstance();
        // Each link of the chain is checked because any of them may be null. If one is, the
        // calendar keeps the current date.
        if (mNotifyInfo != null && mNotifyInfo.getSpeechRecognition() != null
                && mNotifyInfo.getSpeechRecognition().getDateTime() != null
                && mNotifyInfo.getSpeechRecognition().getDateTime().getInfactDate() != null) {
            calendar.setTime(mNotifyInfo.getSpeechRecognition().getDateTime().getInfactDate());
        }
        mYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, so March (2) is stored as "3". finishWithResult subtracts
        // 1 again.
        mMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        YspTitleBar titleBar = (YspTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("提醒设置");
        titleBar.setSubTitle("完成");
        titleBar.setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // Pages are added only on first creation. After recreation the fragment manager restores
        // them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_alarm_time, new TimeFragment())
                    .add(R.id.fl_alarm_repetition, new RepetitionFragment())
                    .add(R.id.fl_alarm_forward, new ForwardFragment())
                    .commit();
        }
    }

    /**
     * The event bus delivers this on the main thread while the activity is registered. A null
     * array leaves the earlier flags.
     */
    public void onEventMainThread(RepetitionStatusModel model) {
        if (model.getRepetitionStatusArray() != null) {
            mRepetition = model.getRepetitionStatusArray().clone();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("year", mYear);
        data.putExtra("month", mMonth);
        data.putExtra("day", mDay);
        data.putExtra("repetition", mRepetition);
        data.putExtra("time", mForwardTime);
        data.putExtra("timeType", mForwardTimeType);
        if (mNotifyInfo != null && mNotifyInfo.getSpeechRecognition() != null
                && mNotifyInfo.getSpeechRecognition().getDateTime() != null) {
            NotifyInfo.DateTime dateTime = mNotifyInfo.getSpeechRecognition().getDateTime();
            Calendar calendar = Calendar.getInstance();
            if (dateTime.getInfactDate() != null) {
                calendar.setTime(dateTime.getInfactDate());
            }
            // Only year, month and day are set, so the time of day survives: a reminder at 14:30
            // on 5 March moved to 8 April stays at 14:30. With no earlier date it takes the
            // current time of day.
            calendar.set(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay));
            dateTime.setInfactDate(calendar.getTime());
            data.putExtra(EXTRA_NOTIFY_INFO, mNotifyInfo);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed activity. Clearing the handler
        // drops queued messages that would still write fields after finish.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
