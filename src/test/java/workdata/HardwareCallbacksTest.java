/*
 * Checks how IridiumLib's hardware calls reach Android services and devices under Robolectric:
 * consumer IR, fingerprint, the camera preview, and the backlight and CAN calls handled by a
 * SystemZedserver registered as a system service. Each test configures or fakes its hardware
 * before launching IridiumActivity through LaunchIridium.start(), and the shared teardown destroys
 * whatever activity the test leaves in controller. Results passed back to the engine, such as
 * touch-ID outcomes and camera frames, are read from the calls ShadowIridiumLib records.
 */
package workdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.IConsumerIrService;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemZedserver;

import com.panellib.PanelLib;
import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import workdata.camera.Preview;

@RunWith(RobolectricTestRunner.class)
public class HardwareCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<IridiumActivity> controller;

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /**
     * Registers the SystemZedserver under the name zedserver before launch and returns it, so
     * tests can read the fields the calls set.
     */
    private SystemZedserver startWithZedserver() {
        SystemZedserver zed = new SystemZedserver();
        shadowOf(app).setSystemService("zedserver", zed);
        controller = LaunchIridium.start();
        return zed;
    }

    @Test
    public void irTransmitsOnlyWithAnEmitter() {
        List<String> sent = new ArrayList<>();
        // The emitter flag sits in an array so the anonymous service sees it change; the activity
        // is relaunched before the second call, which must transmit nothing once there is no
        // emitter.
        boolean[] emitter = {true};
        int[] pattern = {9000, 4500, 560, 560};
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IConsumerIrService.Default() {
            @Override
            public boolean hasIrEmitter() { return emitter[0]; }

            @Override
            public void transmit(String packageName, int hz, int[] p) { sent.add(hz + " " + Arrays.toString(p)); }
        });
        controller = LaunchIridium.start();
        IridiumLib.iRDACallback(38000, pattern);
        assertEquals(List.of("38000 [9000, 4500, 560, 560]"), sent);
        controller.pause().stop().destroy();
        emitter[0] = false;
        sent.clear();
        controller = LaunchIridium.start();
        IridiumLib.iRDACallback(38000, pattern);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void fingerprintScanReportsToTheEngine() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        controller = LaunchIridium.start();
        // With hardware present and a secure keyguard but no enrolled fingerprint, no scan starts,
        // so the shadow has no pending authentication to succeed.
        IridiumLib.startTouchIDScan("reason", 77);
        assertThrows(IllegalStateException.class, fp::authenticationSucceeds);
        fp.setHasEnrolledFingerprints(true);
        IridiumLib.startTouchIDScan("reason", 77);
        // Each started scan yields one result: success reports true, failure reports false and
        // ends the scan, and a stopped scan can't complete. The engine sees exactly two calls,
        // each carrying the caller's 77.
        fp.authenticationSucceeds();
        IridiumLib.startTouchIDScan("reason", 77);
        fp.authenticationFails();
        assertThrows(IllegalStateException.class, fp::authenticationFails);
        IridiumLib.startTouchIDScan("reason", 77);
        IridiumLib.stopTouchIDScan();
        assertThrows(IllegalStateException.class, fp::authenticationSucceeds);
        assertEquals("[onTouchID(true, 77), onTouchID(false, 77)]", ShadowIridiumLib.calls("onTouchID").toString());
    }

    @Test
    public void cameraStreamFollowsTheEngineAndTheLifecycle() {
        // Camera 0 faces back with orientation 90 and camera 1 faces front; the 90 reappears in
        // the frame report.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = LaunchIridium.start();
        IridiumLib.recordCameraCallback(0, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Preview preview = controller.get().getPreview();
        assertSame(IridiumActivity.getIridiumView().getParent(), preview.getParent());
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());
        // 640 × 480 × 3 / 2 = 460,800 bytes, the NV21 frame size; one marked byte shows the data
        // is passed through.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[0] = 7;
        shadowOf(preview.getCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        Object[] args = ShadowIridiumLib.calls("cameraFrame").get(0).args;
        assertArrayEquals(frame, (byte[]) args[4]);
        // The byte array is checked by content first and then nulled, because list equality would
        // compare arrays by identity.
        args[4] = null;
        assertEquals(Arrays.asList(640, 480, 960, ImageFormat.NV21, null, IridiumSettings.getOrientation(), 90,
                IridiumSettings.getRealView()), Arrays.asList(args));

        Camera camera = preview.getCamera();
        // Pausing releases the camera and marks the preview paused; resuming opens a camera again
        // and starts previewing.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Preview.PREVIEWSTATE.PAUSE, preview.getInPreview());
        controller.resume();
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());

        // A frame that arrives just before the toggle is never delivered: the count stays at 1,
        // and the toggle opens camera 1.
        shadowOf(preview.getCamera()).invokePreviewCallback(frame);
        IridiumLib.toggleCameraCallback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowIridiumLib.calls("cameraFrame").size());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera = preview.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // Stopping releases the camera, drops the preview's reference and resets the static type,
        // quality and orientation to -1.
        IridiumLib.stopCameraCallback();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(preview.getCamera());
        assertEquals(List.of(-1, -1, -1), List.of(Preview.mCamType, Preview.mQuality, Preview.mOri));
    }

    @Test
    public void panelBacklightReachesTheZedserverAndLedBacklightIsSkippedWithoutLibpanel() {
        SystemZedserver zed = startWithZedserver();
        // Mode, speed and colour arrive unchanged in the zedserver's fields, while the LED call
        // leaves PanelLib's colour unset.
        IridiumLib.setPanelBacklight(1, 2, 0xFF0000);
        assertEquals(List.of(1, 2, 0xFF0000), List.of(zed.mLedMode, zed.mLedSpeed, zed.mLedColor));
        IridiumLib.setLedBacklight(1, 2, 3);
        assertNull(PanelLib.mColor);
    }

    @Test
    public void canBusLoopsBackTheFramesThatPassTheFilter() {
        SystemZedserver zed = startWithZedserver();
        // The bitrate reaches the zedserver's field. With only id 0x55 passing the filter, the
        // 0x56 frame is dropped and the 0x55 frame is read back with its length, and the bytes
        // past the two sent stay zero; a second read finds nothing and returns length 0.
        IridiumLib.setCanBitrate(125000);
        IridiumLib.enableCan(1);
        IridiumLib.canFilter(new int[]{0x55}, 1);
        IridiumLib.canWrite(0x56, 2, new byte[]{3, 4});
        IridiumLib.canWrite(0x55, 2, new byte[]{1, 2});
        int[] head = new int[2];
        byte[] data = new byte[8];
        IridiumLib.canRead(head, data);
        assertEquals(125000, (int) ReflectionHelpers.getField(zed, "mBitrate"));
        assertArrayEquals(new int[]{0x55, 2}, head);
        assertArrayEquals(new byte[]{1, 2, 0, 0, 0, 0, 0, 0}, data);
        IridiumLib.canRead(head, data);
        assertEquals(0, head[1]);
    }
}
