package com.kg.sdk.tools;

public final class BuildConfig {
  public static final String SDK_VERSION = "3.0.0";

  public static final boolean DEBUG = false;

  public static final String SDK_NAME = "sdk-tools";

  public static final String LIBRARY_PACKAGE_NAME = "com.kg.sdk.tools";

  public static final String BUILD_TIME = "2024.03.18-12.03.59";

  public static final int VERSION_CODE = -1;

  public static final String VERSION_NAME = "";

  public static final String BUILD_TYPE = "release";

  public static final String GCID = "c64b7938d71ef7bafbe7659eaa29f2510db0f1d9";

  public static final String KG_VERSION = "24.3.0";
}
