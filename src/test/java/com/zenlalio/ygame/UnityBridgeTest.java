package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Starts MainActivity as Android does and reads the game's side from the Unity stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityBridgeTest {
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Host host;

    @Before
    public void start() throws Exception {
        System.setOut(new PrintStream(printed, true));
        host = new Host();
    }

    @After
    public void restore() {
        System.setOut(console);
    }

    /** Installs a platform app in Robolectric's package manager. */
    static void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Empty signatures unless some are given; only the WeChat tests pass one.
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Plays the platform app: answers the request that the activity started for result. */
    static ShadowActivity.IntentForResult reply(Activity platform, int resultCode, Intent data) {
        // Takes the request that the platform activity started and feeds the result straight back,
        // as the platform app would.
        ShadowActivity.IntentForResult request = shadowOf(platform).getNextStartedActivityForResult();
        shadowOf(platform).receiveResult(request.intent, resultCode, data);
        Host.idle();
        return request;
    }

    /** A login without the platform app answers noClient; with it, a cancelled one answers cancel. */
    void loginWithoutTheAppOrCancelled(int platformID, String packageName) throws Exception {
        host.call("Req_PlatformLoginchar#" + platformID);
        host.open();
        host.close();
        assertAnswer("Ret_PlatformLogin", "noClient", "" + platformID, "false");

        install(packageName);
        host.call("Req_PlatformLoginchar#" + platformID);
        reply(host.open(), Activity.RESULT_CANCELED, null);
        host.close();
        assertAnswer("Ret_PlatformLogin", "cancel", "" + platformID, "false");
    }

    /** Writes a small PNG file and gives its path. */
    static String png() throws IOException {
        File file = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 blank image; share requests carry its path after the platform id and "|".
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Checks the last answer of a login or share, which no later check may read again. */
    void assertAnswer(String type, String msg, String platformID, String success) {
        Hashtable<String, String> answer = answer();
        // Clearing the capture stops a later answer() from reading this same answer again.
        printed.reset();
        assertEquals(type, answer.get("type"));
        assertEquals(msg, answer.get("msg"));
        assertEquals(platformID, answer.get("platformID"));
        assertEquals(success, answer.get("success"));
    }

    /** The last answer that reached the game, read by MainActivity's own parser; "type" is its type. */
    Hashtable<String, String> answer() {
        String prefix = "UnitySendMessage AndroidAgent ReceiveMsg ";
        String text = printed.toString();
        // Only the text after the last prefix, up to the line end; "RetSharechar#x" gives type
        // RetShare, and "x" goes to StringToDict, which skips the five characters of char#.
        String msg = text.substring(text.lastIndexOf(prefix) + prefix.length()).split("\n")[0];
        Hashtable<String, String> dict = host.main.StringToDict(msg.substring(msg.indexOf("char#") + 5));
        dict.put("type", msg.substring(0, msg.indexOf("char#")));
        return dict;
    }
}
