package com.selbefen.burritoclient.interfaces;

import retrofit2.Call;

/**
 * A lower-level callback than BurritoConQuesoCallback. It gets the Retrofit Call with the parsed
 * model, or the Throwable on failure, and never an ActionResult.
 */
public interface RetrofitBurritoCallback<T> {

    /**
     * This method is called in case of request successfully returned 2xx HTTP-code and model is parsed successfully.
     * @param call {@link retrofit2.Call} object, which can be used to resubmit request
     * @param response model of response.
     */
    void onSuccess(Call<T> call, T response);

    /**
     * This method is called in case of request failure.
     * @param call {@link retrofit2.Call} object, which can be used to resubmit request
     * @param t exception
     */
    void onFailure(Call<T> call, Throwable t);
}
