/*
 * Fixes the orientation of each subclass screen in onCreate: landscape when SystemUtils reports a
 * tablet, portrait otherwise.
 */
package com.dravevo.base;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dravevo.core.utils.SystemUtils;

/**
 * Suppresses Lint's warning for an activity class not declared in the manifest.
 */
@SuppressLint("Registered")
public class TopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SystemUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
