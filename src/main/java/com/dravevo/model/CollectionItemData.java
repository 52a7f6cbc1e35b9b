package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved page (collection): its address, title and icon.
 */
public class CollectionItemData implements Serializable {

    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;
    @SerializedName("imageUrl")
    public String imageUrl;
}
