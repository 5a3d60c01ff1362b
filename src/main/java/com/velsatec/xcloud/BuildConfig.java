package com.velsatec.xcloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velsatec.xcloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "os4";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "1.9.0.26";
  public static final boolean LOG_DEBUG = false;
  public static final boolean ENABLE_AD = true;
}
