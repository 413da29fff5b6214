package com.selbefen.burritoclient;

/**
 * Base URLs. HOST is read on every BurritoRequest, so the Init methods should run before requests
 * start.
 */
public class Eat24API {
    /**
     * Starts on the live hosts; InitLive and InitBetaBranch reassign all three.
     */
    // Each host goes through server(..), which reads "driver.server" when this class loads.
    public static String HOST = server("https://live-host.example/rest/");
    public static String YII_HOST = server("https://live-host.example/eapi/");
    public static String IMAGE_HOST = server("https://live-host.example");

    public static final String LIVE_HOST = server("https://live-host.example/rest/");
    public static final String LIVE_YII_HOST = server("https://live-host.example/eapi/");
    public static final String LIVE_IMAGE_HOST = server("https://live-host.example");

    public static final String BETA_HOST = server("https://beta-host.example/rest/");
    public static final String BETA_YII_HOST = server("https://beta-host.example/eapi/");
    public static final String BETA_IMAGE_HOST = server("https://beta-host.example");

    public static String BETA_BRANCH;

    public static final String COOKIE_HEADER = "Cookie";

    /**
     * Returns url with its scheme://host[:port] replaced by the system property "driver.server"
     * (e.g. "http://127.0.0.1:8080") when that is set, else url unchanged.
     */
    public static String server(String url) {
        String s = System.getProperty("driver.server");
        return s == null || s.isEmpty() ? url : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*",
                java.util.regex.Matcher.quoteReplacement(s.replaceAll("/+$", "")));
    }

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
