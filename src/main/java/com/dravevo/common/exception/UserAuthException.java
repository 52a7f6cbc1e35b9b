package com.dravevo.common.exception;

/**
 * The manager server refused the login (wrong account or password); carries the server's message.
 */
public class UserAuthException extends Exception {

    public UserAuthException(String message) {
        super(message);
    }
}
