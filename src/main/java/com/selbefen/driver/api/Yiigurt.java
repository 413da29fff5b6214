package com.selbefen.driver.api;

import com.selbefen.burritoclient.BurritoClient;

import retrofit2.Retrofit;

public enum Yiigurt {
    INSTANCE;
    private DriverApiService eat24ApiService;
    private Retrofit retrofit;

    /**
     * Creates the service from the shared Retrofit instance on first call, then returns the cached
     * one until the shared Retrofit is rebuilt.
     */
    public static DriverApiService getInstance(){
        if(INSTANCE.eat24ApiService==null || INSTANCE.retrofit!=BurritoClient.getRetrofit()){
            INSTANCE.retrofit= BurritoClient.getRetrofit();
            INSTANCE.eat24ApiService= INSTANCE.retrofit.create(DriverApiService.class);
        }
        return INSTANCE.eat24ApiService;
    }
}
