package com.oplus.uiengine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oplus.uiengine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ballPallDomesticAall";
  public static final String FLAVOR_product = "pall";
  public static final String FLAVOR_region = "domestic";
  public static final String FLAVOR_brand = "ball";
  public static final String FLAVOR_apilevel = "aall";

  public static final int VERSION_CODE = 13517;
  public static final String VERSION_NAME = "13.5.17";

  public static final boolean IS_EXP_REGION = false;
}
