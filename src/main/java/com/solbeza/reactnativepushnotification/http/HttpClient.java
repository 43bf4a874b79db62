package com.solbeza.reactnativepushnotification.http;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the app's servers. The messenger server's address is the system property
 * "messenger.url".
 */
public class HttpClient {
    public static final String MESSENGER_URL_PROPERTY = "messenger.url";

    public static Retrofit getMessengerClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(MESSENGER_URL_PROPERTY, "http://localhost:8091/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
