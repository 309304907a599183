package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.Utilities;

/**
 * Sign-in state of the customer.
 */
public class CheckoutApp {
    /**
     * True when a customer is signed in: a customer id is stored.
     */
    public static boolean loggedIn() {
        // A null or empty id counts as signed out.
        return !TextUtils.isEmpty(Utilities.getExternalCustomerID());
    }
}
