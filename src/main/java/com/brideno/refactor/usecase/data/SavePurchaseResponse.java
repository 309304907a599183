package com.brideno.refactor.usecase.data;

import com.google.gson.annotations.SerializedName;

/**
 * Response of saving a purchase, read by Gson under the same PascalCase keys as SavePurchaseBody.
 */
public class SavePurchaseResponse {

    /**
     * Filled by Gson through reflection; a key missing from the answer leaves its field null.
     */
    @SerializedName("SourceCustomerId")
    private String sourceCustomerId;

    @SerializedName("Email")
    private String email;

    @SerializedName("AccessToken")
    private String accessToken;

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
