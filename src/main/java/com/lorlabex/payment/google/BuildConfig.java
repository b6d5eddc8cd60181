package com.lorlabex.payment.google;

public final class BuildConfig {
  public static final String ciSDKVersion = "local-build";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.payment.google";

  public static final String VERSION_NAME = "ab1459a8d";

  public static final String ciBuildTime = "2023.10.26-16:10:42";

  public static final int VERSION_CODE = -1;

  public static final String BUILD_TIME = "2023.10.26-16:10:42";

  public static final String BUILD_TYPE = "release";

  public static final String ciGitCommitId = "ab1459a8df9c794641b2518195ace77723910eec";

  public static final String SDK_VERSION = "1.1.0";
}
