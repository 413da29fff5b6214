/*
 * One Gson instance, created at class load and shared by all callers.
 */
package com.selbefen.burritoclient;

import com.google.gson.Gson;

/**
 * Shared Gson instance.
 */
public class GsonSingleton {

    public static final Gson GSON = new Gson();
}
