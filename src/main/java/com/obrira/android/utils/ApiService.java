/*
 * Exposes one shared ApiInterface proxy, built from ApiClient.getClient() when the class first
 * loads, through getInstance().
 */
package com.obrira.android.utils;

import com.obrira.android.webservice.ApiClient;
import com.obrira.android.webservice.ApiInterface;

public class ApiService {

    private static final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

    public static ApiInterface getInstance() {
        return apiService;
    }

    /**
     * Builds a new proxy from the map client on every call instead of reusing one.
     */
    public ApiInterface getApiService() {
        return ApiClient.getMapClient().create(ApiInterface.class);
    }

    private ApiService() {

    }

}
