package com.dalvatix.lincom;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalvatix.lincom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "";
  public final static Boolean isDebug = false;
  public final static String WEBURL = "http://app.example";
  public final static String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
  public final static String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
}
