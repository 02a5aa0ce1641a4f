package com.welnetra.i3pro_v100;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welnetra.lite_v100";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lite_";
    public static final int VERSION_CODE = 114;
    public static final String VERSION_NAME = "@string/version_name";
    public static final int APP_TYPE = 2;
}
