package com.belverio.h5application;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belverio.hgylh5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hgyl_nav";
  public static final int VERSION_CODE = 20220621;
  public static final String VERSION_NAME = "1.0.2";

  public static final String BASE_URL = "https://www.main-site.example/";
  public static final String APP_File_Provider = "com.belverio.hgylh5.fileprovider";
  public static final String BASE_URL_PRESIDENT_LIST = "https://route1.example/|https://route2.example/|https://route3.example/";
  public static final int CHECK_UPDATA_STATUS = 1001;
}
