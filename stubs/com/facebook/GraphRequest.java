// Stand-in for the Facebook Android SDK, which does not resolve here: it also plays Facebook's
// server, answering a "me" request with the name that the side playing Facebook supplied in names.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    /** Facebook's server: the name of each user id. */
    public static final Map<String, String> names = new HashMap<>();
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Answers on the main thread; the object is null when the server knows no such user. */
    public void executeAsync() {
        // No request leaves the device here; the answer comes from names.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String name = names.get(accessToken.getUserId());
                if (name != null) {
                    try {
                        me = new JSONObject().put("id", accessToken.getUserId()).put("name", name);
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
