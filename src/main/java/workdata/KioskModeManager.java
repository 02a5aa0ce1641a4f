/*
 * Switches the activity in and out of Android lock task mode on API 21+ and records the chosen
 * state in shared preferences. Enabling first tries to whitelist this package, which only happens
 * when the app is device owner, then starts lock task only if it is permitted. Disabling always
 * records false. onEnabledFromSystem lets outside code record a state change through the same
 * preference key.
 */
package workdata;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.List;

public class KioskModeManager
{
    private static final String TAG = "KioskMode";
    private static final String KIOSK_MODE_UNAVAILABLE = "Kiosk mode is unavailable";
    // This array should include at least this app package.
    private static String[] APP_PACKAGES;
    private Context mContext = null;
    private Activity mActivity = null;
    private DevicePolicyManager mDevicePM = null;
    private boolean mAvailable = false;

    public KioskModeManager(Activity activity)
    {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mDevicePM = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAvailable = isKioskModeAvailable();
        // Static and rebuilt by each constructor, holding only this package's name.
        APP_PACKAGES = new String[] {activity.getPackageName()};
        if(!mAvailable)
            Log.e(TAG, KIOSK_MODE_UNAVAILABLE);
    }

    private boolean isKioskModeAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void appToWhiteList()
    {
        // Whitelisting is attempted only when the package is device owner; failures are printed
        // and otherwise ignored.
        if (mAvailable && !isAppWhitelisted() && mDevicePM.isDeviceOwnerApp(APP_PACKAGES[0]))
        {
            ComponentName name = getActiveComponentName();
            try
            {
                mDevicePM.setLockTaskPackages(name, APP_PACKAGES);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private ComponentName getActiveComponentName()
    {
        ComponentName name = null;
        List<ComponentName> activeAdmins = mDevicePM.getActiveAdmins();
        // Keeps the last entry of the admin list, or null if the list is empty.
        for (ComponentName item : activeAdmins)
        {
            name = item;
        }
        return name;
    }

    private boolean isAppWhitelisted()
    {
        if (mAvailable)
        {
            return mDevicePM.isLockTaskPermitted(mContext.getPackageName());
        }
        else
            return false;
    }

    public void enableKioskMode()
    {
        if (!mAvailable)
            return;
        // Does nothing if the task is already locked.
        if (!isKioskModeEnabled())
        {
            appToWhiteList();

            // Rechecked after appToWhiteList because that step may have been skipped or may have
            // failed silently.
            if (mDevicePM.isLockTaskPermitted(mContext.getPackageName()))
            {
                try
                {
                    mActivity.startLockTask();
                    // The state is saved only after startLockTask returns without throwing.
                    saveCurrentMode(true);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void disableKioskMode()
    {
        if (mAvailable)
        {
            try
            {
                mActivity.stopLockTask();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // False is recorded even if stopLockTask threw.
            saveCurrentMode(false);
        }
        else
            Log.e(TAG, KIOSK_MODE_UNAVAILABLE);
    }

    private void removeAppFromWhiteList()
    {
        if (mAvailable)
        {
            ComponentName name = mActivity.getComponentName();
            mDevicePM.setLockTaskPackages(name, new String[]{});
        }
    }

    private boolean isKioskModeEnabled()
    {
        boolean result = false;
        ActivityManager am =(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 23+ only the fully locked state counts, so a pinned task reads as not enabled;
        // API 21–22 use isInLockTaskMode, and older levels return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED;
        }
        else if (isKioskModeAvailable())
        {
            result = am.isInLockTaskMode();
        }
        return result;
    }

    private static void saveCurrentMode(boolean value)
    {
        IridiumActivity activity = IridiumActivity.getActivity();
        // Needs IridiumActivity.getActivity() to return a live activity; apply writes the key
        // asynchronously.
        SharedPreferences.Editor editor = activity.getSharedPrefs().edit();
        editor.putBoolean("IRIDIUM_SHARED_KIOSK_MODE", value);
        editor.apply();

    }

    public static void onEnabledFromSystem(boolean start)
    {
        saveCurrentMode(start);
    }
}
