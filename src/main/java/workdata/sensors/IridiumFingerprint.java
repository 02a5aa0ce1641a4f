/*
 * Wraps fingerprint authentication from the support library and reports each outcome to native
 * code through IridiumLib.onTouchID, using a listener handle stored statically by setListener.
 * startAuth builds a crypto object from CryptoUtils and starts a new FingerprintHelper. The helper
 * receives the platform callbacks and cancels its own signal after a success, an error or a failed
 * match, so each start yields one result. checkSensorState classifies the device's readiness
 * before authentication is attempted.
 */
package workdata.sensors;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import workdata.CryptoUtils;
import workdata.IridiumLib;

public class IridiumFingerprint {
    public enum mSensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }
    private static final String TAG = "IridiumFingerprint";
    /**
     * Native listener handle shared by all instances; each callback reads its current value, so
     * set it before startAuth.
     */
    private static long mListener;

    private FingerprintHelper mFingerprintHelper;
    private SharedPreferences mPreferences;
    private static final String PIN = "pin";

    Context mContext = null;

    public IridiumFingerprint(Context c) {
        this.mContext = c;
    }

    public void startAuth() {
        FingerprintManagerCompat.CryptoObject cryptoObject = CryptoUtils.getCryptoObject();
        // A new helper replaces the previous one on each call, so stopAuth cancels only the latest
        // attempt.
        mFingerprintHelper = new FingerprintHelper(mContext);
        mFingerprintHelper.startAuth(cryptoObject);
    }

    public void stopAuth() {
        if (mFingerprintHelper != null) {
            mFingerprintHelper.cancel();
        } else {
            Log.e(TAG, "FingerprintHelper is null");
        }
    }

    public static void setListener(long listener) {
        mListener = listener;
    }

    public static long getListener() {
        return mListener;
    }

    public static boolean checkFingerprintCompatibility(@NonNull Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static mSensorState checkSensorState(@NonNull Context context) {
        // Checks run in order: hardware, then a secure lock screen, then enrolled fingerprints; a
        // device with hardware but no secure lock screen reports NOT_BLOCKED whether or not
        // fingerprints are enrolled.
        if (checkFingerprintCompatibility(context)) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (!keyguardManager.isKeyguardSecure()) {
                return IridiumFingerprint.mSensorState.NOT_BLOCKED;
            } else if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
                return IridiumFingerprint.mSensorState.NO_FINGERPRINTS;
            }
            return IridiumFingerprint.mSensorState.READY;
        }
        return IridiumFingerprint.mSensorState.NOT_SUPPORTED;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isSensorStateAt(@NonNull IridiumFingerprint.mSensorState expectedState, @NonNull Context context) {
        return checkSensorState(context) == expectedState;
    }

    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
        @SuppressWarnings("deprecation")
        private CancellationSignal mCancellationSignal;

        private Context mContext;

        FingerprintHelper(Context c) {
            this.mContext = c;
        }

        void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject) {
            // A fresh signal is needed for each attempt, because a cancelled signal stays
            // cancelled.
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(mContext).authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        }

        void cancel() {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId,
                                          final CharSequence errString) {
            // Any error is reported to native code as a failure, and then the signal is cancelled.
            IridiumLib.onTouchID(false, mListener);
            cancel();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId,
                                         final CharSequence helpString) {

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            IridiumLib.onTouchID(true, mListener);
            cancel();
        }


        @Override
        public void onAuthenticationFailed() {
            // A non-matching finger ends the attempt: failure is reported and the signal cancelled
            // rather than waiting for another try.
            IridiumLib.onTouchID(false, mListener);
            cancel();
        }
    }
}
