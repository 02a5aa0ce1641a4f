/*
 * Checks, under Robolectric with a US-English locale, what IridiumLib answers about the device,
 * the network, the clipboard, screen orientation and files once an IridiumActivity is running.
 * Setup gets a fresh activity from LaunchIridium.start() for each test, and teardown ends it. Most
 * expected values come from Robolectric shadows set just before the call, or from the JVM's own
 * network interfaces, so each answer is compared with a value the test planted or derived itself.
 * The network test also counts netStatus calls recorded by ShadowIridiumLib to check a
 * broadcast-driven report and its timed repeat.
 */
package workdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.welnetra.lite_v100.R;
import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DeviceNetworkFileAnswersTest {
    private ActivityController<IridiumActivity> controller;
    private IridiumActivity activity;

    @Before
    public void start() {
        controller = LaunchIridium.start();
        activity = controller.get();
    }

    @After
    public void end() {
        // Pause, stop and destroy run in that order, so each test ends with its activity fully
        // torn down before the next setup launches another.
        controller.pause().stop().destroy();
    }

    @Test
    public void deviceInfo() {
        assertEquals(Build.VERSION.RELEASE, IridiumLib.getAndroidVersion());
        assertEquals("en-US", IridiumLib.getAndroidLang());
        assertEquals("US", IridiumLib.getCountry());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, IridiumLib.getDeviceBuild());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 2^30 = 3,221,225,472 bytes; the long literal keeps the shift from
        // overflowing int.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, IridiumLib.getPhysicalMemory());

        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        List<String> apps = Arrays.asList(IridiumLib.getInstalledApplications());
        // Both the planted package and the app's own must be listed, and comparing the list's size
        // with a set made from it fails if any name appears twice.
        assertTrue(apps.containsAll(Arrays.asList(activity.getPackageName(), "org.example.other")));
        assertEquals(apps.size(), new HashSet<>(apps).size());

        // M/d/yy is the short date pattern expected for the en-US qualifier set on the class.
        assertEquals("M/d/yy", IridiumLib.getLocaleDateFormat());
        // The 24-hour setting is flipped both ways, so a result that never changes can't pass.
        ShadowSettings.set24HourTimeFormat(true);
        assertTrue(IridiumLib.getLocaleTimeFormat());
        ShadowSettings.set24HourTimeFormat(false);
        assertFalse(IridiumLib.getLocaleTimeFormat());
    }

    @Test
    public void networkInfo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setBSSID("02:00:00:0a:0b:0c");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertArrayEquals(new String[]{"Home", "02:00:00:0a:0b:0c"}, IridiumLib.getCurrentWlanInfo());

        String[] first = {"", ""};
        // Builds the expected answer for every interface the JVM reports: its first IPv4 address
        // and dotted netmask, or two empty strings when it has no IPv4 address.
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            String[] expected = {"", ""};
            for (InterfaceAddress a : net.getInterfaceAddresses()) {
                if (a.getAddress() instanceof Inet4Address && expected[0].isEmpty()) {
                    long mask = 0xffffffffL << (32 - a.getNetworkPrefixLength());
                    expected = new String[]{a.getAddress().getHostAddress(),
                            Inet4Address.getByAddress(new byte[]{(byte) (mask >> 24), (byte) (mask >> 16), (byte) (mask >> 8), (byte) mask}).getHostAddress()};
                }
            }
            assertArrayEquals(net.getName(), expected, IridiumLib.getIPbyInterfaceName(net.getName()));
            // The expected local IP pair belongs to the first interface that is up, is not
            // loopback and has an IPv4 address; an up interface without one leaves first[0] empty,
            // so a later interface can still take its place.
            if (first[0].isEmpty() && net.isUp() && !net.isLoopback()) first = expected;
        }
        assertArrayEquals(first, IridiumLib.getCurrentLocalIPInfo());
        // An unknown interface name yields the same empty pair as an interface without IPv4.
        assertArrayEquals(new String[]{"", ""}, IridiumLib.getIPbyInterfaceName("nosuch0"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Calls are counted from a baseline because netStatus may already have been recorded
        // before this point.
        int before = ShadowIridiumLib.calls("netStatus").size();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling the main looper delivers the broadcast, which must produce exactly one status
        // report of Wi-Fi type with connected set to true.
        looper.idle();
        List<ShadowIridiumLib.Call> status = ShadowIridiumLib.calls("netStatus");
        assertEquals(before + 1, status.size());
        assertArrayEquals(new Object[]{ConnectivityManager.TYPE_WIFI, true}, status.get(before).args);
        // The looper clock moves 4990 ms with no new report and then 10 ms more, so the repeat
        // report comes after more than 4990 ms and by 5000 ms.
        looper.idleFor(Duration.ofMillis(4990));
        assertEquals(before + 1, ShadowIridiumLib.calls("netStatus").size());
        looper.idleFor(Duration.ofMillis(10));
        assertEquals(before + 2, ShadowIridiumLib.calls("netStatus").size());
    }

    @Test
    public void clipboard() {
        IridiumLib.copyToClipBoard("abc");
        assertEquals("abc", IridiumLib.getClipboard());
    }

    @Test
    public void orientationCodes() {
        int[] requested = {ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        for (int code = 0; code < requested.length; code++) {
            // Codes 0 to 4 map in order to sensor, portrait, reverse portrait, landscape and
            // reverse landscape; each code is checked both as the activity's requested orientation
            // and as the code read back.
            IridiumLib.setDeviceOrientation(code);
            assertEquals(requested[code], activity.getRequestedOrientation());
            assertEquals(code, IridiumLib.getDeviceOrientation());
        }
    }

    @Test
    public void directories() throws Exception {
        File dir = new File(activity.getFilesDir(), "made/here");
        // The first call creates both the missing parent "made" and the leaf and returns true; a
        // second call on the existing directory returns false.
        assertTrue(IridiumLib.createJavaDir(dir.getPath()));
        assertTrue(dir.isDirectory());
        assertFalse(IridiumLib.createJavaDir(dir.getPath()));

        // Nothing in this test creates these subdirectories or the sound file, so launch must
        // already have made them.
        for (String sub : new String[]{"Downloads", "Templates", "Styles"}) {
            assertTrue(sub, new File(IridiumSettings.getDocumentDir(), sub).isDirectory());
        }
        byte[] raw = activity.getResources().openRawResource(R.raw.alerting).readAllBytes();
        // The copy in the resource directory must match the raw resource byte for byte.
        assertArrayEquals(raw, Files.readAllBytes(new File(IridiumSettings.getResourceDir(), "Alerting.wav").toPath()));
    }
}
