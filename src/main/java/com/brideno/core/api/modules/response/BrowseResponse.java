package com.brideno.core.api.modules.response;

/**
 * One entry of a watchlist or favourites list; id is the back-end's number of the entry, the other
 * ids find the local Tab or Video (WatchlistAndFavoriteHelper).
 */
public class BrowseResponse {
    /**
     * An int, so a missing id key parses as 0, not null.
     */
    public int id;
    public String itemId;
    public String itemType;
    public String videoId;
    public String sourceVideoId;
    public String sourceItemId;
}
