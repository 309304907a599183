/*
 * Each method returns a Retrofit Call that the caller enqueues. Gson, set up in ApiClient,
 * converts the bodies and answers to and from the listed types, and the client adds the back-end
 * headers on the way out.
 */
package com.brideno.core.api;

import com.brideno.core.File;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.body.MarkVideoAsCompleteBody;
import com.brideno.core.api.modules.response.EventsResponse;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.modules.response.MarkVideoAsCompleteResponse;
import com.brideno.refactor.usecase.data.SavePurchaseBody;
import com.brideno.refactor.usecase.data.SavePurchaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit calls of the back-end; every URL is absolute (ApiClient.url / customerUrl). Paths are
 * listed in stubs/com/brideno/server/PATHS.md.
 */
public interface BackendApi {

    /**
     * Shares its body and answer types with login. Only the URL the caller passes sets the call
     * apart.
     */
    @POST
    Call<LoginResponse> checkCustomer(@Url String url, @Body LoginBody body);

    @POST
    Call<LoginResponse> login(@Url String url, @Body LoginBody body);

    /**
     * Sends one purchase record as JSON.
     */
    @POST
    Call<SavePurchaseResponse> savePurchase(@Url String url, @Body SavePurchaseBody body);

    /**
     * Null query values are left out of the URL.
     */
    @GET
    Call<EventsResponse> getEvents(@Url String url, @Query("month") String month, @Query("itemId") String itemId,
                                   @Query("sourceId") String sourceId, @Query("eventType") String eventType);

    @POST
    Call<MarkVideoAsCompleteResponse> postEvent(@Url String url, @Body MarkVideoAsCompleteBody body);

    /**
     * The map is sent as a JSON object. The answer is typed as Object, so Gson yields plain maps
     * and lists.
     */
    @POST
    Call<Object> postProgress(@Url String url, @Body Map<String, Object> body);

    /**
     * Has no body; the URL alone names what is removed.
     */
    @DELETE
    Call<Object> delete(@Url String url);

    /**
     * The answer must be a JSON array, each element read as a File.
     */
    @GET
    Call<List<File>> getFiles(@Url String url);
}
