/*
 * The start: plays the Android device under Robolectric. It starts IridiumActivity as Android does,
 * gives the GL view its window surface, waits until the engine stand-in has received init, prints the
 * calls that the engine received, then pauses and destroys the activity.
 * Run: mvn -q test -Dtest=LaunchIridium -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.welnetra.mobile.i3_proas;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import workdata.ShadowIridiumLib;

@RunWith(RobolectricTestRunner.class)
public class LaunchIridium {
    /** Starts the activity and gives the GL view its surface, the size of the screen. */
    public static ActivityController<IridiumActivity> start() {
        // a start is a new process: the engine's record begins empty
        ShadowIridiumLib.reset();
        ActivityController<IridiumActivity> controller = Robolectric.buildActivity(IridiumActivity.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(IridiumActivity.getIridiumView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
        return controller;
    }

    @Test
    public void launch() throws InterruptedException {
        ActivityController<IridiumActivity> controller = start();
        ShadowIridiumLib.await("coreWork", 5000);
        System.out.println("The engine received:");
        for (ShadowIridiumLib.Call call : ShadowIridiumLib.calls()) {
            System.out.println("  " + call);
            if (call.name.equals("coreWork")) break;
        }
        controller.pause().stop().destroy();
    }
}
