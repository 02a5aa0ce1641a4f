/*
 * Launches IridiumActivity under Robolectric with a set ANDROID_ID and checks, through the calls
 * ShadowIridiumLib records, that engine init gets the screen size and device id. It also checks
 * that the work and sound directories passed to init hold the expected content and that coreWork
 * is called. It then drives pause, resume and destroy, checking how often pause, resume and deinit
 * reach the engine and that the GL render thread has ended.
 */
package com.welnetra.mobile.i3_proas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import workdata.ShadowIridiumLib;

@RunWith(RobolectricTestRunner.class)
public class IridiumActivityStartTest {
    @Test
    public void startInitsTheEngineAndTheLifecycleReachesIt() throws Exception {
        // Set before launch because onCreate reads ANDROID_ID into IridiumSettings; init's eighth
        // argument must echo it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ActivityController<IridiumActivity> controller = LaunchIridium.start();

        // await waits up to 5000 ms for the recorded call, which need not arrive during the launch
        // itself.
        ShadowIridiumLib.Call init = ShadowIridiumLib.await("init", 5000);
        assertNotNull(init);
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, init.args[0]);
        assertEquals(metrics.heightPixels, init.args[1]);
        assertEquals("a1b2c3d4", init.args[7]);
        // args[5] is the work directory; each named subfolder must already exist in it.
        File work = new File((String) init.args[5]);
        for (String dir : new String[]{"Downloads", "Templates", "Styles"}) {
            assertTrue(dir, new File(work, dir).isDirectory());
        }
        // args[6] is a directory holding Alerting.wav, whose byte length must match the expected
        // size exactly.
        assertEquals(1644, new File((String) init.args[6], "Alerting.wav").length());
        assertNotNull(ShadowIridiumLib.await("coreWork", 5000));

        controller.pause();
        assertEquals(1, ShadowIridiumLib.calls("pause").size());
        controller.resume();
        // Two resumes are expected: one from the launch and one from this call.
        assertEquals(2, ShadowIridiumLib.calls("resume").size());

        controller.pause().stop().destroy();
        // Destroy must shut the engine down exactly once.
        assertEquals(1, ShadowIridiumLib.calls("deinit").size());
        // The render thread is found by its name and must have ended within 2000 ms of destroy.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GLSurfaceViewEGL14")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
