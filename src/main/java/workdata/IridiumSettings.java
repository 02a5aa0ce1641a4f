/*
 * Process-wide static store for connection settings, device facts and screen metrics. getSettings
 * loads seven values from the default SharedPreferences into the static fields. Every other field
 * is filled only through its setter by callers. The setters change only memory; writing to
 * preferences goes through getEditor, which needs getSettings to have run first so that mSettings
 * is set.
 */
package workdata;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IridiumSettings
{
    /**
     * Only the host has an explicit initial value; the other fields start at Java defaults (0,
     * false or null) until getSettings or a setter assigns them.
     */
    private static String m_sHost                 = "";
    private static int    m_iPort                 ;
    private static boolean m_bUpdate              ;
    private static boolean m_bBoot                ;
    private static boolean m_bLock                ;
    private static boolean m_bUseSensor           ;
    private static int    m_iView                 ;
    private static int    m_RealView              ;
    private static String m_sPassword             ;
    private static boolean m_StrAvailable         ;
    private static boolean m_StrWriteable         ;
    private static String m_Doc                   ;
    private static String m_Res                   ;
    private static String m_DevID                 ;
    private static String m_DevName               ;
    private static String m_DevHostName           ;
    private static int    m_IP                    ;
    private static int    m_Xdpi                  ;
    private static int    m_Ydpi                  ;
    private static int    m_Volume                ;
    private static int    m_Brightness            ;
    private static int    m_Orientation           ;
    private static int    m_ScreenWidth           ;
    private static int    m_ScreenHeight          ;

    /**
     * Assigned only in getSettings; getEditor dereferences it, so calling getEditor before
     * getSettings throws a NullPointerException.
     */
    private static SharedPreferences mSettings    ;

    public static final int DTC_TABLET = 0;
    public static final int DTC_PHONE = 1;
    public static final int DTC_UNKNOWN = 2;

    /**
     * Defaults used when a key is not stored: Host "", Port 10000, Update, Boot and Lock false,
     * UseSensor true, Password null. Each call re-reads the stored values and overwrites in-memory
     * values that setters may have changed.
     */
    public static void getSettings()
    {
        mSettings = PreferenceManager.getDefaultSharedPreferences(iRidiumApplication.getAppContext());

        setHost(mSettings.getString("Host", ""));
        setPort(mSettings.getInt("Port", 10000));
        setUpdate(mSettings.getBoolean("Update", false));
        setBoot(mSettings.getBoolean("Boot", false));
        setLock(mSettings.getBoolean("Lock", false));
        setUseSensor(mSettings.getBoolean("UseSensor", true));
        // With no stored password, getPassword() returns null rather than an empty string.
        setPass(mSettings.getString("Password", null));
    }

    public static void setHost(String strhost)
    {
        m_sHost = strhost;
    }

    public static void setPort(int iport)
    {
        m_iPort = iport;
    }

    public static void setUpdate(boolean bupdate)
    {
        m_bUpdate = bupdate;
    }

    public static void setBoot(boolean bboot)
    {
        m_bBoot = bboot;
    }

    public static void setLock(boolean block)
    {
        m_bLock = block;
    }

    public static void setUseSensor(boolean buseSensor)
    {
        m_bUseSensor = buseSensor;
    }

    /**
     * The view value is not loaded by getSettings and is kept apart from m_RealView; setting one
     * does not change the other.
     */
    public static void setView(int iview)
    {
        m_iView = iview;
    }

    public static void setPass(String sPassword)
    {
        m_sPassword = sPassword;
    }

    public static void setStrAvialable(boolean bAvialable)
    {
        m_StrAvailable = bAvialable;
    }

    public static void setStrWriteable(boolean bWriteable)
    {
        m_StrWriteable = bWriteable;
    }

    public static void setDocumentDir(String StrDocDir)
    {
        m_Doc = StrDocDir;
    }

    public static void setResourceDir(String StrRecDir)
    {
        m_Res = StrRecDir;
    }

    public static void setDevID(String StrDevID)
    {
        m_DevID = StrDevID;
    }

    public static void setDevName(String StrDevName)
    {
        m_DevName = StrDevName;
    }

    public static void setDevHostName(String StrDevHostName)
    {
        m_DevHostName = StrDevHostName;
    }

    /**
     * Stores the int exactly as given, with no byte-order or format conversion.
     */
    public static void setHostU32IP(int u32IP)
    {
        m_IP = u32IP;
    }

    public static void setXdpi(int u32Xpi)
    {
        m_Xdpi = u32Xpi;
    }

    public static void setYdpi(int u32Ypi)
    {
        m_Ydpi = u32Ypi;
    }

    public static void setVolume(int u32Vulume)
    {
        m_Volume = u32Vulume;
    }

    public static void setBrightness(int u32Brightness)
    {
        m_Brightness = u32Brightness;
    }

    public static void setOrientation(int u32Orientation)
    {
        m_Orientation = u32Orientation;
    }

    public static void setScreenWidth(int u32ScreenWidth)
    {
        m_ScreenWidth = u32ScreenWidth;
    }

    public static void setScreenHeight(int u32ScreenHeight)
    {
        m_ScreenHeight = u32ScreenHeight;
    }

    public static String getHost()
    {
        return m_sHost;
    }

    public static int getPort()
    {
        return m_iPort;
    }

    public static boolean getUpdate()
    {
        return m_bUpdate;
    }

    public static boolean getBoot()
    {
        return m_bBoot;
    }

    public static boolean getLock()
    {
        return m_bLock;
    }

    public static boolean getUseSensor()
    {
        return m_bUseSensor;
    }

    public static int getView()
    {
        return m_iView;
    }

    public static String getPassword()
    {
        return m_sPassword;
    }

    public static boolean getAvailable()
    {
        return  m_StrAvailable;
    }

    public static boolean getWriteable()
    {
        return  m_StrWriteable;
    }

    public static String getDocumentDir()
    {
        return m_Doc;
    }

    public static String getResourceDir()
    {
        return m_Res;
    }

    public static String getDevID()
    {
        return m_DevID;
    }

    public static String getDevName()
    {
        return m_DevName;
    }

    public static String getDevHostName()
    {
        return  m_DevHostName;
    }

    public static int getHostU32IP()
    {
        return m_IP;
    }

    public static int getXdpi()
    {
        return  m_Xdpi;
    }

    public static int getYdpi()
    {
        return  m_Ydpi;
    }

    public static int getVolume()
    {
        return  m_Volume;
    }

    public static int getBrightness()
    {
        return  m_Brightness;
    }

    /**
     * This is an instance method while the rest of the class is static, so callers need an
     * IridiumSettings object. Changes made through the editor take effect only after apply() or
     * commit(). They reach the static fields only when getSettings runs again.
     */
    public SharedPreferences.Editor getEditor()
    {
        return  mSettings.edit();
    }

    public static int getScreenWidth()
    {
        return m_ScreenWidth;
    }

    public static int getScreenHeight()
    {
        return  m_ScreenHeight;
    }

    public static int getOrientation()
    {
        return m_Orientation;
    }

    public static int getRealView()
    {
        return m_RealView;
    }

    /**
     * Independent of setView; no shown code copies one of these two values into the other.
     */
    public static void setRealView(int i)
    {
        m_RealView = i;
    }
}
