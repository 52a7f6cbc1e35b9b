/*
 * Reports an operation's outcome: success with no value, or an error with a message.
 */
package com.dravevo.core.common;

public interface Callback {
    void success();

    void error(String message);
}
