/*
 * Gson mapping of the initial data response, where everything sits under data. It covers the
 * session (uuid, token, user), the company, the single sign-on and VPN lists, the home page and
 * the app catalogue. DataJSApps splits the catalogue into incremental download entries and app
 * groups.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppData implements Serializable {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("topId")
        public String topId;
        /**
         * The JSON key user fills userInfo.
         */
        @SerializedName("user")
        public UserInfo userInfo;
        @SerializedName("datajsApps")
        public DataJSApps dataJSApps;
        @SerializedName("managerCode")
        public int managerCode;
        /**
         * The JSON key state lands in initState, not in a field named state.
         */
        @SerializedName("state")
        public int initState;
        @SerializedName("company")
        public Company company;
        @SerializedName("token")
        public String token;
        /**
         * Both lists are null, not empty, when their keys are missing.
         */
        @SerializedName("ssos")
        public List<SSOSModel> ssosModels;
        @SerializedName("vpns")
        public List<VPNInfo> vpns;
        @SerializedName("companyTitle")
        public String companyTitle;
        @SerializedName("homepage")
        public String homePage;
        @SerializedName("managedSingleSignOn")
        public ManagedSingleSignOn managedSingleSignOn;

        public static class DataJSApps {

            @SerializedName("incrementalVersions")
            public AppIncremental appIncremental;

            @SerializedName("groupList")
            public List<GroupList> groupList;


            /**
             * Download descriptors: each page entry pairs a download URL with an integer
             * incrementalVersion, while application entries carry their version as a string.
             */
            public static class AppIncremental {
                @SerializedName("applications")
                public List<HomePageApps> applications;
                @SerializedName("enterplorerAddressBookpage")
                public EnterplorerAddressBookpage enterplorerAddressBookpage;
                @SerializedName("enterplorerMepage")
                public EnterplorerMepage enterplorerMepage;
                @SerializedName("enterplorerHomepage")
                public EnterplorerHomepage enterplorerHomepage;
                @SerializedName("enterplorerPadHomepage")
                public EnterplorerPadHomePage enterplorerPadHomePage;

                public static class HomePageApps {
                    @SerializedName("appId")
                    public String appId;
                    @SerializedName("version")
                    public String version;
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                }

                /**
                 * The four page classes below have the same two fields but are separate types,
                 * each filled from its own key in AppIncremental.
                 */
                public static class EnterplorerHomepage {
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("incrementalVersion")
                    public int incrementalVersion;
                }

                public static class EnterplorerPadHomePage {
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("incrementalVersion")
                    public int incrementalVersion;
                }

                public static class EnterplorerAddressBookpage {
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("incrementalVersion")
                    public int incrementalVersion;
                }

                public static class EnterplorerMepage {
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("incrementalVersion")
                    public int incrementalVersion;
                }
            }

            /**
             * Each group wraps one list of apps read from the key apps.
             */
            public static class GroupList {
                @SerializedName("apps")
                public List<HomeAppsBean> homeAppsBeans;
            }

        }
    }
}
