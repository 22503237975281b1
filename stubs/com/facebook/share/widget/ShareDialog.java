// Stand-in for the Facebook Android SDK, which does not resolve here: a share is handed to the Facebook
// app as an activity for result, with each photo as PNG bytes in the extras "photo0", "photo1"...
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.io.ByteArrayOutputStream;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Share, callback,
                data -> new Sharer.Result(), FacebookException::new);
    }

    /** Copies the photos before it returns, so the caller may recycle their bitmaps. */
    public void show(SharePhotoContent content) {
        Intent intent = new Intent().setPackage(FacebookSdk.FACEBOOK_PACKAGE);
        for (int i = 0; i < content.getPhotos().size(); i++) {
            Bitmap bitmap = content.getPhotos().get(i).getBitmap();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A photo without a bitmap goes out as empty bytes here, where the SDK refuses it.
            if (bitmap != null)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            intent.putExtra("photo" + i, png.toByteArray());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
