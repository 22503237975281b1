package com.zenlalio.ygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;

import org.junit.Test;

public class FacebookTest extends UnityBridgeTest {
    private static final String FACEBOOK = "com.facebook.katana";

    @Test
    public void facebookLoginAnswersUserIdAndName() throws Exception {
        install(FACEBOOK);
        // The login answer joins the user ID and this name with "char_", giving
        // "completechar_U1char_Ann".
        GraphRequest.names.put("U1", "Ann");
        host.call("Req_PlatformLoginchar#6");
        reply(host.open(), Activity.RESULT_OK, new Intent().putExtra("userId", "U1"));
        host.close();
        assertAnswer("Ret_PlatformLogin", "completechar_U1char_Ann", "6", "true");
    }

    @Test
    public void facebookLoginErrorsAnswerError() throws Exception {
        install(FACEBOOK);
        // Each of these fails: an error extra, no result data at all, and user U2, who has no name
        // in GraphRequest.names. All three must answer error.
        Intent[] answers = {new Intent().putExtra("error", "not authorized"), null, new Intent().putExtra("userId", "U2")};
        for (Intent answer : answers) {
            host.call("Req_PlatformLoginchar#6");
            reply(host.open(), Activity.RESULT_OK, answer);
            host.close();
            assertAnswer("Ret_PlatformLogin", "error", "6", "false");
        }
    }

    @Test
    public void facebookShareHandsThePhotoToTheApp() throws Exception {
        install(FACEBOOK);
        // A share argument is the platform ID, "|", then the image path.
        host.call("ReqSharechar#6|" + png());
        // Replying with null data here only captures the share intent the activity started; the
        // photo travels in it as JPEG or PNG bytes under "photo0".
        Intent share = reply(host.open(), Activity.RESULT_OK, null).intent;
        assertEquals(FACEBOOK, share.getPackage());
        assertTrue(share.getByteArrayExtra("photo0").length > 0);
        host.close();
        assertAnswer("RetShare", "complete", "6", "true");
    }

    @Test
    public void facebookWithoutTheAppCancelledOrMissingImage() throws Exception {
        loginWithoutTheAppOrCancelled(6, FACEBOOK);
        host.call("ReqSharechar#6|/no/such/image.png");
        host.open();
        host.close();
        assertAnswer("RetShare", "error", "6", "false");
    }

    @Test
    public void facebookShareDialogErrorFallsBackToTheShareIntent() throws Exception {
        install(FACEBOOK);
        host.call("ReqSharechar#6|" + png());
        Activity agent = host.open();
        reply(agent, Activity.RESULT_OK, new Intent().putExtra("error", "dialog failed"));
        // When the dialog fails, the activity falls back to a chooser aimed at the Facebook
        // package, and the share still answers complete.
        Intent chooser = shadowOf(agent).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FACEBOOK, target.getComponent().getPackageName());
        host.close();
        assertAnswer("RetShare", "complete", "6", "true");
    }
}
