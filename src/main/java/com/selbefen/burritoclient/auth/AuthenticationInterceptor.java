package com.selbefen.burritoclient.auth;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the Authorization header on each outgoing request. While an access token is set it is sent
 * as a Bearer token. While none is set, the client identifies itself with the consumer key and
 * secret as HTTP Basic, which the token requests need since their bodies carry no client id.
 */
public class AuthenticationInterceptor implements Interceptor {

  private static final String AUTHORIZATION = "Authorization";

  private final String clientCredentials;

  /**
   * Set and cleared from OkHttp threads (OAuth2Authenticator) as well as from callbacks.
   */
  private volatile String accessToken;

  public AuthenticationInterceptor(String apiKey, String apiSecret) {
    clientCredentials = Credentials.basic(apiKey, apiSecret);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // Read once, so a token cleared meanwhile cannot turn into "Bearer null".
    String token = accessToken;

    // header replaces, so a request carries one Authorization header only.
    Request request = chain.request()
        .newBuilder()
        .header(AUTHORIZATION, token != null ? "Bearer " + token : clientCredentials)
        .build();
    return chain.proceed(request);
  }

  /**
   * Null stops the Bearer header, and the client credentials are sent instead.
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
}
