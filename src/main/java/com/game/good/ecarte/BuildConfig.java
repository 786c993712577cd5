package com.game.good.ecarte;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.game.good.ecarte";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20251001;
  public static final String VERSION_NAME = "1.75";
}
