/*
 * Read-only bundle of browser data: home apps, VPN and SSO lists, user info, document settings and
 * a single sign-on model.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 浏览器数据信息
 */
public class BrowserDataBean implements Serializable {

    /**
     * Stores each argument as given, nulls included, without copying the lists. With no setters,
     * the references stay fixed after construction.
     */
    public BrowserDataBean(List<HomeAppsBean> homeAppsBeen, List<VPNInfo> vpnInfos, List<SSOSModel> ssosModels, UserInfo userInfo, Company.DocSetting docSetting, SingleSignModel singleSignModel) {
        this.vpnInfos = vpnInfos;
        this.homeAppsBeen = homeAppsBeen;
        this.docSetting = docSetting;
        this.ssosModels = ssosModels;
        this.userInfo = userInfo;
        this.singleSignModel = singleSignModel;
    }

    private List<HomeAppsBean> homeAppsBeen;
    private List<VPNInfo> vpnInfos;
    private List<SSOSModel> ssosModels;
    private UserInfo userInfo;
    private Company.DocSetting docSetting;
    private SingleSignModel singleSignModel;

    public List<SSOSModel> getSsosModels() {
        return ssosModels;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<HomeAppsBean> getHomeAppsBeen() {
        return homeAppsBeen;
    }

    public Company.DocSetting getDocSetting() {
        return docSetting;
    }

    public List<VPNInfo> getVpnInfos() {
        return vpnInfos;
    }

    public SingleSignModel getSingleSignModel() {
        return singleSignModel;
    }
}
