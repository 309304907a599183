package com.brideno.core.api.request;

import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Asks the back-end whether an e-mail already belongs to a customer (POST A/customers/check):
 * 200 with the customer's id when it does, 404 when it does not.
 */
public class LoginRequest {

    private LoginBody params;
    /**
     * Only the latest call is kept, so cancel() cannot reach an earlier call that is still
     * running.
     */
    private Call<LoginResponse> call;

    public LoginRequest(LoginBody params) {
        this.params = params;
    }

    public void setParams(LoginBody params) {
        this.params = params;
    }

    /**
     * Each execution sends the current params as a new call; cancel() stops the latest one.
     */
    public void execute(Callback<LoginResponse> callback) {
        // A Retrofit Call runs only once, so each execution builds a new one from params as they
        // are now, including any setParams change.
        call = ApiClient.get().checkCustomer(ApiClient.url("/customers/check"), params);
        call.enqueue(callback);
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
