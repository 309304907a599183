package com.brideno.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.videoapp";
  public static final String BUILD_TYPE = "release";
  public static final String ENV_KEY = "YOUR_ENV_KEY";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "26";
}
