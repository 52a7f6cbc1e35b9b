/*
 * Tests AlarmSetActivity by opening it with a NotifyInfo at a given date, turning its wheels with
 * synthetic touch drags, ticking repeat boxes and then clicking the title to finish. The result
 * intent must carry the picked date as zero-padded strings, nine repeat flags, the remind-ahead
 * amount and unit, and the NotifyInfo with its date moved. The second test starts on 29 February
 * and checks that the day is brought into range after the year changes.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cofocoko.ssl.R;
import com.dravevo.model.NotifyInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C8: reminder editor: date wheels, repeat boxes and remind-ahead wheels give the result. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    /** Drags the wheel up by one row, as a finger does. */
    private static void dragUpOneRow(View wheel) {
        // One seventh of the wheel height, times 1.2, goes a little past a single row if seven
        // rows are visible.
        float row = wheel.getHeight() / 7f * 1.2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x. The finger goes down at y 200, moves up by
        // the row height and lifts at the new position.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - row, 0));
        // Lets the main looper run so the wheel settles before the next action reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder screen opened for a reminder at the given time. */
    private static AlarmSetActivity openAt(GregorianCalendar date) {
        NotifyInfo notify = new NotifyInfo();
        // Only the actual date is set, and the editor takes its starting wheel positions from it.
        notify.getSpeechRecognition().getDateTime().setInfactDate(date.getTime());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlarmSetActivity.class)
                .putExtra(AlarmSetActivity.EXTRA_NOTIFY_INFO, notify);
        return Robolectric.buildActivity(AlarmSetActivity.class, open).setup().get();
    }

    @Test
    public void pickedDateRepeatAndAheadTimeAreReturned() {
        // Starts at 31 January 2024, 9:30; the month wheel is then turned one row.
        AlarmSetActivity alarm = openAt(new GregorianCalendar(2024, 0, 31, 9, 30));

        dragUpOneRow(alarm.findViewById(R.id.wheel_mooth));
        // After these two clicks the result is expected to have only the first of its nine flags
        // set.
        alarm.findViewById(R.id.repe_checkBox8).performClick();
        alarm.findViewById(R.id.repe_checkbox1).performClick();
        // One row on the remind-ahead wheel gives "10" in the hour unit.
        dragUpOneRow(alarm.findViewById(R.id.time));
        // Clicking the title finishes the screen and sets the result.
        alarm.findViewById(R.id.extras_title).performClick();

        assertTrue(alarm.isFinishing());
        Intent result = shadowOf(alarm).getResultIntent();
        assertEquals("2024", result.getStringExtra("year"));
        assertEquals("02", result.getStringExtra("month"));
        assertEquals("01", result.getStringExtra("day"));
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, false, false, false},
                result.getBooleanArrayExtra("repetition"));
        assertEquals("10", result.getStringExtra("time"));
        assertEquals("小时", result.getStringExtra("timeType"));
        Calendar moved = Calendar.getInstance();
        moved.setTime(((NotifyInfo) result.getSerializableExtra(AlarmSetActivity.EXTRA_NOTIFY_INFO))
                .getSpeechRecognition().getDateTime().getInfactDate());
        // Moving from January to February keeps day 31, which February lacks, so the expected date
        // is 1 February 2024, 9:30, matching month "02" and day "01".
        assertEquals(new GregorianCalendar(2024, 1, 1, 9, 30).getTime(), moved.getTime());
    }

    @Test
    public void yearChangeFitsTheDaysToTheNewYear() {
        // Starts on 29 February 2024, a leap-year day (month index 1).
        AlarmSetActivity alarm = openAt(new GregorianCalendar(2024, 1, 29, 9, 30));

        dragUpOneRow(alarm.findViewById(R.id.wheel_year));
        alarm.findViewById(R.id.extras_title).performClick();
        Intent result = shadowOf(alarm).getResultIntent();
        assertEquals("2025-02", result.getStringExtra("year") + "-" + result.getStringExtra("month"));
        // 2025 is not a leap year, so any day up to 28 is accepted.
        assertTrue(Integer.parseInt(result.getStringExtra("day")) <= 28);
    }
}
