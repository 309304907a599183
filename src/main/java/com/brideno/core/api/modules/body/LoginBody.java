package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail check before sign-up (LoginRequest) and of the login (LoginCustomer, which
 * also sets the password). Keys are PascalCase like the other customer calls.
 */
public class LoginBody {

    @SerializedName("Email")
    private String email;

    /**
     * Left null for the e-mail check, so Gson leaves the Password key out of that body.
     */
    @SerializedName("Password")
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
