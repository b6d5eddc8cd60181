package kg.sdk.core;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.core";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "e150df409bcbc7aedf9b8d76f61a91756977f0f1";
    public static final String SDK_VERSION = "24.8.0";
    public static final String SDK_NAME = "sdk-core";
    public static final String BUILD_TIME = "2024.06.06-15.24.27";
    
}
