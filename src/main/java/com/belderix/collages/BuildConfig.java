package com.belderix.collages;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "belderix.collage.maker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.0";
  public static final boolean IS_PRO_VERSION = false;
}
