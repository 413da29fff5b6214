/*
 * Plugs into OkHttp's Authenticator hook. When a response asks for authentication, it refreshes
 * the stored access token through BurritoClient's credentials and retries the original request
 * with a new Bearer header. Returning null makes OkHttp stop and hand back the failing response.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.BurritoClient;
import com.selbefen.burritoclient.account.Eat24Credentials;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import timber.log.Timber;

public class OAuth2Authenticator implements Authenticator {

  private static final int RETRY_LIMIT = 3;

  @Override
  public Request authenticate(Route route, Response response) throws IOException {
    Timber.d("Authentication failure detected..");
    // With RETRY_LIMIT at 3, the third response in a chain of failures gives up.
    int count = responseCount(response);
    if (count >= RETRY_LIMIT) {
      Timber.d("Authentication has now failed %d times, giving up.", RETRY_LIMIT);
      return null;
    }

    Eat24Credentials credentials = BurritoClient.getCredentials();

    if (!credentials.hasCredentials()) {
      return null;
    }

    // Null the token in the interceptor so when we make the call
    // to refresh the token, it doesn't get intercepted
    BurritoClient.getAuthenticationInterceptor().setAccessToken(null);

    // A retry request is built only when this reports success; otherwise null ends the attempt.
    boolean success = credentials.refreshAccessToken();

    if (success) {
      return response.request()
          .newBuilder()
          .header("Authorization", "Bearer " + credentials.getAccessToken())
          .build();
    }

    return null;
  }

  private static int responseCount(Response response) {
    int result = 1;
    // Counts the current response plus each priorResponse link. For example, a response with two
    // prior responses gives 3.
    while ((response = response.priorResponse()) != null) {
      result++;
    }
    return result;
  }
}
