/*
 * Gson mapping of the app configuration response: a status code and message, plus watermark
 * settings nested under data. No field has an initializer, so a missing key leaves false, 0 or
 * null.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

public class AppConfigModel {

    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static final class Data {
        @SerializedName("watermark")
        public Watermark watermark;

        public static final class Watermark {

            @SerializedName("enableWatermark")
            public boolean enableWatermark;
            @SerializedName("watermarkRange")
            public String watermarkRange;
            @SerializedName("watermarkColor")
            public String watermarkColor;
            @SerializedName("watermarkFontSize")
            public int watermarkFontSize;
            @SerializedName("watermarkOpacity")
            public float watermarkOpacity;
            /**
             * The short JSON keys name, tel, deviceId, email, custom and time fill the
             * show-prefixed switches. customValue holds the custom text itself.
             */
            @SerializedName("name")
            public boolean showName;
            @SerializedName("tel")
            public boolean showTel;
            @SerializedName("deviceId")
            public boolean showDeviceId;
            @SerializedName("email")
            public boolean showEmail;
            @SerializedName("custom")
            public boolean showCustom;
            @SerializedName("customValue")
            public String customContent;
            @SerializedName("time")
            public boolean showTime;
        }
    }
}
