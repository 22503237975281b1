// Stand-in for the Facebook Android SDK, which does not resolve here: a login is handed to the Facebook
// app as an activity for result; a success carries the user's id in the "userId" extra, and one
// without it fails as an error that is not an authorization error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login, callback,
                data -> {
                    if (data == null || !data.hasExtra("userId"))
                        throw new FacebookException("The Facebook app answered no user");
                    return new LoginResult(new AccessToken(data.getStringExtra("userId")));
                },
                FacebookAuthorizationException::new);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The login behavior is kept but never sent, so it changes nothing here, unlike in the
        // SDK.
        Intent intent = new Intent().setPackage(FacebookSdk.FACEBOOK_PACKAGE)
                .putExtra("applicationId", FacebookSdk.getApplicationId())
                .putExtra("audience", defaultAudience.name())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // This stand-in keeps no session to end.
    }
}
