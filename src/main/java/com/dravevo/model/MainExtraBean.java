/*
 * Serializable bean of values for the main screen: token, online home, title, theme, home resource
 * directory, user, switches, H5 models, the app, SSO and VPN lists, and document and managed
 * sign-on settings. Each field has a plain getter and setter with no checks or copying, so callers
 * share the objects they pass in.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

public class MainExtraBean implements Serializable {

    /**
     * The five string fields start empty rather than null, so reading one before its setter gives
     * an empty string.
     */
    private String token = "";
    private String onLineHome = "";
    private String companyTitle = "";
    private String themeCode = "";
    private String homeResDir = "";
    /**
     * Object and list fields start null, managerCode starts at 0 and useContacts starts false
     * until set.
     */
    private UserInfo userInfo;
    private boolean useContacts;
    private int managerCode;
    private String topId;
    /**
     * Both H5 models are Serializable, so the bean can still be serialized when they are set.
     */
    private H5ContactModel h5ContactModel;
    private H5CustomModel h5CustomModel;

    /**
     * Lists are kept by reference, so a later change to a list passed to setHomeApps,
     * setSsosModels or setVpnInfos shows through the matching getter.
     */
    private List<HomeAppsBean> homeApps;
    private List<SSOSModel> ssosModels;
    private List<VPNInfo> vpnInfos;
    /**
     * Company.DocSetting and ManagedSingleSignOn are Serializable, like this bean.
     */
    private Company.DocSetting docSetting;
    private ManagedSingleSignOn managedSingleSignOn;

    public H5ContactModel getH5ContactModel() {
        return h5ContactModel;
    }

    public H5CustomModel getH5CustomModel() {
        return h5CustomModel;
    }

    public void setH5ContactModel(H5ContactModel h5ContactModel) {
        this.h5ContactModel = h5ContactModel;
    }

    public void setH5CustomModel(H5CustomModel h5CustomModel) {
        this.h5CustomModel = h5CustomModel;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getTopId() {
        return topId;
    }

    public Company.DocSetting getDocSetting() {
        return docSetting;
    }

    public void setDocSetting(Company.DocSetting docSetting) {
        this.docSetting = docSetting;
    }

    public String getHomeResDir() {
        return homeResDir;
    }

    public void setHomeResDir(String homeResDir) {
        this.homeResDir = homeResDir;
    }

    public String getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    public boolean isUseContacts() {
        return useContacts;
    }

    public void setUseContacts(boolean useContacts) {
        this.useContacts = useContacts;
    }

    public List<HomeAppsBean> getHomeApps() {
        return homeApps;
    }

    public void setHomeApps(List<HomeAppsBean> homeApps) {
        this.homeApps = homeApps;
    }

    public List<SSOSModel> getSsosModels() {
        return ssosModels;
    }

    public void setSsosModels(List<SSOSModel> ssosModels) {
        this.ssosModels = ssosModels;
    }

    public List<VPNInfo> getVpnInfos() {
        return vpnInfos;
    }

    public void setVpnInfos(List<VPNInfo> vpnInfos) {
        this.vpnInfos = vpnInfos;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    public String getOnLineHome() {
        return onLineHome;
    }

    public void setOnLineHome(String onLineHome) {
        this.onLineHome = onLineHome;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getManagerCode() {
        return managerCode;
    }

    public void setManagerCode(int managerCode) {
        this.managerCode = managerCode;
    }

    public ManagedSingleSignOn getManagedSingleSignOn() {
        return managedSingleSignOn;
    }

    public void setManagedSingleSignOn(ManagedSingleSignOn managedSingleSignOn) {
        this.managedSingleSignOn = managedSingleSignOn;
    }
}
