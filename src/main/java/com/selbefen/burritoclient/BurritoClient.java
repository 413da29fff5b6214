/*
 * Holds process-wide networking state in a single enum instance. configureWith builds the OkHttp
 * client from a BurritoConfiguration, and getRetrofit builds a Retrofit on top of that client with
 * the BurritoCall adapter and the request and response converters. Static getters expose the
 * configuration, credentials and interceptors to the rest of the library, and reset clears all of
 * it so configureWith can run again.
 */
package com.selbefen.burritoclient;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selbefen.burritoclient.account.Eat24Credentials;
import com.selbefen.burritoclient.auth.AuthenticationInterceptor;
import com.selbefen.burritoclient.auth.OAuth2Authenticator;
import com.selbefen.burritoclient.encoding.Eat24RequestBodyConverter;
import com.selbefen.burritoclient.encoding.ResponseOnlyGsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import timber.log.Timber;

public enum BurritoClient {

    INSTANCE;

    private static final long DEFAULT_TIMEOUT = 15; // 15 seconds

    private BurritoConfiguration burritoConfiguration;
    private List<Interceptor> interceptors = new ArrayList<>();
    private AuthenticationInterceptor authenticationInterceptor;

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    private Eat24Credentials eat24Credentials;

    /**
     * Must run before getOkHttpClient or getRetrofit return a usable client.
     */
    public static void configureWith(final Context context,@NonNull BurritoConfiguration burritoConfiguration) {
        INSTANCE.burritoConfiguration = burritoConfiguration;
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // Appends rather than replaces, so configuring twice without reset adds the configured
        // interceptors a second time.
        INSTANCE.interceptors.addAll(burritoConfiguration.getInterceptors());
        BurritoRequest.setExtraParameters(burritoConfiguration.getExtraParameters());

        INSTANCE.authenticationInterceptor = new AuthenticationInterceptor(burritoConfiguration.getApiKey(),
                                                                            burritoConfiguration.getApiSecret());
        // The authentication interceptor is added first, so OkHttp runs it before the configured
        // interceptors, which follow in list order.
        builder.addInterceptor(INSTANCE.authenticationInterceptor);

        for (Interceptor interceptor : INSTANCE.interceptors) {
            builder.addInterceptor(interceptor);
        }

        if (burritoConfiguration.isOauth2Enabled()) {
            // Credentials are created only when OAuth2 is enabled; otherwise getCredentials
            // returns null.
            INSTANCE.eat24Credentials = new Eat24Credentials(context);
            if (getCredentials().hasAccessToken()) {
                // A stored access token is handed over up front, so the interceptor starts with
                // it.
                INSTANCE.authenticationInterceptor.setAccessToken(getCredentials().getAccessToken());
            }
            // OkHttp consults the authenticator when a response demands authentication, such as a
            // 401.
            builder.authenticator(new OAuth2Authenticator());
        }
        builder.sslSocketFactory(new SSLSocketFactoryCompat());
        INSTANCE.okHttpClient = builder.build();
    }

    public static List<Interceptor> getInterceptors() {
        return INSTANCE.interceptors;
    }

    public static Eat24Credentials getCredentials() {
        return INSTANCE.eat24Credentials;
    }

    public static AuthenticationInterceptor getAuthenticationInterceptor() { return INSTANCE.authenticationInterceptor; }

    public static BurritoConfiguration getConfiguration() {
        return INSTANCE.burritoConfiguration;
    }

    public static OkHttpClient getOkHttpClient() {
        // Only logs when unconfigured; the caller still receives null.
        if (INSTANCE.okHttpClient == null)
            Timber.e("OkHttpClient is null. configureWith() should be called");
        return INSTANCE.okHttpClient;
    }

    public static Retrofit getRetrofit() {
        // Built lazily and kept while Eat24API.YII_HOST stays the same. A later configureWith does
        // not rebuild it, so reset is needed before a new OkHttpClient takes effect here.
        if (INSTANCE.retrofit == null || !INSTANCE.retrofit.baseUrl().toString().equals(Eat24API.YII_HOST)) {
            // Converter factories are consulted in the order added, so ResponseOnlyGsonConverter
            // gets the first chance at each type.
            INSTANCE.retrofit = new Retrofit.Builder()
                    .baseUrl(Eat24API.YII_HOST)
                    .client(getOkHttpClient())
                    .addCallAdapterFactory(new BurritoCallAdapterFactory())
                    .addConverterFactory(new ResponseOnlyGsonConverter())
                    .addConverterFactory(new Eat24RequestBodyConverter())
                    .build();

        }
        return INSTANCE.retrofit;
    }

    /**
     * After reset, getInterceptors returns an empty list and the other getters return null until
     * configureWith runs again.
     */
    public static void reset(){
        INSTANCE.authenticationInterceptor = null;
        INSTANCE.burritoConfiguration = null;
        INSTANCE.eat24Credentials = null;
        INSTANCE.interceptors.clear();
        INSTANCE.okHttpClient = null;
        INSTANCE.retrofit = null;
    }
}
