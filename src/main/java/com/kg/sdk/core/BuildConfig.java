package com.kg.sdk.core;

@SuppressWarnings("unused")
public final class BuildConfig{

    public static final String GCID = "c92e76df6750e46dac5e0a01f1e596a1bac1912c";

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.kg.sdk.core";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";

    public static final String SDK_NAME = "sdk-core";

    public static final String SDK_VERSION = "3.1.0";

    public static final String KG_VERSION = "24.1.0";

    public static final String BUILD_TIME = "2024.03.19-11.00.00";

}
