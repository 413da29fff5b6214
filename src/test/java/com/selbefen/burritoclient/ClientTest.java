package com.selbefen.burritoclient;

import com.google.gson.reflect.TypeToken;
import com.selbefen.burritoclient.account.AccountConfig;
import com.selbefen.burritoclient.account.Eat24Credentials;
import com.selbefen.burritoclient.annotations.Cache;
import com.selbefen.burritoclient.auth.OnAuthenticatedListener;
import com.selbefen.burritoclient.cache.DefaultMidkitCacheProvider;
import com.selbefen.burritoclient.cache.DefaultYiiCacheProvider;
import com.selbefen.burritoclient.encoding.MidkitResponseParser;
import com.selbefen.burritoclient.enums.CachePolicy;
import com.selbefen.burritoclient.enums.UserType;
import com.selbefen.burritoclient.exceptions.BurritoRequestException;
import com.selbefen.burritoclient.exceptions.HttpRequestException;
import com.selbefen.burritoclient.exceptions.InvalidJsonException;
import com.selbefen.burritoclient.interfaces.BurritoCall;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.burritoclient.interfaces.RetrofitBurritoCallback;
import com.selbefen.burritoclient.utils.RequestUtils;
import com.selbefen.driver.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The API client library against the stand-in server: OAuth2, caches and the RPC envelope. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    private static final String OK = "{status=ok}";

    /** The stand-in's location-services endpoint, without and with a cache policy. */
    interface StatusApi {
        @FormUrlEncoded
        @POST("drivers/{id}/location_services/status/v1")
        BurritoCall<Object> report(@Path("id") int driverId, @Field("restaurant_id") int restaurantId);

        @Cache(policy = CachePolicy.THREE_MINUTES)
        @FormUrlEncoded
        @POST("drivers/{id}/location_services/status/v1")
        BurritoCall<Object> reportThreeMinutes(@Path("id") int driverId, @Field("restaurant_id") int restaurantId);

        @Cache(policy = CachePolicy.UNTIL_RESTART)
        @FormUrlEncoded
        @POST("drivers/{id}/location_services/status/v1")
        BurritoCall<Object> reportUntilRestart(@Path("id") int driverId, @Field("restaurant_id") int restaurantId);
    }

    /** A payload object, like the app's TermsData. */
    static class Text {
        String text;
    }

    /** The driver terms call, kept for the short period. */
    static class ShortCachedTerms extends BurritoRequest<Object> {
        ShortCachedTerms() {
            super("utils.driver.terms", new TypeToken<ActionResult<Object>>() {}.getType());
            setSaveToCacheShortTime(true);
        }
    }

    // Requests that reached the network, and the store times of the caches (real wall time).
    private final AtomicInteger calls = new AtomicInteger();
    private final Map<String, Long> stored = new ConcurrentHashMap<>();
    // Set when the token endpoint's answers are to come without a new refresh token.
    private volatile boolean noNewRefreshToken;
    private StatusApi api;

    @Before
    public void configure() throws Exception {
        AndroidHost.startServer();
        DefaultMidkitCacheProvider.getInstance().clear();
        DefaultYiiCacheProvider.getInstance().clear();
        BurritoClient.reset();
        BurritoClient.configureWith(RuntimeEnvironment.getApplication(),
                new BurritoConfiguration.BurritoConfigurationBuilder("driver-app", "secret")
                        .oAuth2Enabled(true)
                        .userType(UserType.DRIVER)
                        .accountManagerConfig(new AccountConfig("Driver", "com.selbefen.driver"))
                        .timeCache(stored)
                        .addInterceptor(chain -> {
                            calls.incrementAndGet();
                            okhttp3.Response response = chain.proceed(chain.request());
                            if (!noNewRefreshToken || !chain.request().url().encodedPath().endsWith("oauth/token/v1")) {
                                return response;
                            }
                            String json = response.body().string().replaceFirst(",\"refresh_token\":\"[^\"]*\"", "");
                            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), json)).build();
                        })
                        .build());
        api = BurritoClient.getRetrofit().create(StatusApi.class);
    }

    @After
    public void reset() {
        // The next test's application configures the client afresh.
        BurritoClient.reset();
    }

    // Bearer tokens from the password grant; a replaced token gets 401 and is refreshed.
    @Test
    public void staleTokenIsRefreshedAndUserlessIsNotLoggedIn() {
        Eat24Credentials credentials = BurritoClient.getCredentials();
        assertEquals("ok", authorize(credentials, true));
        assertTrue(credentials.hasLoggedInCredentials());
        String stale = credentials.getAccessToken();
        // A second authorize makes the server replace (revoke) the first pair.
        assertEquals("ok", authorize(credentials, true));
        String current = credentials.getAccessToken();
        assertNotEquals(stale, current);

        BurritoClient.getAuthenticationInterceptor().setAccessToken(stale);
        assertEquals(OK, call(api.report(1, 7001)));
        String refreshed = credentials.getAccessToken();
        assertNotEquals(current, refreshed);
        assertNotEquals(stale, refreshed);
        assertEquals(OK, call(api.report(1, 7001)));

        // A refresh answer without a new refresh token keeps the stored one.
        String refreshToken = credentials.getRefreshToken();
        noNewRefreshToken = true;
        BurritoClient.getAuthenticationInterceptor().setAccessToken(stale);
        assertEquals(OK, call(api.report(1, 7001)));
        assertEquals(refreshToken, credentials.getRefreshToken());
        noNewRefreshToken = false;

        // A userless token is a credential but no logged-in user.
        assertEquals("ok", authorize(credentials, false));
        assertTrue(credentials.hasCredentials());
        assertFalse(credentials.hasLoggedInCredentials());
    }

    // Retrofit cache: THREE_MINUTES is served for 3 minutes after storing; UNTIL_RESTART until cleared.
    @Test
    public void retrofitCacheWindows() {
        // The key is the MD5 in 32 hex digits; this one has a byte below 0x10.
        assertEquals(32, RequestUtils.getHash(new Request.Builder().url("http://127.0.0.1/drivers/2/location_services/status/v1").build()).length());
        assertEquals(OK, call(api.reportThreeMinutes(1, 7001)));
        assertEquals(OK, call(api.reportThreeMinutes(1, 7001)));
        assertEquals(1, calls.get());
        age(180000);
        assertEquals(OK, call(api.reportThreeMinutes(1, 7001)));
        assertEquals(2, calls.get());

        call(api.reportUntilRestart(2, 7001));
        age(3600000);
        assertEquals(OK, call(api.reportUntilRestart(2, 7001)));
        assertEquals(3, calls.get());
        DefaultYiiCacheProvider.getInstance().clear();
        call(api.reportUntilRestart(2, 7001));
        assertEquals(4, calls.get());

        // Without a policy every call goes out.
        call(api.report(3, 7001));
        call(api.report(3, 7001));
        assertEquals(6, calls.get());
    }

    // RPC cache (DefaultMidkitCacheProvider): the short-time result is served for 3 minutes.
    @Test
    public void rpcShortCacheWindow() {
        assertTrue(rpc(new ShortCachedTerms()).contains("Driver Terms"));
        assertTrue(rpc(new ShortCachedTerms()).contains("Driver Terms"));
        assertEquals(1, calls.get());
        age(180000);
        assertTrue(rpc(new ShortCachedTerms()).contains("Driver Terms"));
        assertEquals(2, calls.get());
    }

    // Rules: the envelope and its fallbacks, a failed status, masked parameters in error reports.
    @Test
    public void envelopeRules() throws Exception {
        ActionResult<Text> terms = parse("utils.driver.terms",
                "{\"utils.driver.terms\":{\"text\":\"T\"},\"status\":\"ok\",\"sid\":\"S-1\"}");
        assertEquals("T", terms.data.text);
        assertEquals("S-1", terms.sid);
        // An empty list where an object is expected is read as no data.
        ActionResult<Text> none = parse("utils.driver.terms", "{\"utils.driver.terms\":[],\"status\":\"ok\"}");
        assertTrue(none.statusOK());
        assertNull(none.data);
        for (String body : new String[] {"", "Fatal error: out of memory"}) {
            try {
                parse("utils.driver.terms", body);
                fail(body);
            } catch (InvalidJsonException expected) {
                // an empty or non-JSON body
            }
        }

        // The server refuses an unknown driver: onMethodFail with its errors.
        BurritoRequest<Object> logout = new BurritoRequest<Object>("driver.logout",
                new TypeToken<ActionResult<Object>>() {}.getType()) {
            {
                addParameter("driver_id", 99);
                addParameter("restaurant_id", 7001);
            }
        };
        assertTrue(rpc(logout).contains("unknown driver 99"));

        Request login = new Request.Builder().url(Eat24API.HOST + "driver.login").post(new FormBody.Builder()
                .add("jsonparams", "{\"sid\":\"S-9\",\"restaurant_id\":7001,\"phone\":\"4155550101\"}").build()).build();
        String report = new BurritoRequestException(new IOException(), login).getMessage();
        assertTrue(report, report.contains("7001") && !report.contains("4155550101") && !report.contains("S-9"));
        // A checkout leaves out its card data, and a query string is masked as well.
        Request checkout = new Request.Builder().url(Eat24API.HOST + "cart.checkout").post(new FormBody.Builder()
                .add("jsonparams", "{\"cc_number\":\"4111111111111111\"}").build()).build();
        assertFalse(new BurritoRequestException(new IOException(), checkout).getMessage().contains("4111"));
        String http = new HttpRequestException(new Request.Builder()
                .url(Eat24API.HOST + "driver.login?sid=S-9&phone=4155550101").build(), 500).getMessage();
        assertTrue(http, http.contains("500") && !http.contains("4155550101") && !http.contains("S-9"));
        // A null parameter is left out of the parameter map, as it is of jsonparams.
        assertFalse(new ActionRequest("driver.login").addParameter("push_token", null).getParameterMap().containsKey("push_token"));
    }

    private String authorize(Eat24Credentials credentials, boolean passwordGrant) {
        final String[] result = {null};
        OnAuthenticatedListener listener = new OnAuthenticatedListener() {
            @Override
            public void onAuth() {
                result[0] = "ok";
            }

            @Override
            public void onAuthFailure(Throwable throwable) {
                result[0] = String.valueOf(throwable);
            }
        };
        if (passwordGrant) {
            credentials.authorize("driver@example.com", "burrito123", listener);
        } else {
            credentials.authorizeUserless(listener);
        }
        AndroidHost.settle();
        return result[0];
    }

    private static String call(BurritoCall<Object> call) {
        final String[] result = {null};
        call.load(new RetrofitBurritoCallback<Object>() {
            @Override
            public void onSuccess(Call<Object> c, Object response) {
                result[0] = String.valueOf(response);
            }

            @Override
            public void onFailure(Call<Object> c, Throwable t) {
                result[0] = String.valueOf(t);
            }
        });
        AndroidHost.settle();
        return result[0];
    }

    /** The data of an RPC call, or "fail <errors>". */
    private static String rpc(BurritoRequest<Object> request) {
        final String[] result = {null};
        request.load(new BurritoCallback<Object>() {
            @Override
            public void onMethodOk(Object data) {
                result[0] = String.valueOf(data);
            }

            @Override
            public void onMethodFail(ActionResult response) {
                result[0] = "fail " + response.errors;
            }
        });
        AndroidHost.settle();
        return result[0];
    }

    private static ActionResult<Text> parse(String method, String body) throws Exception {
        Type type = new TypeToken<ActionResult<Text>>() {}.getType();
        return new MidkitResponseParser<Text>(method, type, body).parse();
    }

    /** Moves every store time back, as if that much time had passed. */
    private void age(long ms) {
        for (Map.Entry<String, Long> entry : stored.entrySet()) {
            entry.setValue(entry.getValue() - ms);
        }
    }
}
