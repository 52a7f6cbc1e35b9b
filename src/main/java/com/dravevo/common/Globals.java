/*
 * Central table of shared constants: preference keys, an intent action, URL scheme prefixes,
 * object and parameter names, and the arrays that describe the bottom tab bar for each layout. A
 * few fields are static but not final, so any class can reassign them at runtime and they act as
 * shared mutable state. Other classes read these by name, such as BaseActivity's finish broadcast
 * and ExitApps' lookup of the stored user record.
 */
package com.dravevo.common;

import com.cofocoko.ssl.R;
import com.dravevo.model.MainTab;

public class Globals {

    public static final String DATA_USER_INFO = "com.dravevo.enterplorer.user.info";
    /**
     * PASSWORD and USER_NAME hold the same key names that ExitApps blanks on logout.
     */
    public static final String PASSWORD = "password";
    public static final String USER_NAME = "account";

    public static final String UUID = "uuid";

    /**
     * Scheme prefix; APK_STATIC and the route constants WARN_TO_DO through BLUETOOTH all begin
     * with this exact string.
     */
    public static final String DRAVEVO_PROTOCOL = "enterplorer://";
    public static final String PROXY_SERVER = "manager.proxy_url";
    public static final String YSP_USER_INFO_FOR_WEBVIEW = "user_info_for_webview";
    public static final String SP_COMPANY_HOST = "sp_company_host";

    public static final String SP_MULTI_DEVICES = "sp_multi_devices";

    public static final String SP_COMPANY_THEME_CODE = "sp_company_theme_code";
    public static final String SP_COMPANY_ID = "sp_company_id";
    public static final String SP_HUB_GET_SERVER = "sp_enterplorer_hub_get_server";
    /**
     * Proxy IP and port are kept under separate keys, as are the manual proxy and port further
     * down.
     */
    public static final String SP_HUB_GET_PROXY_IP = "sp_enterplorer_hub_get_proxy_ip";
    public static final String SP_HUB_GET_PROXY_PORT = "sp_enterplorer_hub_get_proxy_port";

    public static final String SP_LOGIN_DATA = "enterplorer_login_data";
    public static final String YSP_EMAIL_AVAILABLE = "email_available";
    public static final String SP_MESSAGE_ALERT_ENABLE = "message_alert_enable";


    /**
     * Key of the encoded user record that ExitApps decodes to find the uuid of the current user.
     */
    public static final String YSP_USER_INFO = "userInfo";

    public static final String YSP_SSO_OBJECT = "ysp_sso_login_obj";



    public static final String SP_SPLASH_CHECK_UPDATE = "sp_check_update_auto";


    public static final String JS_OBJECT_ENTERPLORER_HOME = "enterplorer_home";
    public static final String JS_OBJECT_ENTERPLORER_HOME_EXTEND = "enterplorer_home_extend";

    public static final String JS_OBJECT_ENTERPLORER_HOME_SEARCH = "enterplorer_home_search";

    public static final String YSP_PARAM_FORCE_PC = "_ysp_forcepc";

    /**
     * Not final, so these two key names can be changed at runtime by any class that reads or
     * writes them.
     */
    public static String AUTHCODE = "authcode";
    public static String AUTHCODETIME = "authcodetime";


    public static final String SHARE_TARGET = "shareInfo";

    /**
     * Broadcast action that makes each registered BaseActivity call finish.
     */
    public static final String ACTION_FINISH_BASE_ACTIVITY = "action.finish.all.activity";
    public static final String RT_GLOBAL_VERSION = "global_runtime_version";

    public static final String SHOULD_SHOW_INTRODUCE_VIEW = "shoule_show_introduce_view";
    public static final String USE_MANAGER_RUN_TIMES = "use_manager_runtimes";
    /**
     * Name of a preference file that ExitApps skips when clearing shared preferences, together
     * with _ysp_h5_cfg.
     */
    public static final String NO_CLEAR_SHP = "enter_no_clear_sp";

    public static final String WEB_APP_ID = "_ysp_appid";

    public static final String WEB_APP_NAME = "_ysp_appname";

    public static final String PASSWORD_STATE = "passwordresetstate";

    public static final String WEB_VIEW_TEXT_ZOOM = "web_view_text_zoom";

    public static final String SP_COMPANY_LOGO = "sp_company_logo";

    public static final String SP_COMPANY_PLACE_HOLDER = "sp_company_place_holder";

    public static final String YSP_DEBUG = "isDebug";
    public static final String SHARE = "share";
    public static final String VERSION_YSP_INCREMENTAL_HOME_PAGE = "version_ysp_home_page";
    public static final String YSP_NEW_HOMEPAGE_PATH = "homePage";

    public static final String YSP_NEW_ADAPTER_PAC_PATH = "xcloud2json";

    /**
     * Scheme prefix followed by a static path segment and trailing slash, the same shape as the
     * route constants below.
     */
    public static final String APK_STATIC = "enterplorer://static/";

    public static final String YSP_PREFERENCES = "ysp_rongCloud";
    public static final String APP_WEB_ROOT_PATH = "web";
    public static final String YSP_DATA_JS = "ysp_data_js";

    public static final String YSP_INTER_STATUE = "status";

    public static final String YSP_USER_EMAIL = "dravevo_email_address";
    public static final String YSP_USER_NICK_NAME = "dravevo_email_nickname";
    public static final String YSP_DEBUG_WEB_VIEW_MODE = "web_view_mode";

    public static final String YSP_DEPARTMENT_ID = "departmentId";

    public static final String WARN_TO_DO = "enterplorer://todo/";
    public static final String NATIVE_EMAIL = "enterplorer://email/";
    public static final String NATIVE_OTHER_APP = "enterplorer://launcher/";
    public static final String BLUETOOTH = "enterplorer://bluetooth/";


    public static final String NOTIFICATIONSTATE = "notificationState";
    public static final String NOTIFICATIONWHERE = "notificationWhere";
    public static final String YSP_TOKEN = "TOKEN";
    public static final String YSP_COMPANY_ID = "companyId";
    public static final String YSP_TOP_ID = "topId";
    public static final String MIPUSH_APPID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APPKEY = "YOUR_MIPUSH_APP_KEY";
    public static final String YSP_HAS_CONTACTS = "ysp_has_contacts_func";
    public static final String YSP_NO_CLEAR_CONTACTS_MODEL = "ysp_no_clear_contacts_model";
    public static final String MANUAL_BASE_URL = "enterplorer_last_url";
    public static final String MANUAL_PROXY = "enterplorer_last_proxy";
    public static final String MANUAL_PROXY_PORT = "enterplorer_last_proxy_port";

    /**
     * Not final, so it can be reassigned at runtime like the two ints below.
     */
    public static String IM_MESSAGE_CONTACT = "Enterplorer://contact";
    public static final String MY_OLD_DOMAIN_NAME_DATAS = "my_old_domain_name";

    /**
     * Mutable static ints: GROUPMAX starts at 500 and MESSAGE_FRAGMENT_STATUS at 0, and any class
     * can overwrite them.
     */
    public static int GROUPMAX = 500;
    public static int MESSAGE_FRAGMENT_STATUS = 0;

    public static final String AT = "@";


    /*底部Tab*/
    public static final MainTab[] TABS = new MainTab[]{new MainTab("首页", R.drawable.ic_message_selector, false),
            new MainTab("消息", R.drawable.ic_service_selector, true),
            new MainTab("通讯录", R.drawable.ic_profile_selector, false),
            new MainTab("我的", R.drawable.ic_setting_selector, false)};

    /*底部Tab*/
    public static final MainTab[] PHONE_TABS = new MainTab[]{new MainTab("首页", R.drawable.ic_message_selector, false),
            new MainTab("通讯录", R.drawable.ic_profile_selector, false),
            new MainTab("我的", R.drawable.ic_setting_selector, false)};


    /**
     * Three-tab layout with no contacts entry; like the four-tab TABS its second entry carries a
     * true flag, whereas PHONE_TABS has none flagged.
     */
    public static final MainTab[] NO_CONTACT_TABS = new MainTab[]{new MainTab("首页", R.drawable.ic_message_selector, false),
            new MainTab("待办", R.drawable.ic_service_selector, true),
            new MainTab("我的", R.drawable.ic_setting_selector, false)};

    /**
     * Smallest layout with two tabs, the first and last labels and icons of TABS, both with the
     * flag false.
     */
    public static final MainTab[] PAD_TABS = new MainTab[]{new MainTab("首页", R.drawable.ic_message_selector, false),
            new MainTab("我的", R.drawable.ic_setting_selector, false)};
}
