/*
 * Static helpers for the platform code. IsAppInstalled asks the package manager for an app's
 * package info and reports false when Android throws NameNotFoundException. bitmap2Bytes encodes a
 * bitmap as JPEG bytes at the given quality. buildTransaction makes a unique tag from a type and a
 * random UUID.
 */
package com.zenlalio.ygame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Helpers shared by the platform classes.
 */
public class Common {
    public enum opResultType {
        success,
        fail
    }

    public static boolean IsAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        // The UUID text is appended with no separator, so "img" becomes "img" followed by the
        // 36-character UUID string.
        return type + UUID.randomUUID();
    }
}
