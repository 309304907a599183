package com.brideno.core.api.modules.response;

import java.util.List;

/**
 * The customer's favourites, as answered by every favourites call.
 */
public class FavouritesResponse {
    /**
     * Null when the answer has no responses key; Gson sets no default.
     */
    public List<BrowseResponse> responses;
}
