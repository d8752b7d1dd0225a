package com.jalriro;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalriro.claims";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidClaims";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "3.5.2";
  public static final String BUILD_DIR = "/home/builduser/project/android/app/src/androidClaimsRelease/assets";
  public static final Boolean enableCrashlytics = true;
  public static final String FLAVOR_product = "claims";
  public static final String FLAVOR_platform = "android";
}
