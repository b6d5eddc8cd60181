package com.lorlabex.common.view;

public final class BuildConfig {
  public static final String ciSDKVersion = "local-build";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.common.view";

  public static final String VERSION_NAME = "04e6d312f";

  public static final String FLAVOR = "mo";

  public static final String ciBuildTime = "2023.07.24-20:41:47";

  public static final int VERSION_CODE = -1;

  public static final String BUILD_TIME = "2023.07.24-20:41:47";

  public static final String BUILD_TYPE = "release";

  public static final String ciGitCommitId = "04e6d312f6d99fdc6c78408df12e82900da3b953";

  public static final String MODULE_VERSION = "1.1.0";
}
