/*
 * Obtains OAuth2 tokens and keeps them, together with the grant type used, as user data on the
 * device account from AccountUtils. authorize chooses the request parameters by grant type and
 * sends the call asynchronously. On success it stores the tokens, gives the access token to the
 * authentication interceptor and calls the listener. refreshAccessToken does the same from the
 * stored refresh token, but returns its outcome directly. Writers create the account when none
 * exists, while readers return null instead, and the presence checks read the stored values on
 * every call.
 */
package com.selbefen.burritoclient.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.burritoclient.auth.GoogleOAuth2TokenRequestParams;
import com.selbefen.burritoclient.auth.OAuth2ApiService;
import com.selbefen.burritoclient.auth.OAuth2TokenRefreshRequestParams;
import com.selbefen.burritoclient.auth.OAuth2TokenRequestParams;
import com.selbefen.burritoclient.auth.OAuth2TokenResponse;
import com.selbefen.burritoclient.auth.OnAuthenticatedListener;
import com.selbefen.burritoclient.auth.UserlessOAuth2TokenRequestParams;
import com.selbefen.burritoclient.enums.GrantType;
import com.selbefen.burritoclient.enums.UserType;
import com.selbefen.burritoclient.interfaces.BurritoCall;
import com.selbefen.burritoclient.interfaces.RetrofitBurritoCallback;

import retrofit2.Call;
import retrofit2.Response;

public class Eat24Credentials {
    /**
     * User-data keys on the account under which the two tokens and the grant-type string are kept.
     */
    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    private static final String KEY_GRANT_TYPE = "KEY_GRANT_TYPE";

    private Context context;

    public Eat24Credentials(Context context) {
        this.context = context;
    }

    /**
     * Empty and missing values both count as absent, through TextUtils.isEmpty.
     */
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(getAccessToken())
                && !TextUtils.isEmpty(getRefreshToken());
    }

    /**
     * Logged in means both tokens are present and a grant type other than client credentials is
     * recorded; a userless session gives false.
     */
    public boolean hasLoggedInCredentials() {
        String grantType = getGrantType();

        return hasCredentials()
                && !TextUtils.isEmpty(grantType)
                && !grantType.equals(GrantType.CLIENT_CREDENTIALS.getGrantType());
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public void authorizeUserless(final OnAuthenticatedListener onAuthenticatedListener) {
        // A userless login sends no email, password or Google token.
        authorize(null, null, null, GrantType.CLIENT_CREDENTIALS, onAuthenticatedListener);
    }

    public void authorizeGoogle(@NonNull final String googleIdToken, OnAuthenticatedListener onAuthenticatedListener) {
        authorize(null, null, googleIdToken, GrantType.GOOGLE_AUTH, onAuthenticatedListener);
    }

    public void authorize(@NonNull final String email, @NonNull final String password, final OnAuthenticatedListener onAuthenticatedListener) {
        authorize(email, password, null, GrantType.PASSWORD, onAuthenticatedListener);
    }

    private void authorize(String email, String password, String googleIdToken, final GrantType grantType, final OnAuthenticatedListener onAuthenticatedListener) {
        OAuth2ApiService oAuth2ApiService = BurritoClient.getRetrofit().create(OAuth2ApiService.class);

        // The interceptor's token is cleared before the token call is built and is set again only
        // on success; this method does not restore it after a failure.
        BurritoClient.getAuthenticationInterceptor().setAccessToken(null);

        UserType oAuth2UserType = BurritoClient.getConfiguration().getOAuth2UserType();
        BurritoCall<OAuth2TokenResponse> oauth2CreateTokenRequestCall;

        // The grant type picks the parameter object and the endpoint; any type other than client
        // credentials or Google falls to the password branch.
        if (grantType == GrantType.CLIENT_CREDENTIALS) {
            UserlessOAuth2TokenRequestParams userlessOAuth2TokenRequestParams = new UserlessOAuth2TokenRequestParams();
            oauth2CreateTokenRequestCall = oAuth2ApiService.authenticateUserless(userlessOAuth2TokenRequestParams);
        } else if (grantType == GrantType.GOOGLE_AUTH) {
            GoogleOAuth2TokenRequestParams googleOAuth2TokenRequestParams = new GoogleOAuth2TokenRequestParams(oAuth2UserType, googleIdToken);
            oauth2CreateTokenRequestCall = oAuth2ApiService.authenticateGoogle(googleOAuth2TokenRequestParams);
        } else {
            OAuth2TokenRequestParams oAuth2TokenRequestParams = new OAuth2TokenRequestParams(oAuth2UserType, email, password);
            oauth2CreateTokenRequestCall = oAuth2ApiService.authenticate(oAuth2TokenRequestParams);
        }

        oauth2CreateTokenRequestCall.load(new RetrofitBurritoCallback<OAuth2TokenResponse>() {
            @Override
            public void onSuccess(Call<OAuth2TokenResponse> call, OAuth2TokenResponse response) {
                // Order on success: grant type, then refresh token, then the access token in
                // storage and in the interceptor, then the listener.
                setGrantType(grantType);

                // A response without a refresh token keeps the one stored earlier.
                if (!TextUtils.isEmpty(response.getRefreshToken())) {
                    storeRefreshToken(response.getRefreshToken());
                }

                // storeAccessToken throws IllegalArgumentException on an empty token, in which
                // case the interceptor and the listener are not reached.
                storeAccessToken(response.getAccessToken());
                BurritoClient.getAuthenticationInterceptor().setAccessToken(response.getAccessToken());

                onAuthenticatedListener.onAuth();
            }

            @Override
            public void onFailure(Call<OAuth2TokenResponse> call, Throwable t) {
                // On failure no stored value is changed; only the listener is told.
                onAuthenticatedListener.onAuthFailure(t);

            }
        });

    }

    /**
     * Returns true only when the refresh call gives a successful response; a null response or an
     * unsuccessful status leaves every stored value unchanged and returns false.
     */
    public boolean refreshAccessToken() {
        OAuth2ApiService oAuth2ApiService = BurritoClient.getRetrofit().create(OAuth2ApiService.class);

        boolean hasRefreshedAccessToken = false;

        UserType oAuth2UserType = BurritoClient.getConfiguration().getOAuth2UserType();
        // Sends the stored refresh token, which is null when no account exists.
        OAuth2TokenRefreshRequestParams oAuth2TokenRefreshRequestParams = new OAuth2TokenRefreshRequestParams(oAuth2UserType, getRefreshToken());


        Response<OAuth2TokenResponse> refreshResponse = oAuth2ApiService.refreshAccessToken(oAuth2TokenRefreshRequestParams).loadBlocking();

        if (refreshResponse != null && refreshResponse.isSuccessful()) {
            if (!TextUtils.isEmpty(refreshResponse.body().getRefreshToken())) {
                storeRefreshToken(refreshResponse.body().getRefreshToken());
            }
            storeAccessToken(refreshResponse.body().getAccessToken());
            BurritoClient.getAuthenticationInterceptor().setAccessToken(refreshResponse.body().getAccessToken());
            hasRefreshedAccessToken = true;
        }

        return hasRefreshedAccessToken;
    }

    /**
     * Goes through getAccount, which first creates the account if needed, so the exception is
     * thrown only when the account is still missing after that; otherwise the result is always
     * true.
     */
    private boolean setAccessToken(String accessToken) {
        Account account = getAccount();
        AccountManager accountManager;

        if (account == null) {
            throw new IllegalStateException("Eat24Credentials: Unable to get, create account and therefore store access token.");
        }

        accountManager = AccountManager.get(context);
        accountManager.setUserData(account, KEY_ACCESS_TOKEN, accessToken);

        return true;
    }

    /**
     * Synchronized on this instance, so two stores on the same object never interleave; separate
     * instances are not covered by this lock.
     */
    public synchronized void storeAccessToken(@NonNull String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Access token is null or empty.");
        }

        setAccessToken(accessToken);
    }

    /**
     * @return Access token that was previously stored in as user data.
     * If no stored access token is found, null is returned.
     */
    public String getAccessToken() {

        // Reads through AccountUtils directly, so reading never creates an account.
        Account account = AccountUtils.getAccount(context);
        if (account == null) {
            return null;
        }

        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(account, KEY_ACCESS_TOKEN);
    }

    private boolean setRefreshToken(String refreshToken) {
        Account account = getAccount();
        AccountManager accountManager;

        if (account == null) {
            throw new IllegalStateException("Eat24Credentials: Unable to get, create account and therefore store refresh token.");
        }

        accountManager = AccountManager.get(context);
        accountManager.setUserData(account, KEY_REFRESH_TOKEN, refreshToken);

        return true;
    }

    public synchronized void storeRefreshToken(@NonNull String refreshToken) {
        if (TextUtils.isEmpty(refreshToken)) {
            throw new IllegalArgumentException("Refresh token is null or empty.");
        }

        setRefreshToken(refreshToken);
    }

    private void setGrantType(GrantType grantType) {
        Account account = getAccount();
        AccountManager accountManager;

        if (account == null) {
            throw new IllegalStateException("Eat24Credentials: Unable to get, create account and there store grant type");
        }

        accountManager = AccountManager.get(context);
        // A null grant type is written as null, which clears the key.
        accountManager.setUserData(account, KEY_GRANT_TYPE, grantType == null ? null : grantType.getGrantType());
    }

    public String getGrantType() {
        Account account = AccountUtils.getAccount(context);
        if (account == null) {
            return null;
        }

        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(account, KEY_GRANT_TYPE);
    }

    public String getRefreshToken() {
        Account account = AccountUtils.getAccount(context);
        if (account == null) {
            return null;
        }

        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(account, KEY_REFRESH_TOKEN);
    }

    /**
     * Creates the account when none exists, then looks it up again; the result is null if creation
     * did not produce one.
     */
    private Account getAccount() {
        Account account = AccountUtils.getAccount(context);

        if (account == null) {
            AccountUtils.createAccount(context);
        }
        return AccountUtils.getAccount(context);
    }

    /**
     * Writes null through the private setters, which skip the empty checks of the store methods;
     * it creates the account first if none exists.
     */
    public void clearTokens() {
        setRefreshToken(null);
        setAccessToken(null);
        setGrantType(null);
    }
}
