/*
 * Hosts the Unity player and connects it to native features through text messages. The game calls
 * OnUnityCall with an action name and an optional value joined by char#, and the action selects a
 * helper: the location listener, PhoneInfoCollecter, Instagram, or a platform activity started for
 * a result. Replies go out through SendToUnity, which flattens a string table into key char| value
 * pairs joined by char, and calls ReceiveMsg on the AndroidAgent object. Platform activities
 * return a SerializableHashtable under table, which onActivityResult forwards by request code, and
 * a screen-off receiver reports Ret_BroadCast.
 */
package com.zenlalio.ygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenlalio.ygame.wxapi.WXEntryActivity;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

public class MainActivity extends UnityPlayerActivity {
    private BaiduLocationListener baiduLocationListener = null;
    private PhoneInfoCollecter phoneInfoCollecter = null;
    private Instagram instagram;
    private BroadcastReceiver mScreenOffReceiver;
    /**
     * These three separators are the wire format shared with the game; a location reply reads like
     * Ret_LBSPoschar#latitudechar|1.5char,longitudechar|2.5 and so on, in Hashtable order.
     */
    private String typeValueSplitCharacter = "char|";
    private String msgNodeSplitCharacter = "char,";
    private String actionSplitCharacter = "char#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Android 7.0及以上放宽VmPolicy，允许用file:// Uri分享文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty builder enables no checks, so this replaces the process VM policy with one
            // that detects nothing, not only file Uri exposure.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // Helpers are built after super.onCreate; the location listener and Instagram keep this
        // activity and cast it back to MainActivity to reply.
        OnInit();
        CheckScreenEvent();
    }

    void OnInit() {
        baiduLocationListener = new BaiduLocationListener();
        phoneInfoCollecter = new PhoneInfoCollecter();
        instagram = new Instagram();
        baiduLocationListener.Init(this);
        phoneInfoCollecter.Init(this);
        instagram.Init(this);
    }

    void CheckScreenEvent() {
        final IntentFilter filter = new IntentFilter();

        /** 屏幕灭屏广播 */
        filter.addAction(Intent.ACTION_SCREEN_OFF);//屏幕灭屏广播
        // Each screen-off broadcast sends Ret_BroadCastchar#androidBroadCastchar|screenOff to the
        // game.
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Hashtable<String, String> dict = new Hashtable<String, String>();
                    dict.put("androidBroadCast", "screenOff");
                    SendToUnity(ActionType.Ret_BroadCast, dict);
                }
            }
        };

        // The receiver lives as long as the activity; onDestroy unregisters it.
        registerReceiver(mScreenOffReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registerReceiver call in
        // CheckScreenEvent.
        unregisterReceiver(mScreenOffReceiver);
        super.onDestroy();
    }

    /**
     * Names travel as text in both directions and OnUnityCall resolves them with valueOf, so
     * renaming an entry changes the protocol with the game. Init, Req_Push, Req_ClearPush and
     * Req_UpdateCornerCount reach the default case and do nothing.
     */
    public enum ActionType {
        Init,
        Req_LBSPos,
        Ret_LBSPos,
        Req_PhoneInfo,
        Ret_PhoneInfo,
        ReqShare,
        RetShare,
        ReqCopyText,
        Req_PlatformLogin,
        Ret_PlatformLogin,
        Req_Push,
        Req_ClearPush,
        Req_UpdateCornerCount,
        Ret_BroadCast,
        Req_ScanFile,
        Ret_ScanFile,
        ReqDynamicPhoneInfo,
        RetDynamicPhoneInfo
    }

    /**
     * Each known platform gets its activity started with platformID and op Login, using Login as
     * the request code so onActivityResult can forward the reply as Ret_PlatformLogin. An unknown
     * id starts nothing and the game gets no reply.
     */
    void PlatformLogin(int platformID) {
        Intent intent = new Intent();
        switch (platformID) {
            case PlatformInfo.PlatformType.wechat:
                intent.setClass(MainActivity.this, WXEntryActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("op", PlatformInfo.PlatformOP.Login);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Login);
                break;
            case PlatformInfo.PlatformType.qq:
                intent.setClass(MainActivity.this, QQActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("op", PlatformInfo.PlatformOP.Login);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Login);
                break;
            case PlatformInfo.PlatformType.facebook:
                intent.setClass(MainActivity.this, FaceBookAgent.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("op", PlatformInfo.PlatformOP.Login);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Login);
                break;
            default:
                break;
        }
    }

    /**
     * wechat and wechatMoment both go to WXEntryActivity, qq and qzone to QQActivity, and facebook
     * to FaceBookAgent, all with request code Share. instagram is handled in this process and
     * replies directly.
     */
    void PlatformShareImage(int platformID, String imagePath) {
        switch (platformID) {
            case PlatformInfo.PlatformType.wechat:
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WXEntryActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("op", PlatformInfo.PlatformOP.Share);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Share);
                break;
            case PlatformInfo.PlatformType.wechatMoment:
                intent = new Intent();
                intent.setClass(MainActivity.this, WXEntryActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("op", PlatformInfo.PlatformOP.Share);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Share);
                break;
            case PlatformInfo.PlatformType.qq:
                intent = new Intent();
                intent.setClass(MainActivity.this, QQActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("op", PlatformInfo.PlatformOP.Share);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Share);
                break;
            case PlatformInfo.PlatformType.qzone:
                intent = new Intent();
                intent.setClass(MainActivity.this, QQActivity.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("op", PlatformInfo.PlatformOP.Share);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Share);
                break;
            case PlatformInfo.PlatformType.facebook:
                intent = new Intent();
                intent.setClass(MainActivity.this, FaceBookAgent.class);
                intent.putExtra("platformID", platformID);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("op", PlatformInfo.PlatformOP.Share);
                startActivityForResult(intent, PlatformInfo.PlatformOP.Share);
                break;
            case PlatformInfo.PlatformType.instagram:
                instagram.ShareImage(platformID, imagePath);
                break;
            default:
                break;
        }
    }

    public void OnUnityCall(String msgstr) {
        // The separator has no regex metacharacters, so split matches it literally;
        // Req_PlatformLoginchar#5 gives action Req_PlatformLogin and value 5.
        String[] strs = msgstr.split(actionSplitCharacter);

        if (strs == null || strs.length <= 0)
            return;

        // An action name outside ActionType makes valueOf throw IllegalArgumentException.
        ActionType aType = ActionType.valueOf(strs[0]);
        String value = "";
        // A value is taken only when the message splits into exactly two parts; with no separator,
        // or with more than one, it stays empty.
        if (strs.length == 2 && strs[1] != null)
            value = strs[1];
        switch (aType) {
            case Req_LBSPos:
                if (null != baiduLocationListener) baiduLocationListener.ReqLocation();
                break;
            case Req_PhoneInfo:
                phoneInfoCollecter.ReqPhoneInfo();
                break;
            case ReqCopyText:
                phoneInfoCollecter.CopyTextToClipboard(value);
                break;
            case Req_PlatformLogin:
                // parseInt throws NumberFormatException for an empty or non-numeric value.
                PlatformLogin(Integer.parseInt(value));
                break;
            case ReqShare:
                // The value must be platformID|path; 5|/sdcard/shot.png gives id 5 and that path.
                // Only the text between the first and second bar is used as the path.
                String[] subStrs = value.split("\\|");
                PlatformShareImage(Integer.parseInt(subStrs[0]), subStrs[1]);
                break;
            case Req_ScanFile:
                phoneInfoCollecter.ScanFile(value);
                break;
            case ReqDynamicPhoneInfo:
                phoneInfoCollecter.DynamicGetPhoneInfo(value);
                break;
            default:
                break;
        }
    }

    /*
    ReceiveMsg
	调unity的ReceiveMsg函数
	 */
    public void SendToUnity(ActionType aType, Hashtable<String, String> dict) {
        String msg = DictToString(dict);
        msg = aType.toString() + actionSplitCharacter + msg;
        // UnitySendMessage delivers msg to the ReceiveMsg method of the GameObject named
        // AndroidAgent, so the game must keep an object of that name.
        UnityPlayer.UnitySendMessage("AndroidAgent", "ReceiveMsg", msg);
    }

    /**
     * Nothing is escaped, so keys and values must not contain the separators. For {errorCode=-1,
     * msg=ok} the result is errorCodechar|-1char,msgchar|ok or the reverse, following Hashtable
     * iteration order. An empty table gives an empty string.
     */
    String DictToString(Hashtable<String, String> dict) {
        int index = 0;
        String str = "";
        for (Map.Entry<String, String> entry : dict.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (index > 0)
                str += msgNodeSplitCharacter;
            str += key + typeValueSplitCharacter + value;
            index++;
        }
        return str;
    }

    /**
     * Reverses DictToString. Pieces that are empty or do not split into exactly two non-empty
     * parts are skipped, and a repeated key keeps its last value. For achar|1char,bchar| only a=1
     * is kept, because split drops the trailing empty string after b.
     */
    Hashtable<String, String> StringToDict(String msg) {
        String[] strs = msg.split(msgNodeSplitCharacter);
        Hashtable<String, String> dict = new Hashtable<String, String>();
        for (int i = 0; i < strs.length; i++) {
            if (IsNullOrEmpty(strs[i])) continue;
            // 分隔符含 '|'，需按字面量切分
            String[] keyValues = strs[i].split(Pattern.quote(typeValueSplitCharacter));
            if (keyValues == null || keyValues.length != 2 || IsNullOrEmpty(keyValues[0]) || IsNullOrEmpty(keyValues[1]))
                continue;
            dict.put(keyValues[0], keyValues[1]);
        }
        return dict;
    }

    boolean IsNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The reply is routed by the request code given to startActivityForResult, not by resultCode.
     * data is null when the started activity sets no result, and then nothing is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PlatformInfo.PlatformOP.Login:
                if (data != null) {
                    SerializableHashtable tablelogin = (SerializableHashtable) data.getExtras().get("table");
                    SendToUnity(ActionType.Ret_PlatformLogin, tablelogin.GetTable());
                }
                break;
            case PlatformInfo.PlatformOP.Share:
                if (data != null) {
                    SerializableHashtable tableshare = (SerializableHashtable) data.getExtras().get("table");
                    SendToUnity(ActionType.RetShare, tableshare.GetTable());
                }
                break;
        }
    }
}
