package com.sdk.firebase_cm;

public final class BuildConfig {
  public static final String ciSDKVersion = "local-build";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.sdk.firebase_cm";

  public static final String ciBuildTime = "2024.02.01-16:42:46";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";

  public static final String BUILD_TYPE = "release";

  public static final String ciGitCommitId = "8732bbc4b9cf31f776cba4d46bc176e998c4b08b";
}
