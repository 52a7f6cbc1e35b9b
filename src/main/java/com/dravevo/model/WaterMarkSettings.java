/*
 * Pairs an integer type with a WaterMarkConfig, both fixed in the constructor. The config is
 * stored as given and may be null.
 */
package com.dravevo.model;

import com.dravevo.core.model.WaterMarkConfig;

public class WaterMarkSettings {

    public WaterMarkSettings(int type, WaterMarkConfig waterMarkConfig) {
        this.type = type;
        this.waterMarkConfig = waterMarkConfig;
    }

    private int type;

    private WaterMarkConfig waterMarkConfig;

    public int getType() {
        return type;
    }

    public WaterMarkConfig getWaterMarkConfig() {
        return waterMarkConfig;
    }
}
