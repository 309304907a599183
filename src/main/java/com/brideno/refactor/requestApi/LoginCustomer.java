package com.brideno.refactor.requestApi;

import androidx.annotation.NonNull;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.helper.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the customer in with the e-mail and password the sign-in screen has just saved.
 */
public class LoginCustomer {

    /**
     * POST A/customers/login. On success the customer id, e-mail, access token and name are kept (so
     * CheckoutApp.loggedIn() holds) before the caller's callback runs; a wrong password (401) or an
     * unknown e-mail (404) reaches the callback unsuccessful and stores nothing.
     */
    public static void customerLogin(final Callback<LoginResponse> callback) {
        // Both values are read from what is already stored, so the sign-in screen must save them
        // before calling.
        LoginBody body = new LoginBody();
        body.setEmail(Utilities.getCustomerEmail());
        body.setPassword(SharedPreferences.getPassword(LVATabUtilities.context));
        ApiClient.get().login(ApiClient.url("/customers/login"), body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                LoginResponse customer = response.body();
                // A 2xx answer with an empty body stores nothing, the same as an error status.
                if (response.isSuccessful() && customer != null) {
                    Utilities.saveExternalCustomerID(customer.getSourceCustomerId());
                    Utilities.saveCustomerEmail(customer.getEmail());
                    SharedPreferences.saveAccessToken(customer.getAccessToken());
                    SharedPreferences.saveUserName(LVATabUtilities.context, customer.getName());
                }
                // Runs for every HTTP answer, successful or not, and after the values are saved,
                // so the callback can already read them.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Network failures pass straight through and store nothing.
                callback.onFailure(call, t);
            }
        });
    }
}
