package com.melrarix.concorderp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kindkonnect.paceerp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paceERP";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "1.0.0132";
  public static final String UPDATE_URL = "update_info_pace";
  public static final String BASE_URL = "http://app.erp.example/YOUR_CLIENT_KEY/clientlogin.php";
  public static final String APP_TYPE = "pace";
  public static final String ERROR_URL = "http://errorlog.example/app/elog.php?";
}
