/*
 * Groups the EventBus event types as static nested classes: the class is the message, and any
 * fields carry its payload, set in the constructor. Empty classes act as pure signals. Subscribers
 * pick events by parameter type, so each kind needs its own class even when it holds nothing.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

/**
 * The EventBus events of the app.
 */
public class YspEvent {

    /**
     * 标签页数量变化
     */
    public static class UpdateTabCount {
    }

    /**
     * 融云连接成功
     */
    public static class ConnectEvent {
    }

    /**
     * 会话列表需要刷新
     */
    public static class RefreshMainAdapterEvent {
    }

    /**
     * 未读消息数
     */
    public static class MessageNumEvent {
        /**
         * Unread count as the poster passed it; there is no range check.
         */
        private int num;

        public MessageNumEvent(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * 未读消息清零
     */
    public static class MessageCountClearEvent {
    }

    /**
     * 首页应用(data.js)更新
     */
    public static class UpdateHomeApps {
        /**
         * The list is kept as given, not copied, so later changes by the poster are visible to
         * subscribers.
         */
        private List<HomeAppsBean> homeApps;

        public UpdateHomeApps(List<HomeAppsBean> homeApps) {
            this.homeApps = homeApps;
        }

        public List<HomeAppsBean> getHomeApps() {
            return homeApps;
        }
    }

    /**
     * 清除设备:当前账号的会话须在该设备上清除。Serializable,上次处理的事件存在偏好里。
     */
    public static class ClearDevicesEvent implements Serializable {
        /**
         * Both values are held as given; being Serializable lets the whole event be stored and
         * read back.
         */
        private String deviceId;
        private String GUID;

        public ClearDevicesEvent(String deviceId, String GUID) {
            this.deviceId = deviceId;
            this.GUID = GUID;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getGUID() {
            return GUID;
        }
    }

    /**
     * 在浏览器中打开地址
     */
    public static class StartBrowserEvent {
        /**
         * Address to open; PushNotificationReceiver posts this only for a non-empty URL.
         */
        private String url;

        public StartBrowserEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 切换底部标签
     */
    public static class TabChangeEvent {
        /**
         * Index of the bottom tab to select; it is not range-checked here.
         */
        private int position;

        public TabChangeEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * 浏览器字号变化
     */
    public static class BrowserFontSizeChange {
        private int position;

        public BrowserFontSizeChange(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * 用户头像变化
     */
    public static class UserAvatarChangedEvent {
        private String data;

        public UserAvatarChangedEvent(String uuid, String url) {
            this.data = url;
        }

        /**
         * @return the new avatar URL
         */
        public String getData() {
            return data;
        }
    }

    /**
     * 重新配置代理
     */
    public static class ConfigProxy {
    }

    /**
     * 首页打开企业应用
     */
    public static class HomeFragmentEvent {
        /**
         * Set only by the constructor and exposed through getters only, so the event cannot change
         * once built.
         */
        private String url;
        private String title;
        private String type;

        public HomeFragmentEvent(String url, String title, String type) {
            this.url = url;
            this.title = title;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 平板左栏点击,className 为要显示的 fragment
     */
    public static class PadClick {
        /**
         * Public and non-final, so subscribers can read or overwrite it directly.
         */
        public String className;

        public PadClick(String className) {
            this.className = className;
        }
    }

    /**
     * 平板显示关于详情
     */
    public static class AboutDetailClick {
        /**
         * Holds the fragment to show plus the detail's name and URL, all public and stored as
         * given.
         */
        public String className;
        public String name;
        public String url;

        public AboutDetailClick(String className, String name, String url) {
            this.className = className;
            this.name = name;
            this.url = url;
        }
    }

    /**
     * 开发者模式开关
     */
    public static class DevelopModeChange {
        /**
         * true when developer mode was switched on, false when it was switched off.
         */
        public boolean open;

        public DevelopModeChange(boolean open) {
            this.open = open;
        }
    }

    /**
     * 平板显示字号设置
     */
    public static class FontSizeSetting {
    }

    /**
     * 平板显示修改密码
     */
    public static class ModifyPwd {
    }

    /**
     * 平板显示密码管家
     */
    public static class SWA {
    }

    /**
     * 平板显示密码管家详情
     */
    public static class SWASetting {
        /**
         * The row object itself is shared, not copied, so changes to it after posting are seen by
         * subscribers.
         */
        public SSOSettingModel ssoSettingModel;

        public SWASetting(SSOSettingModel ssoSettingModel) {
            this.ssoSettingModel = ssoSettingModel;
        }
    }

    /**
     * 密码管家中某 host 的账号已保存
     */
    public static class SWASettingChange {
        public String host;

        public SWASettingChange(String host) {
            this.host = host;
        }
    }

    /**
     * 群成员已删除:uuids 为剩余成员
     */
    public static class DeleteGroupMember {
        /**
         * All remaining member uuids packed into one String; the poster decides the separator.
         */
        private String uuids;

        public DeleteGroupMember(String uuids, String gid) {
            this.uuids = uuids;
        }

        public String getUuids() {
            return uuids;
        }
    }

    /**
     * 常用联系人变化
     */
    public static class RefreshCommonContact {
    }
}
