package de.hr.hrradio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.konsole_labs.hr.android.youfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "youfm";
  public static final int VERSION_CODE = 265;
  public static final String VERSION_NAME = "2.7.7#265";
}
