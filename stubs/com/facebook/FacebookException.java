// Stand-in for com.facebook.FacebookException (reported to FacebookCallback.onError).
package com.facebook;

/**
 * Only two constructors here; the SDK class also accepts a lone cause.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
