package com.sollario.subscriptionsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  //Project Config
  public static final boolean DEBUG = true;
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "external";

  @Deprecated
  public static final String APPLICATION_ID = "com.sollario.subscriptionsdk";
  public static final int VERSION_CODE = 4032;
  public static final String VERSION_NAME = "4.0.32";

  public static final String LIBRARY_PACKAGE_NAME = "com.sollario.subscriptionsdk";
}
