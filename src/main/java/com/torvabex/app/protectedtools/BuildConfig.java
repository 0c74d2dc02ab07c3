package com.torvabex.app.protectedtools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvabex.app.protectedtools";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.9.5.8";
  public static final int VERSION_CODE = 42;
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
}
