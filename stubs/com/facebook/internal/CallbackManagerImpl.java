// Stand-in for the Facebook Android SDK, which does not resolve here: routes the Facebook app's activity
// results by request code. The app answers RESULT_CANCELED (cancel), an "error" extra (error), or
// a success with its data as extras; a success that lacks the data it needs is an error too.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManagerImpl implements CallbackManager {
    public enum RequestCodeOffset {
        Login,
        Share;

        public int toRequestCode() {
            // This base is fixed here, unlike the SDK, where it comes from FacebookSdk's callback
            // request code offset.
            return 0xFB00 + ordinal();
        }
    }

    private interface Handler {
        void handle(int resultCode, Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    public <RESULT> void registerCallback(RequestCodeOffset offset, final FacebookCallback<RESULT> callback,
                                          final Function<Intent, RESULT> success,
                                          final Function<String, FacebookException> error) {
        handlers.put(offset.toRequestCode(), (resultCode, data) -> {
            if (data != null && data.hasExtra("error"))
                callback.onError(error.apply(data.getStringExtra("error")));
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else {
                RESULT result;
                try {
                    result = success.apply(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null)
            return false;
        handler.handle(resultCode, data);
        return true;
    }
}
