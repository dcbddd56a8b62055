package com.example.totomohiro.hnstudy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.totomohiro.hnstudy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "2.3.0";
}
