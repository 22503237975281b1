// Stand-in for Tencent's QQ open SDK and QQ's server, which are not served here: the user info of
// the logged-in openid, from what the side playing QQ supplied in nicknames.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    /** QQ's server: the nickname of each openid. */
    public static final Map<String, String> nicknames = new HashMap<>();
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Calls the listener before returning, unlike the SDK's network request.
     */
    public void getUserInfo(IUiListener listener) {
        String nickname = nicknames.get(token.getOpenId());
        if (nickname == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "no user info", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("nickname", nickname));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
