// Stand-in for the Facebook Android SDK, which does not resolve here: a login that Facebook did not authorize.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
