package com.dravevo.core.common;

/**
 * Result of a data.js refresh: the new data.js text, or an error message.
 */
public interface DataJSCallback {
    void success(String result);

    void error(String errorMsg);
}
