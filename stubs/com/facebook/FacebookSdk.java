// Stand-in for the Facebook Android SDK, which does not resolve here: the SDK's settings.
package com.facebook;

import android.content.Context;

import com.facebook.internal.CallbackManagerImpl;

public class FacebookSdk {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        // Nothing to start: this stand-in keeps no state beyond the application id.
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        // Only the Login and Share codes match here, unlike the SDK's range.
        for (CallbackManagerImpl.RequestCodeOffset offset : CallbackManagerImpl.RequestCodeOffset.values()) {
            if (offset.toRequestCode() == requestCode)
                return true;
        }
        return false;
    }
}
