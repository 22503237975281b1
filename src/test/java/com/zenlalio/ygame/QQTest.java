package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class QQTest extends UnityBridgeTest {
    private static final String QQ = "com.tencent.mobileqq";

    @Test
    public void qqLoginAnswersOpenidAndNickname() throws Exception {
        install(QQ);
        UserInfo.nicknames.put("A1", "Tom");
        host.call("Req_PlatformLoginchar#3");
        Activity qq = host.open();
        // The reply carries QQ's JSON login response. Its openid A1 is looked up in
        // UserInfo.nicknames, which gives Tom for the answer.
        ShadowActivity.IntentForResult login = reply(qq, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"access_token\":\"T1\",\"expires_in\":\"7776000\",\"openid\":\"A1\"}"));
        assertEquals(Constants.REQUEST_LOGIN, login.requestCode);
        host.close();
        assertAnswer("Ret_PlatformLogin", "completechar_A1char_Tom", "3", "true");
    }

    @Test
    public void qqShareGoesToQQOrQZone() throws Exception {
        install(QQ);
        String image = png();
        for (int platformID = 3; platformID <= 4; platformID++) {
            host.call("ReqSharechar#" + platformID + "|" + image);
            ShadowActivity.IntentForResult share = reply(host.open(), Activity.RESULT_OK, new Intent());
            // ID 3 must use the SDK's QQ share request code and ID 4 its QZone one. Both carry the
            // local image path unchanged.
            assertEquals(platformID == 3 ? Constants.REQUEST_QQ_SHARE : Constants.REQUEST_QZONE_SHARE, share.requestCode);
            assertEquals(image, share.intent.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
            host.close();
            assertAnswer("RetShare", "complete", "" + platformID, "true");
        }
    }

    @Test
    public void qqLoginWithoutTheAppOrCancelled() throws Exception {
        loginWithoutTheAppOrCancelled(3, QQ);
    }
}
