package com.dravevo.enterplorer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cofocoko.ssl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.2";
  public static final String AD_PATH = "https://info.corp.example:4432";
  public static final String MANAGER_ACCOUNT = "<MANAGER_ACCOUNT>";
  public static final String MANAGER_PASSWORD = "<MANAGER_PASSWORD>";
  public static final String SP_COMPANY_ID = "moa.corp.example";
  public static final String MANUAL_BASE_URL = "https://moa.corp.example/";
}
