package com.lorlabex.push.impl;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.push.impl";

  public static final String BUILD_TIME = "2021.07.21-20:38:58";

  public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";
}
