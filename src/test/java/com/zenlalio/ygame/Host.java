package com.zenlalio.ygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's part around MainActivity under Robolectric: starts the manifest's launcher, runs
 * each activity that MainActivity starts for result and hands its result back.
 */
class Host {
    final MainActivity main;
    private ShadowActivity.IntentForResult started;
    private Activity platform;

    Host() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Android 6 and later grant the manifest's runtime permissions only when the user does, and
        // the host grants none; Robolectric would report them all as granted to the package.
        grantToPackage();
        // Starts the manifest's launcher activity, which must be MainActivity or the cast below
        // fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Hands one request to the game's entry point, then lets the main looper run. */
    void call(String request) {
        main.OnUnityCall(request);
        idle();
    }

    /** Creates, through resume, the next activity started for result; null when there is none. */
    Activity open() throws ClassNotFoundException {
        started = shadowOf(main).getNextStartedActivityForResult();
        // A start with no component, such as an implicit intent, is left unopened.
        if (started == null || started.intent.getComponent() == null)
            return null;
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        platform = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return platform;
    }

    /** Waits a while for the opened activity to finish, then hands its result to MainActivity. */
    void close() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds; sleeping lets other threads
        // progress, and idle runs what they post.
        for (int i = 0; i < 500 && !platform.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        ShadowActivity shadow = shadowOf(platform);
        // An activity still open after that hands back no result, so MainActivity never hears from
        // it.
        if (platform.isFinishing())
            main.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Sets the permissions that Android reports as granted to the app's package. */
    static void grantToPackage(String... permissions) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the whole list; calling with no arguments leaves the package with none.
        info.requestedPermissions = permissions;
    }

    static void idle() {
        // Runs every task queued on the main looper; posted work does not run until this is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
