/*
 * Stand-in for the native engine, the library that IridiumLib loads (the app's C++ engine and renderer,
 * not in this repo): a Robolectric shadow of IridiumLib, registered in robolectric.properties. Each native
 * call is recorded (method name and arguments, in order) where runs and tests read it, logged, and
 * answered with its type's default.
 */
package workdata;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(IridiumLib.class)
public class ShadowIridiumLib {
    /** One call that reached the engine. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("]$", ")");
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();

    private static void rec(String name, Object... args) {
        for (int i = 0; i < args.length; i++) {
            // arrays are copied: the callers reuse their buffers
            if (args[i] instanceof byte[] b) args[i] = b.clone();
            else if (args[i] instanceof short[] s) args[i] = s.clone();
            else if (args[i] instanceof String[] s) args[i] = s.clone();
        }
        Call call = new Call(name, args);
        synchronized (CALLS) {
            CALLS.add(call);
            CALLS.notifyAll();
        }
        Log.d("Engine", call.toString());
    }

    /** The calls received so far, in order. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    /** The calls of one method, in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls()) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    /** Waits up to timeoutMs for a call of that method; the first one, or null. */
    public static Call await(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (CALLS) {
            while (true) {
                for (Call call : CALLS) {
                    if (call.name.equals(name)) return call;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                CALLS.wait(left);
            }
        }
    }

    /** Empties the record (Robolectric runs no resetter of a shadow listed in robolectric.properties). */
    public static void reset() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    @Implementation
    protected static boolean menuPress() { rec("menuPress"); return false; }

    @Implementation
    protected static boolean requestBackGround() { rec("requestBackGround"); return false; }

    @Implementation
    protected static boolean backPress() { rec("backPress"); return false; }

    @Implementation
    protected static void resume() { rec("resume"); }

    @Implementation
    protected static void pause() { rec("pause"); }

    @Implementation
    protected static void willTerminate() { rec("willTerminate"); }

    @Implementation
    protected static void coreWork() { rec("coreWork"); }

    @Implementation
    protected static boolean getNeedRedraw() { rec("getNeedRedraw"); return false; }

    @Implementation
    protected static String getToast() { rec("getToast"); return null; }

    @Implementation
    protected static void multitouch(int i, int j, float f, float f2, int k) { rec("multitouch", i, j, f, f2, k); }

    @Implementation
    protected static void touch(int i, float f, float f2) { rec("touch", i, f, f2); }

    @Implementation
    protected static void onTouchCancel() { rec("onTouchCancel"); }

    @Implementation
    protected static void onKeyDown(int i, char c, int j) { rec("onKeyDown", i, c, j); }

    @Implementation
    protected static void onKeyUp(int i, char c, int j) { rec("onKeyUp", i, c, j); }

    @Implementation
    protected static void onClearText() { rec("onClearText"); }

    @Implementation
    protected static void onInsertText(String s, int i) { rec("onInsertText", s, i); }

    @Implementation
    protected static void keyboardWillHide() { rec("keyboardWillHide"); }

    @Implementation
    protected static void keyboardWillShow(int i) { rec("keyboardWillShow", i); }

    @Implementation
    protected static void init(int i, int j, float f, float f1, int k, String s, String s1, String s2, String s3) { rec("init", i, j, f, f1, k, s, s1, s2, s3); }

    @Implementation
    protected static void onSurfaceChanged(int i, int j) { rec("onSurfaceChanged", i, j); }

    @Implementation
    protected static void onSurfaceChangedWidthHeight(int i, int j, int k) { rec("onSurfaceChangedWidthHeight", i, j, k); }

    @Implementation
    protected static void onPageStarted(String s) { rec("onPageStarted", s); }

    @Implementation
    protected static void onPageFinished(String s) { rec("onPageFinished", s); }

    @Implementation
    protected static void onPageError(String s, int i, String s1) { rec("onPageError", s, i, s1); }

    @Implementation
    protected static void onBrowserGetData(String s, String s1) { rec("onBrowserGetData", s, s1); }

    @Implementation
    protected static void onBrowserClosed() { rec("onBrowserClosed"); }

    @Implementation
    protected static void deinit() { rec("deinit"); }

    @Implementation
    protected static void coreRedraw() { rec("coreRedraw"); }

    @Implementation
    protected static void callSystemMenu() { rec("callSystemMenu"); }

    @Implementation
    protected static boolean isCoreStarted() { rec("isCoreStarted"); return false; }

    @Implementation
    protected static int getVibro() { rec("getVibro"); return 0; }

    @Implementation
    protected static int getVibrate() { rec("getVibrate"); return 0; }

    @Implementation
    protected static void setVolume(int i) { rec("setVolume", i); }

    @Implementation
    protected static void netStatus(int i, boolean z) { rec("netStatus", i, z); }

    @Implementation
    protected static void recieveNotify(String s, String s1) { rec("recieveNotify", s, s1); }

    @Implementation
    protected static void recieveScheme(String s, int i, String s1, String s2) { rec("recieveScheme", s, i, s1, s2); }

    @Implementation
    protected static void setOrientation(int i) { rec("setOrientation", i); }

    @Implementation
    protected static void onOrientation(int i) { rec("onOrientation", i); }

    @Implementation
    protected static void mute(boolean z) { rec("mute", z); }

    @Implementation
    protected static void setBrightness(int i) { rec("setBrightness", i); }

    @Implementation
    protected static void changeDisplayType() { rec("changeDisplayType"); }

    @Implementation
    protected static void onPicture(String s, boolean z, byte b) { rec("onPicture", s, z, b); }

    @Implementation
    protected static void keepAlive() { rec("keepAlive"); }

    @Implementation
    protected static void getBLE(boolean z) { rec("getBLE", z); }

    @Implementation
    protected static void willResignActive() { rec("willResignActive"); }

    @Implementation
    protected static void becomeActive() { rec("becomeActive"); }

    @Implementation
    protected static String getNotify() { rec("getNotify"); return null; }

    @Implementation
    protected static int irpzProjectVersion(String s, String s2) { rec("irpzProjectVersion", s, s2); return 0; }

    @Implementation
    protected static void setForceRedraw(boolean z) { rec("setForceRedraw", z); }

    @Implementation
    protected static void accelerometer(float f, float f2, float f3) { rec("accelerometer", f, f2, f3); }

    @Implementation
    protected static void magnetic(float f, float f2, float f3) { rec("magnetic", f, f2, f3); }

    @Implementation
    protected static void compas(float f, float f2, float f3) { rec("compas", f, f2, f3); }

    @Implementation
    protected static void battery(int i, int i2) { rec("battery", i, i2); }

    @Implementation
    protected static void light(float f) { rec("light", f); }

    @Implementation
    protected static void proximity(float f) { rec("proximity", f); }

    @Implementation
    protected static void location(double d, double d2, double d3, double d4, double d5) { rec("location", d, d2, d3, d4, d5); }

    @Implementation
    protected static void cameraFrame(int i, int i2, int i3, int i4, byte[] bArr, int i5, int i6, int i7) { rec("cameraFrame", i, i2, i3, i4, bArr, i5, i6, i7); }

    @Implementation
    protected static boolean record(short[] sArr, int i) { rec("record", sArr, i); return false; }

    @Implementation
    protected static String getStyleVersionFromZIP(String s) { rec("getStyleVersionFromZIP", s); return null; }

    @Implementation
    protected static void onNFCScan(byte[] bArr, byte[] bArr2, byte[] bArr3) { rec("onNFCScan", bArr, bArr2, bArr3); }

    @Implementation
    protected static void onTouchID(boolean z, long j) { rec("onTouchID", z, j); }

    @Implementation
    protected static void gyroscope(float f, float f2, float f3) { rec("gyroscope", f, f2, f3); }

    @Implementation
    protected static void bleScan(String s, String s2, int i, String[] strArr, String[] strArr2, String[] strArr3, byte[] bArr, int i2, String str, String str2, String str3) { rec("bleScan", s, s2, i, strArr, strArr2, strArr3, bArr, i2, str, str2, str3); }

    @Implementation
    protected static void bleDiscover(String s, int i) { rec("bleDiscover", s, i); }

    @Implementation
    protected static void bleConnect(String s, int i, int i2) { rec("bleConnect", s, i, i2); }

    @Implementation
    protected static void bleCharacteristicWrite(String s, String s2, String s3, int i) { rec("bleCharacteristicWrite", s, s2, s3, i); }

    @Implementation
    protected static void bleCharacteristicRead(String s, String s2, String s3, byte[] bArr, int i) { rec("bleCharacteristicRead", s, s2, s3, bArr, i); }

    @Implementation
    protected static void bleCharacteristicChanged(String s, String s2, String s3, byte[] bArr) { rec("bleCharacteristicChanged", s, s2, s3, bArr); }

    @Implementation
    protected static void bleDescriptorWrite(String s, String s2, String s3, String s4, int i) { rec("bleDescriptorWrite", s, s2, s3, s4, i); }

    @Implementation
    protected static void bleDescriptorRead(String s, String s2, String s3, String s4, byte[] bArr, int i) { rec("bleDescriptorRead", s, s2, s3, s4, bArr, i); }

    @Implementation
    protected static void shake(boolean z) { rec("shake", z); }

    @Implementation
    protected static void onReceivePushKey(String s) { rec("onReceivePushKey", s); }

    @Implementation
    protected static void onReceiveNotification(String s, String s2, String s3) { rec("onReceiveNotification", s, s2, s3); }
}
