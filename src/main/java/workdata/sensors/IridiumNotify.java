/*
 * Posts text notifications through a NotificationManager obtained once in Init; until Init runs,
 * setNotify only logs an error. Null or empty messages are ignored.
 */
package workdata.sensors;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welnetra.lite_v100.R;

import workdata.iRidiumApplication;

public class IridiumNotify {

	private static NotificationManager mNotifyMgr;
	private static int NOTIFY_ID = 101;
	private static String oldToast;
	private static final String TAG = "iRidiumNotify";

	@SuppressWarnings("deprecation")
	public static void Init() {
		mNotifyMgr = (NotificationManager) iRidiumApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void setNotify(String msg, int soundId, int count, int repeat, String vibro) {
		if (mNotifyMgr != null) {
			if (msg != null && !msg.equals("")) {
				@SuppressWarnings("deprecation")
				Notification.Builder mBuilder = new Notification.Builder(iRidiumApplication.getAppContext())
						.setContentTitle("i3 lite")
						.setContentText(msg)
						.setSmallIcon(R.drawable.notif);
				Notification note = null;
                // build() exists from API 16; older versions use the deprecated getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    note = mBuilder.build();
                } else {
                    note = mBuilder.getNotification();
                }
				mNotifyMgr.notify(NOTIFY_ID, note);
				// The id grows after each post, so every message becomes a separate notification
				// instead of replacing the last; ClearNotify removes them all.
				NOTIFY_ID++;
			}
		} else {
			Log.e(TAG, "Notify Manager not found");
		}
	}

	public static void ClearNotify() {
		if (mNotifyMgr != null) {
			mNotifyMgr.cancelAll();
		}
	}

	public static void setToast(String string) {

		Log.v("iRidium", string);

		string.equals(oldToast);
	}
}
