package com.gartenex.dinsowmini;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.gartenex.dinsowmini";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 30110;
    public static final String VERSION_NAME = "3.1.10";
    public static final boolean DEBUG = Boolean.parseBoolean(null);
}
