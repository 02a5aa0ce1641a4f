package workdata;

import android.app.Application;
import android.content.Context;

/**
 * The application; it keeps the application context for the classes that have no other.
 */
public class iRidiumApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
