/*
 * Base for web-page tabs: at creation it captures the hosting activity as mContext and the manager
 * server address from EnterConfig, and leaves proxy setup and back navigation to each subclass,
 * such as the contacts page.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dravevo.common.manager.EnterConfig;

public abstract class H5BaseFragment extends BaseNavItemFragment {
    protected Context mContext;
    protected String mManagerServer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mManagerServer = EnterConfig.getInstance().getManagerServer();
    }

    public abstract void startProxy();

    public abstract boolean pageCanGoBack();

    public abstract void pageGoBack();
}
