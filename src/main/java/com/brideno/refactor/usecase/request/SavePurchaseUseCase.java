package com.brideno.refactor.usecase.request;

import com.brideno.core.api.ApiClient;
import com.brideno.refactor.usecase.data.SavePurchaseBody;
import com.brideno.refactor.usecase.data.SavePurchaseResponse;

import retrofit2.Callback;

/**
 * Posts a completed purchase (POST A/customers); the back-end creates the customer or updates the
 * one with that e-mail, records the product and answers the customer's id, e-mail and access token.
 */
public class SavePurchaseUseCase {

    private final SavePurchaseBody body;

    /**
     * The body is sent as given; the use case does not check it.
     */
    public SavePurchaseUseCase(SavePurchaseBody body) {
        this.body = body;
    }

    /**
     * Asynchronous; the callback gets the customer's id, e-mail and access token, or the failure.
     */
    public void execute(Callback<SavePurchaseResponse> callback) {
        ApiClient.get().savePurchase(ApiClient.url("/customers"), body).enqueue(callback);
    }
}
