/*
 * Adds a fixed set of headers to every request that passes through an OkHttp chain; addHeader
 * registers them in a map, which holds one value per key.
 */
package com.selbefen.burritoclient;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {
    private Map<String, String> headers;

    public HeadersInterceptor() {
        headers = new ArrayMap<>();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder requestBuilder = original.newBuilder();

        for (Map.Entry<String, String> record : headers.entrySet()) {
            // The builder's addHeader appends, so a header of the same name already on the request
            // stays next to this one.
            requestBuilder.addHeader(record.getKey(), record.getValue());
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
