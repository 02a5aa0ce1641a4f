/*
 * Hosts the engine: onCreate stores screen size, density, device id and names in IridiumSettings
 * and puts the GL view with its text view in a FrameLayout. It then creates the browser,
 * Bluetooth, IRDA, fingerprint and system-service objects and registers a network receiver. The
 * lifecycle callbacks pass pause and resume to IridiumLib, the GL view, sensors, camera preview,
 * recording and the volume observer, except during a trip to another activity marked by
 * mIgnoreBackground. Static fields and getters let engine code on other threads reach these
 * objects, MainHandler carries its UI requests to the main thread, and activity and permission
 * results are routed back to IridiumLib.
 */
package com.welnetra.mobile.i3_proas;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemZedserver;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnetra.umc.p7.CAN;

import java.io.File;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import workdata.Bluetooth;
import workdata.DirectoryManager;
import workdata.IridiumAudioManager;
import workdata.IridiumBrowser;
import workdata.IridiumLib;
import workdata.IridiumReciever;
import workdata.IridiumSettings;
import workdata.IridiumViewEGL14;
import workdata.KioskModeManager;
import workdata.camera.Preview;
import workdata.iRidiumApplication;
import workdata.sensors.IridiumFingerprint;
import workdata.sensors.IridiumIRDA;
import workdata.sensors.IridiumNotify;
import workdata.sensors.IridiumRecord;
import workdata.sensors.IridiumSensor;

/**
 * The main activity: it starts the engine's GL view and keeps the objects that the engine's Java
 * callbacks in IridiumLib reach through its static members.
 */
public class IridiumActivity extends Activity {
    private static final String TAG = "IridiumActivity";
    private static final String SHARED_PREFS = "IRIDIUM_SHARED";
    /**
     * Request code for the gallery pick, matched again in onActivityResult to copy the chosen
     * image.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * The instance now shown; set in onCreate and cleared in onDestroy only while it is still this
     * instance, so destroying an older instance after a newer one was created leaves the newer one
     * in place.
     */
    private static IridiumActivity mActivity;
    private static IridiumViewEGL14 mIridiumView;
    private static IridiumSensor mSensor;
    private static LocationListener mLocationListener;
    private static IridiumBrowser mBrowser;
    private static Bluetooth mBluetooth;
    private static IridiumIRDA mIRDA;
    private static IridiumFingerprint mFingerprint;
    private static SystemZedserver mZedserver;
    /**
     * Set through SetIgnoreBackground before leaving for another activity; onPause then skips
     * IridiumLib.pause, and onResume clears it instead of calling IridiumLib.resume, so the engine
     * never sees that trip.
     */
    private static boolean mIgnoreBackground = false;

    /**
     * Created in onCreate; engine threads post messages whose what codes MainHandler dispatches.
     */
    public static Handler mMainHandler;
    /**
     * Set before a camera or gallery request is started; onActivityResult takes the path and
     * filter from it and drops the result when it is null.
     */
    public static PictureData mPictureData;

    /**
     * True between onResume and onPause; onRequestPermissionsResult reads it to start recording
     * only in the foreground.
     */
    public boolean mRunning = false;
    private FrameLayout mLayout;
    private Preview mPreview;
    private KioskModeManager mKioskManager;
    private IridiumReciever mReciever;

    /** The picture a camera or gallery result belongs to: its file and the engine's filter. */
    public static class PictureData {
        public final String mPath;
        public final byte mFilter;

        public PictureData(String path, byte filter) {
            mPath = path;
            mFilter = filter;
        }

        /**
         * For a gallery pick, whose path is known only after the picked image has been copied.
         */
        public PictureData(byte filter) {
            this(null, filter);
        }
    }

    /** Runs on the main thread what the engine asks from its own threads. */
    private static class MainHandler extends Handler {
        MainHandler() {
            // Bound to the main looper, so a message sent from any thread is handled on the UI
            // thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Read once into a local, because onDestroy may clear the static field; a message
            // arriving after that is dropped.
            IridiumActivity activity = mActivity;
            if (activity == null) {
                return;
            }
            Window window = activity.getWindow();
            switch (msg.what) {
                case 1: {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // arg1 is a percentage mapped to 0..1: 50 gives a brightness of 0.5.
                    params.screenBrightness = msg.arg1 / 100f;
                    window.setAttributes(params);
                    break;
                }
                case 2:
                    // obj must be a String.
                    getIridiumView().getTextView().setText((String) msg.obj);
                    break;
                case 3:
                    // obj must be a non-null Boolean: true keeps the screen on, false lets it
                    // sleep again.
                    if ((Boolean) msg.obj) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                case 4:
                    // arg1 of 1 shows the system bars; any other value hides the navigation bar in
                    // sticky immersive mode, where a swipe shows it only briefly.
                    window.getDecorView().setSystemUiVisibility(msg.arg1 == 1 ? View.SYSTEM_UI_FLAG_VISIBLE
                            : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    break;
                case 5:
                    // arg1 is the cursor position and must lie within the text now shown.
                    getIridiumView().getTextView().setSelection(msg.arg1);
                    break;
                case 7:
                    // Codes 7 and 8 switch kiosk mode on and off through the activity's
                    // KioskModeManager.
                    activity.mKioskManager.enableKioskMode();
                    break;
                case 8:
                    activity.mKioskManager.disableKioskMode();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the getters and the handler already work for the rest of onCreate and for
        // the engine.
        mActivity = this;
        mMainHandler = new MainHandler();
        // Has to come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        IridiumSettings.getSettings();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        IridiumSettings.setScreenWidth(metrics.widthPixels);
        IridiumSettings.setScreenHeight(metrics.heightPixels);
        IridiumSettings.setXdpi((int) metrics.xdpi);
        IridiumSettings.setYdpi((int) metrics.ydpi);
        IridiumSettings.setDevID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        IridiumSettings.setDevName(Build.MANUFACTURER + " " + Build.MODEL);
        String hostName = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        // DEVICE_NAME may be unset; the model name is used then.
        IridiumSettings.setDevHostName(hostName != null ? hostName : Build.MODEL);

        // A device whose natural orientation is portrait counts as a phone, any other as a tablet.
        int deviceView = getDeviceOrientation() ? IridiumSettings.DTC_PHONE : IridiumSettings.DTC_TABLET;
        IridiumSettings.setRealView(deviceView);
        // A type saved in preferences overrides the detected one, which is still kept as the real
        // view.
        IridiumSettings.setView(getSharedPrefs().getInt("IRIDIUM_SHARED_DEVICE_TYPE", deviceView));
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Directories are made for the chosen type and the current orientation before the engine's
        // view is created.
        DirectoryManager.CreateDirectory(IridiumSettings.getView(), 0, landscape);
        IridiumNotify.Init();

        mLayout = new FrameLayout(this);
        mIridiumView = new IridiumViewEGL14(this);
        mLayout.addView(mIridiumView);
        // The text view lies over the GL view in the same frame; handler codes 2 and 5 set its
        // text and cursor.
        mLayout.addView(mIridiumView.getTextView());
        setContentView(mLayout);

        mBrowser = new IridiumBrowser(this);
        mBluetooth = new Bluetooth(this);
        mIRDA = new IridiumIRDA();
        mIRDA.init(this);
        mFingerprint = new IridiumFingerprint(this);
        // Looked up by the name "zedserver" and handed to CAN.initCAN; getSystemService gives null
        // for a name the system doesn't know.
        mZedserver = (SystemZedserver) getApplicationContext().getSystemService("zedserver");
        CAN.initCAN(mZedserver);

        mReciever = new IridiumReciever();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi and connectivity changes reach IridiumReciever until onDestroy unregisters it.
        registerReceiver(mReciever, filter);

        mKioskManager = new KioskModeManager(this);
        // Kiosk mode is restored across launches from this preference.
        if (getSharedPrefs().getBoolean("IRIDIUM_SHARED_KIOSK_MODE", false)) {
            mKioskManager.enableKioskMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRunning = true;
        // Back from the gallery or similar: the engine was never paused, so it isn't resumed, and
        // the flag is cleared for the next pause.
        if (mIgnoreBackground) {
            mIgnoreBackground = false;
        } else {
            IridiumLib.resume();
        }
        mIridiumView.onResume();
        if (mSensor != null) {
            mSensor.resume();
        }
        if (mPreview != null) {
            mPreview.resumePreview();
        }
        // Recording restarts only if RECORD_AUDIO is already granted; otherwise case 5 of
        // onRequestPermissionsResult starts it when the permission arrives.
        startRecord();
        IridiumAudioManager.Init().RegVolumeObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRunning = false;
        // The flag stays set here so that onResume can tell this pause apart and clear it.
        if (!mIgnoreBackground) {
            IridiumLib.pause();
        }
        mIridiumView.onPause();
        if (mSensor != null) {
            mSensor.stop();
        }
        if (mPreview != null) {
            mPreview.pausePreview();
        }
        // Stopped whether or not recording ever started, so no audio thread runs in the
        // background.
        IridiumRecord.stopRecordThread();
        IridiumAudioManager.Init().UnregVolumeObserver();
    }

    @Override
    protected void onDestroy() {
        // The engine is shut down first, then the receiver from onCreate and any location updates.
        IridiumLib.deinit();
        unregisterReceiver(mReciever);
        deInitLocation();
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The engine sees the back key first; true means it handled the key and the activity stays
        // open.
        if (!IridiumLib.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent, so a later checkIntent sees a notification delivered while the
        // activity was already running.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean ok = resultCode == RESULT_OK;
        if (requestCode == IridiumLib.VOICE_RECOGNITION_REQUEST_CODE) {
            // A cancelled recognition yields no matches; otherwise the first, best-ranked match
            // replaces the text view's text.
            ArrayList<String> matches = ok ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
            if (matches != null && !matches.isEmpty()) {
                getIridiumView().getTextView().setText(matches.get(0));
            }
        } else if (requestCode == 3 && mPictureData != null) {
            // Request code 3: the path stored before the request is reported, with the OK flag as
            // the success.
            IridiumLib.onPicture(mPictureData.mPath, ok, mPictureData.mFilter);
        } else if (requestCode == PICK_IMAGE_REQUEST && mPictureData != null) {
            // The picked image is copied so the engine gets a file path; a cancel, missing data or
            // a failed copy reports a null path and failure.
            String path = ok && data != null && data.getData() != null ? copyPicked(data) : null;
            IridiumLib.onPicture(path, path != null, mPictureData.mFilter);
        }
    }

    /** Copies a picked image into the work directory; its path, or null where it can't be read. */
    private String copyPicked(Intent data) {
        try {
            // A timestamp prefix; createTempFile appends generated characters, so two picks in the
            // same second still get distinct files.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File file = File.createTempFile(name, ".png", new File(DirectoryManager.getWorkDirectoty()));
            // Reads the picked content URI through the content resolver, the only route to an
            // image that may have no file path.
            DirectoryManager.copy(getContentResolver().openInputStream(data.getData()), file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Can't copy the picked image", e);
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or an empty result from a cancelled dialog, does nothing; only the
        // first permission of the request is checked.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            // Each request code resumes the action that asked for the permission: 0 gallery, 2
            // camera preview, 4 location, 5 recording.
            case 0:
                openPhotoGalleryYes();
                break;
            case 2:
                // initPreview must run first, because previewPostInit uses the preview it creates.
                initPreview();
                previewPostInit();
                break;
            case 4:
                IridiumLib.mRequestGPSStarted = 2;
                initLocation();
                break;
            case 5:
                // the answer comes while paused, and onResume then starts recording
                if (mRunning) {
                    startRecord();
                }
                break;
        }
    }

    private void startRecord() {
        // Without RECORD_AUDIO the audio threads are not started; the permission result later
        // starts them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            IridiumRecord.resumeRecordThread();
            IridiumRecord.startAudioThread();
        }
    }

    public static IridiumActivity getActivity() {
        return mActivity;
    }

    public static Context getAppContext() {
        return iRidiumApplication.getAppContext();
    }

    public static IridiumViewEGL14 getIridiumView() {
        return mIridiumView;
    }

    /** Height in pixels of the soft keyboard now shown, 0 when none. */
    public static int getKeyboartdHeight() {
        // The visible frame ends where the keyboard begins: a root 1920 pixels high with the
        // frame's bottom at 1200 gives 720, and no keyboard gives 0.
        View root = mActivity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Clamped so a frame reaching past the root's height never gives a negative height.
        return Math.max(0, root.getHeight() - visible.bottom);
    }

    /** True where the device's natural orientation is portrait: a phone. */
    public static boolean getDeviceOrientation() {
        // The natural orientation is the current one with the rotation undone.
        int rotation = ((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean portrait = getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // Portrait at rotation 0 gives true; landscape at rotation 90, a turned phone, gives true;
        // landscape at rotation 0 gives false, a tablet.
        return portrait != turned;
    }

    public static void SetIgnoreBackground(boolean ignore) {
        mIgnoreBackground = ignore;
    }

    public static void initSensors() {
        if (mSensor == null) {
            // Created once and reused; initSensor still runs on every call.
            mSensor = new IridiumSensor();
        }
        mSensor.initSensor();
    }

    public static void initLocation() {
        LocationManager manager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationListener == null) {
            // Created once and kept, so repeated calls reuse it and deInitLocation removes the
            // same listener.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix goes to the engine as latitude, longitude, altitude, accuracy and
                    // speed.
                    IridiumLib.location(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                            location.getAccuracy(), location.getSpeed());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        }
        try {
            // GPS updates at most once per 1000 ms with no minimum distance, delivered on the main
            // looper, so this can be called from any thread.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
    }

    public static void deInitLocation() {
        // Nothing to remove when initLocation never ran.
        if (mLocationListener != null) {
            ((LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        }
    }

    public static Intent getRecognizeIntent(String prompt, int maxResults) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
        return intent;
    }

    public static void updateWiFi() {
        NetworkInfo info = ((ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Type -1 and not connected when there is no active network.
        IridiumLib.netStatus(info != null ? info.getType() : -1, info != null && info.isConnected());
    }

    /** {SSID, BSSID} of the current Wi-Fi. */
    public static String[] getWlanInfo() {
        WifiInfo info = ((WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = info.getSSID();
        // Android quotes a name that it could read as UTF-8
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return new String[]{ssid, info.getBSSID()};
    }

    /** {address, netmask} of the first up, non-loopback IPv4 interface. */
    public static String[] getCurrentLocalIPInfo() {
        try {
            // Interfaces are tried in the order the system lists them; the first with an IPv4
            // address wins, and one with only IPv6 addresses is passed over because getIPInfo
            // gives it an empty address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    String[] info = getIPInfo(networkInterface);
                    if (!info[0].isEmpty()) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read the network interfaces", e);
        }
        // No match, or an error while listing, gives two empty strings.
        return new String[]{"", ""};
    }

    /** {address, netmask} of the named interface; empty strings where it has none. */
    public static String[] getIPbyInterfaceName(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface != null) {
                return getIPInfo(networkInterface);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't read the network interface " + name, e);
        }
        return new String[]{"", ""};
    }

    private static String[] getIPInfo(NetworkInterface networkInterface) {
        for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                // Prefix length to mask: /24 gives -1 << 8, 0xFFFFFF00, printed octet by octet as
                // 255.255.255.0. /0 needs its own case because Java reduces a shift of 32 to 0, so
                // -1 << 32 would stay -1 and print 255.255.255.255.
                int mask = address.getNetworkPrefixLength() == 0 ? 0 : -1 << (32 - address.getNetworkPrefixLength());
                return new String[]{address.getAddress().getHostAddress(),
                        ((mask >>> 24) & 0xff) + "." + ((mask >>> 16) & 0xff) + "." + ((mask >>> 8) & 0xff) + "." + (mask & 0xff)};
            }
        }
        return new String[]{"", ""};
    }

    public static String getClipboardText() {
        ClipData clip = ((ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Empty when the clipboard holds nothing; coerceToText also turns a URI or intent item
        // into text.
        return clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(getAppContext()).toString() : "";
    }

    public static IridiumBrowser getBrowser() {
        return mBrowser;
    }

    public static Bluetooth getBluetooth() {
        return mBluetooth;
    }

    public static IridiumIRDA getIRDA() {
        return mIRDA;
    }

    public static IridiumFingerprint GetFingerprint() {
        return mFingerprint;
    }

    public static SystemZedserver GetZedserver() {
        return mZedserver;
    }

    public Preview getPreview() {
        return mPreview;
    }

    public void initPreview() {
        // Added to the layout only once, on top of the GL view and its text view.
        if (mPreview == null) {
            mPreview = new Preview(this);
            mLayout.addView(mPreview);
        }
    }

    public void previewPostInit() {
        // initPreview must have run first, or mPreview is null; camera type, quality and
        // orientation come from Preview's static fields.
        mPreview.startPreview(Preview.mCamType, Preview.mQuality, Preview.mOri);
    }

    public void openPhotoGalleryYes() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Keeps the engine running while the gallery is in front.
        SetIgnoreBackground(true);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public void copyToClipBoard(String text) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("iRidium", text));
    }

    /** 0 sensor, 1 portrait, 2 reverse portrait, 3 landscape, 4 reverse landscape. */
    public void setRequestedOri(int ori) {
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        // Any ori outside 0 to 4 is ignored.
        if (ori >= 0 && ori < orientations.length) {
            setRequestedOrientation(orientations[ori]);
        }
    }

    /** Hands the engine a push notification that the user tapped to launch the app, once. */
    public void checkIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("alert")) {
            IridiumLib.recieveNotify(intent.getStringExtra("alert"), intent.getStringExtra("data"));
            // Removing the extra makes a second call, for example after a resume, report nothing.
            intent.removeExtra("alert");
        }
    }

    public SharedPreferences getSharedPrefs() {
        // One private preference file holds the device type and kiosk settings read in onCreate.
        return getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
    }
}
