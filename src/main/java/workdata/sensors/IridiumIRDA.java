/*
 * Sends infrared patterns through the platform consumer IR service when the device has an emitter;
 * init must run first, and until then transmit only logs.
 */
package workdata.sensors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.util.Log;

public class IridiumIRDA {
	private static final String TAG = "iRidium IRDA";

	private ConsumerIrManager mCIR = null;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void init(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		}
		// Without an emitter the manager is dropped, which makes later transmits no-ops.
		if (mCIR != null && !mCIR.hasIrEmitter()){
            Log.w(TAG, "No IR Emitter found\n");
            mCIR = null;
        }
	}
	
	public final void transmit(int carrierFrequency, int[] pattern){
		Log.i(TAG,"Transmit IR signal");
		if(mCIR != null) {
			mCIR.transmit(carrierFrequency, pattern);
		}
	}
}
