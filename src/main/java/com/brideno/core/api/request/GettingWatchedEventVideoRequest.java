package com.brideno.core.api.request;

import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.response.EventsResponse;

import retrofit2.Callback;

/**
 * Reads the signed-in customer's "watched" events of one video, matched by its id or source id
 * (GET A/customers/{id}/events?itemId=&sourceId=&eventType=watched).
 */
public class GettingWatchedEventVideoRequest {

    private final String videoId;
    private final String sourceId;

    public GettingWatchedEventVideoRequest(String videoId, String sourceId) {
        this.videoId = videoId;
        this.sourceId = sourceId;
    }

    public void execute(Callback<EventsResponse> callback) {
        // Month is null and left out of the query. A null videoId or sourceId likewise drops only
        // that filter.
        ApiClient.get().getEvents(ApiClient.customerUrl("/events"), null, videoId, sourceId, "watched").enqueue(callback);
    }
}
