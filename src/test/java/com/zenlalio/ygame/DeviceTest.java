package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Hashtable;
import java.util.List;

public class DeviceTest extends UnityBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOffReachesTheGame() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so the receiver has not run, and no
        // answer exists, until the looper is idled.
        Host.idle();
        assertEquals("Ret_BroadCast", answer().get("type"));
        assertEquals("screenOff", answer().get("androidBroadCast"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void phoneInfoDescribesTheDevice() {
        // The fr-rFR qualifier sets the locale, so languageName is the full tag fr_FR rather than
        // fr. The default Robolectric screen has no cutout, so notchHeight is 0.
        ShadowBuild.setModel("Pixel 9");
        host.call("Req_PhoneInfochar#");
        Hashtable<String, String> answer = answer();
        assertEquals("Ret_PhoneInfo", answer.get("type"));
        assertEquals("fr_FR", answer.get("languageName"));
        assertEquals("FR", answer.get("countryName"));
        assertEquals("Pixel 9", answer.get("deviceModel"));
        assertEquals("0", answer.get("notchHeight"));
    }

    @Test
    public void copyTextFillsTheClipboard() {
        host.call("ReqCopyTextchar#hello there");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scanFileAsksTheMediaScanner() {
        host.call("Req_ScanFilechar#/sdcard/shot.png");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The scan request is taken as the latest broadcast sent, because other broadcasts can
        // precede it in the list.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), scan.getData());
    }

    @Test
    public void permissionCheckTellsGrantedFromNot() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The argument names the query, then "char_", then the permission. Only CAMERA was
        // granted, so RECORD_AUDIO must come back "false".
        host.call("ReqDynamicPhoneInfochar#hasPermissionchar_" + Manifest.permission.CAMERA);
        assertEquals("RetDynamicPhoneInfo", answer().get("type"));
        assertEquals("true", answer().get("hasPermission"));
        host.call("ReqDynamicPhoneInfochar#hasPermissionchar_" + Manifest.permission.RECORD_AUDIO);
        assertEquals("false", answer().get("hasPermission"));
    }

    @Test
    public void locationAnswersTheFixOrMinusOneWhenOff() {
        grantLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        host.call("Req_LBSPos");
        Hashtable<String, String> answer = answer();
        assertEquals("Ret_LBSPos", answer.get("type"));
        assertEquals("31.25", answer.get("latitude"));
        assertEquals("121.5", answer.get("longitude"));
        // 61 marks a fix from the GPS provider, the one set above.
        assertEquals("61", answer.get("errorCode"));

        // With location mode off, the answer is -1 with no coordinates, even though the last known
        // fix is still set.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        host.call("Req_LBSPos");
        assertEquals("-1", answer().get("errorCode"));
        assertFalse(answer().containsKey("latitude"));
    }

    @Test
    public void locationWithoutAFixOrThePackagesPermission() {
        grantLocation();
        // No last known location is set here, so the answer carries the no-fix code 62.
        host.call("Req_LBSPos");
        assertEquals("62", answer().get("errorCode"));

        // Calling this with no arguments empties the package's requested permissions again, while
        // the runtime grant stays. The answer falls to -1, so location also depends on the
        // permissions the package declares.
        Host.grantToPackage();
        host.call("Req_LBSPos");
        assertEquals("-1", answer().get("errorCode"));
    }

    private void grantLocation() {
        // Both location permissions are granted at runtime and also listed as requested by the
        // package, because Host's constructor leaves that list empty.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(location);
        Host.grantToPackage(location);
    }
}
