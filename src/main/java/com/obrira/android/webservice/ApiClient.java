/*
 * Builds the Retrofit instances for the app's web calls. getClient returns one shared instance,
 * made on its first call, whose OkHttp client adds basic auth and 40 s connect / 60 s read and
 * write timeouts. getMapClient builds a new instance on each call, with the same timeouts, no auth
 * and a maps base URL.
 */
package com.obrira.android.webservice;

import com.obrira.android.utils.BasicAuthInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

  private static Retrofit retrofit = null;

  /**
   * Read only when getClient first builds the shared instance, so changing it later does not
   * affect the cached Retrofit. The default ends in a slash, which Retrofit requires of a base URL
   * with a path.
   */
  public static String BASE_URL = System.getProperty("clinic.api.url", "https://api.clinic.example/ServiceAPI/api/");

  public static String BASE_URL_ChatBot = System.getProperty("clinic.chatbot.url", "https://remotecare.health.example/");

  public static Retrofit getClient() {

    OkHttpClient.Builder builder = new OkHttpClient.Builder()
      .connectTimeout(40, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      .addInterceptor(new BasicAuthInterceptor("API_USERNAME", "API_PASSWORD"))

      .writeTimeout(60, TimeUnit.SECONDS);

    // The builder above is made on every call but used only on the first; later calls return the
    // cached instance unchanged.
    if (retrofit == null) {
      retrofit = new Retrofit.Builder()
        .baseUrl(BASE_URL).client(builder.build())
        .addConverterFactory(GsonConverterFactory.create()).build();
    }

    return retrofit;
  }

  // Separate client for Google Maps requests; not cached.
  public static Retrofit getMapClient() {

    OkHttpClient.Builder builder = new OkHttpClient.Builder()
      .connectTimeout(40, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS);

    // The system property is read again on each call, so a changed maps URL takes effect on the
    // next call.
    return new Retrofit.Builder()
      .baseUrl(System.getProperty("clinic.maps.url", "https://maps.googleapis.com/maps/")).client(builder.build())
      .addConverterFactory(GsonConverterFactory.create()).build();
  }
}
