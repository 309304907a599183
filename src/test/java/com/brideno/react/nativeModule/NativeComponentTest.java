/*
 * Robolectric tests that call the NativeComponent bridge module directly, fetched from the running
 * React context. They check the screens it opens, the maps and arrays it sends back to JS, the
 * downloads it starts and deletes, and the account calls it forwards. The helpers array and map
 * build bridge arguments from Java values. call and promise hand the module a callback or promise
 * that stores the answer, then poll with waitFor until it arrives, so an asynchronous answer reads
 * like a return value. Test data sits in the static LVATabUtilities tables, which addVideo
 * extends, and emitted reads back the event names sent through the context.
 */
package com.brideno.react.nativeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brideno.AppTestCase;
import com.brideno.ScreenTestCase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Calls the bridge module registered with the app's React instance manager the way JS does.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeComponentTest extends AppTestCase {

    /**
     * Walks the navigation calls in order, each followed by idle so pending fragment work runs
     * before the navigator is checked. A detail screen opens and pops, a list opens on its first
     * id, the purchase screen opens over it and is dismissed, and then the stack is cleared.
     */
    @Test
    public void navigationCallsOpenAndCloseScreens() {
        NativeComponent bridge = bridge();
        bridge.loadVideoDetailsVC("101");
        idle();
        // The video id reaches the detail fragment as its VIDEO_ID argument.
        assertEquals("101", FullScreenNavigator.getCurrentFragment().getArguments().getString(LVAFragment.VIDEO_ID));
        bridge.popCurrentVC();
        idle();
        assertEquals(0, FullScreenNavigator.countFragments());

        bridge.loadVideoListVC(array("104", "105"));
        idle();
        assertEquals("104", FullScreenNavigator.getCurrentFragment().getArguments().getString(LVAFragment.VIDEO_ID));
        // Opening the list tags its first video with the PlaylistTab tab id.
        assertEquals("PlaylistTab", LVATabUtilities.vidAppVideos.get("104").getTabId());
        TabLayout detailTabs = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.tab_layout);
        // Selecting the second tab of the detail screen must show a text containing Cool-down.
        detailTabs.getTabAt(1).select();
        idle();
        assertTrue(ScreenTestCase.texts(FullScreenNavigator.getCurrentFragment().getView()).contains("Cool-down"));
        bridge.loadLoginPurchaseVC();
        idle();
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof OptionPurchaseFragment);
        // dismissModalVC takes a promise, so promise blocks until it settles; after that the stack
        // count falls back to one.
        promise(bridge::dismissModalVC);
        idle();
        assertEquals(1, FullScreenNavigator.countFragments());
        bridge.signInUser();
        idle();
        // dismissModalEndStack must empty the full-screen stack, whatever signInUser put on it.
        bridge.dismissModalEndStack();
        idle();
        assertEquals(0, FullScreenNavigator.countFragments());

        // A collection opens at most once per 2 s (Utilities.isClickableValid), so the call is repeated.
        waitFor(() -> {
            bridge.loadCollectionVC("12");
            idle();
            // The collection opens in the tab navigator, not the full-screen one, so that
            // navigator's top fragment and its tab id are checked.
            Fragment top = TabLayoutNavigator.getCurrentFragment();
            return top instanceof LVAFragment && "12".equals(((LVAFragment) top).getTabId());
        });
    }

    /**
     * Checks that data calls answer in JS shapes, read from the callback's second argument or the
     * promise value. It also checks that downloads started through the bridge and the mp3
     * downloader appear in the download lists until deleteAllDownloads is confirmed.
     */
    @Test
    public void dataCallsAnswerItemsSearchAndDownloadsAsJsMaps() {
        NativeComponent bridge = bridge();
        // Adds a video with two tags and one mp3 resource whose url points at the test server, so
        // the tag filter and the audio download have an item to find.
        addVideo("{videoId:'901',id:'901',title:'Yoga flow',tag:'Yoga, Stretch',type:'video',dataSource:'VidApp',"
                + "durationSeconds:'120',accessibleInApp:true,resources:[{resourceId:'r-901',title:'Guided breath',"
                + "type:'mp3',url:'" + server() + "media/breath.mp3'}]}");

        // Three requests go in and two items come back, so the third id, 999, is left out. The
        // first id is passed as the double 101.0, as JS numbers arrive, and must still answer the
        // Welcome video.
        ReadableArray items = (ReadableArray) call(r -> bridge.getVideoObjectsForItems(array(
                map("ItemType", "video", "ItemId", 101.0), map("ItemType", "Collection", "ItemId", "11"),
                map("ItemType", "video", "ItemId", "999")), true, r))[1];
        assertEquals(2, items.size());
        assertEquals("Welcome", items.getMap(0).getString("Title"));
        assertEquals(true, items.getMap(0).toHashMap().get("IsLocked"));
        // The collection item carries its videos under Items; the second of its three is 102.
        ReadableArray children = items.getMap(1).getArray("Items");
        assertEquals(3, children.size());
        assertEquals("102", children.getMap(1).getString("VideoId"));

        // The upper-case search text WARM must still find video 102 first.
        Object[] found = call(r -> bridge.getFilteredItems(map("searchText", "WARM"), r));
        assertEquals("102", ((ReadableArray) found[1]).getMap(0).getString("VideoId"));
        // A yoga tag in the Style category must match only the added video, whose tag string is
        // Yoga, Stretch.
        found = call(r -> bridge.getFilteredItems(map("selectedTags",
                array(map("Category", "Style", "Tag", "yoga"))), r));
        assertEquals(1, ((ReadableArray) found[1]).size());
        assertEquals("901", ((ReadableArray) found[1]).getMap(0).getString("VideoId"));
        // With a matching tag, loadFilterVC opens the filter results screen; the no-match case
        // shows an alert instead.
        bridge.loadFilterVC(map("Style", array(map("Tag", "stretch"))));
        idle();
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof ShowListVideosFilterFragment);

        // Both downloads run in the background, so waitFor polls until the video reports
        // DOWNLOADED and the mp3 downloader reports the resource done.
        bridge.downloadVideo("102");
        Resource audio = LVATabUtilities.vidAppVideos.get("901").getResources().get(0);
        Mp3Downloader.getInstance().download(audio);
        waitFor(() -> VideoHelper.getStatusDownload(LVATabUtilities.vidAppVideos.get("102")) == DownloadStatus.DOWNLOADED
                && Mp3Downloader.getInstance().hasDownloaded(audio));
        ReadableArray downloads = (ReadableArray) promise(p -> bridge.getDataList("downloads", p));
        assertEquals(1, downloads.size());
        assertEquals("102", downloads.getMap(0).getString("VideoId"));
        ReadableArray audios = (ReadableArray) promise(p -> bridge.getDataList("audioDownloads", p));
        assertEquals("r-901", audios.getMap(0).getString("ResourceId"));
        assertEquals("audio", audios.getMap(0).getString("ItemType"));

        // Only events emitted after this count are checked, so an earlier list-changed event
        // cannot satisfy the final assertion.
        int eventsBefore = emitted().size();
        Object[] done = new Object[1];
        // The callback and the emptied lists are checked only after the positive button of the
        // latest alert is clicked.
        bridge.deleteAllDownloads(args -> done[0] = args);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(done[0]);
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("downloads", p))).size());
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("audioDownloads", p))).size());
        assertTrue(emitted().subList(eventsBefore, emitted().size()).contains(LVARNEventEmitter.VIDEO_DOWNLOAD_LIST_CHANGED));
    }

    /**
     * A pdf-named video and collection 12 are downloaded until getDownloadStatus answers 3 for
     * both. Deleting all downloads must then empty the downloads list and bring both statuses to
     * 1.
     */
    @Test
    public void deleteAllDownloadsAlsoRemovesPdfItemsAndCollections() {
        NativeComponent bridge = bridge();
        addVideo("{videoId:'902',id:'902',title:'Guide',type:'video',dataSource:'VidApp',originalFilename:'guide.pdf'}");
        bridge.downloadVideo("902");
        bridge.downloadCollection("12");
        // Status is asked either by video id or by collection id, with the other arguments null.
        waitFor(() -> promise(p -> bridge.getDownloadStatus("902", null, null, p)).equals(3)
                && promise(p -> bridge.getDownloadStatus(null, "12", null, p)).equals(3));
        bridge.deleteAllDownloads(args -> { });
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("downloads", p))).size());
        assertEquals(1, promise(p -> bridge.getDownloadStatus("902", null, null, p)));
        assertEquals(1, promise(p -> bridge.getDownloadStatus(null, "12", null, p)));
    }

    /**
     * Signs in against the back-end first. Watchlist and favourites changes reach it
     * asynchronously, so list sizes are polled with waitFor rather than read once.
     */
    @Test
    public void accountCallsGoThroughTheBackEnd() {
        signIn();
        NativeComponent bridge = bridge();
        // fetchUser answers a map whose User entry holds the signed-in member's name.
        assertEquals("Test Member", ((Map<?, ?>) ((ReadableMap) call(bridge::fetchUser)[1]).toHashMap().get("User")).get("name"));
        bridge.addToWatchlist("101", "video");
        bridge.addTabToFavorites("11");
        waitFor(() -> ((ReadableArray) promise(p -> bridge.getDataList("watchList", p))).size() == 1);
        assertEquals(true, promise(p -> bridge.isAddedToWatchlist("101", "video", p)));
        // Removing an item resolves the promise with the removed id, and the next read of the
        // watchlist is already empty without polling.
        assertEquals("101", promise(p -> bridge.removeFromWatchlist("101", "video", p)));
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("watchList", p))).size());
        waitFor(() -> ((ReadableArray) promise(p -> bridge.getDataList("favorites", p))).size() == 1);
        bridge.removeTabFromFavorites("11");
        waitFor(() -> ((ReadableArray) promise(p -> bridge.getDataList("favorites", p))).size() == 0);
        assertTrue(emitted().contains(LVARNEventEmitter.WATCH_LIST_CHANGED));

        // Cancelling the account must start an activity whose intent data has the market scheme.
        bridge.onCancelMyAccount(null);
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());
        bridge.logoutUser();
        // idle runs pending main-looper work before CheckoutApp.loggedIn is read.
        idle();
        assertFalse(CheckoutApp.loggedIn());
    }

    /**
     * Covers empty answers. A tag with no match shows the no-results alert and opens no screen,
     * and a duration given as text answers error with an empty array. A tag entry without a Tag
     * key answers no error and no items, and an unknown tab id answers an empty map.
     */
    @Test
    public void searchWithNoMatchOrAnUnreadableRequestAnswersEmpty() {
        NativeComponent bridge = bridge();
        bridge.loadFilterVC(map("Style", array(map("Tag", "pilates"))));
        idle();
        assertEquals(0, FullScreenNavigator.countFragments());
        assertEquals(activity.getString(R.string.no_search_results_title),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Object[] answer = call(r -> bridge.getFilteredItems(map("minDuration", "long"), r));
        // minDuration holds text, not a number, so the first callback argument is the string
        // error.
        assertEquals("error", answer[0]);
        assertEquals(0, ((ReadableArray) answer[1]).size());
        // With FilterMatchAllTags set to 1, an entry with only a Category must match nothing and
        // still report no error.
        LVATabUtilities.appProperties.put("FilterMatchAllTags", "1");
        answer = call(r -> bridge.getFilteredItems(map("selectedTags", array(map("Category", "Style"))), r));
        assertNull(answer[0]);
        assertEquals(0, ((ReadableArray) answer[1]).size());
        assertTrue(((ReadableMap) call(r -> bridge.getTab("nope", r))[1]).toHashMap().isEmpty());
    }

    /**
     * Signed out, both lists answer empty and membership is false. Removal rejects the promise,
     * which promise returns as the Throwable, and fetchUser has no User entry.
     */
    @Test
    public void signedOutListsAreEmptyAndRemovalIsRejected() {
        NativeComponent bridge = bridge();
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("watchList", p))).size());
        assertEquals(0, ((ReadableArray) promise(p -> bridge.getDataList("favorites", p))).size());
        assertEquals(false, promise(p -> bridge.isAddedToWatchlist("101", "video", p)));
        assertTrue(promise(p -> bridge.removeFromWatchlist("101", "video", p)) instanceof Throwable);
        assertNull(((ReadableMap) call(bridge::fetchUser)[1]).toHashMap().get("User"));
    }

    private NativeComponent bridge() {
        // Uses the instance registered under NATIVE_COMPONENT_NAME in the activity's current React
        // context, so calls act on the live app state.
        return (NativeComponent) reactContext().getNativeModule(NativeComponentPackage.NATIVE_COMPONENT_NAME);
    }

    private ReactContext reactContext() {
        return activity.getCurrentReactInstanceManager().getCurrentReactContext();
    }

    private List<String> emitted() {
        // Keeps only the event names, in the order the context recorded them.
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Object> event : reactContext().getEmittedEvents()) {
            names.add(event.getKey());
        }
        return names;
    }

    private static String server() {
        return System.getProperty("brideno.server");
    }

    private static void addVideo(String json) {
        // Gson parses the lenient single-quoted JSON, and put replaces any video already stored
        // under the same videoId.
        Video video = new Gson().fromJson(json, Video.class);
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
    }

    private static void signIn() {
        // Stores an email and password and starts a login whose callback ignores the response. It
        // then waits on CheckoutApp.loggedIn, so the test relies on app state, not on the
        // callback.
        Utilities.saveCustomerEmail("member@brideno.test");
        SharedPreferences.storePassword(LVATabUtilities.context, "secret-1001");
        LoginCustomer.customerLogin(new retrofit2.Callback<LoginResponse>() {
            public void onResponse(retrofit2.Call<LoginResponse> c, retrofit2.Response<LoginResponse> r) {
            }

            public void onFailure(retrofit2.Call<LoginResponse> c, Throwable t) {
            }
        });
        waitFor(CheckoutApp::loggedIn);
    }

    static WritableNativeArray array(Object... values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            // Strings are pushed as strings and any other value is cast to a map, so a value of
            // another type fails with ClassCastException.
            if (value instanceof String) array.pushString((String) value);
            else array.pushMap((WritableNativeMap) value);
        }
        return array;
    }

    static WritableNativeMap map(Object... keyValues) {
        WritableNativeMap map = new WritableNativeMap();
        // Arguments alternate key and value; an odd count fails at keyValues[i + 1]. Anything that
        // is not a Double or String is cast to an array, so an Integer fails, which is why numeric
        // ids are written as doubles such as 101.0.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Double) map.putDouble(key, (Double) value);
            else if (value instanceof String) map.putString(key, (String) value);
            else map.putArray(key, (WritableNativeArray) value);
        }
        return map;
    }

    /** Calls with a JS callback and waits for its arguments. */
    static Object[] call(Consumer<Callback> method) {
        // The one-slot array lets the lambda store the callback's whole argument array; waitFor
        // then polls until it is set, so a callback that never fires ends in waitFor's timeout.
        Object[][] result = new Object[1][];
        method.accept(args -> result[0] = args);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Calls with a JS promise and waits for the value it resolves (a rejection is returned). */
    static Object promise(Consumer<Promise> method) {
        Object[] result = new Object[1];
        // settled is kept apart from result because a promise may resolve with null. A rejection
        // stores its Throwable in the same slot, so callers tell the two cases apart with
        // instanceof.
        boolean[] settled = new boolean[1];
        method.accept(new Promise() {
            public void resolve(Object value) {
                result[0] = value;
                settled[0] = true;
            }

            public void reject(Throwable throwable) {
                result[0] = throwable;
                settled[0] = true;
            }
        });
        waitFor(() -> settled[0]);
        return result[0];
    }

}
