package com.dravevo.model;

/**
 * A row of the open-tab list: the tab title and its snapshot image.
 */
public class LabelListModel {

    private String title;
    private String thumbPath;

    public LabelListModel(String title, String thumbPath) {
        this.title = title;
        this.thumbPath = thumbPath;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
