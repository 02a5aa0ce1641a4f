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
    protected static void multitouch(int action, int pointerId, float x, float y, int pointerCount) { rec("multitouch", action, pointerId, x, y, pointerCount); }

    @Implementation
    protected static void touch(int i, float f, float f2) { rec("touch", i, f, f2); }

    @Implementation
    protected static void onTouchCancel() { rec("onTouchCancel"); }

    @Implementation
    protected static void onKeyDown(int keyCode, char unicodeChar, int action) { rec("onKeyDown", keyCode, unicodeChar, action); }

    @Implementation
    protected static void onKeyUp(int keyCode, char unicodeChar, int action) { rec("onKeyUp", keyCode, unicodeChar, action); }

    @Implementation
    protected static void onClearText() { rec("onClearText"); }

    @Implementation
    protected static void onInsertText(String text, int position) { rec("onInsertText", text, position); }

    @Implementation
    protected static void keyboardWillHide() { rec("keyboardWillHide"); }

    @Implementation
    protected static void keyboardWillShow(int keyboardHeight) { rec("keyboardWillShow", keyboardHeight); }

    @Implementation
    protected static void init(int width, int height, float xdpi, float ydpi, int view, String documentDir, String resourceDir, String devID, String devName) { rec("init", width, height, xdpi, ydpi, view, documentDir, resourceDir, devID, devName); }

    @Implementation
    protected static void onSurfaceChanged(int width, int height) { rec("onSurfaceChanged", width, height); }

    @Implementation
    protected static void onSurfaceChangedWidthHeight(int i, int j, int k) { rec("onSurfaceChangedWidthHeight", i, j, k); }

    @Implementation
    protected static void onPageStarted(String url) { rec("onPageStarted", url); }

    @Implementation
    protected static void onPageFinished(String url) { rec("onPageFinished", url); }

    @Implementation
    protected static void onPageError(String url, int errorCode, String description) { rec("onPageError", url, errorCode, description); }

    @Implementation
    protected static void onBrowserGetData(String host, String path) { rec("onBrowserGetData", host, path); }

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
    protected static void setVolume(int percent) { rec("setVolume", percent); }

    @Implementation
    protected static void netStatus(int type, boolean connected) { rec("netStatus", type, connected); }

    @Implementation
    protected static void recieveNotify(String alert, String data) { rec("recieveNotify", alert, data); }

    @Implementation
    protected static void recieveScheme(String s, int i, String s1, String s2) { rec("recieveScheme", s, i, s1, s2); }

    @Implementation
    protected static void setOrientation(int i) { rec("setOrientation", i); }

    @Implementation
    protected static void onOrientation(int orientation) { rec("onOrientation", orientation); }

    @Implementation
    protected static void mute(boolean mute) { rec("mute", mute); }

    @Implementation
    protected static void setBrightness(int brightness) { rec("setBrightness", brightness); }

    @Implementation
    protected static void changeDisplayType() { rec("changeDisplayType"); }

    @Implementation
    protected static void onPicture(String path, boolean ok, byte filter) { rec("onPicture", path, ok, filter); }

    @Implementation
    protected static void keepAlive() { rec("keepAlive"); }

    @Implementation
    protected static void getBLE(boolean supported) { rec("getBLE", supported); }

    @Implementation
    protected static void willResignActive() { rec("willResignActive"); }

    @Implementation
    protected static void becomeActive() { rec("becomeActive"); }

    @Implementation
    protected static String getNotify() { rec("getNotify"); return null; }

    @Implementation
    protected static int irpzProjectVersion(String s, String s2) { rec("irpzProjectVersion", s, s2); return 0; }

    @Implementation
    protected static void setForceRedraw(boolean force) { rec("setForceRedraw", force); }

    @Implementation
    protected static void accelerometer(float x, float y, float z) { rec("accelerometer", x, y, z); }

    @Implementation
    protected static void magnetic(float x, float y, float z) { rec("magnetic", x, y, z); }

    @Implementation
    protected static void compas(float f, float f2, float f3) { rec("compas", f, f2, f3); }

    @Implementation
    protected static void battery(int i, int i2) { rec("battery", i, i2); }

    @Implementation
    protected static void light(float lux) { rec("light", lux); }

    @Implementation
    protected static void proximity(float distance) { rec("proximity", distance); }

    @Implementation
    protected static void location(double latitude, double longitude, double altitude, double accuracy, double speed) { rec("location", latitude, longitude, altitude, accuracy, speed); }

    @Implementation
    protected static void cameraFrame(int width, int height, int rowStride, int format, byte[] pixels, int orientation, int cameraOrientation, int realView) { rec("cameraFrame", width, height, rowStride, format, pixels, orientation, cameraOrientation, realView); }

    @Implementation
    protected static boolean record(short[] samples, int count) { rec("record", samples, count); return false; }

    @Implementation
    protected static String getStyleVersionFromZIP(String s) { rec("getStyleVersionFromZIP", s); return null; }

    @Implementation
    protected static void onNFCScan(byte[] bArr, byte[] bArr2, byte[] bArr3) { rec("onNFCScan", bArr, bArr2, bArr3); }

    @Implementation
    protected static void onTouchID(boolean success, long listener) { rec("onTouchID", success, listener); }

    @Implementation
    protected static void gyroscope(float x, float y, float z) { rec("gyroscope", x, y, z); }

    @Implementation
    protected static void bleScan(String address, String name, int rssi, String[] uuids16, String[] uuids32, String[] uuids128, byte[] manufacturerData, int txPower, String serviceUuid, String serviceData, String localName) { rec("bleScan", address, name, rssi, uuids16, uuids32, uuids128, manufacturerData, txPower, serviceUuid, serviceData, localName); }

    @Implementation
    protected static void bleDiscover(String address, int status) { rec("bleDiscover", address, status); }

    @Implementation
    protected static void bleConnect(String address, int status, int newState) { rec("bleConnect", address, status, newState); }

    @Implementation
    protected static void bleCharacteristicWrite(String address, String serviceUuid, String characteristicUuid, int status) { rec("bleCharacteristicWrite", address, serviceUuid, characteristicUuid, status); }

    @Implementation
    protected static void bleCharacteristicRead(String address, String serviceUuid, String characteristicUuid, byte[] value, int status) { rec("bleCharacteristicRead", address, serviceUuid, characteristicUuid, value, status); }

    @Implementation
    protected static void bleCharacteristicChanged(String address, String serviceUuid, String characteristicUuid, byte[] value) { rec("bleCharacteristicChanged", address, serviceUuid, characteristicUuid, value); }

    @Implementation
    protected static void bleDescriptorWrite(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, int status) { rec("bleDescriptorWrite", address, serviceUuid, characteristicUuid, descriptorUuid, status); }

    @Implementation
    protected static void bleDescriptorRead(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] value, int status) { rec("bleDescriptorRead", address, serviceUuid, characteristicUuid, descriptorUuid, value, status); }

    @Implementation
    protected static void shake(boolean shaking) { rec("shake", shaking); }

    @Implementation
    protected static void onReceivePushKey(String token) { rec("onReceivePushKey", token); }

    @Implementation
    protected static void onReceiveNotification(String alert, String data, String group) { rec("onReceiveNotification", alert, data, group); }
}
