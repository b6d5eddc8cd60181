package kg.sdk.help_center;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.help_center";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "44503a0b247acea619be1aebc0cd695dbed55156";
    public static final String SDK_VERSION = "24.8.0";
    public static final String SDK_NAME = "sdk-help-center";
    public static final String FLAVOR = "common";
    public static final String BUILD_TIME = "2024.06.24-11.24.47";
    
}
