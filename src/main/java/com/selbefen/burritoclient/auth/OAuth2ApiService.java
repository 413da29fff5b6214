/*
 * Declares the Retrofit token endpoints. All four methods post to the same oauth/token/v1 path, so
 * only the body, and above all its grant_type, tells the server which flow is meant. Each returns
 * a BurritoCall of OAuth2TokenResponse.
 */
package com.selbefen.burritoclient.auth;

import com.selbefen.burritoclient.interfaces.BurritoCall;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OAuth2ApiService {
  @POST("oauth/token/v1")
  BurritoCall<OAuth2TokenResponse> authenticate(@Body OAuth2TokenRequestParams requestParams);

  @POST("oauth/token/v1")
  BurritoCall<OAuth2TokenResponse> refreshAccessToken(
      @Body OAuth2TokenRefreshRequestParams requestParams);

  @POST("oauth/token/v1")
  BurritoCall<OAuth2TokenResponse> authenticateUserless(
      @Body UserlessOAuth2TokenRequestParams requestParams);

  @POST("oauth/token/v1")
  BurritoCall<OAuth2TokenResponse> authenticateGoogle(
      @Body GoogleOAuth2TokenRequestParams requestParams);
}
