package com.selbefen.driver.api;

import com.selbefen.burritoclient.BurritoClient;

import retrofit2.Retrofit;

public enum Yiigurt {
    INSTANCE;
    private DriverApiService driverApiService;
    private Retrofit retrofit;

    /**
     * Creates the service from the shared Retrofit instance on first call, then returns the cached
     * one until the shared Retrofit is rebuilt.
     */
    public static DriverApiService getInstance(){
        Retrofit retrofit = BurritoClient.getRetrofit();
        if(INSTANCE.retrofit!=retrofit){
            INSTANCE.retrofit= retrofit;
            INSTANCE.driverApiService= retrofit.create(DriverApiService.class);
        }
        return INSTANCE.driverApiService;
    }
}
