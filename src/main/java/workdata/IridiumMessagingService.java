/*
 * Handles Firebase push messages that carry a data payload: it reads the payload fields, raises
 * the launcher badge count, and then either passes the data to IridiumLib when IridiumActivity
 * reports it is running or posts a system notification. sendNotification creates the notification
 * channel once on Android 8.0 and later. It then builds a PendingIntent that opens IridiumActivity
 * with the alert, group and data extras, picks a default, custom or absent sound, and posts the
 * notification. The static counters mID and mBadgerCounter are shared by every message handled in
 * the process.
 */
package workdata;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welnetra.lite_v100.R;
import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class IridiumMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessageService";
    /**
     * Serves as both the request code and the notification id. sendNotification reads it with a
     * post-increment for the PendingIntent and then passes the new value to notify(). On the first
     * call the request code is 0 and the notification id is 1.
     */
    private static int mID = 0;
    /**
     * Goes up by one for each data message and is never lowered in this class, so the badge shows
     * the total number of messages since the process started.
     */
    private static int mBadgerCounter = 0;
    private static String mToken = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            // Falls back to the "data" key when "body" is missing, empty or only whitespace;
            // str_data can still be null if neither key holds a value.
            String str_data = data.get("body"); //this is actually iridium data to send
            if (str_data == null || str_data.trim().isEmpty()) {
                str_data = data.get("data");
            }

            //This is content of message
            String body = data.get("message");

            //Group alerts
            String group = "";
            // group stays "" when the key is absent, so receivers get an empty string rather than
            // null in that case.
            if (data.containsKey("group"))
                group = data.get("group");

            //Alert message
            String alert = data.get("alert");

            //Sound
            String sound = data.get("sound");

            Log.d(TAG, "Push notification data payload: " + data);

            /*
                Increase counter
            */
            mBadgerCounter++;
            // The badge is updated before the display path is chosen, so it also counts messages
            // delivered straight to a running activity.
            ShortcutBadger.applyCount(this, mBadgerCounter);

            //Send notification
            try {
                // A running activity gets the alert, data and group through IridiumLib and no
                // system notification is posted; body and sound are dropped on this path. Any
                // exception here, including one thrown when getActivity() returns null, falls back
                // to posting a notification.
                if (!IridiumActivity.getActivity().mRunning) {
                    sendNotification(alert, body, str_data, group, sound);
                } else {
                    IridiumLib.onReceiveNotification(alert, str_data, group);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sendNotification(alert, body, str_data, group, sound);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param alert       iRidium alert
     * @param messageBody message content
     */
    private void sendNotification(String alert, String messageBody, String data, String group, String message_sound) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 (O). The channel is created only if it is not already
        // registered, and the builder below posts to the same channel id.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(notificationManager.getNotificationChannel("com.welnetra.lite_v100") == null) {
                NotificationChannel channel = new NotificationChannel("com.welnetra.lite_v100", "iRidium", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("iRidium notifications");
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        Log.d(TAG, "Send alert = " + alert + " " + group + " " + messageBody);
        Intent myIntent = new Intent(this, IridiumActivity.class);
        myIntent.putExtra("alert", alert);
        myIntent.putExtra("group", group);
        myIntent.putExtra("data", data);

        // Because each call takes a new request code, FLAG_UPDATE_CURRENT does not overwrite the
        // extras of a notification that is still pending from an earlier message.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), mID++, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Sound
        Uri defaultSoundUri = null;
        Log.d(TAG, "Sound is = " + message_sound);
        // A message without a sound key posts its notification without a sound.
        if ("default".equals(message_sound)) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (message_sound != null) {
            String sound = message_sound;
            // Strips the last extension, so "chime.mp3" becomes "chime" and "a.b.ogg" becomes
            // "a.b". The check requires indexOf > 0, so a name that starts with a dot, such as
            // ".wav", is used unchanged.
            if (message_sound.indexOf(".") > 0) {
                sound = message_sound.substring(0, message_sound.lastIndexOf("."));
            }

            // Custom sound from the app's raw resources
            defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "com.welnetra.lite_v100")
                        .setContentTitle(alert)
                        .setContentText(messageBody)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.InboxStyle())
                        .setSmallIcon(R.drawable.notif)
                        .setAutoCancel(true);

        notificationBuilder.setColor(0xFF34A9DA);

        // Posts with the already incremented mID, so each message gets its own id and does not
        // replace earlier notifications.
        notificationManager.notify(mID, notificationBuilder.build());
    }

    public static String getToken() { return mToken; }
}
