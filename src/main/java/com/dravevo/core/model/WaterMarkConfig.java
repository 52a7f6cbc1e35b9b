/*
 * Read-only watermark settings made through the nested Builder. The Builder supplies the defaults:
 * text size 36, colour #999999, transparency 0.3, neither device id nor time, and an empty text
 * list. TabFragment passes the built object to a WaterMarkView laid over the tab's web view.
 */
package com.dravevo.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the watermark shows (texts, device id, time) and how (text size in px, colour,
 * transparency).
 */
public class WaterMarkConfig implements Serializable {

    private boolean showDeviceID;
    private boolean showDateTime;
    private int wtmTextSize;
    private String wtmColor;
    private float wtmTransparency;
    private ArrayList<String> wtmTexts;

    private WaterMarkConfig(Builder builder) {
        showDeviceID = builder.showDeviceID;
        showDateTime = builder.showDateTime;
        wtmTextSize = builder.wtmTextSize;
        wtmColor = builder.wtmColor;
        wtmTransparency = builder.wtmTransparency;
        // The list is taken as is, not copied, so later changes to the list given to setWtmTexts
        // show up in this config.
        wtmTexts = builder.wtmTexts;
    }

    public boolean isShowDeviceID() {
        return showDeviceID;
    }

    public boolean isShowDateTime() {
        return showDateTime;
    }

    public int getWtmTextSize() {
        return wtmTextSize;
    }

    public String getWtmColor() {
        return wtmColor;
    }

    public float getWtmTransparency() {
        return wtmTransparency;
    }

    public ArrayList<String> getWtmTexts() {
        return wtmTexts;
    }

    public static class Builder {
        private boolean showDeviceID;
        private boolean showDateTime;
        private int wtmTextSize = 36;
        private String wtmColor = "#999999";
        private float wtmTransparency = 0.3f;
        /**
         * Starts non-null, and setWtmTexts turns null into a new empty list, so getWtmTexts never
         * returns null.
         */
        private ArrayList<String> wtmTexts = new ArrayList<>();

        public Builder setShowDeviceID(boolean showDeviceID) {
            this.showDeviceID = showDeviceID;
            return this;
        }

        public Builder setShowDateTime(boolean showDateTime) {
            this.showDateTime = showDateTime;
            return this;
        }

        public Builder setWtmTextSize(int wtmTextSize) {
            this.wtmTextSize = wtmTextSize;
            return this;
        }

        public Builder setWtmColor(String wtmColor) {
            this.wtmColor = wtmColor;
            return this;
        }

        public Builder setWtmTransparency(float wtmTransparency) {
            this.wtmTransparency = wtmTransparency;
            return this;
        }

        public Builder setWtmTexts(ArrayList<String> wtmTexts) {
            this.wtmTexts = wtmTexts == null ? new ArrayList<String>() : wtmTexts;
            return this;
        }

        /**
         * Each call makes a new config from the Builder's current values; later setter calls do
         * not change configs already built.
         */
        public WaterMarkConfig build() {
            return new WaterMarkConfig(this);
        }
    }
}
