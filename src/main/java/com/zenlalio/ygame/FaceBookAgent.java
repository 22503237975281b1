/*
 * Runs as a short-lived Activity that performs one Facebook login or photo share for the game and
 * then finishes with the outcome. onCreate initialises the SDK, creates separate callback managers
 * for login and share, registers loginCallback and shareCallback, and then starts the operation
 * named by the op extra. The SDK delivers its result through onActivityResult, which routes it by
 * request code to the matching manager and so to the matching callback. Each callback path ends in
 * OnPlatformOPResult, which puts a string table into the result intent and finishes, so
 * MainActivity.onActivityResult can pass it to the game.
 */
package com.zenlalio.ygame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;

public class FaceBookAgent extends Activity {
    /**
     * Kept apart so onActivityResult can hand login and share results each to their own callback.
     */
    private CallbackManager loginCallbackManager;
    private CallbackManager shareCallbackManager;
    /**
     * Copied into every result table as platformID so the game knows which platform answered.
     */
    private int platformId;
    /**
     * Package of the Facebook app; used both for the installed check and as the target of the
     * share intent.
     */
    private String pkgName = "com.facebook.katana";
    /**
     * Kept so that shareCallback.onError can retry the same file through the share intent.
     */
    private String lastShareImagePath;
    private ShareDialog mFBShareDialog;
    /**
     * userId and nickName are filled during login and sent back in the success msg.
     */
    private String userId;
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is set before sdkInitialize so initialisation runs with it.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        ShareDialog mFBShareDialog = new ShareDialog(this);
        loginCallbackManager = CallbackManager.Factory.create();
        shareCallbackManager = CallbackManager.Factory.create();
        // Callbacks are registered before the operation starts, so the result arriving in
        // onActivityResult has a receiver.
        LoginManager.getInstance().registerCallback(loginCallbackManager, loginCallback);
        mFBShareDialog.registerCallback(shareCallbackManager,
                shareCallback);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key. Any op that is neither Login nor Share starts
        // nothing.
        platformId = bundle.getInt("platformID");
        int op = bundle.getInt("op");
        if (op == PlatformInfo.PlatformOP.Login) {
            OnFBLogin(platformId);
        } else if (op == PlatformInfo.PlatformOP.Share) {
            lastShareImagePath = bundle.getString("imagePath");
            OnFBShareImage(platformId, lastShareImagePath, mFBShareDialog);
        }
    }

    /**
     * On success the token's user id is stored and a Graph me request is sent asynchronously; the
     * activity stays open until its reply arrives.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            GraphRequest request;
            userId = accessToken.getUserId();
            request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null graph object means the profile request failed, which is an error.
                    if (object != null) {
                        // optString yields an empty string when the profile has no name field.
                        nickName = object.optString("name");
                        Hashtable<String, String> dict = new Hashtable<String, String>();
                        // For user id 42 and name Player the msg is completechar_42char_Player.
                        dict.put("msg",
                                String.format("%s%s%s%s%s", "complete",
                                        "char_", userId, "char_", nickName));
                        FaceBookAgent.this.OnPlatformOPResult(Common.opResultType.success, dict);
                    } else {
                        Hashtable<String, String> dict = new Hashtable<String, String>();
                        dict.put("msg", "error");
                        FaceBookAgent.this.OnPlatformOPResult(Common.opResultType.fail, dict);
                    }
                }
            });
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "cancel");
            FaceBookAgent.this.OnPlatformOPResult(Common.opResultType.fail, dict);
        }

        @Override
        public void onError(FacebookException exception) {
            // Every error is reported; an authorization failure also logs out first.
            if (exception instanceof FacebookAuthorizationException) {
                // logOut clears the current access token and profile, so a later attempt does not
                // reuse the rejected login.
                LoginManager.getInstance().logOut();
            }
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "error");
            FaceBookAgent.this.OnPlatformOPResult(Common.opResultType.fail, dict);
        }
    };
    /**
     * Success and cancel are reported directly. An error is not reported here but retried through
     * the share intent, whose own result is sent instead.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "complete");
            FaceBookAgent.this.OnPlatformOPResult(Common.opResultType.success,
                    dict);
        }

        @Override
        public void onCancel() {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "cancel");
            FaceBookAgent.this
                    .OnPlatformOPResult(Common.opResultType.fail, dict);
        }

        @Override
        public void onError(FacebookException error) {
            FaceBookAgent.this.OnFBShareImageByIntentUri(
                    platformId, lastShareImagePath);
        }
    };

    /**
     * Fails with noClient when the Facebook app is not installed. Otherwise it asks only for
     * public_profile, and the result returns through onActivityResult to loginCallback.
     */
    public void OnFBLogin(int platformId) {
        this.platformId = platformId;
        boolean isInstall = Common.IsAppInstalled(getApplicationContext(), pkgName);
        if (!isInstall) {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "noClient");
            this.OnPlatformOPResult(Common.opResultType.fail, dict);
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(loginManager.getDefaultAudience());
            loginManager.setLoginBehavior(loginManager.getLoginBehavior());
            loginManager.logInWithReadPermissions(FaceBookAgent.this, Arrays.asList("public_profile"));
        }
    }

    /**
     * Decodes the file into a Bitmap, wraps it as a single SharePhoto and shows the given dialog;
     * the outcome reaches shareCallback through onActivityResult.
     */
    public void OnFBShareImage(int platformId, String imagePath,
                               ShareDialog mFBShareDialog) {
        this.platformId = platformId;
        boolean isInstall = Common.IsAppInstalled(getApplicationContext(), pkgName);
        if (!isInstall) {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "noClient");
            this.OnPlatformOPResult(Common.opResultType.fail, dict);
        } else {
            try {
                // A missing or unreadable file throws an IOException (FileNotFoundException
                // included), which is reported as error.
                FileInputStream in = new FileInputStream(imagePath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                SharePhoto mSharePhoto = new SharePhoto.Builder()
                        .setBitmap(bitmap).build();
                SharePhotoContent mContent = new SharePhotoContent.Builder()
                        .addPhoto(mSharePhoto).build();
                mFBShareDialog.show(mContent);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                Hashtable<String, String> dict = new Hashtable<String, String>();
                dict.put("msg", "error");
                this.OnPlatformOPResult(Common.opResultType.fail, dict);
                e.printStackTrace();
            }
        }
    }

    public void OnFBShareImageByIntentUri(int platformID, String imagePath) {
        boolean isInstall = Common.IsAppInstalled(getApplicationContext(), pkgName);
        if (!isInstall) {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "noClient");
            this.OnPlatformOPResult(Common.opResultType.fail, dict);
        } else {
            String type = "image/*";

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            File media = new File(imagePath);
            Uri uri = Uri.fromFile(media);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            share.setClassName(
                    pkgName,
                    "com.facebook.composer.shareintent.AddToStoryAlias");
            startActivity(Intent.createChooser(share, "Share to"));
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("msg", "complete");
            this.OnPlatformOPResult(Common.opResultType.success, dict);
        }
    }

    /**
     * Adds platformID and success to the table, wraps it in a SerializableHashtable under the key
     * table, sets it as the result and finishes. MainActivity routes by its own request code and
     * ignores the result code, here PlatformOP.Useless. A cancelled login, for instance, returns
     * msg cancel, success false and the platformID.
     */
    void OnPlatformOPResult(Common.opResultType type, Hashtable<String, String> dict) {
        dict.put("platformID", "" + platformId);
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
        SerializableHashtable table = new SerializableHashtable();
        table.SetTable(dict);
        Bundle bundle = new Bundle();
        bundle.putSerializable("table", table);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(PlatformInfo.PlatformOP.Useless, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook request codes are handled, and login and share codes each go to their own
        // manager.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
                if (loginCallbackManager != null) {
                    loginCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else if (CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
                if (shareCallbackManager != null) {
                    shareCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
