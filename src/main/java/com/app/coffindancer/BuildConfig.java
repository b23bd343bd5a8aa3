package com.app.coffindancer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.app.coffindancer";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.6.6";
    public static final int VERSION_CODE = 63;
}
