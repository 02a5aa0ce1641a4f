/*
 * Covers engine requests that leave the app as activity-for-result starts, permission requests or
 * system services, and checks that their results come back to the engine. The requests are voice
 * input, camera capture, gallery pick, location, microphone recording and tapped push
 * notifications. Each test launches and destroys its own activity. The location test first resets
 * an IridiumLib static to the value a new process starts with. Permission grants are simulated in
 * two steps: the grant goes to the shadow application, then onRequestPermissionsResult is called
 * on the activity.
 */
package workdata;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static workdata.ShadowIridiumLib.calls;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ResultsAndPermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Arguments of the i-th recorded call of that name; it throws if fewer calls were recorded.
     */
    private static Object[] args(String name, int i) {
        return calls(name).get(i).args;
    }

    @Test
    public void voiceInputGoesToTheTextViewAndTheEngine() {
        ActivityController<IridiumActivity> c = LaunchIridium.start();
        CustomTextView text = IridiumActivity.getIridiumView().getTextView();
        // Keyboard type 35 starts speech recognition instead of showing the soft keyboard.
        IridiumLib.showKeyBoard(35, 0, 0, 0);
        IntentForResult speech = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Request code 1234 is how the speech result is told apart when it returns.
        assertEquals(1234, speech.requestCode);
        assertEquals("Speak", speech.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // A cancelled result leaves the text view empty.
        shadowOf(c.get()).receiveResult(speech.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", text.getText().toString());
        // Only the first of the recognised alternatives is used; it goes into the text view and
        // reaches the engine in a single onInsertText.
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("lights on", "light son")));
        shadowOf(c.get()).receiveResult(speech.intent, Activity.RESULT_OK, said);
        assertEquals("lights on", text.getText().toString());
        assertEquals(1, calls("onInsertText").size());
        assertEquals("lights on", args("onInsertText", 0)[0]);
        c.pause().stop().destroy();
    }

    @Test
    public void cameraPictureReachesTheEngine() {
        ActivityController<IridiumActivity> c = LaunchIridium.start();
        IridiumActivity a = c.get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // The camera feature and a resolver entry for ACTION_IMAGE_CAPTURE give the capture intent
        // an activity that can handle it.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        for (int i = 0; i < 2; i++) {
            // The byte passed in comes back as the request code and as the last onPicture
            // argument.
            IridiumLib.takeCameraPicture((byte) 3);
            IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(3, shot.requestCode);
            Uri uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output goes through a content URI with the expected provider authority, not a
            // file path.
            assertEquals("com.welnetra.lite_v100.provider", uri.getAuthority());
            // The target file already exists in the work directory before the camera returns, and
            // its name matches the URI's last segment.
            File file = new File(IridiumActivity.mPictureData.mPath);
            assertTrue(file.isFile());
            assertEquals(new File(DirectoryManager.getWorkDirectoty()), file.getParentFile());
            assertEquals(file.getName(), uri.getLastPathSegment());
            // Pausing before the result and resuming after it matches the activity going to the
            // background while the camera is in front.
            c.pause();
            // The first round succeeds and the second is cancelled; onPicture reports the same
            // kind of path with the success flag true, then false.
            shadowOf(a).receiveResult(shot.intent, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            c.resume();
            assertArrayEquals(new Object[]{file.getPath(), i == 0, (byte) 3}, args("onPicture", i));
        }
        // Neither round recorded an engine pause call.
        assertEquals(0, calls("pause").size());
        c.pause().stop().destroy();
    }

    @Test
    public void galleryAsksForStorageThenCopiesThePickedImage() throws Exception {
        ActivityController<IridiumActivity> c = LaunchIridium.start();
        IridiumActivity a = c.get();
        // Without storage permission, the request goes out first with request code 0, and no
        // picker opens yet.
        IridiumLib.openPhotoGallery((byte) 5);
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Robolectric records a permission request as a started activity with this action; the
        // next check shows that no pick intent follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Only this result, with the permission granted, opens the picker.
        a.onRequestPermissionsResult(0, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The image has 1000 zero bytes and then 2000 bytes of 0x5a, so the copy must match all of
        // it, leading zeros included.
        byte[] image = new byte[3000];
        Arrays.fill(image, 1000, 3000, (byte) 0x5a);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Object[] picture = args("onPicture", 0);
        File copy = new File((String) picture[0]);
        assertEquals(new File(DirectoryManager.getWorkDirectoty()), copy.getParentFile());
        assertArrayEquals(image, Files.readAllBytes(copy.toPath()));
        // After the path come the success flag and the request code 5.
        assertArrayEquals(new Object[]{true, (byte) 5}, Arrays.copyOfRange(picture, 1, 3));
        // With the permission already held, a later call opens the picker directly.
        IridiumLib.openPhotoGallery((byte) 5);
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        c.pause().stop().destroy();
    }

    @Test
    public void locationStartsOnceGrantedAndStops() {
        IridiumLib.mRequestGPSStarted = 0; // as a new process has it
        ActivityController<IridiumActivity> c = LaunchIridium.start();
        IridiumActivity a = c.get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setAltitude(150);
        here.setAccuracy(5);
        here.setSpeed(1.5f);
        // Simulates one GPS position and runs the main looper so that the listener receives it.
        Runnable fix = () -> {
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
        };
        IridiumLib.enableLocation(true);
        // Enabling location without permission asks for it with request code 4 and moves the
        // counter from 0 to 1.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(1, IridiumLib.mRequestGPSStarted);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(4, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant moves the counter to 2, which is when updates start.
        assertEquals(2, IridiumLib.mRequestGPSStarted);
        fix.run();
        // Values arrive as latitude, longitude, altitude, accuracy and speed, all as doubles.
        assertArrayEquals(new Object[]{55.75, 37.62, 150.0, 5.0, 1.5}, args("location", 0));
        IridiumLib.enableLocation(false);
        fix.run();
        // After location is disabled, a new position produces no further call.
        assertEquals(1, calls("location").size());
        IridiumLib.mRequestGPSStarted = 0; // a new process, the permission already granted
        IridiumLib.enableLocation(true);
        fix.run();
        // With the permission already granted, enabling starts updates at once and the next
        // position is delivered.
        assertEquals(2, calls("location").size());
        c.pause().stop().destroy();
    }

    @Test
    public void microphoneRecordsWhileResumedWhereGranted() throws Exception {
        // A concurrent set, because the audio source is read from recording threads rather than
        // the test thread.
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        // Each read fills the first half of the requested range with 7, waits 20 ms and returns
        // half the size.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                readers.add(Thread.currentThread());
                Arrays.fill(data, offset, offset + size / 2, (short) 7);
                LockSupport.parkNanos(20_000_000);
                return size / 2;
            }
        });
        ActivityController<IridiumActivity> c = LaunchIridium.start();
        Thread.sleep(200);
        // Nothing reads the microphone before its permission has been requested and granted.
        assertTrue(readers.isEmpty());
        IridiumLib.requestPermission(0);
        // requestPermission(0) asks for RECORD_AUDIO with request code 5.
        assertEquals(5, shadowOf(c.get()).getLastRequestedPermission().requestCode);
        // The permission is granted while paused, so recording may start only on the resume that
        // follows.
        c.pause();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        c.get().onRequestPermissionsResult(5, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        c.resume();
        // Waits up to 5000 ms for the first "record" call.
        Object[] buffer = ShadowIridiumLib.await("record", 5000).args;
        short[] data = (short[]) buffer[0];
        // The engine gets the whole buffer together with the sample count the source returned,
        // half the buffer length.
        assertEquals(data.length / 2, buffer[1]);
        assertEquals(7, data[0]);
        Thread.sleep(300);
        // After further reads, all of them still came from one thread.
        assertEquals(1, readers.size());
        c.pause();
        // Pausing must end the reader thread within 2 s.
        for (Thread reader : readers) {
            reader.join(2000);
            assertFalse(reader.isAlive());
        }
        readers.clear();
        // Clearing the recorded calls makes the next wait see only a recording started by this
        // resume.
        ShadowIridiumLib.reset();
        c.resume();
        assertNotNull(ShadowIridiumLib.await("record", 5000));
        c.pause().stop().destroy();
        for (Thread reader : readers) {
            reader.join(2000);
        }
        // Clears the audio source so that it does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void tappedPushReachesTheEngineOnce() {
        // A tapped notification arrives as extras on the launch intent: alert, group and data.
        Intent push = new Intent(app, IridiumActivity.class).putExtra("alert", "Door open").putExtra("group", "").putExtra("data", "door=1");
        ActivityController<IridiumActivity> c = Robolectric.buildActivity(IridiumActivity.class, push).setup();
        IridiumLib.getIntent();
        // Asking twice must deliver the same notification once.
        IridiumLib.getIntent();
        // A new intent with its own extras counts as a second notification, again delivered once.
        c.newIntent(new Intent(app, IridiumActivity.class).putExtra("alert", "Gate").putExtra("group", "g").putExtra("data", "gate=2"));
        IridiumLib.getIntent();
        IridiumLib.getIntent();
        assertEquals(2, calls("recieveNotify").size());
        // Only the alert and the data reach the engine; the group is not passed.
        assertArrayEquals(new Object[]{"Door open", "door=1"}, args("recieveNotify", 0));
        assertArrayEquals(new Object[]{"Gate", "gate=2"}, args("recieveNotify", 1));
        c.pause().stop().destroy();
    }
}
