/*
 * Shows two cyclic wheel pickers, one for an amount (1, 5 or 10) and one for a unit (minutes,
 * hours or days), and reports the pair whenever scrolling stops. Each finished scroll logs both
 * indices and calls handlerSendMessage, which sends the selected strings to the handler inherited
 * from BaseFragment.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cofocoko.ssl.R;
import com.dravevo.ui.view.wheelview.OnWheelScrollListener;
import com.dravevo.ui.view.wheelview.WheelView;
import com.dravevo.ui.view.wheelview.adapter.ArrayWheelAdapter;

public class ForwardFragment extends BaseFragment {
    private WheelView time;
    private WheelView timeType;
    private LinearLayout content;
    /**
     * Wheel indices map straight into these arrays, so each adapter must be built from the same
     * array that handlerSendMessage reads.
     */
    String timeArray[] = new String[]{"1", "5", "10"};
    String timeTypeArray[] = new String[]{"分钟", "小时", "天"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time, container, false);
        content = (LinearLayout) view.findViewById(R.id.content);
        content.addView(getDataPick());
        return view;
    }


    /**
     * Inflates the picker row without a parent so that onCreateView can add it to the content
     * layout. Both wheels share one scroll listener.
     */
    private View getDataPick() {
        View layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.forward_time_item, null);

        time = (WheelView) layout.findViewById(R.id.time);
        ArrayWheelAdapter<String> timeAdapter = new ArrayWheelAdapter<>(getActivity(), timeArray);
        time.setViewAdapter(timeAdapter);
        time.setCyclic(true);
        time.addScrollingListener(scrollListener);

        timeType = (WheelView) layout.findViewById(R.id.timeType);
        ArrayWheelAdapter<String> timeTypeAdapter = new ArrayWheelAdapter<>(getActivity(), timeTypeArray);
        timeType.setViewAdapter(timeTypeAdapter);
        timeType.setCyclic(true);
        timeType.addScrollingListener(scrollListener);

        time.setVisibleItems(5);
        timeType.setVisibleItems(5);

        // Index 1 preselects 5 on the amount wheel and hours on the unit wheel, so the pickers
        // open on five hours.
        time.setCurrentItem(1);
        timeType.setCurrentItem(1);
        return layout;
    }


    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            Log.e("结果时间","大小:"+time.getCurrentItem()+"   单位:"+timeType.getCurrentItem() );
            handlerSendMessage();

        }
    };

    @Override
    void handlerSendMessage() {

        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("time", timeArray[time.getCurrentItem()]);
        bundle.putString("timeType", timeTypeArray[timeType.getCurrentItem()]);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
