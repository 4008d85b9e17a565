package com.telriza.zhetianmud.shell;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final String APPLICATION_ID = "com.metasiory.ztxyz";
    public static final String VERSION_NAME = "0.1.29-prod-8080";
    public static final int VERSION_CODE = 29;

    public static final String CHANNEL = "siory_official";

    public static final boolean SHOW_DEBUG_UI = false;

    public static final String PARTNER_KEY = "YOUR_PARTNER_KEY";
    public static final String PARTNER_SECRET = "YOUR_PARTNER_SECRET";

    public static final String SIORY_APP_ID = "your_app_id";
    public static final String GAME_URL = "http://ztxyz.platform.example/";

    public static final boolean AAR_IS_RELEASE_ENV = true;
}
