package com.brideno.core.api.request;

import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.body.MarkVideoAsCompleteBody;
import com.brideno.core.api.modules.response.MarkVideoAsCompleteResponse;

import retrofit2.Callback;

/**
 * Posts a "watched" event of the signed-in customer (POST A/customers/{id}/events); the answer holds
 * the events of that month.
 */
public class MarkVideoAsCompleteRequest {

    private final MarkVideoAsCompleteBody body;

    public MarkVideoAsCompleteRequest(MarkVideoAsCompleteBody body) {
        this.body = body;
    }

    public void execute(Callback<MarkVideoAsCompleteResponse> callback) {
        // The customer id is read when execute runs, not at construction, so the URL follows a
        // sign-in made in between.
        ApiClient.get().postEvent(ApiClient.customerUrl("/events"), body).enqueue(callback);
    }
}
