package com.lorlabex.sharesdk.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk.view";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "dev/community_1.1:9fd89bf8013e205c5802bafd78039edd6ad283ec";
  public static final String BUILD_TIME = "2021.03.10-16:11:25";
  public static final int VERSION_CODE = -1;
}
