package com.valletec;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valletec.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "client";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "0.10.0-client";
    public static final String BASE_URL = "${backend.baseUrl}";
}
