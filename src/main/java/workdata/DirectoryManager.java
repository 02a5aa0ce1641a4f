/*
 * Prepares the app's files on startup. CreateDirectory is the entry point: it sets the external
 * folder name, builds the external working directories and publishes both paths to
 * IridiumSettings. It then rebuilds each bundled file in the internal files directory by joining
 * its numbered asset parts, and copies one raw audio resource. Calls need an order:
 * getWorkDirectoty appends mFOLDER, which only CreateDirectory sets. The boolean result covers
 * only some of the copies: the resource file, bars, logo, settings, iOS zip, config, and the
 * welcome and template projects.
 */
package workdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/*
 * This class is specified to copy and check the files, copied to the application folders
 */

public class DirectoryManager {
    /**
     * Folder name appended to the external files path. It is assigned only in CreateDirectory;
     * string concatenation with a null value gives "null", so a work path built before then ends
     * in "null".
     */
    private static String mFOLDER;

    /**
     * Target of the resource file, appended to the internal files directory, for example
     * <filesDir>/resource.irs. Its parts come from the assets named by mRESOURCE.
     */
    private static final  String mResourceFile     = "/resource.irs";

    /**
     * Asset base names: copyAssets looks for parts such as Bar1.001 and Bar1.002 and joins them
     * into one file.
     */
    private static final  String mRESOURCE   = "resource";
    private static final    String mBAR1            = "Bar1";
    private static final    String mBAR2            = "Bar2";
    private static final    String mLOGO            = "Logo";
    private static final    String mIOSZIP          = "iOS";

    private static final    String mSETTINGS        = "Settings";
    /**
     * Its parts are joined into <filesDir>/236.irpz.
     */
    private static final    String mCONFIG          = "236";
    private static final    String mMainFile             = "/Welcome.irpz";

    /**
     * Asset names for the welcome project: the phone name is used only in portrait with a non-zero
     * mode. Both are written to the same Welcome.irpz target.
     */
    private static final    String mDefaultProjectPort   = "WelcomePhone";
    private static final    String mDefaultProjectLand   = "Welcome";

    /**
     * Template asset names chosen the same way as the welcome ones; both end up as Template.irpz.
     */
    private static final    String mTemplatePhone    = "TemplatePhone";
    private static final    String  mTemplate            = "Template";

    private static final String TAG = "iRidiumDirectory";




    /* Checks & creates directory */
    public static boolean CreateDir(String dirname) {
        // Returns true only when the directory was missing and mkdirs made it. An existing
        // directory, or an existing file with that name, also gives false, so false does not alone
        // mean failure.
        File f = new File(dirname);
        if (!f.exists()) {
            return f.mkdirs();
        }
        return false;
    }


    /**
     * The mode and isLandscape arguments pick the phone or default welcome and template assets;
     * config always falls to the single default branch. Returns false if any tracked copy fails.
     */
    public static boolean CreateDirectory(int mode, int config, boolean isLandscape) {

        // Must be set before getWorkDirectoty runs, since that method appends it to the work path.
        mFOLDER = "/i3 lite";

        String mWorkDir = getWorkDirectoty();
        String mResDir = getResDir();
        String mResXMLFile = mResDir + mResourceFile;

        IridiumSettings.setDocumentDir(mWorkDir);
        IridiumSettings.setResourceDir(mResDir);

        boolean bResult = true;

        // Each flag starts true and is ANDed with one copy result, so a single failed copy turns
        // it false.
        boolean bResXML   = true;
        boolean bResBAR1  = true;
        boolean bResBAR2  = true;
        boolean bResLOGO  = true;
        boolean bResIOS   = true;
        boolean bCfg510   = true;

        String mBar1 = mResDir + "/Bar1.png";
        String mBar2 = mResDir + "/Bar2.png";
        String mLogo = mResDir + "/Logo.png";
        String mIOS  = mResDir + "/iOS.zip";


        String mCFG510 = mResDir + "/236.irpz";

        String mSETT   = mResDir + "/Settings.js";


        String mTemplateProject = null;
        String mDefaultProject  = null;

        String mAudio           = mResDir + "/Alerting.wav";

        String Alerting = "alerting";

        boolean bTemplatePhone = true;
        boolean bTemplate = true;

        boolean bWellcomePhone = true;
        boolean bWellcome      = true;


        try {
            final String key = mResDir + "/236_el";
            // File.delete returns false rather than throwing when the file is absent, so a first
            // run passes through without reaching the catch.
            new File(key).delete();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The results of these language and extra copies are discarded, so they never affect the
        // return value. An asset with no parts still leaves an empty file behind.
        copyAssets(mResDir + "/236_de", "236_de");
        copyAssets(mResDir + "/236_el", "236_el");
        copyAssets(mResDir + "/236_es", "236_es");
        copyAssets(mResDir + "/236_fr", "236_fr");
        copyAssets(mResDir + "/236_nl", "236_nl");
        copyAssets(mResDir + "/236_pt", "236_pt");
        copyAssets(mResDir + "/236_ru", "236_ru");
        copyAssets(mResDir + "/236_zh", "236_zh");

        copyAssets(mResDir + "/10001_de", "10001_de");
        copyAssets(mResDir + "/10001_es", "10001_es");
        copyAssets(mResDir + "/10001_fr", "10001_fr");
        copyAssets(mResDir + "/10001_nl", "10001_nl");
        copyAssets(mResDir + "/10001_pt", "10001_pt");
        copyAssets(mResDir + "/10001_ru", "10001_ru");
        copyAssets(mResDir + "/10001_zh", "10001_zh");

        copyAssets(mResDir + "/10002_de", "10002_de");
        copyAssets(mResDir + "/10002_es", "10002_es");
        copyAssets(mResDir + "/10002_fr", "10002_fr");
        copyAssets(mResDir + "/10002_nl", "10002_nl");
        copyAssets(mResDir + "/10002_pt", "10002_pt");
        copyAssets(mResDir + "/10002_ru", "10002_ru");
        copyAssets(mResDir + "/10002_zh", "10002_zh");

        copyAssets(mResDir + "/10003_de", "10003_de");
        copyAssets(mResDir + "/10003_es", "10003_es");
        copyAssets(mResDir + "/10003_fr", "10003_fr");
        copyAssets(mResDir + "/10003_nl", "10003_nl");
        copyAssets(mResDir + "/10003_pt", "10003_pt");
        copyAssets(mResDir + "/10003_ru", "10003_ru");
        copyAssets(mResDir + "/10003_zh", "10003_zh");

        copyAssets(mResDir + "/10004_de", "10004_de");
        copyAssets(mResDir + "/10004_es", "10004_es");
        copyAssets(mResDir + "/10004_fr", "10004_fr");
        copyAssets(mResDir + "/10004_nl", "10004_nl");
        copyAssets(mResDir + "/10004_pt", "10004_pt");
        copyAssets(mResDir + "/10004_ru", "10004_ru");
        copyAssets(mResDir + "/10004_zh", "10004_zh");

        copyAssets(mResDir + "/10005_de", "10005_de");
        copyAssets(mResDir + "/10005_fr", "10005_fr");
        copyAssets(mResDir + "/10005_ru", "10005_ru");

        copyAssets(mResDir + "/10006_de", "10006_de");
        copyAssets(mResDir + "/10006_fr", "10006_fr");
        copyAssets(mResDir + "/10006_ru", "10006_ru");

        copyAssets(mResDir + "/10007_de", "10007_de");
        copyAssets(mResDir + "/10007_fr", "10007_fr");
        copyAssets(mResDir + "/10007_ru", "10007_ru");

        copyAssets(mResDir + "/iOSBlack.zip", "iOSBlack");
        copyAssets(mResDir + "/KNXSubTypes.xml", "KNXSubTypes");

        bResXML  &= copyAssets(mResXMLFile, mRESOURCE);
        bResBAR1 &= copyAssets(mBar1, mBAR1);
        bResBAR2 &= copyAssets(mBar2, mBAR2);
        bResLOGO &= copyAssets(mLogo, mLOGO);
        // The Settings.js result is folded into bResBAR2, so a failure there shows up as that flag
        // and still fails the overall result.
        bResBAR2 &= copyAssets(mSETT, mSETTINGS);
        bResIOS  &= copyAssets(mIOS,  mIOSZIP);



        // The switch has only a default branch, so every config value copies the 236 asset parts
        // into 236.irpz.
        switch (config) {
            default:
                //  360 config
                bCfg510 &= copyAssets(mCFG510, mCONFIG);
                break;
        }

        // Uses non-short-circuit & on flags that are all already computed; any false flag makes
        // the result false.
        if (!(bResXML & bResBAR1 & bResBAR2 & bResLOGO & bResBAR2 & bResIOS & bCfg510)) {
            bResult = false;
        }

        // A failed audio copy is only logged and does not change bResult.
        try {
            copyRaw(mAudio, Alerting);
        }
        catch (IOException e)
        {
            Log.e(TAG, "ERROR: Can't copy alerting.wav at " + mAudio, e);
        }

        mTemplateProject =  mResDir + "/Template.irpz";
        mDefaultProject  =  mResDir + mMainFile;

        // The phone assets are used only for a non-zero mode in portrait. For example, mode 1 with
        // isLandscape false joins WelcomePhone parts into Welcome.irpz, and mode 0 always uses the
        // Welcome and Template assets.
        if (mode != 0 && !isLandscape) {

            bWellcomePhone &= copyAssets(mDefaultProject,  mDefaultProjectPort);
            bTemplatePhone &= copyAssets(mTemplateProject, mTemplatePhone);    // Template.irpz

            if (!(bTemplatePhone & bWellcomePhone)) {
                bResult = false;
            }

        }
        else{
            bWellcome &= copyAssets(mDefaultProject,  mDefaultProjectLand);
            bTemplate &= copyAssets(mTemplateProject, mTemplate);

            if (!(bTemplate & bWellcome)) {
                bResult = false;
            }
        }


        return bResult;
    }

    /* Default Documents path returned */
    public static String getWorkDirectoty() {

        // Flags set from the external storage state, recorded later in IridiumSettings: mounted
        // gives readable and writable, mounted read-only gives readable only, and any other state
        // gives neither.
        boolean bAvialable = false;
        boolean bWriteable = false;
        String  strState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(strState)) {
            // We can read and write the media
            bAvialable = bWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(strState)) {
            // We can only read the media
            bAvialable = true;
            bWriteable = false;
        }
        else {
            bAvialable = bWriteable = false;
        }

        // getExternalFilesDir can return null when shared storage is unavailable. The work path
        // then becomes "null" + mFOLDER, for example "null/i3 lite", a relative path.
        File mExternal = iRidiumApplication.getAppContext().getExternalFilesDir(null);
        String mWorkDir = ( mExternal != null ) ? mExternal.toString() : null;
        mWorkDir = mWorkDir + mFOLDER;

        String mDownLoadPath = mWorkDir + "/Downloads";
        String mTemplatePath = mWorkDir + "/Templates";
        String mStylePath    = mWorkDir + "/Styles";
        File mDownloadDir    = new File(mDownLoadPath);
        File mTemplateDir    = new File(mTemplatePath);
        File mStyleDir       = new File(mStylePath);
        File mWorkDirectory  = new File(mWorkDir);

        // Ensures the work directory and its Downloads, Templates and Styles subdirectories exist.
        // A failure is only logged, so the returned path may not exist.
        DirectoryManager.directoryChecker(mDownloadDir);
        DirectoryManager.directoryChecker(mTemplateDir);
        DirectoryManager.directoryChecker(mWorkDirectory);
        DirectoryManager.directoryChecker(mStyleDir);

        IridiumSettings.setStrAvialable(bAvialable);
        IridiumSettings.setStrWriteable(bWriteable);

        return mWorkDir;
    }

    /* Directory checked if exist and created else for file save */
    private static void directoryChecker(File mDirectory) {
        // A plain file at this path fails the directory test, and mkdirs then fails too, so that
        // case is logged as not created.
        if (mDirectory.exists() && mDirectory.isDirectory()) {
            Log.i(TAG, "Directory " + mDirectory + " already exist");
        } else if (mDirectory.mkdirs())
            Log.i(TAG, "Directory " + mDirectory + " created");
        else
            Log.e(TAG, "Directory " + mDirectory + " not created");
    }

    public static String getResDir() {
        // The app's internal files directory, where all assets and the audio file are copied.
        return iRidiumApplication.getAppContext().getFilesDir().getAbsolutePath();
    }


    /* Joins the numbered asset parts (name.001, name.002, ...) into one file */
    @SuppressLint("DefaultLocale")
    private static boolean copyAssets(String aFileName, String internalName) {
        // Rebuilds one file from asset parts named <internalName>.001 up to .098, written in order
        // into aFileName. It stops at the first missing number, so parts after a gap are never
        // joined. It returns true whenever the target exists afterwards, which includes the
        // zero-part case where an empty file was created. Any exception gives false.
        Context content = iRidiumApplication.getAppContext();

        AssetManager pMgr = content.getResources().getAssets();
        InputStream  input;
        OutputStream output;
        int i = 1;

        String[] strArray = null;
        try {
            // Sorted top-level asset names, needed because binarySearch below gives defined
            // results only on a sorted array.
            strArray = pMgr.list("");
            Arrays.sort(strArray);
        } catch (IOException e) {
        }

        try {
            // Opened before any part is found, which truncates any existing target, so a missing
            // asset still replaces the old file with an empty one.
            output = new FileOutputStream(aFileName);

            // Upper bound of 99 keeps the suffix at three digits; for example i = 7 gives
            // "Bar1.007" and i = 12 gives "Bar1.012".
            while (i < 99) {

                String fileName = null;
                if (i < 10)
                    fileName = String.format("%s.00%d", internalName, i);
                else
                    fileName = String.format("%s.0%d", internalName, i);

                int idx = Arrays.binarySearch(strArray, fileName);
                // binarySearch returns a negative value when the name is absent, which ends the
                // join.
                if (idx < 0) {
                    break;
                }

                input = pMgr.open(fileName);
                byte[] buffer = new byte[1024];
                int size = 0;

                while ((size = input.read(buffer)) != -1)
                    output.write(buffer, 0, size);

                input.close();
                ++i;
            }

            output.close();

            return new File(aFileName).exists();
        } catch (Exception e) {
            Log.e("iRidium", "Asset Failed");
            return false;
        }
    }

    //Copy file From file to file
    public static void copy(File src, File dst) throws IOException {
        // The stream overload closes both streams, so the FileInputStream opened here is closed
        // there.
        copy(new FileInputStream(src), dst);
    }

    //Copy a stream to a file, closing both
    public static void copy(InputStream in, File dst) throws IOException {
        // Try-with-resources closes the input and output even when a read or write throws.
        try (InputStream src = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = src.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    public static void copyRaw(String aFileName, String internalName) throws IOException{

        // getIdentifier returns 0 when no raw resource has this name, and openRawResource then
        // throws Resources.NotFoundException.
        Resources res = IridiumActivity.getActivity().getResources();
        copy(res.openRawResource(res.getIdentifier(internalName,
                "raw", IridiumActivity.getActivity().getPackageName())), new File(aFileName));
    }
}
