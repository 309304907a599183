package com.brideno.core.api.modules.response;

import java.util.List;

/**
 * The customer's watchlist, as answered by every watchlist call.
 */
public class WatchlistResponse {
    /**
     * Null when the answer has no responses key; Gson sets no default.
     */
    public List<BrowseResponse> responses;
}
