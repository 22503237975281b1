package com.zenlalio.ygame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Hashtable;

public class Instagram {
    private Activity mainActivity;

    public void Init(Activity ac) {
        mainActivity = ac;
    }

    public void ShareImage(int platformID, String imagePath) {
        String pkgName = "com.instagram.android";
        // 检查app是否安装
        boolean isInstall = Common.IsAppInstalled(mainActivity.getApplicationContext(), pkgName);
        if (!isInstall) {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "noClient");
            OnPlatformOPResult(Common.opResultType.fail, dict);
        } else {                                                                  //发送图片
            String type = "image/*";

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            File media = new File(imagePath);
            Uri uri = Uri.fromFile(media);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            //如果不设置setClassName，则会弹出其他应用程序，由用户选实现Instagram的实现,
            //这里就固定Intent为Instagram.
            share.setClassName(pkgName, "com.instagram.share.handleractivity.ShareHandlerActivity");
            // Success is reported as soon as the chooser starts, before the user has shared
            // anything.
            mainActivity.startActivity(Intent.createChooser(share, "Share to"));
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "complete");
            OnPlatformOPResult(Common.opResultType.success, dict);
        }
    }

    /**
     * Unlike FaceBookAgent, no platformID is added, so the reply holds only msg and success.
     */
    void OnPlatformOPResult(Common.opResultType type, Hashtable<String, String> dict) {
        switch (type) {
            case success:
                dict.put("success", "true");
                break;
            case fail:
                dict.put("success", "false");
                break;
            default:
                break;
        }
        ((MainActivity) mainActivity).SendToUnity(MainActivity.ActionType.RetShare, dict);
    }
}
