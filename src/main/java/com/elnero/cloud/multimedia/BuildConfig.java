package com.elnero.cloud.multimedia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.elnero.cloud.multimedia";
  @Deprecated
  public static final String APPLICATION_ID = "com.elnero.cloud.multimedia";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "20.09.18";
}
