package com.milavia.sdk.base;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final String SDK_VERSION = "1.4.7-release";

  public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.base";

  public static final String BUILD_TIME = "2022.11.02-14:32:18";

  public static final boolean DEBUG = false;
}
