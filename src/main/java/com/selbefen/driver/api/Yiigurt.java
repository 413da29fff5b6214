package com.selbefen.driver.api;

import com.selbefen.burritoclient.BurritoClient;

public enum Yiigurt {
    INSTANCE;
    private DriverApiService eat24ApiService;

    /**
     * Creates the service from the shared Retrofit instance on first call, then returns the cached
     * one.
     */
    public static DriverApiService getInstance(){
        if(INSTANCE.eat24ApiService==null){
            INSTANCE.eat24ApiService= BurritoClient.getRetrofit().create(DriverApiService.class);
        }
        return INSTANCE.eat24ApiService;
    }
}
