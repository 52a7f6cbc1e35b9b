/*
 * Base screen for the app's activities: on top of TopActivity's orientation lock it applies the
 * current theme, listens for a finish broadcast so open screens can be closed together, and lays a
 * full-screen watermark view over the content when the settings ask for one. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the watermark is added on the first
 * onStart only.
 */
package com.dravevo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.model.WaterMarkSettings;
import com.dravevo.utils.BaseUtil;

import static com.dravevo.common.Globals.ACTION_FINISH_BASE_ACTIVITY;

public abstract class BaseActivity extends TopActivity {
    /**
     * Set once the watermark branch is taken, so later onStart calls after coming back from
     * another screen don't stack a second overlay.
     */
    private boolean initWtm = false;
    private BroadcastReceiver activityManagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(BaseUtil.getCurrentTheme());
        // Sending the ACTION_FINISH_BASE_ACTIVITY action finishes each instance that has passed
        // onCreate and not yet reached onDestroy.
        registerReceiver(activityManagerReceiver, new IntentFilter(ACTION_FINISH_BASE_ACTIVITY));
    }

    @Override
    protected void onStart() {
        super.onStart();
        initWatermark();
    }

    protected void initWatermark() {
        WaterMarkSettings waterMarkSettings = EnterConfig.getInstance().getWaterMarkSettings();
        // Only settings of type 0 produce an overlay; null settings or any other type add nothing.
        // initWtm is set before the root lookup, so a missing content view is not tried again.
        if (waterMarkSettings != null && waterMarkSettings.getType() == 0 && !initWtm) {
            initWtm = true;
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            if (rootView != null) {
                WaterMarkView waterMarkView = new WaterMarkView(this);
                waterMarkView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                waterMarkView.updateWaterMarkConfig(waterMarkSettings.getWaterMarkConfig());
                rootView.addView(waterMarkView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityManagerReceiver);
    }
}
