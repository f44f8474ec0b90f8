package com.hj.mainapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hj.mainapp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.124";
  public static final int VERSION_CODE = 10124;
}
