package com.ralbevex.yelo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralbevex.yelo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
  // Fields from build type: release
  public static final String BASE_URL = "https://admin.merchant.example/api/";
}
