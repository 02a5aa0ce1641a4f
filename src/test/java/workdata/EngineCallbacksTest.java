/*
 * Drives IridiumLib's callbacks the way the engine would and checks what they do on Android under
 * Robolectric: notifications, push messages, started activities, audio, window flags, kiosk lock
 * task, restart scheduling, permission requests and crash logging. Before each launch, setup
 * clears the IridiumAudioManager singleton by reflection, so every test sees audio set up afresh
 * at first resume. Calls the code makes back into the engine are read from ShadowIridiumLib,
 * either through last() or by awaiting a named call. Tests that depend on background or foreground
 * state move the activity with pause(), resume() or restart().
 */
package workdata;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.messaging.RemoteMessage;
import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<IridiumActivity> controller;

    @Before
    public void start() throws Exception {
        // the audio singleton is made at the first resume of a process: none yet, as in a new process
        Field audio = IridiumAudioManager.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever access it declares; passing null
        // as the target works only because the field is static.
        audio.setAccessible(true);
        audio.set(null, null);
        controller = LaunchIridium.start();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /**
     * Tears down the current activity and launches a new one, which is how tests check what the
     * app restores at startup.
     */
    private void restart() {
        end();
        controller = LaunchIridium.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first argument of the most recent recorded call with that name; with no recorded
     * call, get(-1) throws IndexOutOfBoundsException, so callers must trigger one first.
     */
    private static Object last(String name) {
        List<ShadowIridiumLib.Call> calls = ShadowIridiumLib.calls(name);
        return calls.get(calls.size() - 1).args[0];
    }

    private SharedPreferences prefs() {
        return controller.get().getSharedPrefs();
    }

    private ShadowNotificationManager notes() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Throws NullPointerException if the notification lacks the extra, which fails the test.
     */
    private static String text(Notification note, String key) {
        return note.extras.getCharSequence(key).toString();
    }

    @Test
    public void localNotificationsArePostedEachWithItsIdAndCleared() {
        // Two identical texts still give two notifications, so each post uses its own id; the
        // empty text posts nothing, and get(1) is the second post.
        IridiumLib.notifyCallBack("Door open", 0, 0, 0, "");
        IridiumLib.notifyCallBack("Door open", 0, 0, 0, "");
        IridiumLib.notifyCallBack("", 0, 0, 0, "");
        assertEquals(2, notes().size());
        assertEquals("Door open", text(notes().getAllNotifications().get(1), Notification.EXTRA_TEXT));
        IridiumLib.clearNotifyCallBack();
        assertEquals(0, notes().size());
    }

    @Test
    public void pushIsNotifiedInTheBackgroundAndHandedToTheEngineInTheForeground() throws Exception {
        ComponentName home = new ComponentName("org.example.home", "org.example.home.Badges");
        // Registers a receiver for the badge-count action under an example package before any
        // message arrives; the badge broadcasts are checked at the end.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(home, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        IridiumMessagingService service = Robolectric.buildService(IridiumMessagingService.class).create().get();
        // Pausing puts the app in the background, where a push becomes a system notification
        // instead of an engine call.
        controller.pause();
        service.onMessageReceived(new RemoteMessage("s", Map.of("body", "d1", "message", "Gate is open",
                "alert", "Gate", "group", "g1", "sound", "default")));
        // The message's alert becomes the title and its message the text, and the notification's
        // channel must exist in the manager; tapping it reopens IridiumActivity with alert, group
        // and the body value passed as the data extra.
        Notification note = notes().getAllNotifications().get(0);
        assertEquals("com.welnetra.lite_v100", note.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(note.getChannelId()));
        assertEquals("Gate|Gate is open", text(note, Notification.EXTRA_TITLE) + "|" + text(note, Notification.EXTRA_TEXT));
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(IridiumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Gate|g1|d1", open.getStringExtra("alert") + "|" + open.getStringExtra("group") + "|" + open.getStringExtra("data"));

        // A message with no message text is still notified, titled with its alert.
        service.onMessageReceived(new RemoteMessage("s", Map.of("body", "d3", "alert", "Quiet")));
        assertEquals("Quiet", text(notes().getAllNotifications().get(1), Notification.EXTRA_TITLE));

        controller.resume();
        // In the foreground with a blank body, the data field is what gets passed on: the engine
        // receives alert, data and group in that order, and no third notification is posted.
        service.onMessageReceived(new RemoteMessage("s", Map.of("body", " ", "data", "d2", "alert", "Bell", "group", "g2")));
        assertEquals(2, notes().size());
        assertEquals(List.of("Bell", "d2", "g2"), List.of(ShadowIridiumLib.await("onReceiveNotification", 0).args));
        List<Intent> badges = shadowOf(app).getBroadcastIntents();
        // The first two broadcasts carry badge counts that rise by exactly one from the first to
        // the second.
        assertEquals(badges.get(0).getIntExtra("badge_count", -1) + 1, badges.get(1).getIntExtra("badge_count", -1));

        // A token refresh must store a push token and pass that same token to the engine.
        Robolectric.buildService(IridiumIdService.class).create().get().onTokenRefresh();
        assertNotNull(IridiumLib.getPushToken());
        assertEquals(IridiumLib.getPushToken(), ShadowIridiumLib.await("onReceivePushKey", 0).args[0]);
    }

    @Test
    public void linksStartTheirScreens() {
        // A URL opens a view intent for that URL, and the word Settings opens system settings.
        IridiumLib.executeCallBack("https://example.org/x");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/x", view.getAction() + " " + view.getDataString());
        IridiumLib.executeCallBack("Settings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // checkActivities(true) makes starting an unresolvable intent throw, so the launch intent
        // for the app's own package must resolve to IridiumActivity with the launcher category.
        shadowOf(app).checkActivities(true);
        IridiumLib.executeCallBack(app.getPackageName());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(IridiumActivity.class.getName(), launch.getComponent().getClassName());
        // Bringing the activity forward uses exactly reorder-to-front plus new-task, with no other
        // flag set.
        IridiumLib.callActivityCallback();
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(IridiumActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK, front.getFlags());
    }

    @Test
    public void soundFollowsTheEngineAndTheSystem() {
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        // Volume callbacks take a percentage: 100 sets the stream maximum, and 50 sets max / 2 by
        // integer division. The engine is told the percentage recomputed from the stream level, so
        // with a maximum of 15 the level is 7 and the report is 7 * 100 / 15 = 46.
        int max = audio.getStreamMaxVolume(STREAM_MUSIC);
        IridiumLib.volumeCallBack(100);
        assertEquals(max, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(100, last("setVolume"));
        IridiumLib.volumeCallBack(50);
        assertEquals(max / 2, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(max / 2 * 100 / max, last("setVolume"));
        // Muting drops the stream to 0; a settings change notified while muted must not replace
        // the stored level, because unmuting restores max / 2.
        IridiumLib.muteCallBack(true);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(true, last("mute"));
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle();
        IridiumLib.muteCallBack(false);
        assertEquals(max / 2, audio.getStreamVolume(STREAM_MUSIC));

        IridiumLib.speakerSwitch(1);
        assertTrue(audio.isSpeakerphoneOn());
        IridiumLib.speakerSwitch(0);
        assertFalse(audio.isSpeakerphoneOn());
        // Plugging in a headset (state 1) turns the speakerphone off again.
        IridiumLib.speakerSwitch(1);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertFalse(audio.isSpeakerphoneOn());

        // Level 3 is set while resumed and reported as 3 * 100 / max. The activity is then paused
        // and level 9 set, and the last report stays the one for 3, so changes made in the
        // background are not passed to the engine. The final resume leaves the activity running
        // for teardown.
        for (int volume : new int[]{3, 9}) {
            audio.setStreamVolume(STREAM_MUSIC, volume, 0);
            app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
            idle();
            assertEquals(3 * 100 / max, last("setVolume"));
            if (volume == 3) controller.pause(); else controller.resume();
        }
    }

    @Test
    public void screenBrightnessSleepLockAndNavigationBar() throws InterruptedException {
        // the render thread's init tells the engine the stored brightness first
        ShadowIridiumLib.await("setBrightness", 5000);
        Window window = controller.get().getWindow();
        // 40 percent becomes a window brightness of 0.4 and is reported back as 40.
        IridiumLib.brightCallBack(40);
        idle();
        assertEquals(0.4f, window.getAttributes().screenBrightness, 1e-6f);
        assertEquals(40, last("setBrightness"));
        // The sleep lock sets and clears the keep-screen-on window flag, checked in both
        // directions.
        for (boolean lock : new boolean[]{true, false}) {
            IridiumLib.setSleepLock(lock);
            idle();
            assertEquals(lock, (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        }
        // Hiding the navigation bar sets exactly hide-navigation plus immersive-sticky, and
        // showing it returns the flags to visible, which is zero.
        IridiumLib.SetNavigationBar(false);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, window.getDecorView().getSystemUiVisibility());
        IridiumLib.SetNavigationBar(true);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void kioskModeStartsOnlyWherePermittedAndComesBackAtTheStart() {
        // Without a device owner the request has no effect: no lock task and no stored preference.
        IridiumLib.enableKioskMode(true);
        idle();
        assertFalse(shadowOf(controller.get()).isLockTask());
        assertFalse(prefs().contains("IRIDIUM_SHARED_KIOSK_MODE"));
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, IridiumActivity.class);
        shadowOf(policy).setDeviceOwner(admin);
        policy.setLockTaskPackages(admin, new String[]{app.getPackageName()});
        // Once the app is device owner with its package allowed, each state is applied and stored;
        // the default of !on makes the check fail if the key is missing.
        for (boolean on : new boolean[]{true, false}) {
            IridiumLib.enableKioskMode(on);
            idle();
            assertEquals(on, shadowOf(controller.get()).isLockTask());
            assertEquals(on, prefs().getBoolean("IRIDIUM_SHARED_KIOSK_MODE", !on));
        }
        // A stored true must restart the app straight into lock task.
        prefs().edit().putBoolean("IRIDIUM_SHARED_KIOSK_MODE", true).commit();
        restart();
        assertTrue(shadowOf(controller.get()).isLockTask());
    }

    @Test
    public void sharedDeviceTypeIsStoredAndTheAppRestartsWithIt() {
        // the posted System.exit waits 100 ms of the looper's clock, which no step here advances
        IridiumLib.setSharedDeviceType(2);
        // Type 2 is stored as 0 while type 1 below is stored as 1, and an alarm is scheduled whose
        // intent reopens IridiumActivity.
        assertEquals(0, prefs().getInt("IRIDIUM_SHARED_DEVICE_TYPE", -1));
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(IridiumActivity.class.getName(), alarm.getComponent().getClassName());
        restart();
        // After the restart, the settings view reads 0.
        assertEquals(0, IridiumSettings.getView());
        IridiumLib.setSharedDeviceType(1);
        assertEquals(1, prefs().getInt("IRIDIUM_SHARED_DEVICE_TYPE", -1));
    }

    @Test
    public void permissionsAreAskedOnlyWhereNotGranted() {
        ShadowActivity activity = shadowOf(controller.get());
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Types 0 to 2 ask for microphone, phone state and fine location, with request codes 5, 6
        // and 7.
        for (int type = 0; type < 3; type++) {
            IridiumLib.requestPermission(type);
            assertEquals(asked[type], activity.getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(5 + type, activity.getLastRequestedPermission().requestCode);
        }
        // Once audio recording is granted, type 0 asks for nothing, and type 3 asks for nothing
        // either, so the last request code is still 7.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IridiumLib.requestPermission(0);
        IridiumLib.requestPermission(3);
        assertEquals(7, activity.getLastRequestedPermission().requestCode);
    }

    @Test
    public void nativeCrashRunsLogcatIntoTheStackLog() {
        // Crash code 11 must make the app log the logcat command it tries, which dumps in
        // thread-time format into iridium_stacklog.txt in the app's external files directory.
        IridiumLib.onNativeCrashed(11);
        String log = new File(app.getExternalFilesDir(null), "iridium_stacklog.txt").getPath();
        assertTrue(ShadowLog.getLogsForTag("iRidium").stream()
                .anyMatch(item -> item.msg.equals("Try exec with command: logcat -d -v threadtime -f " + log)));
    }
}
