package workdata.sensors;

import android.content.Context;
import android.os.Vibrator;

import workdata.iRidiumApplication;

public class IridiumVibro {
	private static Vibrator mVibrator;

	public static void initVibro() {
		mVibrator = (Vibrator) iRidiumApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Vibrates for ms milliseconds; the vibrator is looked up on first use when sensors were not enabled.
	 */
	public static void vibro(int ms) {
		if (mVibrator == null) {
			initVibro();
		}
		if (mVibrator != null && ms > 0) {
			mVibrator.vibrate(ms);
		}
	}
}
