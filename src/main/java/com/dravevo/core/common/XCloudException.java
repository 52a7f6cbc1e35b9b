package com.dravevo.core.common;

/**
 * An error whose message is shown to the user as it is (see XCloudSDKManager.generateError).
 */
public class XCloudException extends Exception {

    public XCloudException(String message) {
        super(message);
    }
}
