/*
 * Holds the member list of a contacts reply.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * "data" of a contacts reply: the member list.
 */
public class ListAndGroup {

    @SerializedName("members")
    private List<UserInfo> members = new ArrayList<>();

    /**
     * Replaces a null list, which Gson sets for an explicit null, with an empty one so callers
     * never get null.
     */
    public List<UserInfo> getMembers() {
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }
}
