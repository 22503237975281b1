/*
 * Tests Instagram share (platform ID 12). Without the app it answers noClient and false. Once the
 * app is installed, MainActivity itself starts a chooser targeting Instagram, with the image path
 * as a stream URI, and answers complete at once.
 */
package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class InstagramTest extends UnityBridgeTest {
    @Test
    public void instagramShareOpensTheChooserOrAnswersNoClient() throws Exception {
        String image = png();
        host.call("ReqSharechar#12|" + image);
        assertEquals("noClient", answer().get("msg"));
        assertEquals("false", answer().get("success"));

        install("com.instagram.android");
        host.call("ReqSharechar#12|" + image);
        // The chooser is read from host.main, because no activity is started for result in this
        // flow.
        Intent target = shadowOf(host.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", target.getComponent().getPackageName());
        assertEquals(image, target.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertEquals("RetShare", answer().get("type"));
        assertEquals("complete", answer().get("msg"));
        assertEquals("true", answer().get("success"));
    }
}
