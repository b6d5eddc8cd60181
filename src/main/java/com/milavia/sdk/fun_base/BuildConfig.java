package com.milavia.sdk.fun_base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.fun_base";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "3.0.1";
  public static final String FPX_VERSION = "2.0.0";
  public static final String GCID = "ddbfce7982776a133247fa2b4d8c718f4cb2c256";
  public static final String BUILD_TIME = "2024.03.27-17:44:56";
}
