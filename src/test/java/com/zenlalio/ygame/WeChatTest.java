/*
 * Tests WeChat login and sharing to the chat session (platform ID 1) or the timeline (ID 2)
 * through WXEntryActivity. WeChat's replies are given by calling onResp directly on the opened
 * activity. A successful login's code is then exchanged over HTTPS, and a JVM-wide URL handler
 * answers those requests from a fixed table. The SDK counts WeChat as installed only when its
 * package carries the signature the SDK holds.
 */
package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenlalio.ygame.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class WeChatTest extends UnityBridgeTest {
    /**
     * Plays WeChat's web API: codes C1, C4 and C5 give openid On and token Tn, and T1's user is Wei.
     * C2's exchange and T4's user info fail with HTTP 500; any other request gets an error JSON.
     */
    @BeforeClass
    public static void answerWeChatsWebApi() {
        try {
            // Java allows the stream handler factory to be set only once per JVM and throws an
            // Error after that. Returning null for any protocol other than https leaves the
            // default handlers in place for it.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    String query = url.getQuery();
                    // For example, "code=C4" matches, the capture group is 4, and the body becomes
                    // {"openid":"O4","access_token":"T4"}. A user-info query with token T1 and
                    // openid O1 gives the nickname Wei.
                    String body = query.matches(".*code=C[145].*") ? query.replaceAll(".*code=C(.).*", "{\"openid\":\"O$1\",\"access_token\":\"T$1\"}")
                            : query.contains("access_token=T1&openid=O1") ? "{\"openid\":\"O1\",\"nickname\":\"Wei\"}"
                            : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
                    // The status is decided apart from the body: C2's code exchange and any
                    // request carrying token T4 get 500, and every other request gets 200.
                    int status = query.matches(".*(code=C2|access_token=T4).*") ? 500 : 200;
                    // The connection never touches the network; connect does nothing, and the body
                    // is served from memory.
                    return new HttpURLConnection(url) {
                        public int getResponseCode() { return status; }
                        public InputStream getInputStream() { return new ByteArrayInputStream(body.getBytes()); }
                        public void connect() { }
                        public void disconnect() { }
                        public boolean usingProxy() { return false; }
                    };
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier sandbox in this JVM.
        }
    }

    /** Installs WeChat with the signature that the SDK checks for. */
    private static void installWeChat() throws Exception {
        // The signature string is a private constant of the SDK, so it is read by reflection.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        install("com.tencent.mm", new Signature((String) signature.get(null)));
    }

    private WXEntryActivity login() throws Exception {
        host.call("Req_PlatformLoginchar#1");
        // The request opens WXEntryActivity for result; the cast fails if another activity is
        // started.
        return (WXEntryActivity) host.open();
    }

    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "C1";
        resp.state = "wechat_sdk";
        return resp;
    }

    @Test
    public void weChatLoginAnswersOpenidAndNickname() throws Exception {
        installWeChat();
        WXEntryActivity wx = login();
        // Opening the login sends its request to the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(wx).getNextStartedActivity().getComponent().getPackageName());
        wx.onResp(auth(BaseResp.ErrCode.ERR_OK));
        host.close();
        assertAnswer("Ret_PlatformLogin", "completechar_O1char_Wei", "1", "true");
    }

    @Test
    public void weChatShareGoesToSessionOrTimeline() throws Exception {
        installWeChat();
        String image = png();
        for (int platformID = 1; platformID <= 2; platformID++) {
            host.call("ReqSharechar#" + platformID + "|" + image);
            WXEntryActivity wx = (WXEntryActivity) host.open();
            Intent sent = shadowOf(wx).getNextStartedActivity();
            // The extras sent to WeChat are parsed back into a request to read its scene: session
            // for ID 1, timeline for ID 2.
            assertEquals(platformID == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline,
                    new SendMessageToWX.Req(sent.getExtras()).scene);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            wx.onResp(resp);
            host.close();
            assertAnswer("RetShare", "complete", "" + platformID, "true");
        }
    }

    @Test
    public void weChatLoginWithoutTheAppCancelledRefusedOrFailed() throws Exception {
        // WeChat is not installed yet, so the login must answer noClient.
        login();
        host.close();
        assertAnswer("Ret_PlatformLogin", "noClient", "1", "false");

        installWeChat();
        // The three error codes map in order to cancel, refuse and error.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        String[] msgs = {"cancel", "refuse", "error"};
        for (int i = 0; i < codes.length; i++) {
            login().onResp(auth(codes[i]));
            host.close();
            assertAnswer("Ret_PlatformLogin", msgs[i], "1", "false");
        }
    }

    @Test
    public void weChatLoginFailingAtTheWebApiIsAnError() throws Exception {
        installWeChat();
        // Each code fails at a different step. C2 gets 500 on the exchange, and C3 gets the error
        // JSON. C4 gets token T4, whose user info returns 500. C5 gets token T5, whose user-info
        // query matches no entry and gets the error JSON.
        for (String code : new String[]{"C2", "C3", "C4", "C5"}) {
            SendAuth.Resp resp = auth(BaseResp.ErrCode.ERR_OK);
            resp.code = code;
            login().onResp(resp);
            host.close();
            assertAnswer("Ret_PlatformLogin", "error", "1", "false");
        }
    }

    @Test
    public void weChatShareOfAMissingImageIsAnError() throws Exception {
        installWeChat();
        // The image path does not exist, so the share must answer error.
        host.call("ReqSharechar#1|/no/such/image.png");
        host.open();
        host.close();
        assertAnswer("RetShare", "error", "1", "false");
    }
}
