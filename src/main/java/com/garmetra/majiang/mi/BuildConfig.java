package com.garmetra.majiang.mi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garmetra.majiang.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hlzrmj_xiaomi_920007_ad";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "3.3.6.2";
}
