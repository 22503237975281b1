// Stand-in for the Facebook Android SDK, which does not resolve here: an error that Facebook reported.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
