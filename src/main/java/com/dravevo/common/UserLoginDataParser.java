/*
 * Turns the server's login response JSON into a MainExtraBean for the main screen and, as a side
 * effect, writes session data into YspPreferences. That data includes the token, user identity,
 * email settings, SSO models and the encrypted raw response. Both parse overloads end in
 * createMainData, which parseDataJS supports by flattening grouped home apps. The same flattening
 * backs dataJS2HomeApps for a data_JS string stored separately.
 */
package com.dravevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.AppData;
import com.dravevo.model.Company;
import com.dravevo.model.EnterMailData;
import com.dravevo.model.H5ContactModel;
import com.dravevo.model.H5CustomModel;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.ManagedSingleSignOn;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.EncUtils;

import java.util.ArrayList;
import java.util.List;

public class UserLoginDataParser {

    private SharedPreferences mPreferences;
    private Context context;

    public UserLoginDataParser(Context context) {
        this.context = context;
        this.mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    /**
     * Returns null when the response has no data object; otherwise it builds the bean and updates
     * preferences.
     */
    public MainExtraBean parse(String jsonResult) {
        MainExtraBean mainExtraBean = null;
        Gson gson = new Gson();
        AppData appData = gson.fromJson(jsonResult, AppData.class);
        if (appData.data != null) {
            mainExtraBean = createMainData(appData.data, jsonResult);
        }
        return mainExtraBean;
    }

    public MainExtraBean parse(String jsonResult, String dataJs) {
        // The data_JS string is stored before parsing, so it is saved even when parse returns
        // null.
        mPreferences.edit().putString("ysp_data_js", dataJs).apply();
        return parse(jsonResult);
    }

    private MainExtraBean createMainData(AppData.Data data, String enterplorerLoginData) {
        Company company = data.company;
        MainExtraBean mainExtraBean = new MainExtraBean();
        mainExtraBean.setToken(data.token);
        mainExtraBean.setUseContacts(company.isUseContacts());
        mainExtraBean.setUserInfo(data.userInfo);
        mainExtraBean.setOnLineHome(company.getHomePageURL());
        mainExtraBean.setCompanyTitle(data.companyTitle);
        mainExtraBean.setVpnInfos(data.vpns);
        mainExtraBean.setSsosModels(data.ssosModels);
        mainExtraBean.setThemeCode(company.getThemeCode());
        mainExtraBean.setManagerCode(data.managerCode);
        mainExtraBean.setTopId(data.topId);

        // Chooses the home resource directory name from one of two sources, depending on whether
        // incremental version info is present.
        AppData.Data.DataJSApps.AppIncremental appIncremental = data.dataJSApps.appIncremental;
        if (appIncremental == null) {

            String homePage = data.homePage;

            if (!TextUtils.isEmpty(homePage)) {
                int index = homePage.lastIndexOf("/");
                String homeResDir = homePage.substring(index + 1).replace(".zip", "");
                mainExtraBean.setHomeResDir(homeResDir);
            }
        } else {
            boolean isPad = SystemUtils.isPad(context);
            // The directory is "homePage" plus the incremental version, for example version 7
            // gives "homePage7". Tablets use the pad home page version and phones the regular one.
            String homeDir = "homePage" + (isPad ? appIncremental.enterplorerPadHomePage.incrementalVersion : appIncremental.enterplorerHomepage.incrementalVersion);

            mainExtraBean.setHomeResDir(homeDir);
        }


        int managerCode = data.managerCode;
        // From manager code 2 upward, the contact and me page version/URL pairs are read from
        // appIncremental and wrapped for ProfileResHandler-style use.
        if (managerCode >= 2) {
            AppData.Data.DataJSApps.AppIncremental.EnterplorerAddressBookpage enterplorerAddressBookpage = data.dataJSApps.appIncremental.enterplorerAddressBookpage;
            H5ContactModel h5ContactModel = new H5ContactModel(enterplorerAddressBookpage.incrementalVersion, enterplorerAddressBookpage.downloadUrl);
            mainExtraBean.setH5ContactModel(h5ContactModel);

            AppData.Data.DataJSApps.AppIncremental.EnterplorerMepage enterplorerMepage = data.dataJSApps.appIncremental.enterplorerMepage;
            H5CustomModel h5CustomModel = new H5CustomModel(enterplorerMepage.incrementalVersion, enterplorerMepage.downloadUrl);
            mainExtraBean.setH5CustomModel(h5CustomModel);
        }
        ManagedSingleSignOn managedSingleSignOn = data.managedSingleSignOn;
        // An interval of -2 means the SSO config is not applied. Otherwise the current time is
        // recorded as the fetch start in EnterConfig.
        if (managedSingleSignOn != null && managedSingleSignOn.interval != -2) {
            mainExtraBean.setManagedSingleSignOn(data.managedSingleSignOn);
            EnterConfig.getInstance().setSSOConfigFetchStartTimeStamp(System.currentTimeMillis());
        }
        List<AppData.Data.DataJSApps.GroupList> groupList = data.dataJSApps.groupList;


            /* 解析首页APP数据 */
        List<HomeAppsBean> homeApps = parseDataJS(groupList);

            /* 将首页APP数据放入解析类 */
        mainExtraBean.setHomeApps(homeApps);


        // 初始化DocSettings
        Company.DocSetting docSetting = company.docSetting;
        // Without a document setting from the server, a default with documentSecurity 1 is used.
        if (docSetting == null) {
            docSetting = new Company.DocSetting();
            docSetting.documentSecurity = 1;
            mainExtraBean.setDocSetting(docSetting);
        } else {
            mainExtraBean.setDocSetting(docSetting);
        }


        SharedPreferences.Editor editor = mPreferences.edit();
        int state = data.initState;
        // An initState of 0 is stored as "password reset needed" (passwordresetstate true).
        editor.putBoolean("passwordresetstate", state == 0);
        UserInfo userInfo = data.userInfo;
        // Session identity keys are queued on one editor and committed together by the apply() at
        // the end.
        editor.putString("TOKEN", data.token)
            .putString("topId", data.topId)
            /* 设置用户uuid */
            .putString("uuid", userInfo.getUuid())
            .putString("departmentId", data.userInfo.getDepartmentId())
            .putString("user_info_for_webview", data.userInfo.toString())
            .putString("companyId", data.userInfo.getCompanyId())
            /* 和邮件有关 */
            .putString("dravevo_email_address", data.userInfo.getEmail())
            .putString("dravevo_email_nickname", data.userInfo.getName())
            /* 和运行环境有关 */
            .putBoolean("use_manager_runtimes", company.useManagerDownloadRunTimes);

        boolean emailAvailable = false;
        for (HomeAppsBean homeAppsBean : homeApps) {
            if (homeAppsBean.getAppURL().equals("enterplorer://email/")) {
                EnterMailData enterMailData = homeAppsBean.getEnterMailData();
                if (enterMailData != null) {
                    emailAvailable = true;
                    /*
                    *  保存存储邮件信息到SP中
 */
                    editor.putString("dravevo_email_type", enterMailData.getEmailType())
                        .putString("dravevo_email_incoming", enterMailData.getGetServer())
                        .putBoolean("dravevo_email_incoming_ssl", enterMailData.isUseSSLGet())
                        .putInt("dravevo_email_incoming_port", enterMailData.getGetPort())
                        .putString("dravevo_email_outgoing", enterMailData.getSendServer())
                        .putInt("dravevo_email_outgoing_port", enterMailData.getSendPort())
                        .putBoolean("dravevo_email_outgoing_ssl", enterMailData.isUseSSLSend())
                        .putBoolean("dravevo_email_use_at", enterMailData.isUseAt());
                }
                break;
            }
        }
        // This is false when no email app exists or the email app has no mail configuration.
        editor.putBoolean("email_available", emailAvailable);


        editor.putBoolean("ysp_has_contacts_func", company.isUseContacts());

        // The SSO models are stored as JSON. Next, the full raw response is encrypted with the
        // user's uuid as key and stored, and that final apply() commits every edit queued above.
        editor.putString("ysp_sso_login_obj", new Gson().toJson(data.ssosModels));

        // 将服务器返回的登录数据保存

        editor.putString("enterplorer_login_data",
            EncUtils.encrypt(userInfo.getUuid(), enterplorerLoginData.getBytes())).apply();
        return mainExtraBean;
    }
    /**
     * 拿到data_JS的String转换成首页的对象
     *
     * @param dataJs
     * @return
     */
    public List<HomeAppsBean> dataJS2HomeApps(String dataJs) {
        // Parses a stored data_JS string on its own and returns the same flat app list that login
        // parsing produces.
        Gson gson = new Gson();
        AppData.Data.DataJSApps dataJSApps = gson.fromJson(dataJs, AppData.Data.DataJSApps.class);
        List<AppData.Data.DataJSApps.GroupList> groupList = dataJSApps.groupList;
        return parseDataJS(groupList);
    }

    /**
     * 抽取需要解析的代码
     *
     * @param groupList
     */
    private List<HomeAppsBean> parseDataJS(List<AppData.Data.DataJSApps.GroupList> groupList) {
        // Apps are kept in group order, and groups with a null or empty app list add nothing.
        List<HomeAppsBean> homeApps = new ArrayList<>();
            /* data.dataJSApps.groupList是 GroupList的集合 homeAppsBeans
            *  是首页APP列表 */
        for (AppData.Data.DataJSApps.GroupList group : groupList) {
            List<HomeAppsBean> temps = group.homeAppsBeans;
            if (temps != null && temps.size() > 0) {
                homeApps.addAll(temps);
            }
        }
        return homeApps;
    }

}
