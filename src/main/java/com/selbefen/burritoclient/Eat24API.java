package com.selbefen.burritoclient;

/**
 * Base URLs. HOST is read on every BurritoRequest, so the Init methods should run before requests
 * start.
 */
public class Eat24API {
    /**
     * Starts on the live hosts; InitLive and InitBetaBranch reassign all three.
     */
    public static String HOST = "https://live-host.example/rest/";
    public static String YII_HOST = "https://live-host.example/eapi/";
    public static String IMAGE_HOST = "https://live-host.example";

    public static final String LIVE_HOST = "https://live-host.example/rest/";
    public static final String LIVE_YII_HOST = "https://live-host.example/eapi/";
    public static final String LIVE_IMAGE_HOST = "https://live-host.example";

    public static final String BETA_HOST = "https://beta-host.example/rest/";
    public static final String BETA_YII_HOST = "https://beta-host.example/eapi/";
    public static final String BETA_IMAGE_HOST = "https://beta-host.example";

    public static String BETA_BRANCH;

    public static final String COOKIE_HEADER = "Cookie";

    public static boolean DEBUG;
    public static String currentSid;

    public static final String STATUS_OK = "ok";

    public static void InitDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void InitLive() {
        HOST = LIVE_HOST;
        YII_HOST = LIVE_YII_HOST;
        IMAGE_HOST = LIVE_IMAGE_HOST;
    }

    public static void InitBetaBranch(String branch) {
        // A null or empty branch leaves both the hosts and BETA_BRANCH unchanged.
        if (branch == null || branch.isEmpty()) {
            return;
        }
        BETA_BRANCH = branch;
        HOST = BETA_HOST;
        YII_HOST = BETA_YII_HOST;
        IMAGE_HOST = BETA_IMAGE_HOST;
    }
}
