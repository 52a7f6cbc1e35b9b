/*
 * Builds a year/month/day wheel picker for AlarmSetActivity, starting at the date in the
 * activity's NotifyInfo or at today when that is null. All three wheels share one scroll listener.
 * Each finished scroll rebuilds the day list when needed and then reports the selection through
 * handlerSendMessage, which sends zero-padded strings to the handler inherited from BaseFragment.
 * onAttach must run before onCreateView, because getDataPick reads notifiInfo.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cofocoko.ssl.R;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.activity.AlarmSetActivity;
import com.dravevo.ui.view.wheelview.OnWheelScrollListener;
import com.dravevo.ui.view.wheelview.WheelView;
import com.dravevo.ui.view.wheelview.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFragment extends BaseFragment {

    private LinearLayout content = null;
    private View view;
    private WheelView year, month, day;
    private AlarmSetActivity alarmSetActivity = null;
    private NotifyInfo notifiInfo = null;
    /**
     * Pads numbers to two digits, so month 3 is sent as "03".
     */
    private DecimalFormat df = new DecimalFormat("00");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an AlarmSetActivity; any other activity causes a
        // ClassCastException here.
        alarmSetActivity = (AlarmSetActivity) activity;
        notifiInfo = alarmSetActivity.getNotifiInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_time, container, false);
        content = (LinearLayout) contentView.findViewById(R.id.content);
        initView();
        return contentView;
    }

    public void initView() {
        content.addView(getDataPick());
    }

    private View getDataPick() {
        Calendar calendar = Calendar.getInstance();
        if (notifiInfo != null) {
            Date date = notifiInfo.getSpeechRecognition().getDateTime().getInfactDate();
            calendar.setTime(date);
            Log.e("时间格式", calendar.get(Calendar.YEAR) + "   " + (calendar.get(Calendar.MONTH) + 1) + "    " + calendar.get(Calendar.DAY_OF_MONTH));
        }

        // The year wheel covers 2000 through next year, and an item index is the year minus 2000:
        // the year 2005 is index 5.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        view = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_time_picker_set, null);

        // year
        year = (WheelView) view.findViewById(R.id.wheel_year);
        Log.e("norYear", "" + nextYear);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getActivity(), 2000, nextYear);// 设置"年"的显示数据
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);// 设置"年"的显示数据
        year.setCyclic(true);// 可循环滚动
        year.addScrollingListener(scrollListener);

        // month
        month = (WheelView) view.findViewById(R.id.wheel_mooth);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getActivity(), 1, 12, "%02d");
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        // day
        day = (WheelView) view.findViewById(R.id.wheel_day);
        // The day adapter is built for the starting year and month before its current item is set
        // below, so the index falls within the right month length.
        initDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);// 设置显示行数
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        Log.e("时间 年", calendar.get(Calendar.YEAR) + " "+(calendar.get(Calendar.MONTH)+1)+" "+ calendar.get(Calendar.DAY_OF_MONTH));
        year.setCurrentItem(calendar.get(Calendar.YEAR) - 2000);
        // Date.getMonth() is zero-based, which matches the month wheel index, where January is 0.
        month.setCurrentItem(calendar.getTime().getMonth());
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        return view;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // A year or month change rebuilds the day list; a month change then resets it to the
            // first day.
            if (wheel == month || wheel == year) {
                // Item indexes are turned back into values, as year + 2000 and month + 1. A year
                // change keeps the selected day index, while a month change resets it to the first
                // day.
                initDay(year.getCurrentItem() + 2000, month.getCurrentItem() + 1);
                if (wheel == month) day.setCurrentItem(0);
            }
            // Every finished scroll on any wheel sends the current selection, whether or not the
            // value changed.
            handlerSendMessage();
            Log.e("结果时间", "年:" +
                    (year.getCurrentItem() + 2000) + "   月:" +
                    month.getCurrentItem() + "1 日"+ (day.getCurrentItem() + 1));
        }
    };

    /**
     * Replaces the day adapter with 1 through the month's length, so the label and the range are
     * rebuilt on every call.
     */
    private void initDay(int year, int month) {
        dayNumericWheelAdapter = new NumericWheelAdapter(getActivity(), 1, getDay(year, month), "%02d");
        dayNumericWheelAdapter.setLabel("日");
        day.setViewAdapter(dayNumericWheelAdapter);

    }

    NumericWheelAdapter dayNumericWheelAdapter;

    /**
     * A year is treated as leap when it divides by 4, so February of 2000 has 29 days. Months 1,
     * 3, 5, 7, 8, 10 and 12 get 31, and any other value gets 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean leapYear = false;
        switch (year % 4) {
            case 0:
                leapYear = true;
                break;
            default:
                leapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = leapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    @Override
    void handlerSendMessage() {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("year", String.valueOf(year.getCurrentItem() + 2000));
        bundle.putString("month", df.format((month.getCurrentItem() + 1)));
        bundle.putString("day", df.format(day.getCurrentItem() + 1));
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
