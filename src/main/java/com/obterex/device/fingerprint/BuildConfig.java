package com.obterex.device.fingerprint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.device.fingerprint";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.4.3.54-release";
  public static final String BUILD_TIME = "2022.08.02-14:13:49";
}
