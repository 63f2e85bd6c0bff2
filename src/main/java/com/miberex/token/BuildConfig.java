package com.miberex.token;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.miberex.token";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.1.5";
  public static final String VERSION_FOOTPRINT = "1.1.5-166";
}
