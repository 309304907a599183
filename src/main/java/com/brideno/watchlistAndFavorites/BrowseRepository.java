/*
 * Works against customer-scoped URLs built by ApiClient.customerUrl. GET and POST go through one
 * generic Volley JsonRequest, which adds ApiClient.headers, turns the body into JSON with Gson and
 * parses the answer into the requested class. DELETE goes through Retrofit and passes the answer
 * on to the caller's callback. Only delete reads the item the instance was built with. Instances
 * hold no other state and are created for each call.
 */
package com.brideno.watchlistAndFavorites;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.brideno.core.IItem;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.WatchlistAndFavoriteHelper;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The signed-in customer's watchlist and favourites on the back-end (A/customers/{id}/watchlist and
 * /favorites): lists and adds go through Volley, removals through Retrofit. Every call answers the
 * list as it stands afterwards.
 */
public class BrowseRepository {

    /**
     * Suffixes appended to the customer URL. A removal adds "/" and the item's id after them.
     */
    private static final String WATCHLIST = "/watchlist";
    private static final String FAVORITES = "/favorites";

    /**
     * Null when built through getInstance(), and only delete reads it. A removal therefore needs
     * the instance built with getInstance(item).
     */
    private final IItem item;

    private BrowseRepository(IItem item) {
        this.item = item;
    }

    /**
     * For the list calls.
     */
    public static BrowseRepository getInstance() {
        return new BrowseRepository(null);
    }

    /**
     * Bound to one video or collection, for the removals.
     */
    public static BrowseRepository getInstance(IItem item) {
        return new BrowseRepository(item);
    }

    public void getWatchList(Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, WATCHLIST, null, WatchlistResponse.class, listener, errorListener);
    }

    public void getFavourites(Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, FAVORITES, null, FavouritesResponse.class, listener, errorListener);
    }

    /**
     * Both listeners may be null.
     */
    public void putWatchList(IItem item, Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        // The helper's flag picks the body: true for the watchlist, false for favourites.
        send(Request.Method.POST, WATCHLIST, WatchlistAndFavoriteHelper.getBody(idOf(item), true), WatchlistResponse.class, listener, errorListener);
    }

    public void putFavourites(IItem item, Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        send(Request.Method.POST, FAVORITES, WatchlistAndFavoriteHelper.getBody(idOf(item), false), FavouritesResponse.class, listener, errorListener);
    }

    /**
     * The callback may be null or raw; it receives the remaining list as a plain object.
     */
    @SuppressWarnings("unchecked")
    public void deleteWatchList(Callback<?> callback) {
        // The unchecked cast lets callers pass a Callback of any type. The answer always reaches
        // it as a plain Object.
        delete(WATCHLIST, (Callback<Object>) callback);
    }

    public void deleteFavourites(Callback<Object> callback) {
        delete(FAVORITES, callback);
    }

    private void delete(String list, final Callback<Object> callback) {
        // For example, a video with id "42" on the watchlist is removed at
        // customerUrl("/watchlist/42").
        ApiClient.get().delete(ApiClient.customerUrl(list + "/" + idOf(item))).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (callback != null) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    private static String idOf(IItem item) {
        // A Video is identified by its video id and any other item by its tab id. Items that are
        // neither a Video nor a Tab throw ClassCastException here.
        return item instanceof Video ? ((Video) item).getVideoId() : ((Tab) item).getTabId();
    }

    private static <T> void send(int method, String list, Object body, Class<T> type,
                                 Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The GET calls pass a null body, so no JSON is sent.
        String json = body == null ? null : new Gson().toJson(body);
        JsonRequest<T> request = new JsonRequest<T>(method, ApiClient.customerUrl(list), json, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the headers ApiClient supplies in place of Volley's
                // defaults.
                return ApiClient.headers();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // name.
                    String text = new String(response.data, StandardCharsets.UTF_8);
                    return Response.success(new Gson().fromJson(text, type), HttpHeaderParser.parseCacheHeaders(response));
                } catch (RuntimeException e) {
                    // A Gson failure becomes a ParseError passed to the error listener, so it is
                    // not thrown on Volley's network thread.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // The lists change with every add and removal, so no answer is reused.
        request.setShouldCache(false);
        IntegrationPivotshare.requestQueue().add(request);
    }
}
