package com.selbefen.burritoclient;

import android.text.TextUtils;

import com.selbefen.burritoclient.account.AccountConfig;
import com.selbefen.burritoclient.cache.CacheProvider;
import com.selbefen.burritoclient.cache.DefaultMidkitCacheProvider;
import com.selbefen.burritoclient.cache.DefaultYiiCacheProvider;
import com.selbefen.burritoclient.enums.UserType;
import com.selbefen.burritoclient.interfaces.SidListener;
import com.selbefen.burritoclient.interfaces.YiiCacheProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import timber.log.Timber;

/**
 * Simple Configuration holder for Library
 */
public class BurritoConfiguration {
    //region private fields
    private String apiKey;
    private String apiSecret;
    private List<Interceptor> interceptors;
    private CacheProvider cacheProvider;
    /**
     * Maps request hash to store time in milliseconds. When it is null, nothing is served from
     * cache.
     */
    private Map<String, Long> timeCache;
    /**
     * Copied into every ActionRequest's parameters.
     */
    private Map<String, Object> extraParameters;
    private YiiCacheProvider yiiCacheProvider;
    private SidListener sidListener;
    private boolean oAuth2Enabled;
    private UserType oAuth2UserType;
    private AccountConfig accountConfig;
    //endregion

    //region getters

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public SidListener getSidListener() {
        return sidListener;
    }

    public CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    public Map<String, Long> getTimeCache() {
        return timeCache;
    }

    public Map<String, Object> getExtraParameters() {
        return extraParameters;
    }

    public YiiCacheProvider getYiiCacheProvider() {
        return yiiCacheProvider;
    }

    public boolean isOauth2Enabled() {
        return oAuth2Enabled;
    }

    public UserType getOAuth2UserType() {
        return oAuth2UserType;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    //endregion

    /**
     * Builder for BurritoConfiguration
     */
    public static class BurritoConfigurationBuilder {

        private String apiKey;
        private String apiSecret;
        private List<Interceptor> interceptors;
        private YiiCacheProvider yiiCacheProvider;
        private CacheProvider cacheProvider;
        private Map<String, Long> timeCache;
        private SidListener sidListener;
        private Map<String, Object> extraParameters;
        private AccountConfig accountConfig;
        private boolean debug;
        private boolean oAuth2Enabled;
        private UserType oAuth2UserType;

        /**
         * Constructs a new BurritoConfigurationBuilder with the specified
         * apiKey and apiSecret. Both of which are <b>required</b>.
         */
        public BurritoConfigurationBuilder(String apiKey, String apiSecret) {
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            // The builder starts with an empty list and map, so getInterceptors and
            // getExtraParameters are non-null after build.
            this.interceptors = new ArrayList<>();
            this.extraParameters = new HashMap<>();
        }

        /**
         * Sets optional interceptor for library
         */
        public BurritoConfigurationBuilder addInterceptor(Interceptor interceptor) {
            // Interceptors are installed on OkHttp in the order added, after the authentication
            // interceptor.
            this.interceptors.add(interceptor);
            return this;
        }

        /**
         * Sets optional CacheProvider for MidKit library.
         * Defaults to {@link DefaultMidkitCacheProvider}.
         */
        public BurritoConfigurationBuilder cacheProvider(CacheProvider cacheProvider) {
            this.cacheProvider = cacheProvider;
            return this;
        }

        /**
         * Sets optional YiiCacheProvider for BurritoClient library.
         * Defaults to {@link DefaultYiiCacheProvider}.
         */
        public BurritoConfigurationBuilder yiiCacheProvider(YiiCacheProvider yiiCacheProvider) {
            this.yiiCacheProvider = yiiCacheProvider;
            return this;
        }

        /**
         * Sets optional cache map for library
         * Optional map that stores when a response was cached, used to apply
         * the time to live (3 minutes) of a cache entry based on a cache annotation.
         * Without it no cached responses are used.
         * It is up to the developer to configure a map that is concurrency friendly
         */
        public BurritoConfigurationBuilder timeCache(Map<String, Long> timeCache) {
            // The same map instance is stored, so it must tolerate access from the threads that
            // load and complete calls.
            this.timeCache = timeCache;
            return this;
        }

        /**
         * Sets optional SidListener for BurritoClient.
         * This interface is <b>strongly recommended</b>
         */
        public BurritoConfigurationBuilder sidListener(SidListener sidListener) {
            this.sidListener = sidListener;
            return this;
        }

        /**
         * Sets debug mode
         */
        public BurritoConfigurationBuilder debug(boolean debug) {
            // Only reaches Eat24API.InitDebug, and only when build runs.
            this.debug = debug;
            return this;
        }

        /**
         * A set of extra parameters that will
         * automatically added to each request.
         */
        public BurritoConfigurationBuilder addExtraParameter(String key, Object value) {
            // A repeated key overrides the earlier value. Values are sent through toString in
            // getParameterMap and through Gson in getJsonparams.
            this.extraParameters.put(key, value);
            return this;
        }

        /**
         * Tells us whether or not to use OAuth 2.0 for authentication
         */
        public BurritoConfigurationBuilder oAuth2Enabled(boolean enabled) {
            this.oAuth2Enabled = enabled;
            return this;
        }

        /**
         * Sets user type when fetching OAuth2 access token. Required when
         * OAuth 2.0 is enabled
         */
        public BurritoConfigurationBuilder userType(UserType usertype) {
            this.oAuth2UserType = usertype;
            return this;
        }

        /**
         * Sets the AccountConfig. It is required.
         */
        public BurritoConfigurationBuilder accountManagerConfig(AccountConfig accountConfig) {
            this.accountConfig = accountConfig;
            return this;
        }

        /**
         * A missing key, secret or AccountConfig, or OAuth2 without a user type, fails the build.
         * A missing SidListener is only logged.
         */
        private void checkPreConditions() {
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalStateException("API key must not be empty.");
            }
            if (TextUtils.isEmpty(apiSecret)) {
                throw new IllegalStateException("API secret must not be empty.");
            }
            if (sidListener == null) {
                Timber.e("sidListener not present. Was this on purpose?");
            }
            if (oAuth2Enabled && oAuth2UserType == null) {
                throw new IllegalStateException("OAuth2 enabled but user type is missing.");
            }
            if (accountConfig == null) {
                throw new IllegalStateException("No AccountConfig found. It is required.");
            }
        }

        /**
         * Construct a new {@link BurritoConfiguration} instance
         *
         * @return new BurritoConfiguration
         */
        public BurritoConfiguration build() {
            BurritoConfiguration configuration = new BurritoConfiguration();

            // Runs before any field is copied, so an invalid builder yields no configuration and
            // leaves the debug setting unchanged.
            checkPreConditions();

            // The debug flag is applied globally at build time, not when configureWith runs.
            Eat24API.InitDebug(debug);
            configuration.apiKey = apiKey;
            configuration.apiSecret = apiSecret;
            configuration.sidListener = sidListener;
            configuration.timeCache = timeCache;
            // The builder's list and map are handed over by reference, so later builder calls also
            // change this configuration.
            configuration.interceptors = interceptors;
            configuration.extraParameters = extraParameters;
            configuration.oAuth2Enabled = oAuth2Enabled;
            configuration.oAuth2UserType = oAuth2UserType;
            configuration.accountConfig = accountConfig;

            //default Yii Cache
            if (yiiCacheProvider == null) {
                // The defaults are shared instances, so every configuration built without a
                // provider uses the same cache.
                configuration.yiiCacheProvider = DefaultYiiCacheProvider.getInstance();
                Timber.d("Using default YiiCacheProvider");
            } else {
                configuration.yiiCacheProvider = yiiCacheProvider;
            }

            if (cacheProvider == null) {
                configuration.cacheProvider = DefaultMidkitCacheProvider.getInstance();
                Timber.d("Using default MidkitCacheProvider");
            } else {
                configuration.cacheProvider = cacheProvider;
            }
            return configuration;
        }
    }
}
