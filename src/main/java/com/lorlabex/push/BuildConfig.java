package com.lorlabex.push;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final String SDK_VERSION = "1.0.3";

  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.push";

  public static final String BUILD_TIME = "2022.09.15-10:28:55";

  public static final boolean DEBUG = false;

  public static final String VERSION_NAME = "826ca43ed";

    public static final int VERSION_CODE = -1;
}
