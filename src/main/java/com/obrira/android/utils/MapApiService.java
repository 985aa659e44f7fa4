/*
 * Exposes one ApiInterface proxy, built from ApiClient.getMapClient() when the class first loads;
 * the private constructor leaves getInstance() as the only way in.
 */
package com.obrira.android.utils;

import com.obrira.android.webservice.ApiClient;
import com.obrira.android.webservice.ApiInterface;

public class MapApiService {

    private static final ApiInterface apiService = ApiClient.getMapClient().create(ApiInterface.class);

    public static ApiInterface getInstance() {
        return apiService;
    }

    private MapApiService() {

    }

}
