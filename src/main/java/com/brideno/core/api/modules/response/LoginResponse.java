package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

/**
 * Customer answered by the e-mail check (no token) and by the login (with the access token).
 */
public class LoginResponse {

    /**
     * The SerializedName values, not the field names, must match the PascalCase keys.
     */
    @SerializedName("SourceCustomerId")
    private String sourceCustomerId;

    @SerializedName("Email")
    private String email;

    /**
     * Null from the e-mail check, which carries no token; only the login fills it.
     */
    @SerializedName("AccessToken")
    private String accessToken;

    @SerializedName("Name")
    private String name;

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }
}
