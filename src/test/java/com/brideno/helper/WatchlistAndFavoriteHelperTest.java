/*
 * Robolectric tests check WatchlistAndFavoriteHelper in both directions: getBody builds the
 * request body for a video or tab ID, and getItemWithItemIdIsHighPriority maps a BrowseResponse
 * back to a stored item. Answers are written as short JSON and parsed with Gson, and lookups are
 * compared with assertSame, so the very objects held in LVATabUtilities must come back.
 */
package com.brideno.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchlistAndFavoriteHelperTest extends AppTestCase {

    @Test
    public void bodyDescribesTheItemAndAnswersFindTheirItems() {
        // The saved token is expected in the body's accessToken, next to the type, data source and
        // source ID of video 101.
        SharedPreferences.saveAccessToken("token-1001");
        BrowseBody body = WatchlistAndFavoriteHelper.getBody("101", true);
        assertEquals("video", body.itemType);
        assertEquals("VidApp", body.dataSource);
        assertEquals("src-101", body.sourceItemId);
        assertEquals("101", body.videoId);
        assertEquals("token-1001", body.accessToken);

        // itemId x matches nothing, yet sourceItemId src-12 still finds tab 12, with the type
        // written as Collection.
        assertSame(LVATabUtilities.vidAppVideos.get("101"), find("{itemId:'101', itemType:'video'}"));
        assertSame(LVATabUtilities.vidAppTabs.get("12"), find("{itemId:'x', itemType:'Collection', sourceItemId:'src-12'}"));
    }

    @Test
    public void bodiesAndLookupsFollowSourceAndType() {
        LVATabUtilities.appProperties.put("CustomFavoritesURL", "http://127.0.0.1:1/fav");
        // For tab 12 the body has type collection, no video ID, the custom favourites URL from app
        // properties and no watchlist URL; an unknown ID keeps its itemId but gets no type.
        BrowseBody tab = WatchlistAndFavoriteHelper.getBody("12", false);
        assertEquals("collection", tab.itemType);
        assertEquals("src-12", tab.sourceItemId);
        assertNull(tab.videoId);
        assertEquals("http://127.0.0.1:1/fav", tab.customFavoritesURL);
        assertNull(tab.customWatchlistURL);
        assertNull(tab.accessToken);
        BrowseBody unknown = WatchlistAndFavoriteHelper.getBody("gone", true);
        assertEquals("gone", unknown.itemId);
        assertNull(unknown.itemType);

        // Under another data source, passing true puts the source ID src-101 into videoId as well
        // as sourceVideoId, while false keeps 101.
        LVATabUtilities.dataSource = "VHX";
        assertEquals("src-101", WatchlistAndFavoriteHelper.getBody("101", true).videoId);
        assertEquals("src-101", WatchlistAndFavoriteHelper.getBody("101", true).sourceVideoId);
        assertEquals("101", WatchlistAndFavoriteHelper.getBody("101", false).videoId);

        // Lookups fall back to sourceVideoId and to sourceItemId for both videos and tabs; a known
        // ID under the type tab or videos returns null.
        assertSame(LVATabUtilities.vidAppVideos.get("102"), find("{itemId:'x', itemType:'video', sourceVideoId:'src-102'}"));
        assertSame(LVATabUtilities.vidAppVideos.get("103"), find("{sourceItemId:'src-103'}"));
        assertSame(LVATabUtilities.vidAppTabs.get("11"), find("{sourceItemId:'src-11'}"));
        assertNull(find("{itemId:'101', itemType:'tab'}"));
        assertNull(find("{itemId:'11', itemType:'videos'}"));
    }

    private static Object find(String answer) {
        return WatchlistAndFavoriteHelper.getItemWithItemIdIsHighPriority(new Gson().fromJson(answer, BrowseResponse.class));
    }
}
