package com.lorbelia.androidtv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorbelia.androidtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android_es";
  public static final int VERSION_CODE = 600200006;
  public static final String VERSION_NAME = "7.0.2";
}
