/*
 * Broadcast receiver that reacts to each broadcast it is registered for by calling
 * IridiumActivity.updateWiFi() immediately and once more 5000 ms later. The delayed call is posted
 * through a Handler bound to the thread that runs onReceive.
 */
package workdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;

public class IridiumReciever extends BroadcastReceiver {
    private static final String TAG = "IridiumReceiver";

    public IridiumReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Wifi changed");
        IridiumActivity.updateWiFi();

        Handler updateWiFi = new Handler();
        Runnable update = new Runnable() {
            @Override
            public void run() {
                IridiumActivity.updateWiFi();
            }
        };
        // The second update runs 5000 ms after the broadcast; every broadcast schedules its own
        // delayed call, and none of them is cancelled.
        updateWiFi.postDelayed(update, 5000);
    }
}
