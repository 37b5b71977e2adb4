package com.facebook;

/** Stand-in for Facebook's SDK, see the README. */
public class FacebookException extends RuntimeException {
    /**
     * Only a message constructor; Facebook's class also takes a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
