/*
 * Keeps the Firebase instance-ID push token in a static field and passes each refreshed token to
 * IridiumLib.
 */
package workdata;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class IridiumIdService extends FirebaseInstanceIdService {
    private static final String TAG = "IridiumIIDService";

    private static String mToken;    

    @Override
    public void onTokenRefresh() {
        mToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token");

        /* Действие Id в нативное API */
        IridiumLib.onReceivePushKey(mToken);
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegisration token " + token);
    }

    /**
     * When no token is cached yet, asks FirebaseInstanceId directly; that call can also return no
     * token.
     */
    public static String getPushToken() {
        return mToken != null ? mToken : FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Fills in the token only when none is held, so an externally supplied value never replaces a
     * refreshed token.
     */
    public static void setPushToken(final String token){
        if(mToken == null || mToken.isEmpty()){
            mToken = token;
        }
    }

}
