package com.mivimex.mobile.android.pacificorp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivimex.mobile.android.pacificpower";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pacificpower";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "5.0.0";
}
