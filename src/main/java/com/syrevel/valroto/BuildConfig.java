package com.syrevel.valroto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syrevel.valroto.schooldude";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "schoolDude";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "2.4.1";
  public static final boolean IS_SCHOOL_DUDE_APP = true;
}
