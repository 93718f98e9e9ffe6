package com.galratra.spreadbeauty;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galratra.spreadbeauty";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "android";
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 15;
}
