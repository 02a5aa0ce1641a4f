/*
 * Bridges Android motion, light, magnetic, proximity and screen-angle input into IridiumLib
 * callbacks through static shared state. initSensor fetches the default sensors once, and
 * registerSensors attaches one shared listener to each sensor that is present. It then sets mInit,
 * so later calls are skipped until stop clears it and resume registers again. The listener handles
 * each event by sensor type: accelerometer readings drive shake detection and scaled accelerometer
 * values, while the other sensors are forwarded directly or rescaled. Proximity is attached only
 * through registerProximity, and a separate OrientationEventListener turns screen angles into
 * codes 1 to 4.
 */
package workdata.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import workdata.IridiumLib;
import workdata.IridiumSettings;
import workdata.iRidiumApplication;

public class IridiumSensor {

    private static final String TAG = "iRidium Sensor";
    
    /**
     * Shared by every instance and stays null until initSensor runs, so registerProximity does
     * nothing before that because mProximity is also still null.
     */
    private static SensorManager mSensorManager;
    private static Sensor mAccelerometer;
    private static Sensor mGyroscope;
    private static Sensor mMagnetic;
    private static Sensor mLight;
    private static Sensor mGravity;
    private static Sensor mRotationVector;
    private static Sensor mProximity;

    /**
     * Set by registerSensors and cleared by stop; it guards initSensor, registerSensors, stop and
     * resume so sensor listeners are attached at most once per start and stop cycle.
     */
    private static boolean mInit = false;

    // --------------------- Устройство ------------------- 
    
    public static int getOrientation() {
	// Last orientation code accepted by the orientation listener; 0 until one has been reported
	// while auto-rotate was on.
	return mOrientation;
    }
    private static int mOrientation;

    public final void initSensor() {

	if (!mInit) {
	    IridiumVibro.initVibro();
	    // Any exception while fetching or registering is logged and swallowed, and mInit stays
	    // false, so a later initSensor call runs the whole setup again.
	    try {
		mSensorManager = (SensorManager) iRidiumApplication
			.getAppContext().getSystemService(Context.SENSOR_SERVICE);

		mAccelerometer = mSensorManager
			.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mGyroscope = mSensorManager
			.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

		mMagnetic = mSensorManager
			.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		mLight = mSensorManager
			.getDefaultSensor(Sensor.TYPE_LIGHT);
		
		mGravity = mSensorManager
			.getDefaultSensor(Sensor.TYPE_GRAVITY);

		mRotationVector = mSensorManager
			.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		mProximity = mSensorManager
			.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		if (mSensorManager == null)
		    Log.i(TAG, "mSensorManager is null");

		if (mAccelerometer == null)
		    Log.i(TAG, "mAccelerometer is null");

		if (mGyroscope == null)
		    Log.i(TAG, "mGyroscope is null");

		if (mMagnetic == null)
		    Log.i(TAG, "mMagnetic is null");

		if (mLight == null)
		    Log.i(TAG, "mLight is null");

		if (mGravity == null)
		    Log.i(TAG, "mGravity is null");
		
		if (mRotationVector == null)
		    Log.i(TAG, "mRotationVector is null");
		
		// Proximity is neither logged nor registered here; only registerProximity attaches it.
		registerSensors();

	    } catch (Exception e) {
		Log.e("iRidium", "Sensors Init Failed");
	    }
	}
    }
    
    public static void startSensorThread() {
	if (mWork && mInit) {

	}
    }
    public static void stopSensorThread() {
	mWork = false;
    }
    public static void resumeSensorThread() {
	mWork = true;
    }

    private static boolean mWork = false;

    private void registerSensors() {

	// Enabled on every call, even when the sensors are already registered, and disabled only in
	// stop.
	mOrientationEvent.enable();

	if (mSensorManager != null && !mInit) {
	    // Absent sensors are skipped; all present ones share one listener at SENSOR_DELAY_NORMAL,
	    // which dispatches by sensor type.
	    if (mAccelerometer != null) {
		mSensorManager.registerListener(sensorEventListener,
			mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    if (mGyroscope != null) {
		mSensorManager.registerListener(sensorEventListener,
			mGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    if (mMagnetic != null) {
		mSensorManager.registerListener(sensorEventListener,
			mMagnetic,
			SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    if (mLight != null) {
		mSensorManager.registerListener(sensorEventListener,
			mLight,
			SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    if (mGravity != null) {
		mSensorManager.registerListener(sensorEventListener,
			mGravity,
			SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    if (mRotationVector != null) {
		mSensorManager.registerListener(sensorEventListener,
			mRotationVector,
			SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    Log.i(TAG, "Sensors Registered");
	    mInit = true;
	}
    }

    public final void stop() {
	if (mSensorManager != null && mInit) {
	    mSensorManager.unregisterListener(sensorEventListener,
		    mAccelerometer);
	    mSensorManager.unregisterListener(sensorEventListener,
		    mGyroscope);
	    mSensorManager.unregisterListener(sensorEventListener,
		    mMagnetic);
	    mSensorManager.unregisterListener(sensorEventListener,
		    mLight);
	    mSensorManager.unregisterListener(sensorEventListener,
		    mGravity);
	    mSensorManager.unregisterListener(sensorEventListener,
		    mRotationVector);

	    mOrientationEvent.disable();

	    // Clearing the flag lets resume or initSensor register everything again.
	    mInit = false;
	}
    }

    /**
     * Attaches or detaches only the proximity sensor; a null state fails on unboxing when
     * mProximity exists.
     */
    public static final void registerProximity(Boolean state) {
	if (mProximity != null) {
	    if (state) {
		mSensorManager.registerListener(sensorEventListener,
			mProximity, SensorManager.SENSOR_DELAY_NORMAL);
	    } else {
		mSensorManager.unregisterListener(sensorEventListener,
			mProximity);		
	    }
	}
    }

    public final void resume() {
	if (!mInit) {
	    registerSensors();
	}
    }

    private static float[] mGravs = new float[3];
    static float[] mGeoMags = new float[3];
    static final float ALPHA = 0.8f;
    
    public static boolean mOrientationInvert = false;

    private static SensorEventListener sensorEventListener = new SensorEventListener() {
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	    switch (event.sensor.getType()) {

	    case Sensor.TYPE_ACCELEROMETER:

	        float x = event.values[0];  
	        float y = event.values[1]; 
	        float z = event.values[2]; 

		// Shake detection runs at most once per 100 ms. The first event sees lastUpdate of -1, so
		// diffTime is the whole clock value and speed is near zero, which reports no shake and
		// only seeds lastX to lastZ.
		long curTime = System.currentTimeMillis();

		if ((curTime - lastUpdate) > 100) {
		    long diffTime = (curTime - lastUpdate);
		    lastUpdate = curTime;

		    // Change in the sum of the three axes per millisecond, times 10000; a sum change of 15
		    // over 120 ms gives 15 / 120 * 10000 = 1250, above 1200, so shake(true).
		    float speed = Math.abs(x + y + z - lastX - lastY - lastZ)
			    / diffTime * 10000;

		    if (speed > SHAKE_THRESHOLD) {
			IridiumLib.shake(true);
		    } else {
			IridiumLib.shake(false);
		    }

		    lastX = x;
		    lastY = y;
		    lastZ = z;

		}
		
		float MAG = 10.f;
		// Axes are divided by 10, so 9.81 becomes 0.981, and z is negated. TYPE_GRAVITY readings
		// below are scaled the same way.
		IridiumLib.accelerometer(event.values[0]/MAG, event.values[1]/MAG, - event.values[2]/MAG); 
		// Raw, unscaled copy of the latest reading.
		mGravs[0] = event.values[0]; 
		mGravs[1] = event.values[1]; 
		mGravs[2] = event.values[2]; 
		
		break;

	    case Sensor.TYPE_GYROSCOPE:
		IridiumLib.gyroscope(event.values[0], event.values[1],
			event.values[2]);
		break;
	    case Sensor.TYPE_ROTATION_VECTOR:
		// only stands in for a missing gyroscope, so the two streams don't interleave
		if (mGyroscope == null) IridiumLib.gyroscope(event.values[0], event.values[1],
			event.values[2]);
		break;
	    case Sensor.TYPE_GRAVITY:
		// Same scaling as the accelerometer case, so both sensors report through
		// IridiumLib.accelerometer.
		IridiumLib.accelerometer(event.values[0]/10.f, event.values[1]/10.f,
			- event.values[2]/10.f);
		break;
	    case Sensor.TYPE_PROXIMITY:
		IridiumLib.proximity(event.values[0]);
		break;
	    case Sensor.TYPE_MAGNETIC_FIELD:

		float mx = event.values[0];
		float my = event.values[1];
		float mz = event.values[2];

		// Raw copy kept in the package-visible mGeoMags before forwarding.
		mGeoMags[0] = event.values[0];
		mGeoMags[1] = event.values[1];
		mGeoMags[2] = event.values[2];

		IridiumLib.magnetic(mx, my, mz);
		
		break;
	    case Sensor.TYPE_LIGHT:
		IridiumLib.light(event.values[0]);
		break;
	    }
	}

    };
    private static final int SHAKE_THRESHOLD = 1200;

    private static long lastUpdate = -1;
    private static float lastX;
    private static float lastY;
    private static float lastZ;
    
    /**
     * Counts skipped callbacks: the listener acts only on every 16th call, after 15 increments,
     * and uses only that call's angle.
     */
    private int mOrientationCount = 0;
    /**
     * Read once when the instance is built; compared with mOrientationInvert to choose which code
     * set the angle ranges map to.
     */
    private final boolean mDeviceView = IridiumActivity.getDeviceOrientation();

    private OrientationEventListener mOrientationEvent = new OrientationEventListener(
	    IridiumActivity.getAppContext(), SensorManager.SENSOR_DELAY_NORMAL) {

	/**
	 * Called when the orientation changes.
	 * 
	 * @param orientation
	 *            The new orientation angle, or ORIENTATION_UNKNOWN.
	 */
	@Override
	public void onOrientationChanged(int orientation) {

	    // Stays 0 when no range matches, as with ORIENTATION_UNKNOWN (-1).
	    int orient = 0;

	    // When mDeviceView equals mOrientationInvert, angles near 0, 90, 180 and 270 give 3, 1, 4
	    // and 2; otherwise they give 1, 4, 2 and 3.
	    if ((orientation >= 315 && orientation <= 359)
		    || (orientation >= 0 && orientation <= 45)) {
		if(mDeviceView == mOrientationInvert) orient = 3;
		else orient = 1;
	    } else if (orientation > 45 && orientation <= 135) {
		if(mDeviceView == mOrientationInvert) orient = 1;
		else orient = 4;
	    } else if(orientation > 135 && orientation <= 225) {
		if(mDeviceView == mOrientationInvert) orient = 4;
		else orient = 2;
	    } else if(orientation > 225 && orientation < 315) {
		if(mDeviceView == mOrientationInvert) orient = 2;
		else orient = 3;
	    }

	    // небольшая защита от частой смены
	    if (mOrientationCount < 15)
		mOrientationCount++;
	    else {

		// установка ориентации в код
		if (IridiumSettings.getOrientation() == 0)
		    IridiumSettings.setOrientation(orient);

		// A new code is reported and stored only when the system auto-rotate setting is 1;
		// otherwise mOrientation keeps its old value, so the same change is tried again on the
		// next 16th call.
		if (orient != mOrientation) {

		    int rotation = android.provider.Settings.System
			    .getInt(IridiumActivity.getActivity()
				    .getContentResolver(),
				    Settings.System.ACCELEROMETER_ROTATION, 0);

		    if (rotation == 1) {
			IridiumLib.onOrientation(orient);
			mOrientation = orient;
		    }
		}
		// Reset whether or not the code changed, starting a new 16-call window.
		mOrientationCount = 0;
	    }
	}
    };
}
