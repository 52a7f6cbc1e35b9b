package com.dravevo.base;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.dravevo.utils.BaseUtil;

/**
 * Base of the screens shown before login. Unlike BaseActivity it adds no watermark and does not
 * listen for the finish-all broadcast, so logging out never closes the login screens.
 */
@SuppressLint("Registered")
public abstract class BaseLoginActivity extends TopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(BaseUtil.getCurrentTheme());
    }
}
