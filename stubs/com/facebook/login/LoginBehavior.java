// Stand-in for the Facebook Android SDK, which does not resolve here: a login setting.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only this value here; the SDK has others, such as WEB_ONLY.
     */
    NATIVE_WITH_FALLBACK
}
