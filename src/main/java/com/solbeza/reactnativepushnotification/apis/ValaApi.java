/*
 * Posts a message to a thread over HTTP and, once the server answers with a body, clears that
 * thread's shown notification and its stored notification history. The constructor reads the
 * company id and token from AsyncStorageApi once, so sendMessage sends whatever values were stored
 * at construction time. The request runs asynchronously through Retrofit's enqueue, and the
 * cleanup runs in its callback. A separate helper reads a stream into one string.
 */
package com.solbeza.reactnativepushnotification.apis;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.solbeza.reactnativepushnotification.http.HttpClient;
import com.solbeza.reactnativepushnotification.http.IMessageApi;
import com.solbeza.reactnativepushnotification.modules.RNPushNotificationHelper;
import com.solbeza.reactnativepushnotification.utils.BundleUtil;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValaApi {
    private ReactApplicationContext mContext;
    private IMessageApi messageClient;
    private AsyncStorageApi storageApi;
    private AsyncStoragePersistApi asyncStoragePersistApi;
    private String meId;
    private String companyId;
    private String token;

    public ValaApi(ReactApplicationContext context) {
        mContext = context;
        storageApi = new AsyncStorageApi(context);
        asyncStoragePersistApi = new AsyncStoragePersistApi(context);
        // If any read throws JSONException, the later assignments are skipped, so messageClient
        // and the fields after the failing read stay null.
        try {
            meId = this.storageApi.getItem("meId");
            companyId = this.storageApi.getItem("companyId");
            token = this.storageApi.getItem("token");
            messageClient = HttpClient.getMessengerClient().create(IMessageApi.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String convert(InputStream inputStream, Charset charset) throws IOException {

        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // The try-with-resources closes the reader and, with it, the stream. readLine drops line
        // terminators and none are added back, so "a\nb" comes out as "ab".
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset))) {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }

        return stringBuilder.toString();
    }

    public void sendMessage(HashMap<String, Object> message, String threadId) throws JSONException {
        Call<ResponseBody> call = messageClient.sendMessages(threadId, token, companyId, message);

        call.enqueue(new Callback<ResponseBody>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for responses outside 2xx, so cleanup happens only
                // on success. threadId needs more than ten characters and a numeric remainder, or
                // substring or parseInt throws inside this callback.
                if (response.body() != null) {
                    // the notification id is the thread id without its first ten characters
                    int id = Integer.parseInt(threadId.substring(10));
                    RNPushNotificationHelper pushNotificationHelper = new RNPushNotificationHelper((Application) mContext.getApplicationContext());
                    pushNotificationHelper.clearNotification(id);
                    BundleUtil bundleUtil = new BundleUtil(mContext);
                    try {
                        // The stored history is keyed by the same suffix as a string, matching the
                        // id that BundleUtil.convertToBundle writes.
                        bundleUtil.removeNotification(threadId.substring(10));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only logged: the notification stays and no retry is made.
                Log.d("ValaApi", t.toString());
            }
        });

    }
}
