/*
 * Bridges Java and a native core over JNI. The many native declarations push Android events into
 * the core: touch, keys, text input, sensors, location, battery, camera frames, audio samples, web
 * page progress, BLE results, NFC and push tokens. The static methods wrap Android services such
 * as keyboard, speech, location, camera, gallery, notifications, audio, brightness, permissions,
 * panel backlight and CAN, and most of them delegate to IridiumActivity. UI-side work is usually
 * posted as numbered Messages to IridiumActivity.mMainHandler rather than done directly. Shared
 * static state includes mIsiRidiumPanel, set once by the static initializer, mRequestGPSStarted,
 * carried across enableLocation calls, and the Preview.mCamType, mQuality and mOri fields written
 * by the camera callbacks.
 */
package workdata;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemZedserver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.umc.p7.CAN;
import com.panellib.PanelLib;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import workdata.camera.Preview;
import workdata.sensors.IridiumFingerprint;
import workdata.sensors.IridiumIRDA;
import workdata.sensors.IridiumNotify;
import workdata.sensors.IridiumSensor;
import workdata.sensors.IridiumVibro;

/**
 * Holds only static members and is never instantiated here; every call goes through the class
 * itself.
 */
public class IridiumLib {
    /**
     * Written only by showNavigationBar, which then forwards the same value to SetNavigationBar.
     */
    public static boolean m_bShowNavigationBar = false;
    private static final String TAG = "iRidiumLib";
    /**
     * Passed to startActivityForResult in gatherSpeech, so the activity's result handler can tell
     * the speech result apart by this code.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    /**
     * PERMISSION_MICROPHONE, PERMISSION_IMEI and PERMISSION_FINE_LOCATION are the inputs
     * requestPermission switches on. They are not the Android request codes, which
     * requestPermission maps to 5, 6 and 7.
     */
    public static final int PERMISSION_MICROPHONE = 0;
    public static final int PERMISSION_IMEI = 1;
    public static final int PERMISSION_FINE_LOCATION = 2;
    /**
     * Becomes true only when the static initializer finds and loads /libpanel.so. setLedBacklight
     * does nothing while it stays false.
     */
    public static boolean mIsiRidiumPanel = false;
    /**
     * A three-state flag for enableLocation on API 23 and later. 0 means not yet checked, 1 means
     * a permission request was issued, and 2 means the permission was found granted. While it is
     * 1, enableLocation itself does nothing.
     */
    public static int mRequestGPSStarted = 0;

    /**
     * Each native method binds to the library loaded in the static block below. If that load
     * failed, the first call to any of them throws UnsatisfiedLinkError instead of failing at
     * class load.
     */
    public static native boolean menuPress();

    public static native boolean requestBackGround();

    public static native boolean backPress();

    public static native void resume();

    public static native void pause();

    public static native void willTerminate();

    public static native void coreWork();

    public static native boolean getNeedRedraw();

    public static native String getToast();

    public static native void multitouch(int action, int pointerId, float x, float y, int pointerCount);

    public static native void touch(int i, float f, float f2);

    public static native void onTouchCancel();

    public static native void onKeyDown(int keyCode, char unicodeChar, int action);

    public static native void onKeyUp(int keyCode, char unicodeChar, int action);

    public static native void onClearText();

    public static native void onInsertText(String text, int position);

    public static native void keyboardWillHide();

    public static native void keyboardWillShow(int keyboardHeight);

    public static native void init(int width, int height, float xdpi, float ydpi, int view, String documentDir, String resourceDir, String devID, String devName);

    public static native void onSurfaceChanged(int width, int height);

    public static native void onSurfaceChangedWidthHeight(int i, int j, int k);

    public static native void onPageStarted(String url);

    public static native void onPageFinished(String url);

    public static native void onPageError(String url, int errorCode, String description);

    public static native void onBrowserGetData(String host, String path);

    public static native void onBrowserClosed();

    public static native void deinit();

    public static native void coreRedraw();

    public static native void callSystemMenu();

    public static native boolean isCoreStarted();

    public static native int getVibro();

    public static native int getVibrate();

    public static native void setVolume(int percent);

    public static native void netStatus(int type, boolean connected);

    public static native void recieveNotify(String alert, String data);

    public static native void recieveScheme(String s, int i, String s1, String s2);

    public static native void setOrientation(int i);

    public static native void onOrientation(int orientation);

    public static native void mute(boolean mute);

    public static native void setBrightness(int brightness);

    public static native void changeDisplayType();

    public static native void onPicture(String path, boolean ok, byte filter);

    public static native void keepAlive();

    public static native void getBLE(boolean supported);

    public static native void willResignActive();

    public static native void becomeActive();

    public static native String getNotify();

    public static native int irpzProjectVersion(String s, String s2);

    public static native void setForceRedraw(boolean force);

    public static native void accelerometer(float x, float y, float z);

    public static native void magnetic(float x, float y, float z);

    public static native void compas(float f, float f2, float f3);

    public static native void battery(int i, int i2);

    public static native void light(float lux);

    public static native void proximity(float distance);

    public static native void location(double latitude, double longitude, double altitude, double accuracy, double speed);

    public static native void cameraFrame(int width, int height, int rowStride, int format, byte[] pixels, int orientation, int cameraOrientation, int realView);

    public static native boolean record(short[] samples, int count);

    public static native String getStyleVersionFromZIP(String s);

    public static native void onNFCScan(byte[] bArr, byte[] bArr2, byte[] bArr3);

    public static native void onTouchID(boolean success, long listener);

    public static native void gyroscope(float x, float y, float z);

    public static native void bleScan(String address, String name, int rssi, String[] uuids16, String[] uuids32, String[] uuids128, byte[] manufacturerData, int txPower, String serviceUuid, String serviceData, String localName);

    public static native void bleDiscover(String address, int status);

    public static native void bleConnect(String address, int status, int newState);

    public static native void bleCharacteristicWrite(String address, String serviceUuid, String characteristicUuid, int status);

    public static native void bleCharacteristicRead(String address, String serviceUuid, String characteristicUuid, byte[] value, int status);

    public static native void bleCharacteristicChanged(String address, String serviceUuid, String characteristicUuid, byte[] value);

    public static native void bleDescriptorWrite(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, int status);

    public static native void bleDescriptorRead(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] value, int status);

    public static native void shake(boolean shaking);

    public static native void onReceivePushKey(String token);

    public static native void onReceiveNotification(String alert, String data, String group);

    public static void setNotificationQueue(boolean z) {}

    public static void setNotificationStyle(int i) {}

    public static int getStatusBarHeight() {
        return 0;
    }

    static {
        // A failed load is only logged, so the class still initializes and the panel library below
        // is still attempted.
        try {
            System.loadLibrary("iRidium");
            Log.i(TAG, "library iRidium.so loaded successfully");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Can't load library iRidium.so");
            e.printStackTrace();
        }
        try {
            // An absolute path at the filesystem root, checked with exists() so that devices
            // without the file skip the load silently.
            File iRidiumPanel = new File("/libpanel.so");
            if (iRidiumPanel.exists()) {
                System.load(iRidiumPanel.getAbsolutePath());
                // Set after System.load returns, so a load that throws UnsatisfiedLinkError leaves
                // the flag false.
                mIsiRidiumPanel = true;
                Log.i(TAG, "library libpanel.so loaded successfully");
            }
        } catch (UnsatisfiedLinkError e2) {
            e2.printStackTrace();
        }
    }

    static void showKeyBoard(int type, int capitalization, int appearance, int returnType) {
        // KEYBOARD_VOICE opens speech recognition instead of a keyboard. KEYBOARD_NONE hides the
        // keyboard, and any other type shows it forced.
        if (type == iRKey.KEYBOARD_VOICE) {
            gatherSpeech("Speak");
        } else if (iRKey.ViewIsActive()) {
            // Input is restarted only when the requested type differs from the current
            // mKeyBoardType. A repeat request for the same type goes straight to show or hide.
            if (iRKey.mKeyBoardType != type) {
                iRKey.restartInput(type, returnType, capitalization, appearance);
            }
            if (type == iRKey.KEYBOARD_NONE) {
                iRKey.setKeyboardHide();
            } else {
                iRKey.toggleKeyboardForced(type);
            }
        } else {
            Log.e(TAG, "showKeyBoard - Text view is not active");
        }
    }

    static void setKeyboardString(String string) {
        // Any still-pending message with code 2 is removed first, so if several strings arrive
        // before the handler runs, only the newest is delivered.
        IridiumActivity.mMainHandler.removeMessages(2);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = string;
        IridiumActivity.mMainHandler.sendMessage(msg);
    }

    public static void setCursorPosition(int position) {
        // Same pattern as setKeyboardString with code 5: only the latest cursor position reaches
        // the handler.
        IridiumActivity.mMainHandler.removeMessages(5);
        Message msg = new Message();
        msg.what = 5;
        msg.arg1 = position;
        IridiumActivity.mMainHandler.sendMessage(msg);
    }

    private static void gatherSpeech(String prompt) {
        Intent intent = IridiumActivity.getRecognizeIntent(prompt, 5);
        try {
            // The result returns to the activity under VOICE_RECOGNITION_REQUEST_CODE. A device
            // without a recognizer is logged and skipped.
            IridiumActivity.getActivity().startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("iRidiumLib.gatherSpeech", "did not find the speech activity, not doing it");
        }
    }

    /**
     * Passing false does nothing here, so sensors started by initSensors are not stopped through
     * this method.
     */
    public static void enableSensors(boolean bEnable) {
        if (bEnable) {
            IridiumActivity.initSensors();
        }
    }

    public static void enableProximity(boolean bEnable) {
        IridiumSensor.registerProximity(bEnable);
    }

    public static void enableLocation(boolean bEnable) {
        // Up to API 22 permissions are granted at install time, so location is started or stopped
        // directly with no runtime check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (bEnable) {
                IridiumActivity.initLocation();
            } else {
                IridiumActivity.deInitLocation();
            }
        } else if (mRequestGPSStarted == 0) {
            // The first call on API 23 and later checks ACCESS_FINE_LOCATION. Later calls skip
            // this branch because mRequestGPSStarted is then 1 or 2.
            int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                IridiumActivity.SetIgnoreBackground(true);
                // The request is asynchronous and this call does not wait for the answer, so
                // location is not started on this path. For example, on API 28 without the
                // permission, enableLocation(true) requests it and sets the flag to 1, and a
                // second enableLocation(true) then matches none of the branches.
                ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                mRequestGPSStarted = 1;
            } else {
                mRequestGPSStarted = 2;
                if (bEnable) {
                    IridiumActivity.initLocation();
                }
            }
            // Disabling runs deInitLocation on the first call whether or not the permission was
            // granted.
            if (!bEnable) {
                IridiumActivity.deInitLocation();
            }
        } else if (mRequestGPSStarted == 2) {
            if (bEnable) {
                IridiumActivity.initLocation();
            } else {
                IridiumActivity.deInitLocation();
            }
        }
    }

    public static void notifyCallBack(String title, int icon, int utc, int offset, String text) {
        IridiumNotify.setNotify(title, icon, utc, offset, text);
    }

    public static void clearNotifyCallBack() {
        IridiumNotify.ClearNotify();
    }

    public static void executeCallBack(String url) {
        // A null url does nothing at all, and no exception escapes from this method.
        if (url != null) {
            Uri openURL = Uri.parse(url);
            if (openURL != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The exact string "Settings" opens the system settings screen instead of being
                // treated as a URI.
                if (url.equals("Settings")) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                } else {
                    intent.setData(openURL);
                }
                try {
                    iRidiumApplication.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    try {
                        // The fallback treats the same string as a package name and starts that
                        // app's launch intent. Any failure there is caught and logged.
                        Intent LaunchIntent = iRidiumApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(url);
                        iRidiumApplication.getAppContext().startActivity(LaunchIntent);
                    } catch (Exception e2) {
                        Log.e("iRidium", "Cannot execute  " + url);
                    }
                    Log.e("iRidium", "Cannot execute  " + url);
                }
            }
        }
    }

    public static void vibroCallBack(float time) {
        // Converts seconds to milliseconds and truncates the result. For example, 0.25f gives 250
        // and 0.0004f gives 0.
        IridiumVibro.vibro((int) (1000.0f * time));
    }

    public static void volumeCallBack(int volume) {
        IridiumAudioManager.Init().SetVolumePercent(volume);
    }

    public static void muteCallBack(boolean bValue) {
        IridiumAudioManager.Init().SetMute(bValue);
    }

    /**
     * The brightness value is sent to three places: a code 1 message to the main handler, the
     * native core through setBrightness, and IridiumSettings for storage.
     */
    public static void brightCallBack(int bright) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = bright;
        IridiumActivity.mMainHandler.sendMessage(msg);
        setBrightness(bright);
        IridiumSettings.setBrightness(bright);
    }

    public static void recordCameraCallback(final int cam_type, final int quality, final int ori) {
        // Up to API 22 the preview starts immediately with the given arguments.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IridiumActivity.getActivity().getPreview().startPreview(cam_type, quality, ori);
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            IridiumActivity.SetIgnoreBackground(true);
            // Execution continues after the request is issued. The arguments are stored in the
            // Preview statics, and initialization is posted whether or not the permission is
            // granted yet.
            ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        }
        Preview.mCamType = cam_type;
        Preview.mQuality = quality;
        Preview.mOri = ori;
        // Posting with a zero delay runs the Runnable on the main looper after the current
        // message. The Runnable re-reads the activity, and a null activity skips initialization.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IridiumActivity act = IridiumActivity.getActivity();
                if (act != null) {
                    act.initPreview();
                    act.previewPostInit();
                }
            }
        }, 0L);
    }

    /**
     * Every path ends by resetting all three Preview statics to -1 and returning true. On API 23
     * and later, a missing CAMERA permission issues a request instead of calling stopPreview.
     */
    public static boolean stopCameraCallback() {
        Log.v("iRidium", "stopCameraCallback");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (IridiumActivity.getActivity().getPreview() != null) {
                IridiumActivity.getActivity().getPreview().stopPreview();
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                IridiumActivity.SetIgnoreBackground(true);
                ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
            } else if (IridiumActivity.getActivity().getPreview() != null) {
                IridiumActivity.getActivity().getPreview().stopPreview();
            }
        }
        Preview.mQuality = -1;
        Preview.mOri = -1;
        Preview.mCamType = -1;
        return true;
    }

    public static void toggleCameraCallback() {
        Log.v(TAG, "toggleCameraCallback");
        // Up to API 22 only an existing preview is toggled. With no preview, nothing changes, not
        // even mCamType.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (IridiumActivity.getActivity().getPreview() != null) {
                IridiumActivity.getActivity().getPreview().ToggleCamera();
                return;
            }
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            IridiumActivity.SetIgnoreBackground(true);
            ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        } else if (IridiumActivity.getActivity().getPreview() != null && IridiumActivity.getActivity().getPreview().getCamera() != null) {
            IridiumActivity.getActivity().getPreview().ToggleCamera();
            return;
        }
        // With no camera open, only the stored camera type is flipped. Any value other than 0,
        // including the -1 left by stopCameraCallback, becomes 0.
        if (Preview.mCamType == 0) {
            Preview.mCamType = 1;
        } else {
            Preview.mCamType = 0;
        }
    }

    public static void onNativeCrashed(int signalNumber) {
        try {
            // logcat -d dumps the current log buffer to the given file and exits. The file is
            // iridium_stacklog.txt in the app's external files directory.
            String cmd = "logcat -d -v threadtime -f " + iRidiumApplication.getAppContext().getExternalFilesDir(null).toString() + "/iridium_stacklog.txt";
            Log.i("iRidium", "Try exec with command: " + cmd);
            // exec starts the process without waiting for it, so the dump may still be running
            // when this method returns.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    public static void callActivityCallback() {
        Log.i(TAG, "CallActivityCallback");
        Intent notificationIntent = new Intent(iRidiumApplication.getAppContext(), IridiumActivity.class);
        // REORDER_TO_FRONT brings an existing IridiumActivity in the task to the front instead of
        // stacking a new one. NEW_TASK is needed because the start comes from the application
        // context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        iRidiumApplication.getAppContext().startActivity(notificationIntent);
    }

    public static Bluetooth getBluetooth() {
        return IridiumActivity.getBluetooth();
    }

    public static void openPhotoGallery(byte filter) {
        // The filter is stored before any branch, so it is already in place for the activity when
        // the gallery result arrives.
        IridiumActivity.mPictureData = new IridiumActivity.PictureData(filter);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IridiumActivity.getActivity().openPhotoGalleryYes();
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and later without READ_EXTERNAL_STORAGE, this call only requests the
            // permission and returns. The gallery is not opened by this call.
            ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            IridiumActivity.SetIgnoreBackground(true);
            return;
        }
        IridiumActivity.getActivity().openPhotoGalleryYes();
    }

    public static void takeCameraPicture(byte filter) {
        // Set before any check, so it stays set even when there is no camera or no app handles
        // ACTION_IMAGE_CAPTURE and nothing is launched.
        IridiumActivity.SetIgnoreBackground(true);
        IridiumActivity activity = IridiumActivity.getActivity();
        PackageManager manager = activity.getPackageManager();
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Log.d("takeCameraPicture", "Has camera feature");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(manager) != null) {
                Log.d("takeCameraPicture", "Activity is resolve");
                File photoFile = null;
                try {
                    File storageDir = new File(DirectoryManager.getWorkDirectoty());
                    // The timestamp is only a prefix. createTempFile appends its own unique digits
                    // and the ".png" suffix, so two calls in the same second still get different
                    // files.
                    String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    photoFile = File.createTempFile(fileName, ".png", storageDir);
                    // Records the target path and filter so that the capture result under request
                    // code 3 can be matched to this file.
                    IridiumActivity.mPictureData = new IridiumActivity.PictureData(photoFile.getAbsolutePath(), filter);
                    Log.d("takeCameraPicture", "Temp file path: " + photoFile.getAbsolutePath());
                    Log.d("takeCameraPicture", "Picture filter: " + filter);
                } catch (IOException ex) {
                    Log.e(TAG, "Can not create File!", ex);
                }
                // If creating the file threw IOException, photoFile stays null and no camera app
                // is started.
                if (photoFile != null) {
                    Log.d("takeCameraPicture", "Start Activity");
                    // FileProvider only hands out URIs for an authority declared as a provider in
                    // the manifest. The URI goes in the EXTRA_OUTPUT extra so the camera app writes
                    // the full image into that file.
                    Uri photoURI = FileProvider.getUriForFile(activity, "com.welnetra.lite_v100.provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activity.startActivityForResult(intent, 3);
                }
            }
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidLang() {
        // Locale.toString joins language and country with an underscore, so replacing it gives a
        // tag like "en-US" from "en_US". A language-only locale such as "de" is returned
        // unchanged.
        Log.e(TAG, "LOCALE = " + iRidiumApplication.getAppContext().getResources().getConfiguration().locale.toString().replace('_', '-'));
        return iRidiumApplication.getAppContext().getResources().getConfiguration().locale.toString().replace('_', '-');
    }

    public static String getDeviceBuild() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCountry() {
        // Returns the locale's country code, for example "US", or an empty string when the locale
        // has none.
        return iRidiumApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
    }

    public static void iRDACallback(int carrierFrequency, int[] pattern) {
        // A null IRDA object means the transmit request is silently dropped.
        IridiumIRDA irda = IridiumActivity.getIRDA();
        if (irda != null) {
            irda.transmit(carrierFrequency, pattern);
        }
    }

    public static void copyToClipBoard(String string) {
        IridiumActivity.getActivity().copyToClipBoard(string);
    }

    public static String getClipboard() {
        return IridiumActivity.getClipboardText();
    }

    public static void setDeviceOrientation(int ori) {
        // The value is saved to IridiumSettings before it is applied, and getDeviceOrientation
        // later reads this stored value, not the screen's actual orientation.
        IridiumSettings.setOrientation(ori);
        IridiumActivity.getActivity().setRequestedOri(ori);
    }

    public static IridiumBrowser getBrowser() {
        return IridiumActivity.getBrowser();
    }

    public static String[] getInstalledApplications() {
        // One package name per installed app, in the order PackageManager returns them. The array
        // size is exactly the list size, so the index never overruns.
        List<ApplicationInfo> packages = IridiumActivity.getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String[] installedApps = new String[packages.size()];
        int i = 0;
        for (ApplicationInfo info : packages) {
            installedApps[i] = info.packageName;
            i++;
        }
        return installedApps;
    }

    public static String[] getCurrentWlanInfo() {
        return IridiumActivity.getWlanInfo();
    }

    public static String[] getCurrentLocalIPInfo() {
        return IridiumActivity.getCurrentLocalIPInfo();
    }

    public static void SetNavigationBar(boolean bShow) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = bShow ? 1 : 0;
        // On devices whose Build.MODEL is exactly one of these two strings, the bar is always
        // shown (arg1 = 1), whatever bShow says.
        if (Build.MODEL.equals("TOUCHZONE_V3") || Build.MODEL.equals("CTPV2")) {
            msg.arg1 = 1;
        }
        IridiumActivity.mMainHandler.sendMessage(msg);
    }

    private static void showNavigationBar(boolean bShow) {
        // Stores the requested value even when SetNavigationBar overrides it for the listed
        // models.
        m_bShowNavigationBar = bShow;
        SetNavigationBar(m_bShowNavigationBar);
    }

    public static long getPhysicalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) IridiumActivity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // totalMem is the device's total RAM in bytes, as reported by ActivityManager.MemoryInfo.
        return mi.totalMem;
    }

    public static String getPushToken() {
        String token = IridiumIdService.getPushToken();
        Log.d(TAG, "token = " + token);
        // The token from IridiumIdService is preferred, and IridiumMessagingService is asked only
        // when that one is null.
        return token == null ? IridiumMessagingService.getToken() : token;
    }

    public static void getIntent() {
        IridiumActivity.getActivity().checkIntent();
    }

    public static void setSleepLock(boolean aLock) {
        Message msg = new Message();
        msg.what = 3;
        // The boolean is autoboxed to a Boolean, so the handler reads it from msg.obj rather than
        // from arg1.
        msg.obj = aLock;
        IridiumActivity.mMainHandler.sendMessage(msg);
    }

    public static int getDeviceOrientation() {
        return IridiumSettings.getOrientation();
    }

    public static void requestPermission(int permissionType) {
        String permStr = "";
        int requestCode = -1;
        // Any type other than the PERMISSION_* constants leaves permStr empty and requestCode at
        // -1, so nothing is requested.
        switch (permissionType) {
            case PERMISSION_MICROPHONE:
                permStr = Manifest.permission.RECORD_AUDIO;
                requestCode = 5;
                break;
            case PERMISSION_IMEI:
                permStr = Manifest.permission.READ_PHONE_STATE;
                requestCode = 6;
                break;
            case PERMISSION_FINE_LOCATION:
                permStr = Manifest.permission.ACCESS_FINE_LOCATION;
                requestCode = 7;
                break;
        }
        // For example, PERMISSION_IMEI maps to READ_PHONE_STATE with code 6 and is requested only
        // on API 23 and later, and only when not already granted. An unknown type fails the
        // isEmpty and requestCode checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !permStr.isEmpty() && requestCode >= 0) {
            int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getActivity(), permStr);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                IridiumActivity.SetIgnoreBackground(true);
                ActivityCompat.requestPermissions(IridiumActivity.getActivity(), new String[]{permStr}, requestCode);
            }
        }
    }

    public static void setSharedDeviceType(int aType) {
        Log.d(TAG, "setSharedDeviceType = " + aType);
        SharedPreferences.Editor editor = IridiumActivity.getActivity().getSharedPrefs().edit();
        // Type 1 stores 1 and type 2 stores 0. Any other value writes nothing, but the app is
        // still restarted below.
        if (aType == 1) {
            editor.putInt("IRIDIUM_SHARED_DEVICE_TYPE", 1);
        } else if (aType == 2) {
            editor.putInt("IRIDIUM_SHARED_DEVICE_TYPE", 0);
        }
        // commit writes synchronously, so the value is on disk before System.exit ends the
        // process.
        editor.commit();
        Context mContext = IridiumActivity.getAppContext();
        Intent intent = new Intent(mContext, IridiumActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent before creating this one, so only one restart is scheduled.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 300 ms after now in wall-clock time and relaunches IridiumActivity after
        // the process has exited.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
        // The activity finishes and the process exits 100 ms later, which is before the alarm
        // fires at 300 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IridiumActivity.getActivity().finish();
                System.exit(0);
            }
        }, 100L);
    }

    public static void setLedBacklight(int r, int g, int b) {
        if (mIsiRidiumPanel) {
            // A new PanelLib object is made on each call. The integer it returns is only logged.
            PanelLib panel = new PanelLib();
            int result = panel.SetBacklightColor(r, g, b);
            Log.d(TAG, "result = " + result);
        }
    }

    public static void setPanelBacklight(int aMode, int aSpeed, int aColor) {
        SystemZedserver mZedserver = IridiumActivity.GetZedserver();
        // Without a Zedserver object from the activity, the request is dropped.
        if (mZedserver != null) {
            mZedserver.led_ctrl(aMode, aSpeed, aColor);
        }
    }

    public static void startTouchIDScan(String aLocaleReason, long aListenerID) {
        Context mContext = IridiumActivity.getAppContext();
        if (mContext != null) {
            IridiumFingerprint mFingerPrint = IridiumActivity.GetFingerprint();
            IridiumFingerprint.mSensorState state = IridiumFingerprint.checkSensorState(mContext);
            // The listener id is stored even when the sensor is not READY. Authentication starts
            // only in the READY state.
            IridiumFingerprint.setListener(aListenerID);
            if (state == IridiumFingerprint.mSensorState.READY) {
                mFingerPrint.startAuth();
            }
        }
    }

    public static void stopTouchIDScan() {
        Context mContext = IridiumActivity.getAppContext();
        if (mContext != null) {
            IridiumFingerprint mFingerPrint = IridiumActivity.GetFingerprint();
            IridiumFingerprint.mSensorState state = IridiumFingerprint.checkSensorState(mContext);
            // Stopping is skipped unless checkSensorState reports READY, just as starting is.
            if (state == IridiumFingerprint.mSensorState.READY) {
                mFingerPrint.stopAuth();
            }
        }
    }

    public static String getLocaleDateFormat() {
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateFormat(iRidiumApplication.getAppContext());
        // The cast relies on DateFormat.getDateFormat returning a SimpleDateFormat.
        // toLocalizedPattern gives the pattern in the locale's own pattern characters.
        return formatter.toLocalizedPattern();
    }

    public static boolean getLocaleTimeFormat() {
        // Returns true when the device is set to the 24-hour clock.
        return DateFormat.is24HourFormat(iRidiumApplication.getAppContext());
    }

    public static void speakerSwitch(int aMode) {
        IridiumAudioManager.Init().SetSpeakerMode(aMode);
    }

    public static void enableKioskMode(boolean aMode) {
        Message msg = new Message();
        // Enabling sends code 7 and disabling sends code 8, and the main handler acts on each.
        msg.what = aMode ? 7 : 8;
        IridiumActivity.mMainHandler.sendMessage(msg);
    }

    public static String[] getIPbyInterfaceName(String aInterfaceName) {
        return IridiumActivity.getIPbyInterfaceName(aInterfaceName);
    }

    public static boolean createJavaDir(String aDirName) {
        // Returns DateManager's result from CreateDir unchanged, so the caller learns whether the
        // directory was created.
        return DirectoryManager.CreateDir(aDirName);
    }

    public static void enableCan(int on) {
        CAN.enable(on);
    }

    public static void setCanBitrate(int bitrate) {
        CAN.setBitrate(bitrate);
    }

    public static void canFilter(int[] filters, int mode) {
        CAN.setFilter(filters, mode);
    }

    public static void canWrite(int id, int dlc, byte[] data) {
        CAN.write(id, dlc, data);
    }

    /**
     * The caller's arrays are passed through to CAN.read unchanged. Any values written into them
     * are visible to the caller afterwards.
     */
    public static void canRead(int[] idAndDlc, byte[] data) {
        CAN.read(idAndDlc, data);
    }

    public static void TEST_CAN() {
        CAN.TEST_CAN();
    }
}
