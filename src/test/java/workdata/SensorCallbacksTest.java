/*
 * Registers seven shadow sensors and checks which of them the engine's enable calls attach to,
 * using the one listener IridiumSensor holds. Events are then fed by hand to check how
 * accelerometer, gravity, gyroscope, light and proximity values reach the engine. The test also
 * covers how orientation needs a run of equal readings, shake detection, the vibration length, and
 * that pause removes every listener while resume brings back the six general sensors. A second
 * test checks vibration when the vibrator static starts unset, as in a new process.
 */
package workdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import workdata.sensors.IridiumSensor;
import workdata.sensors.IridiumVibro;

@RunWith(RobolectricTestRunner.class)
public class SensorCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String calls(String name) {
        return ShadowIridiumLib.calls(name).toString();
    }

    @Test
    public void sensorsReachTheEngineAndFollowPauseAndResume() throws Exception {
        ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT,
                Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_PROXIMITY};
        Sensor[] s = new Sensor[types.length];
        for (int i = 0; i < s.length; i++) sm.addSensor(s[i] = ShadowSensor.newInstance(types[i]));
        // The orientation checks below run with the system auto-rotate setting switched on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<IridiumActivity> controller = LaunchIridium.start();
        IridiumLib.enableSensors(true);
        // The listener is a private static, read by reflection; one listener serves every sensor.
        SensorEventListener l = ReflectionHelpers.getStaticField(IridiumSensor.class, "sensorEventListener");
        // enableSensors attaches to the first six sensors only; proximity waits for its own enable
        // call.
        for (int i = 0; i < 6; i++) assertTrue(sm.hasListener(l, s[i]));
        assertFalse(sm.hasListener(l, s[6]));

        OrientationEventListener ori = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(IridiumActivity.class, "mSensor"), "mOrientationEvent");
        // Fifteen equal readings of 90 report nothing.
        for (int i = 0; i < 15; i++) ori.onOrientationChanged(90);
        assertEquals("[]", calls("onOrientation"));
        // The sixteenth equal reading reports the orientation once.
        ori.onOrientationChanged(90);
        assertEquals("[onOrientation(4)]", calls("onOrientation"));

        // Three readings on y only, 150 ms apart, with magnitudes of about 9.81, 39.81 and 49.81;
        // they report no shake, a shake, then no shake.
        float[][] shakes = {{0, 9.81f, 0}, {0, 39.81f, 0}, {0, 49.81f, 0}};
        for (float[] v : shakes) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[0], v).build(), s[0]);
            Thread.sleep(150);
        }
        assertEquals("[shake(false), shake(true), shake(false)]", calls("shake"));
        // A reading of 9.81 on y is reported as 0.98100007, a tenth of it in float arithmetic. The
        // zero z comes back as -0.0, so its sign is flipped.
        assertEquals("accelerometer(0.0, 0.98100007, -0.0)", ShadowIridiumLib.calls("accelerometer").get(0).toString());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[4], shakes[0]).build(), s[4]);
        // A gravity event is reported through the same accelerometer call, with the same scaling;
        // it is the fourth such call, after the three shakes.
        assertEquals("accelerometer(0.0, 0.98100007, -0.0)", ShadowIridiumLib.calls("accelerometer").get(3).toString());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[5], new float[]{0.5f, 0.5f, 0.5f}).build(), s[5]);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[1], new float[]{1, 2, 3}).build(), s[1]);
        assertEquals("[gyroscope(1.0, 2.0, 3.0)]", calls("gyroscope"));
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[3], new float[]{120}).build(), s[3]);
        assertEquals("[light(120.0)]", calls("light"));
        // The proximity sensor is attached only between enableProximity(true) and
        // enableProximity(false).
        IridiumLib.enableProximity(true);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s[6], new float[]{5}).build(), s[6]);
        assertEquals("[proximity(5.0)]", calls("proximity"));
        IridiumLib.enableProximity(false);
        assertFalse(sm.hasListener(l, s[6]));

        // The argument is in seconds: 0.25 becomes a 250 ms vibration.
        IridiumLib.vibroCallBack(0.25f);
        assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        controller.pause();
        // Pause removes every listener, proximity included.
        assertTrue(sm.getListeners().isEmpty());
        controller.resume();
        // Resume attaches the six general sensors again; proximity stays off because it was
        // disabled before the pause.
        for (int i = 0; i < 6; i++) assertTrue(sm.hasListener(l, s[i]));
        controller.pause().stop().destroy();
    }

    @Test
    public void vibrationWorksBeforeSensorsWereEnabled() {
        // no vibrator looked up yet, as in a new process
        ReflectionHelpers.setStaticField(IridiumVibro.class, "mVibrator", null);
        // With the vibrator static unset and sensors never enabled, vibroCallBack must still start
        // a 250 ms vibration.
        ActivityController<IridiumActivity> controller = LaunchIridium.start();
        IridiumLib.vibroCallBack(0.25f);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
        controller.pause().stop().destroy();
    }
}
