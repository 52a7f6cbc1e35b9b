/*
 * Public data for one tab: its label, an icon selector resource ID and whether a number is shown.
 */
package com.dravevo.model;

public class MainTab {

    public MainTab(String name, int resIconSelector, boolean showNum) {
        this.name = name;
        this.resIconSelector = resIconSelector;
        this.showNum = showNum;
    }

    public String name;

    public int resIconSelector;

    public boolean showNum;
}
