package com.brideno.core.api.modules.body;

/**
 * Body of a watchlist/favourites add, built by WatchlistAndFavoriteHelper.getBody and sent by
 * BrowseRepository. Null fields are left out by Gson.
 */
public class BrowseBody {
    /**
     * All ids are strings, so Gson writes them quoted even when they hold digits.
     */
    public String itemId;
    public String itemType;
    public String dataSource;
    public String sourceItemId;
    public String videoId;
    public String sourceVideoId;
    public String customWatchlistURL;
    public String customFavoritesURL;
    public String accessToken;
}
