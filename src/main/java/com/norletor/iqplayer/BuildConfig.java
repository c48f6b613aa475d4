package com.norletor.iqplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norletor.notebookplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.16.54";
  public static final boolean ENABLE_SHARE_USER_DATA = true;
}
