package com.lorlabex.obterex.funbase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.obterex.funbase";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "d025e02d6";
  public static final int VERSION_CODE = -1;
  public static final String BUILD_TIME = "2022.03.22-14:21:21";
  public static final String MODULE_VERSION = "1.0.0";
}
