package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /v2/collections: the user's saved pages.
 */
public class CollectionData {

    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public List<CollectionItemData> data;
}
