package com.dratanex.rnmodule;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dratanex.rnmodule";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_RN = true;
  public static final String FLAVOR = "domestic";
}
