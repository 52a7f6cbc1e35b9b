/*
 * Holds one URL, set by the constructor and visible to subclasses.
 */
package com.dravevo.model;

public class CheckInJSModel {
    protected String url;

    public CheckInJSModel(String checkInJSUrl) {
        url = checkInJSUrl;
    }
}
