package com.brideno.core.api.request;

import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.response.EventsResponse;

import retrofit2.Callback;

/**
 * Reads the signed-in customer's watched and scheduled events of the month that starts at the given
 * date, "yyyy-MM-dd" (GET A/customers/{id}/events?month=).
 */
public class GettingWatchedAndScheduledEventsRequest {

    private final String monthStart;

    public GettingWatchedAndScheduledEventsRequest(String monthStart) {
        this.monthStart = monthStart;
    }

    public void execute(Callback<EventsResponse> callback) {
        // Only month is sent; the three null filters are left out, giving events?month=yyyy-MM-dd.
        ApiClient.get().getEvents(ApiClient.customerUrl("/events"), monthStart, null, null, null).enqueue(callback);
    }
}
