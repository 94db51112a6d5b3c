package com.sollario.feedapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.samplegazette.android.prod";
  public static final String BUILD_TYPE = "release";
  public static final String PIANO_ID = "";
  public static final int VERSION_CODE = 2022041341;
  public static final String VERSION_NAME = "4.0.1";
}
