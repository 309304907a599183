package com.brideno.core.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the app's back-end and its URLs. Calls to IntegrationVidApp.apiBaseURL
 * carry the x-api-key header and, once a customer is signed in, the x-access-token header; other
 * hosts (VHX) get neither.
 */
public final class ApiClient {

    /**
     * Both fields are only written inside the synchronized get(), so the client and the URL it was
     * built for always change together.
     */
    private static BackendApi api;
    private static String builtFor;

    private ApiClient() {
    }

    /**
     * Rebuilt when apiBaseURL changes, so a data file loaded later is followed.
     */
    public static synchronized BackendApi get() {
        // Retrofit rejects a base URL whose path does not end in "/", so apiBaseURL must end with
        // one.
        if (api == null || !IntegrationVidApp.apiBaseURL.equals(builtFor)) {
            builtFor = IntegrationVidApp.apiBaseURL;
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                // The current apiBaseURL is checked on each request. Absolute @Url calls to any
                // other host pass through without headers.
                if (!request.url().toString().startsWith(IntegrationVidApp.apiBaseURL)) {
                    return chain.proceed(request);
                }
                Request.Builder builder = request.newBuilder();
                // headers() runs per request, so a token saved after the client was built is still
                // sent. header() replaces any value of the same name.
                for (Map.Entry<String, String> header : headers().entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                return chain.proceed(builder.build());
            }).build();
            // Answers are handled on the main thread, as Retrofit does by itself on a device.
            api = new Retrofit.Builder().baseUrl(builtFor).client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(BackendApi.class);
        }
        return api;
    }

    /**
     * Headers of every back-end call (also used by the Volley requests).
     */
    public static Map<String, String> headers() {
        // A new map on every call, so a caller may add to it without touching other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.apiKey);
        String accessToken = SharedPreferences.getAccessToken();
        // Before sign-in, or after the token is cleared, no x-access-token header is sent at all.
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("x-access-token", accessToken);
        }
        return headers;
    }

    /**
     * apiBaseURL + appId + path, e.g. url("/customers/login").
     */
    public static String url(String path) {
        // No separator is added, so path must start with "/". url("/events") gives apiBaseURL +
        // appId + "/events".
        return IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + path;
    }

    /**
     * URL below the signed-in customer, e.g. customerUrl("/events").
     */
    public static String customerUrl(String path) {
        // The customer id is read on every call, so the URL follows whoever is signed in at that
        // moment.
        return url("/customers/" + Utilities.getExternalCustomerID() + path);
    }
}
