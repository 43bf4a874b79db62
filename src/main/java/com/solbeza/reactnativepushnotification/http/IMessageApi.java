/*
 * Declares the Retrofit calls for a thread's messages. Both hit /{threadId}/messages with the raw
 * token in Authorization and the company id in a Company-Id header. getMessages passes minscore
 * and limit as query strings, and sendMessages sends the map as the body.
 */
package com.solbeza.reactnativepushnotification.http;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IMessageApi {
    @Headers("Content-Type: application/json")
    @GET("/{threadId}/messages")
    Call<ResponseBody> getMessages(
            @Path("threadId") String threadId,
            @Query("minscore") String minscore,
            @Query("limit") String limit,
            @Header("Authorization") String token,
            @Header("Company-Id") String companyId
    );

    @POST("/{threadId}/messages")
    Call<ResponseBody> sendMessages(
            @Path("threadId") String threadId,
            @Header("Authorization") String token,
            @Header("Company-Id") String companyId,
            @Body HashMap<String, Object> body
    );
}
