/*
 * Wraps the platform AudioManager for the music stream as a lazily built singleton, keeping the
 * native side informed of volume and mute changes. The constructor reads the maximum level,
 * registers a wired-headset receiver and pushes the starting volume. Volume changes, whether made
 * through SetVolume/SetVolumePercent or seen by the optional settings observer, all end in
 * UpdateVolume, which stores the raw level in IridiumSettings and sends a percentage to
 * IridiumLib. Speaker mode is kept in a static field, so a headset plug or unplug can switch
 * between the quiet and loud variant of the current normal or communication pair.
 */
package workdata;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;

public class IridiumAudioManager {

    private static IridiumAudioManager instance;

    /**
     * Returns the one shared instance, building it on the first call; that first call needs
     * IridiumActivity.getActivity() to already return an activity, because the constructor uses
     * it.
     */
    public static IridiumAudioManager Init(){

        if (instance == null) {
            instance = new IridiumAudioManager();
        }

        return instance;
    }

    /**
     * Every volume read and write in this class targets this stream.
     */
    private static final int stream = AudioManager.STREAM_MUSIC;
    private static final String TAG = "IAudioManager";
    /**
     * The order of these values matters: the headset receiver treats anything below 2 as the
     * normal pair and 2 or more as the communication pair.
     */
    public static final  int NORMAL_MODE = 0;
    public static final  int LOUD_NORMAL_MODE = 1;
    public static final  int COMMUNICATION_MODE = 2;
    public static final  int LOUD_COMMUNICATION_MODE = 3;
    private static AudioManager manager;
    private ContentObserver observer = null;
    private int maxVolume;
    private int currentVolume;
    /**
     * A value of -1 means no volume is saved from a mute; any value of 0 or more is the level to
     * restore on unmute.
     */
    private int volumeBeforeMute = -1;
    private boolean isHeadsetConnected;
    /**
     * Starts as LOUD_NORMAL_MODE. It is static, so the value outlives any single instance.
     */
    private static int speakerMode = 1;

    private IridiumAudioManager(){
        Log.i(TAG, "Create new IridiumAudioManager");
        Activity activity = IridiumActivity.getActivity();
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(stream);

        manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = manager.getStreamMaxVolume(stream);
        isHeadsetConnected = manager.isWiredHeadsetOn();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The headset-plug broadcast reports 0 for unplugged and 1 for plugged. Example:
                // in COMMUNICATION_MODE (2), unplugging moves to LOUD_COMMUNICATION_MODE (3), and
                // plugging back in returns to 2.
                if (intent.hasExtra("state")){
                    if (intent.getIntExtra("state", 0) == 0){
                        Log.d(TAG, "Headset disconnected");
                        isHeadsetConnected = false;
                        if (speakerMode < 2) {
                            SetSpeakerMode(LOUD_NORMAL_MODE);
                        }else {
                            SetSpeakerMode(LOUD_COMMUNICATION_MODE);
                        }
                    }
                    else if (intent.getIntExtra("state", 0) == 1){
                        Log.d(TAG, "Headset connected");
                        isHeadsetConnected = true;
                        if (speakerMode < 2){
                            SetSpeakerMode(NORMAL_MODE);
                        }else {
                            SetSpeakerMode(COMMUNICATION_MODE);
                        }
                    }
                }
            }
        };

        IridiumActivity.getAppContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Forced, so the native side gets the starting level even when it matches the stored
        // value.
        UpdateVolume(true);
    }

    /**
     * Creates the observer once and reuses it. The no-argument Handler binds to the looper of the
     * calling thread, so the first call must come from a thread that has one.
     */
    private ContentObserver GetObserver(){
        if (observer == null){
            observer = new ContentObserver(new Handler()) {

                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Any change under system settings lands here. UpdateVolume(false) only
                    // forwards a level that differs from the stored one.
                    UpdateVolume(false);
                }
            };
        }

        return observer;
    }

    /**
     * Reads the live stream level and, when it changed or force is set, stores it and sends it as
     * a percentage. Example: level 7 of a maximum of 15 gives 700/15 = 46.67, floored to 46.
     */
    private void UpdateVolume(boolean force){

        currentVolume = manager.getStreamVolume(stream);

        if ((force || (currentVolume != IridiumSettings.getVolume()))) {
            int percent = (int) Math.floor(currentVolume * 100f / maxVolume);
            IridiumSettings.setVolume(currentVolume);
            IridiumLib.setVolume(percent);
        }
    }

    /**
     * A non-null observer means it is already registered, so repeated calls do nothing.
     */
    public void RegVolumeObserver(){

        if (observer != null){
            return;
        }


        Log.i(TAG, "Register ContentObserver");

        IridiumActivity
                .getActivity()
                .getApplicationContext()
                .getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI,
                        true,
                        GetObserver());
    }

    public void UnregVolumeObserver(){

        if (observer == null){
            return;
        }

        Log.i(TAG, "Unregister ContentObserver");

        IridiumActivity
                .getActivity()
                .getApplicationContext()
                .getContentResolver().unregisterContentObserver(observer);

        // Clearing the field lets the next RegVolumeObserver create and register a fresh observer.
        observer = null;
    }


    /**
     * Takes a step relative to the last level read, not an absolute value. Example: at level 5, a
     * step of -7 gives -2, clamped to 0; with a maximum of 15, a step of +12 gives 17, clamped to
     * 15.
     */
    public void SetVolume(int volume){

        volume += currentVolume;

        if (volume < 0)
            volume = 0;
        else if (volume > maxVolume)
            volume = maxVolume;

        // FLAG_SHOW_UI shows the system volume panel. The following UpdateVolume reads back the
        // level the system actually applied.
        manager.setStreamVolume(stream, volume, AudioManager.FLAG_SHOW_UI);
        UpdateVolume(false);
    }

    /**
     * Maps 0–100 onto 0..maxVolume and truncates. Example: 50 with a maximum of 15 gives 50 × 0.15
     * = 7.5, so level 7. Negative values become 0 and values over 100 become the maximum.
     */
    public void SetVolumePercent(int value){

        if (value < 0)
            value = 0;
        else if (value > 100)
            value = maxVolume;
        else
            value = (int) (value * (maxVolume / 100f));

        manager.setStreamVolume(stream, value, AudioManager.FLAG_SHOW_UI);
        UpdateVolume(false);
    }

    public void SetSpeakerMode(int mode){
        Log.i(TAG, "Speaker switched to "+ mode);
        // The mode is stored before it is applied, so the headset receiver always works from the
        // last requested mode. A value outside 0–3 is stored but changes nothing.
        speakerMode = mode;
        switch (speakerMode){

            case NORMAL_MODE:
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (manager.isSpeakerphoneOn()) {
                    manager.setSpeakerphoneOn(false);
                }
                break;
            case LOUD_NORMAL_MODE:
                manager.setMode(AudioManager.MODE_NORMAL);
                // Loud modes turn on the speakerphone only when no wired headset is connected, so
                // plugged-in audio stays in the headset.
                if (!manager.isSpeakerphoneOn() && !isHeadsetConnected) {
                    manager.setSpeakerphoneOn(true);
                }
                break;
            case COMMUNICATION_MODE:
                // Both communication modes unmute the stream before switching.
                SetMute(false);
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (manager.isSpeakerphoneOn()) {
                    manager.setSpeakerphoneOn(false);
                }
                break;
            case LOUD_COMMUNICATION_MODE:
                SetMute(false);
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (!manager.isSpeakerphoneOn() && !isHeadsetConnected) {
                    manager.setSpeakerphoneOn(true);
                }
                break;
        }
    }

    /**
     * Muting twice keeps the first saved level, because the save only happens while
     * volumeBeforeMute is negative. Unmuting without an earlier mute writes back the last read
     * level.
     */
    public void SetMute(boolean mute){
        // the volume observer sees the muted stream as volume 0, so the volume to restore is kept
        if (mute && volumeBeforeMute < 0) {
            volumeBeforeMute = currentVolume;
        } else if (!mute && volumeBeforeMute >= 0) {
            currentVolume = volumeBeforeMute;
            volumeBeforeMute = -1;
        }
        // Flag 0 changes the level without showing the system volume panel.
        manager.setStreamVolume(stream, (mute) ? 0 : currentVolume, 0);
        IridiumLib.mute(mute);
    }
}
