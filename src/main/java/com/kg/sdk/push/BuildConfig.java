package com.kg.sdk.push;

@SuppressWarnings("unused")
public final class BuildConfig{

    public static final String GCID = "43f5b2e9998ef00e7888d5143e04e0d28aa46138";

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.kg.sdk.push";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";

    public static final String SDK_NAME = "sdk-push";

    public static final String SDK_VERSION = "3.0.0";

    public static final String KG_VERSION = "24.3.0";

    public static final String BUILD_TIME = "2024.03.11-19.55.01";

}
