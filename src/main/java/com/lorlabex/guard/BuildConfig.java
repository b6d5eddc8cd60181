package com.lorlabex.guard;

/**
 * Build Message
 **/
public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String BUILD_TIME = "2024.01.03-15:36:37";

    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.guard";

    public static final String MODULE_VERSION = "1.0.0";

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "bec16530c";//版本号(commit id)

    public static final String ciSDKVersion = "local-build";

    public static final String ciGitCommitId = "bec16530ca4e388a4eff8e8ba585d6d700fa4769";

    public static final String ciBuildTime = "2024.01.03-15:36:37";

    public static final String GIT_HASH = "bec16530c";
}
