/*
 * Application class that, at process start, sets up crash reporting or debug logging, then
 * analytics, the API client and session data, in that order. The API client gets the stored
 * session id, fixed headers, consumer credentials, a shared timestamp cache and a listener that
 * persists any new session id. The low-memory and terminate callbacks drop the response cache, and
 * low memory also empties the timestamp cache.
 */
package com.selbefen.driver;

import android.app.Application;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.burritoclient.BurritoConfiguration;
import com.selbefen.burritoclient.Eat24API;
import com.selbefen.burritoclient.HeadersInterceptor;
import com.selbefen.burritoclient.account.AccountConfig;
import com.selbefen.burritoclient.cache.DefaultMidkitCacheProvider;
import com.selbefen.burritoclient.interfaces.SidListener;
import com.selbefen.driver.api.Api;

import io.fabric.sdk.android.Fabric;

import java.util.Hashtable;
import java.util.Map;

import timber.log.Timber;

public class Eat24 extends Application {

    public static final String SPREFS_NAME = "eat24Driverprefs";
    public static final String SID_KEY = "sid";

    public static final String eat24Scheme = "eat24driver";

    // For custom logger
    public static boolean debug = false;

    private final AccountConfig ACCOUNT_CONFIG = new AccountConfig(null, null);
    /**
     * Sent as the User-Agent header: slash-joined parts, for example on SDK 28
     * "Driver/Android/2.2.4/28/" followed by the device model.
     */
    private static final String USER_AGENT = String.format("%s/%s/%s/%s", "Driver/Android", "2.2.4", Build.VERSION.SDK_INT, Build.MODEL);
    /**
     * A Hashtable, so it is synchronized and rejects null keys and values. It is handed to the API
     * configuration and cleared on low memory.
     */
    private Map<String, Long> eat24TimestampCache = new Hashtable<>();

    // Logging
    private String TAG = "Eat24";

    private static Eat24 INSTANCE;

    private SidListener sidListener = new SidListener() {
        @Override
        public void onNewSidReceived(String newSid) {
            // Save new session id in shared prefs.
            StoredData.saveSid(INSTANCE, newSid);
            Eat24API.currentSid = newSid;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the API is configured, since the sid listener passes INSTANCE to StoredData.
        INSTANCE = this;

        // Crash reports are set up only when debug is off; in debug mode a Timber debug tree is
        // planted instead.
        if(!debug) {
            Fabric.with(this, new Crashlytics());
        } else {
            Timber.plant(new Timber.DebugTree());
        }

        // Google Analytics
        GATracker.init(this);

        initAPI();

        SessionDataManager.init(getApplicationContext());
    }

    @VisibleForTesting
    public void initAPI() {
        String sid = StoredData.getSid(this);

        // An empty or missing stored sid leaves Eat24API.currentSid unchanged.
        if (!TextUtils.isEmpty(sid)) {
            Eat24API.currentSid = sid;
        }

        BurritoConfiguration burritoConfiguration = getApiConfig().build();

        BurritoClient.configureWith(this, burritoConfiguration);
    }

    /**
     * Returns the builder rather than a built configuration, so a caller can adjust settings
     * before calling build().
     */
    public BurritoConfiguration.BurritoConfigurationBuilder getApiConfig() {

        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        headersInterceptor.addHeader(Api.INSTALLATION_ID_HEADER, Installation.id(this));
        headersInterceptor.addHeader(Api.USER_AGENT_HEADER, USER_AGENT);

        return new BurritoConfiguration.BurritoConfigurationBuilder(Keys.Eat24.getOAUTH_CONSUMER_KEY(), Keys.Eat24.getOAUTH_CONSUMER_SECRET())
                .debug(false)
                .addInterceptor(headersInterceptor)
                .timeCache(eat24TimestampCache)
                .oAuth2Enabled(false)
                .accountManagerConfig(ACCOUNT_CONFIG)
                .sidListener(sidListener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        DefaultMidkitCacheProvider.getInstance().clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        DefaultMidkitCacheProvider.getInstance().clear();
        // Unlike onTerminate, low memory also empties the timestamp cache.
        eat24TimestampCache.clear();
    }
}
