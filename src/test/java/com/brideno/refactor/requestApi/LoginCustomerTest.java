/*
 * Tests customer sign-in and the e-mail check against the test server. Each request is started
 * with a callback, and the shared await helper runs the main looper until a response arrives. A
 * good sign-in stores the customer id and access token. Wrong or unknown credentials return error
 * codes and leave the app signed out with an empty token.
 */
package com.brideno.refactor.requestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.request.LoginRequest;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginCustomerTest extends AppTestCase {

    @Test
    public void signInStoresTheCustomerAndItsToken() {
        Response<LoginResponse> answer = login("member@brideno.test", "secret-1001");
        // A successful sign-in returns 200 and leaves the app signed in with customer 1001's id
        // and token stored.
        assertEquals(200, answer.code());
        assertTrue(CheckoutApp.loggedIn());
        assertEquals("1001", Utilities.getExternalCustomerID());
        assertEquals("token-1001", SharedPreferences.getAccessToken());
    }

    @Test
    public void wrongPasswordAndUnknownEmailStoreNothing() {
        // A wrong password gives 401 and an unknown e-mail gives 404. Both arrive through
        // onResponse, not onFailure.
        assertEquals(401, login("member@brideno.test", "wrong").code());
        assertEquals(404, login("nobody@brideno.test", "secret-1001").code());
        assertFalse(CheckoutApp.loggedIn());
        // After failed sign-ins the stored token is the empty string.
        assertEquals("", SharedPreferences.getAccessToken());

        // The sign-up screen's e-mail check: known customer vs unknown e-mail.
        assertEquals("1001", check("member@brideno.test").body().getSourceCustomerId());
        // The check for an unknown e-mail returns 404 rather than a body.
        assertEquals(404, check("nobody@brideno.test").code());
    }

    private static Response<LoginResponse> login(String email, String password) {
        // customerLogin takes only the callback, so the e-mail and password are stored first for
        // the request to use.
        Utilities.saveCustomerEmail(email);
        SharedPreferences.storePassword(LVATabUtilities.context, password);
        return await(new AtomicReference<>(), LoginCustomer::customerLogin);
    }

    private static Response<LoginResponse> check(String email) {
        // The check request's body carries only the e-mail.
        LoginBody body = new LoginBody();
        body.setEmail(email);
        return await(new AtomicReference<>(), new LoginRequest(body)::execute);
    }

    private static Response<LoginResponse> await(AtomicReference<Response<LoginResponse>> answer,
                                                 java.util.function.Consumer<Callback<LoginResponse>> request) {
        // The callback stores a response of any status code. A transport failure is turned into an
        // AssertionError.
        request.accept(new Callback<LoginResponse>() {
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                answer.set(response);
            }

            public void onFailure(Call<LoginResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The deadline is five seconds. At about 20 ms per turn plus idle time, that allows at
        // most roughly 250 turns.
        long end = System.currentTimeMillis() + 5000;
        while (answer.get() == null) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop when no answer has arrived in time.
                fail("no answer");
            }
            // idle runs the main looper so callbacks posted to it are delivered, and the short
            // sleep gives the network threads time to answer.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.get();
    }
}
