package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.utils.CommonUtils;

public class BaseNavItemFragment extends Fragment {

    /**
     * These stay empty, zero and null when no proxy is stored.
     */
    protected String mProxyIP="";
    protected int mProxyPort=0;
    protected String mExclusionList[];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences noClearPref = getActivity().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        String proxyIP = noClearPref.getString("enterplorer_last_proxy", "");
        int proxyPort = noClearPref.getInt("enterplorer_last_proxy_port", 0);
        // The two proxies are not mixed: if either host or port is missing here, both come from the
        // hub's proxy, which the company-name login keeps in the same file.
        if (TextUtils.isEmpty(proxyIP) || proxyPort==0){//no clear值为空时，再读取hub的代理
            proxyIP = noClearPref.getString("sp_enterplorer_hub_get_proxy_ip", "");
            proxyPort = noClearPref.getInt("sp_enterplorer_hub_get_proxy_port", 0);
        }
        if (!TextUtils.isEmpty(proxyIP) && proxyPort !=0) {
            mProxyIP = proxyIP;
            mProxyPort = proxyPort;
            String host  = CommonUtils.getHost(EnterConfig.getInstance().getManagerServer());
            // The exclusion list holds only the manager server's host.
            mExclusionList = new String[] {host};
        }
    }
}
