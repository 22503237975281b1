// Stand-in for Tencent's QQ open SDK, which is not served here: login and share are handed to the
// QQ app (package com.tencent.mobileqq) as activities for result. The app answers RESULT_CANCELED
// (cancel), an "errorCode" and "errorMessage" extra (error), or a "response" extra with its JSON.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one token per instance, which setAccessToken and setOpenId fill and isSessionValid checks.
 * login and shareToQQ ignore their listeners and only start QQ's activity. Its answer reaches the
 * listener passed to onActivityResultData, which returns true for every request code.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE).putExtra("appId", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE).putExtra("appId", appId).putExtras(params);
        boolean qzone = params.getInt(QQShare.SHARE_TO_QQ_EXT_INT) == QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        activity.startActivityForResult(intent, qzone ? Constants.REQUEST_QZONE_SHARE : Constants.REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data != null && data.hasExtra("errorCode")) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"), null));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            String response = data == null ? null : data.getStringExtra("response");
            try {
                listener.onComplete(response == null ? null : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), response));
            }
        }
        return true;
    }
}
