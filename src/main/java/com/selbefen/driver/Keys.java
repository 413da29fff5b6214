package com.selbefen.driver;

/**
 * This class contains references for various keys and client secrets
 */
public final class Keys {

    /**
     * Consumer key and secret, passed to the API client builder in Eat24.getApiConfig.
     */
    public static class Eat24 {
        public static String getOAUTH_CONSUMER_KEY()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("OAUTH_CONSUMER_KEY_PLACEHOLDER");
            return sb.toString();
        }

        public static String getOAUTH_CONSUMER_SECRET()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("OAUTH_CONSUMER_SECRET_PLACEHOLDER");
            return sb.toString();
        }
    }


    /**
     * Class to represent Google Analytics identifiers.
     */
    public static class GoogleAnalytics {

        /**
         * Tracking id read by GATracker.init.
         */
        public static final String UA_NUMBER = "UA-00000000-0";
    }
}
