/*
 * Turns a request's parameters into one JSON object string for use in exception messages. Query
 * parameters go in first, then form body fields, where the field named BurritoRequest.JSONPARAMS
 * is decoded and its JSON keys are merged in; a multipart body adds only its boundary. Sensitive
 * top-level keys are then masked, and a checkout request yields an empty object.
 */
package com.selbefen.burritoclient.utils;

import com.selbefen.burritoclient.BurritoRequest;
import com.selbefen.burritoclient.GsonSingleton;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ExceptionUtils
{
    public static final String REDACTED = "-";

    // Prevent instantiation
    private ExceptionUtils() {

    }

    public static String getJsonParameters(Request request)
    {
        HttpUrl url = request.url();
        Map<String, Object> json_params = new HashMap<>();

        // url -> json
        for ( int i = 0, length = url.querySize(); i < length; ++i )
        {
            json_params.put(url.queryParameterName(i), url.queryParameterValue(i));
        }

        // body -> json
        RequestBody body = request.body();

        if ( body instanceof FormBody )
        {
            FormBody fb = (FormBody)body;
            for ( int i = 0, length = fb.size(); i < length; ++i )
            {
                // Scanning stops at the JSON parameters field, so form fields after it are not
                // added. Fields before it are kept with their still-encoded names and values.
                if ( fb.encodedName(i).equals(BurritoRequest.JSONPARAMS) )
                {
                    String json_params_encoded = fb.encodedValue(i);
                    String json_params_string;

                    try {
                        // Form values are URL-encoded, so the JSON text must be decoded before
                        // Gson can parse it.
                        json_params_string = URLDecoder.decode(json_params_encoded, "UTF-8");

                    } catch (UnsupportedEncodingException e) {

                        json_params_string = json_params_encoded;
                    }

                    Map<String, Object> parsed_params = GsonSingleton.GSON.fromJson(json_params_string, new TypeToken<Map<String, Object>>(){}.getType());
                    json_params.putAll(parsed_params);
                    break;
                }
                else
                {
                    json_params.put(fb.encodedName(i), fb.encodedValue(i));
                }
            }
        }
        else if ( body instanceof MultipartBody )
        {
            // Only the boundary is recorded, never the parts, so a multipart body adds a single
            // "Body" entry.
            json_params.put("Body", ((MultipartBody)body).boundary());
        }

        // Masking replaces a value only when that exact top-level key exists; keys nested inside
        // parsed JSON values are not touched.
        redactIfPresent(json_params, "password");
        redactIfPresent(json_params, "login");
        redactIfPresent(json_params, "phone");
        redactIfPresent(json_params, "email");
        redactIfPresent(json_params, "unit_number");
        redactIfPresent(json_params, "sid");

        // Clearing runs after masking, so a checkout request always serializes as {}.
        if ( request.url().encodedPath().endsWith("/cart.checkout") )
        {
            // Strip of cc and all card info from the params
            json_params.clear();
        }

        String value;

        try {
            value = GsonSingleton.GSON.toJson(json_params);

        } catch (Exception e) {
            // A failure while serializing yields an empty string, so the exception constructors
            // that call this still get a message.
            value = "";
        }

        return value;
    }

    private static void redactIfPresent(Map<String, Object> map, String key)
    {
        if ( map != null )
            if ( map.containsKey(key) )
                map.put(key, REDACTED);
    }
}
