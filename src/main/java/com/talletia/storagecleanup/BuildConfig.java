package com.talletia.storagecleanup;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talletia.storagecleanup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Abroad";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.1.2410121632";
}
