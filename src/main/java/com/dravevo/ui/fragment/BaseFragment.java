package com.dravevo.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dravevo.ui.activity.AlarmSetActivity;

/**
 * Base of the reminder pages (time, repetition, forward). Each page reports its choice through
 * handlerSendMessage on the handler of the hosting AlarmSetActivity.
 */
public abstract class BaseFragment extends Fragment {

    Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlarmSetActivity) {
            handler = ((AlarmSetActivity) activity).getHandler();
        }
    }

    abstract void handlerSendMessage();
}
