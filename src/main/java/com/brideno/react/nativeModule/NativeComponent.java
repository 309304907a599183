/*
 * Bridges the React Native layer to the app's native video, collection, download, favourites,
 * watchlist and settings features. Most methods look up videos and tabs in the shared static maps
 * held by LVATabUtilities, turn them into bridge maps through NativeComponentHelper, and hand the
 * result to a JS callback or promise. Work that touches views or navigation is posted to the main
 * activity's UI thread, while lookups and preference reads run on whichever thread invokes the
 * method. Favourites, watchlist and download changes go through BrowseRepository, the downloaders
 * and SendBroadcast or LVARNEventEmitter, so other screens and the JS side can refresh afterwards.
 */
package com.brideno.react.nativeModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactNoCrashSoftException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.core.File;
import com.brideno.core.IItem;
import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.GetUrlPropertiesApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.SignOutHandler;
import com.brideno.helper.WatchlistAndFavoriteHelper;
import com.brideno.react.DayFragment;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.customView.AddedToPlayListToast;
import com.brideno.refactor.customView.LVADialog;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;
import com.brideno.refactor.download.usecase.GettingAllDownloadItemUseCase;
import com.brideno.refactor.download.video.VideoDownloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.search.SearchHelper;
import com.brideno.refactor.search.SearchParam;
import com.brideno.refactor.usecase.request.GettingFilesVHXUseCase;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.utilities.IssueLoggingReport;
import com.brideno.utilities.NonFatalException;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single module class whose exported name is injected through the constructor, so the same
 * implementation can be registered under whichever name the package passes in. It holds no
 * per-call state of its own; nearly everything it reads or changes lives in static holders such as
 * LVATabUtilities and the singleton helpers.
 */
public class NativeComponent extends ReactContextBaseJavaModule {
    private final String name;
    GettingAllDownloadItemUseCase downloadItemUseCase;
    GettingAllAudioDownloadItemUseCase audioDownloadUseCase;


    /**
     * Shared success listener for both add-to-favourites calls; on any success it only broadcasts
     * a favourites refresh, so other screens reload their lists rather than receiving the new
     * entry directly.
     */
    private final com.android.volley.Response.Listener<FavouritesResponse> favouritesResponseListener = response -> {
        SendBroadcast.refreshFavourite();
    };

    /**
     * Shared Retrofit callback for both remove-from-favourites calls; any HTTP response,
     * successful or not, triggers the favourites refresh broadcast.
     */
    private final Callback<Object> deleteFavouritesCallback = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            SendBroadcast.refreshFavourite();
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {

        }

    };

    /**
     * The name is stored as given and returned unchanged by getName, which React Native uses as
     * the JS-side module name.
     */
    public NativeComponent(ReactApplicationContext reactContext, String name) {
        super(reactContext);

        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public void getDownloadedVideoPath(String videoId, com.facebook.react.bridge.Callback result) {
        Log.e("VIDAPP", "getDownloadedVideoPath" + videoId);
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        result.invoke(null, video != null ? VideoHelper.getUrlDownloadVideo(video) : "");
    }

    @ReactMethod
    public void getVideoObjectsForItems(ReadableArray objects, boolean withChildren, com.facebook.react.bridge.Callback result) {

        Log.e("VIDAPP", "getVideoObjectsForItems");

        WritableArray itemsArray = new WritableNativeArray();

        for (int i = 0; i < objects.size(); i++) {
            ReadableMap object = objects.getMap(i);
            String type = object.getString("ItemType");
            if (type != null) {
                String id = "";
                // ItemId may arrive as a JS number or as a string; a number is read as a double
                // and truncated to int, so 42.0 becomes the id "42" and 42.9 also becomes "42".
                switch (object.getType("ItemId")) {
                    case Number:
                        try {
                            id = id + (int) object.getDouble("ItemId");
                        } catch (ClassCastException ex) {
                            id = id + object.getInt("ItemId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        id = object.getString("ItemId");
                        break;
                }

                // String.matches needs the whole lowercased type to match, so "Collection" and
                // "TAB" take the tab path while "collections" or any other type is treated as a
                // video id.
                if (type.toLowerCase().matches("collection|tab")) {
                    // The tab must already be loaded into vidAppTabs; otherwise the entry is
                    // dropped without asking the helper.
                    Tab tab = LVATabUtilities.vidAppTabs.get(id);
                    if (tab != null) {
                        WritableMap tabMap = NativeComponentHelper.getTab(id, withChildren);
                        if (tabMap != null) {
                            itemsArray.pushMap(tabMap);
                        }
                    }
                } else {
                    WritableMap videoMap = NativeComponentHelper.getVideo(id);
                    if (videoMap != null) {
                        itemsArray.pushMap(videoMap);
                    }
                }

            }

        }

        // An empty string rather than null is passed as the first callback argument here, so JS
        // must not treat that argument as an error flag for this method.
        result.invoke("", itemsArray);
    }

    @ReactMethod
    public void getVideoObjectsForIds(ReadableArray ids, com.facebook.react.bridge.Callback result) {
        Log.e("VIDAPP", "getVideoObjectsForIds");

        WritableArray videoList = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            Log.e("VIDAPP", "Video ID - " + ids.getString(i));

            Video video = LVATabUtilities.vidAppVideos.get(ids.getString(i));
            // Skip ids that are not known to the app
            if (video == null) {
                continue;
            }

            WritableMap videoMap = new WritableNativeMap();
            videoMap.putString("VideoId", video.getVideoId());
            videoMap.putString("Title", video.getTitle());
            videoMap.putString("SourceId", video.getSourceId());
            videoMap.putString("ThumbnailURL", video.getThumbnailURI("medium"));
            videoList.pushMap(videoMap);
        }

        result.invoke("", videoList);
    }


    @ReactMethod
    public void loadVideoDetailsVC(String videoId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                //TODO: Add better tabId here
                Tab tab = new Tab();
                tab.setTabId("2222222222222222");
                Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), tab);
            }
        });
    }

    @ReactMethod
    public void loadVideoListVC(ReadableArray videoIds) {
        if (videoIds == null || videoIds.size() == 0) {
            return;
        }

        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Items are keyed by video id, so a repeated id keeps only its last position; for
                // ["a","b","a"] the map holds b at position 1 and a at position 2.
                Map<String, TabItem> videoItems = new HashMap<>();
                String childId = null;
                for (int i = 0; i < videoIds.size(); i++) {
                    String videoId = videoIds.getString(i);
                    // Empty ids are skipped but still consume their index, so positions can have
                    // gaps, e.g. ["a","","c"] gives positions 0 and 2.
                    if (!TextUtils.isEmpty(videoId)) {
                        // The first non-empty id becomes the video opened in the details screen.
                        if (childId == null) {
                            childId = videoId;
                        }
                        TabItem item = new TabItem();
                        item.setTabId("PlaylistTab");
                        item.setChildId(videoId);
                        item.setType("video");
                        item.setPosition(i);
                        videoItems.put(videoId, item);
                    }
                }
                // A single shared "PlaylistTab" is reused across calls; its items are replaced
                // wholesale each time rather than merged, and it is registered in vidAppTabs the
                // first time so later lookups by that id find it.
                Tab tab = LVATabUtilities.vidAppTabs.get("PlaylistTab");
                if (tab != null) {
                    tab.setTabItems(videoItems);
                } else {
                    tab = new Tab();
                    tab.setTabId("PlaylistTab");
                    tab.setTabItems(videoItems);
                    LVATabUtilities.vidAppTabs.put("PlaylistTab", tab);
                }
                Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(childId), tab);
            }
        });
    }

    // Schedule & Track

    @ReactMethod
    public void loadDayVC(String date, String dayEvents) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("VIDAPP", "loadDayVC");
                Log.e("VIDAPP", "day - " + date);
                Log.e("VIDAPP", "dayEvents - " + dayEvents.toString());

                DayFragment dayFragment = new DayFragment();
                dayFragment.setDate(date);
                dayFragment.setEvents(dayEvents);

                FullScreenNavigator.open(dayFragment, "DayFragment");
            }
        });
    }

    // VidApp Filter

    @ReactMethod
    public void reloadReact() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Utilities.reloadReact();
            }
        });
    }

    @ReactMethod
    public void loadFilterVC(ReadableMap params) {
        Log.e("LVAVidapp", "loadFilterVC: " + params);

        // Starts from every loaded video; this collection is narrowed in place of the previous one
        // after each category pass.
        Collection<Video> videos = LVATabUtilities.vidAppVideos.values();

        ReadableMapKeySetIterator iterator = params.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Log.e("VIDAPP", "Processing category - " + key);
            ReadableArray selectedTags = params.getArray(key);
            //Skip if nothing is selected
            if (selectedTags.size() == 0) {
                continue;
            }

            // Example: with Level [Beginner] and Equipment [Mat, Band], the first pass keeps
            // videos whose tag text contains "beginner", and the second keeps those of them
            // containing "mat" or "band".
            Collection<Video> matchedVideos = new ArrayList<>();

            for (int i = 0; i < selectedTags.size(); i++) {
                String selectedTag = selectedTags.getMap(i).getString("Tag").toLowerCase();
                Log.e("VIDAPP", "Found selected tag - " + selectedTag);
                for (Video video : videos) {
                    // The contains check stops a video that matches several tags of the same
                    // category from being added twice; it is a linear scan, so cost grows with
                    // matches times tags.
                    if (video.getTag().toLowerCase().contains(selectedTag) && !matchedVideos.contains(video)) {
                        Log.e("VIDAPP", "Video matches tag! - " + video.getTitle());
                        matchedVideos.add(video);
                    }
                }
            }
            // An empty match set is carried forward, so once a category matches nothing every
            // later category also yields nothing.
            videos = matchedVideos;
        }

        final ArrayList<String> matchingVideos = new ArrayList<>();

        // Only videos accessible in the app and not section headers are offered, and only their
        // ids are passed on, so the list screen resolves them again itself.
        for (Video video : videos) {
            if (video.isAccessibleInApp() && !video.isSectionHeader()) {
                matchingVideos.add(video.getId());
            }
        }

        // Filtering runs on the calling thread; only the result dialog or navigation is posted to
        // the UI thread.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (matchingVideos.size() == 0) {
                    ShowDialogMessage.showNoSearch();
                } else {
                    FullScreenNavigator.open(ShowListVideosFilterFragment.newInstance(matchingVideos), "SearchView");
                }
            }
        });

    }

    @ReactMethod
    public void popCurrentVC() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });
    }

    @ReactMethod
    public void dismissModalEndStack() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed(true);
            }
        });
    }

    @ReactMethod
    public void dismissModalVC(Promise promise) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
                promise.resolve(null);
            }
        });
    }

    @ReactMethod
    public void logoutUser() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                SignOutHandler.signOut();
            }
        });
    }

    @ReactMethod
    public void getAppProperties(com.facebook.react.bridge.Callback result) {

        Log.e("VIDAPP", "getAppProperties");


        WritableMap properties = new WritableNativeMap();

        for (Map.Entry<String, String> entry : LVATabUtilities.appProperties.entrySet()) {
            properties.putString(entry.getKey(), entry.getValue());
        }
        properties.putBoolean("isCalendarMainTab", GetPropertiesApp.supportsSchedulingAndTracking());

        result.invoke("", properties);
    }


    @ReactMethod
    public void saveSchedule() {
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
    }

    @ReactMethod
    public void deleteSchedule() {
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
    }

    @ReactMethod
    public void fetchUser(com.facebook.react.bridge.Callback result) {
        WritableMap resultMap = new WritableNativeMap();
        WritableMap userMap = new WritableNativeMap();

        if (Utilities.userIsSignedIn()) {
            String email = Utilities.getCustomerEmail();
            String username = SharedPreferences.getUserName(LVATabUtilities.context);
            String imageUrl = SharedPreferences.getAvatar(LVATabUtilities.context);
            userMap.putString("email", (TextUtils.isEmpty(email)) ? null : email);
            userMap.putString("name", (TextUtils.isEmpty(username)) ? null : username);
            userMap.putString("imageUrl", TextUtils.isEmpty(imageUrl) ? null : imageUrl);
            resultMap.putMap("User", userMap);
        } else {
            resultMap.putMap("User", null);
        }

        result.invoke(null, resultMap);
    }

    @ReactMethod
    public void signInUser() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                OptionPurchaseFragment optionPurchaseFragment = OptionPurchaseFragment.newInstance();
                FullScreenNavigator.open(optionPurchaseFragment, "newInstanceNotBoardCast");
            }
        });
    }

    @ReactMethod
    public void deleteAllDownloads(com.facebook.react.bridge.Callback result) {
        if (LVATabUtilities.mainActivity == null) return;

        // Deletion happens before the callback, so JS is notified only after
        // Utilities.deleteAllDownload returns.
        DialogInterface.OnClickListener onClickPositive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utilities.deleteAllDownload();
                result.invoke();
            }
        };

        // Cancelling also invokes the callback with no arguments, so JS learns the dialog closed
        // but cannot tell which button was pressed.
        DialogInterface.OnClickListener onClickNegative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                result.invoke();
            }
        };

        // Title and message come from Android string resources, then pass through the app's
        // localization lookup.
        String title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.delete_all_download));
        String message = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.are_you_sure_delete_all_delete));
        ShowDialogMessage.showDialogDeleteAllDownload(LVATabUtilities.mainActivity, title,
                message, onClickPositive, onClickNegative);
    }

    @ReactMethod
    public void onTermsAndConditions(com.facebook.react.bridge.Callback result) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                LVATabUtilities.openBrowser(GetUrlPropertiesApp.getTermsAndConditionsLink());
            }
        });
    }

    @ReactMethod
    public void onPrivacyPolicy(com.facebook.react.bridge.Callback result) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                LVATabUtilities.openBrowser(GetUrlPropertiesApp.getPrivacyPolicy());
            }
        });
    }

    @ReactMethod
    public void onSupport(com.facebook.react.bridge.Callback result) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                String urlSupport = GetUrlPropertiesApp.getUrlSupport();
                if (ConditionUsingFeature.isOpenSupportOrFAQViaBrowser()) {
                    LVATabUtilities.openBrowser(urlSupport);
                } else {
                    FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(urlSupport));
                }
            }
        });
    }

    @ReactMethod
    public void onCancelMyAccount(com.facebook.react.bridge.Callback result) {
        BillingHandler.getInstance().manageMySubscription();
    }

    @ReactMethod
    public void getDownloadViaWifi(com.facebook.react.bridge.Callback result) {
        result.invoke(null, SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context));
    }

    @ReactMethod
    public void getContinueVideoInBackground(com.facebook.react.bridge.Callback result) {
        result.invoke(null, SharedPreferences.getContinueVideoInBackgroundSetting(LVATabUtilities.context));
    }

    @ReactMethod
    public void getAllowBackgroundAudio(com.facebook.react.bridge.Callback result) {
        result.invoke(null, SharedPreferences.getAllowBackgroundAudioSetting(LVATabUtilities.context));
    }



    @ReactMethod
    public void changeContinueVideoInBackground(boolean isTurn) {
        SharedPreferences.saveContinueVideoInBackgroundSetting(LVATabUtilities.context, isTurn);
    }

    @ReactMethod
    public void changeAllowBackgroundAudio(boolean isTurn) {
        if (isTurn) {
            AudioPlayerImpl.getInstance().disableBackgroundAudio();
        } else {
            if (AudioPlayerImpl.getInstance().isPlaying()) {
                AudioPlayerImpl.getInstance().enableBackgroundAudio();
            }

        }
        SharedPreferences.saveAllowBackgroundAudioSetting(LVATabUtilities.context, isTurn);
    }

    @ReactMethod
    public void changeDownloadViaWifi(boolean isTurn) {
        SharedPreferences.saveDownloadViaWifiSetting(LVATabUtilities.context, isTurn);
    }

    @ReactMethod
    public void getFilteredItems(ReadableMap params, com.facebook.react.bridge.Callback result) {

        SearchParam searchParam = SearchHelper.getSearchParam(params);
        if (searchParam == null) {
            result.invoke("error", new WritableNativeArray(), new WritableNativeArray());
            return;
        }
        WritableArray[] dataList = SearchHelper.getResult(searchParam);
        if (dataList == null) {
            result.invoke("error", new WritableNativeArray(), new WritableNativeArray());
        } else {
            result.invoke(null, dataList[0], dataList[1]);
        }
    }


    @ReactMethod
    public void loadWorkoutDetailsVC(String videoId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                //TODO: Add better tabId here
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                if (video != null) {
                    Tab tab = new Tab();
                    tab.setTabId("2222222222222222");
                    Utilities.showDetailsScreen(video, tab);
                }

            }
        });
    }

    @ReactMethod
    public void addObserversWorkoutScreen() {
    }

    @ReactMethod
    public void getItem(String id, String type, com.facebook.react.bridge.Callback result) {
        WritableMap itemMap = type.equals("video") ? NativeComponentHelper.getVideo(id) : NativeComponentHelper.getTab(id, false);
        result.invoke(null, itemMap);
    }


    @ReactMethod
    public void loadCollectionVC(String collectionId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(collectionId))
                    Utilities.openCollectionDetials(collectionId, null);
            }
        });
    }

    @ReactMethod
    public void getTab(String tabId, com.facebook.react.bridge.Callback result) {
        WritableMap tabMap = NativeComponentHelper.getTab(tabId, false);
        result.invoke(null, tabMap == null ? new WritableNativeMap() : tabMap);
    }

    @ReactMethod
    public void getVideo(String videoId, com.facebook.react.bridge.Callback result) {
        WritableMap videoMap = NativeComponentHelper.getVideo(videoId);
        result.invoke(null, videoMap == null ? new WritableNativeMap() : videoMap);
    }


    @ReactMethod
    public void getVideoObjectsForIdsNew(ReadableArray ids, com.facebook.react.bridge.Callback result) {
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            if (!TextUtils.isEmpty(id)) {
                WritableMap item = NativeComponentHelper.getVideo(id);
                if (item != null)
                    array.pushMap(item);
            }
        }
        result.invoke(null, array);
    }

    @ReactMethod
    public void getTabObjectsForIds(ReadableArray ids, com.facebook.react.bridge.Callback result) {
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            if (!TextUtils.isEmpty(id)) {
                WritableMap item = NativeComponentHelper.getTab(id, false);
                if (item != null)
                    array.pushMap(item);
            }
        }
        result.invoke(null, array);
    }


    @ReactMethod
    public void openSettings() {
        LVATabUtilities.mainActivity.runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", LVATabUtilities.mainActivity.getPackageName(), null);
            intent.setData(uri);
            LVATabUtilities.mainActivity.startActivity(intent);
        });
    }

    @ReactMethod
    public void loadLoginPurchaseVC() {
        LVATabUtilities.mainActivity.runOnUiThread(() -> {
            OptionPurchaseFragment optionPurchaseFragment = OptionPurchaseFragment.newInstance();
            FullScreenNavigator.open(optionPurchaseFragment, "newInstanceNotBoardCast");
        });
    }

    @ReactMethod
    public void getVideoPathInDownloadedCollection(String collectionId, String downloadId, com.facebook.react.bridge.Callback result) {
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        Video video = LVATabUtilities.vidAppVideos.get(downloadId);
        result.invoke(null, tab != null && video != null ? VideoHelper.getUrlDownloadVideo(video) : "");
    }

    @ReactMethod
    public void getLocalization(com.facebook.react.bridge.Callback result) {
        WritableMap map = new WritableNativeMap();
        if (LVATabUtilities.localizedStrings != null && LVATabUtilities.localizedStrings.size() != 0) {
            for (Map.Entry<String, String> entry : LVATabUtilities.localizedStrings.entrySet()) {
                map.putString(entry.getKey(), entry.getValue());
            }
            result.invoke(null, map);
        } else {
            result.invoke(null, map);
        }
    }

    @ReactMethod
    public void getAutoPlayValue(com.facebook.react.bridge.Callback result) {
        result.invoke(null, SharedPreferences.getAutoPlayValue(LVATabUtilities.context));
    }

    @ReactMethod
    public void loadAudioPlayer(ReadableMap video) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (video != null) {
                    String videoId = video.getString("VideoId");
                    Tab tab = new Tab();
                    tab.setTabId("2222222222222222");
                    Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), tab);
                }
            }
        });
    }

    @ReactMethod
    public void removeVideoFromFavorites(String videoId) {
        IItem itemVideo = LVATabUtilities.vidAppVideos.get(videoId);
        if (itemVideo == null) return;
        BrowseRepository.getInstance(itemVideo).deleteFavourites(deleteFavouritesCallback);
    }

    @ReactMethod
    public void addVideoToFavorites(String videoId) {
        IItem itemVideo = LVATabUtilities.vidAppVideos.get(videoId);
        if (itemVideo == null) return;

        // No error listener is passed, so a failed add produces no refresh broadcast.
        BrowseRepository.getInstance(itemVideo).putFavourites(itemVideo,
                favouritesResponseListener, null);
    }

    @ReactMethod
    public void removeTabFromFavorites(String tabId) {
        IItem itemTab = LVATabUtilities.vidAppTabs.get(tabId);
        if (itemTab == null) return;
        BrowseRepository.getInstance(itemTab).deleteFavourites(deleteFavouritesCallback);
    }

    @ReactMethod
    public void addTabToFavorites(String tabId) {
        IItem itemTab = LVATabUtilities.vidAppTabs.get(tabId);
        if (itemTab == null) return;
        BrowseRepository.getInstance(itemTab).putFavourites(itemTab,
                favouritesResponseListener, null);
    }

    @ReactMethod
    public void deleteDownloadedVideo(String videoId, com.facebook.react.bridge.Callback result) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) VideoHelper.delete(video);
        result.invoke();
        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
    }

    @ReactMethod
    public void deleteDownloadedAudio(ReadableMap item) {
        String resourceId = item.getString("ResourceId");
        if (!TextUtils.isEmpty(resourceId)) {

            String videoId = item.getString("VideoId");
            if (!TextUtils.isEmpty(videoId)) {
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                if (video != null) {
                    Resource resource = video.getResourceFromId(resourceId);
                    if (resource != null)
                        Mp3Downloader.getInstance().deleteDownloaded(resource);
                }
            }

            String tabId = item.getString("TabId");
            if (!TextUtils.isEmpty(tabId)) {
                Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                if (tab != null) {
                    Resource resource = tab.getResourceFromId(resourceId);
                    if (resource != null)
                        Mp3Downloader.getInstance().deleteDownloaded(resource);
                }
            }

        }
        // The audio download-list event is sent on every call, whether or not anything was
        // deleted.
        LVARNEventEmitter.getInstance().sendAudioDownloadListChanged();
    }

    @ReactMethod
    public void setAutoPlay(boolean autoplay) {
        SharedPreferences.setAutoPlay(LVATabUtilities.context, autoplay);
    }

    @ReactMethod
    public void getDownloadQuality(com.facebook.react.bridge.Callback result) {
        result.invoke(null, SharedPreferences.getDefaultQuality(LVATabUtilities.context));
    }

    @ReactMethod
    public void changeDownloadQuality(int quality) {
        SharedPreferences.saveDefaultQuality(LVATabUtilities.context, quality);
    }

    @ReactMethod
    public void showAddedToPlayListPopUp(String text) {
        AddedToPlayListToast toast = new AddedToPlayListToast(LVATabUtilities.mainActivity, text);
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing()
                && !LVATabUtilities.mainActivity.isDestroyed()) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @ReactMethod
    public void addToWatchlist(String id, String type) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) return;

        IItem item;
        if (type.toLowerCase().equals("video")) {
            item = LVATabUtilities.vidAppVideos.get(id);
        } else {
            item = LVATabUtilities.vidAppTabs.get(id);
        }
        if (item != null) {
            // The request is sent with no listeners and the change event is emitted right away, so
            // JS is told about the change before the server has answered.
            BrowseRepository.getInstance(item).putWatchList(item, null, null);
            LVARNEventEmitter.getInstance().sendWatchListChanged();
        }
    }

    @ReactMethod
    public void presentAlert(String title, String message) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVADialog dialog = new LVADialog(LVATabUtilities.mainActivity, title, message);
                if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing()
                        && !LVATabUtilities.mainActivity.isDestroyed()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @ReactMethod
    public void getDataList(String type, Promise result) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type.equals("favorites")) {
                    // When no videos are loaded, server entries could not be mapped to local
                    // items, so an empty array is resolved without a request.
                    if (LVATabUtilities.vidAppVideos == null || LVATabUtilities.vidAppVideos.isEmpty()) {
                        result.resolve(new WritableNativeArray());
                    } else {
                        BrowseRepository.getInstance().getFavourites(
                                new com.android.volley.Response.Listener<FavouritesResponse>() {
                                    @Override
                                    public void onResponse(FavouritesResponse response) {
                                        if (response.responses != null && response.responses.size() > 0) {
                                            List<BrowseResponse> responses = response.responses;

                                            WritableArray allData = new WritableNativeArray();
                                            for (BrowseResponse browseResponse : responses) {
                                                // Each server entry is mapped back to a loaded video
                                                // or tab; entries with no loaded counterpart are
                                                // dropped. The server record id is added as the
                                                // numeric "Id", which lets JS refer to that specific
                                                // entry.
                                                IItem item = WatchlistAndFavoriteHelper.getItem(browseResponse);
                                                if (item != null) {
                                                    WritableMap itemData = NativeComponentHelper.getItem(item);

                                                    if (itemData != null) {
                                                        itemData.putDouble("Id", browseResponse.id);
                                                        allData.pushMap(itemData);
                                                    }
                                                }
                                            }
                                            result.resolve(allData);
                                        } else {
                                            result.resolve(new WritableNativeArray());
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        result.resolve(new WritableNativeArray());
                                    }
                                });
                    }

                } else if (type.equals("watchList")) {

                    // The watchlist branch mirrors the favourites branch, using the watchlist
                    // endpoint and response type.
                    if (LVATabUtilities.vidAppVideos == null || LVATabUtilities.vidAppVideos.isEmpty()) {
                        result.resolve(new WritableNativeArray());
                    } else {
                        BrowseRepository.getInstance().getWatchList(
                                new com.android.volley.Response.Listener<WatchlistResponse>() {
                                    @Override
                                    public void onResponse(WatchlistResponse response) {

                                        if (response.responses != null && response.responses.size() > 0) {
                                            List<BrowseResponse> responses = response.responses;

                                            WritableArray allData = new WritableNativeArray();

                                            for (BrowseResponse browseResponse : responses) {
                                                IItem item = WatchlistAndFavoriteHelper.getItem(browseResponse);
                                                if (item != null) {
                                                    WritableMap itemData = NativeComponentHelper.getItem(item);

                                                    if (itemData != null) {
                                                        itemData.putDouble("Id", browseResponse.id);
                                                        allData.pushMap(itemData);
                                                    }
                                                }
                                            }
                                            result.resolve(allData);
                                        } else {
                                            result.resolve(new WritableNativeArray());
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        result.resolve(new WritableNativeArray());
                                    }
                                });
                    }

                } else if (type.equals("downloads")) {
                    // The use case is created per call so that this observer disposes only the
                    // instance it started.
                    GettingAllDownloadItemUseCase useCase = new GettingAllDownloadItemUseCase();

                    useCase.execute(new DisposableObserver<List<TabItem>>() {
                        @Override
                        public void onNext(List<TabItem> list) {
                            WritableArray allData = new WritableNativeArray();

                            for (TabItem tabItem : list) {
                                String idItem = tabItem.getChildId();
                                // Items without a child id are skipped. DownloadTime is the
                                // TabItem's time value, added so JS can order or label downloads.
                                if (!TextUtils.isEmpty(idItem)) {
                                    WritableMap itemMap = NativeComponentHelper.getItem(tabItem.getItem());
                                    if (itemMap != null) {
                                        itemMap.putInt("DownloadTime", tabItem.getTime());
                                        allData.pushMap(itemMap);
                                    }
                                }
                            }

                            result.resolve(allData);
                            // onComplete is called by hand after the first list so the use case is
                            // disposed straight away; onError does the same, and both resolve the
                            // promise before disposing.
                            onComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            result.resolve(new WritableNativeArray());
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (useCase != null) {
                                useCase.dispose();
                            }
                        }
                    }, null);

                } else if (type.equals("audioDownloads")) {
                    // Kept per call, so the observer disposes only its own use case.
                    GettingAllAudioDownloadItemUseCase audioDownloadUseCase = new GettingAllAudioDownloadItemUseCase();

                    audioDownloadUseCase.execute(new DisposableObserver<List<TabItem>>() {
                        @Override
                        public void onNext(List<TabItem> list) {
                            WritableArray allData = new WritableNativeArray();

                            for (TabItem tabItem : list) {
                                // Only AudioTabItem entries are converted, through getResource, so
                                // each JS entry describes a downloaded audio resource rather than
                                // a whole video or tab.
                                if (tabItem instanceof GettingAllAudioDownloadItemUseCase.AudioTabItem) {
                                    GettingAllAudioDownloadItemUseCase.AudioTabItem item = (GettingAllAudioDownloadItemUseCase.AudioTabItem) tabItem;
                                    WritableMap itemMap = NativeComponentHelper.getResource(item);
                                    if (itemMap != null) {
                                        allData.pushMap(itemMap);
                                    }
                                }
                            }

                            result.resolve(allData);
                            onComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            result.resolve(new WritableNativeArray());
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (audioDownloadUseCase != null) {
                                audioDownloadUseCase.dispose();
                            }
                        }
                    }, null);
                } else {
                    // An unrecognised type resolves an empty array rather than rejecting.
                    result.resolve(new WritableNativeArray());
                }
            }
        });
    }

    @ReactMethod
    public void isAddedToWatchlist(String id, String type, Promise promise) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            promise.resolve(false);
            return;
        }
        if (type.equals("video")) {
            BrowseRepository.getInstance().getWatchList(new com.android.volley.Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {
                    // A response without a list counts as an empty watchlist.
                    List<BrowseResponse> responses = response.responses != null ? response.responses : Collections.<BrowseResponse>emptyList();
                    for (BrowseResponse data : responses) {
                        // A video can appear under its own item id or as part of another entry, so
                        // four fields are compared; for id "123", an entry whose videoId or
                        // sourceVideoId is "123" also counts as a match.
                        if (id.equals(data.itemId) || id.equals(data.sourceItemId) || id.equals(data.videoId) || id.equals(data.sourceVideoId)) {
                            promise.resolve(true);
                            return;
                        }
                    }
                    promise.resolve(false);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Handler", "onErrorResponse: " + error);
                    promise.resolve(false);
                }
            });
        } else {
            BrowseRepository.getInstance().getWatchList(new com.android.volley.Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {
                    // For tabs only the item id fields are compared.
                    List<BrowseResponse> responses = response.responses != null ? response.responses : Collections.<BrowseResponse>emptyList();
                    for (BrowseResponse data : responses) {
                        if (id.equals(data.itemId) || id.equals(data.sourceItemId)) {
                            promise.resolve(true);
                            return;
                        }

                    }
                    promise.resolve(false);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Handler", "onErrorResponse: " + error);
                    promise.resolve(false);
                }
            });
        }
    }

    @ReactMethod
    public void getTotalCollectionItemsCount(String id, Promise promise) {
        Tab tab = LVATabUtilities.vidAppTabs.get(id);
        if (tab != null) {
            promise.resolve(CollectionDownloadHelper.getNumberItemTab(tab));
        } else {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void cancelDownloadingCollection(String id) {
        Tab tab = LVATabUtilities.vidAppTabs.get(id);
        if (tab != null) {
            CollectionDownloader.getInstance().cancelDownload(tab);
        }
    }

    @ReactMethod
    public void downloadCollection(String id) {
        Tab tab = LVATabUtilities.vidAppTabs.get(id);
        if (tab != null) {
            CollectionDownloader.getInstance().executeDownload(tab);
        }
    }

    @ReactMethod
    public void downloadVideo(String id) {
        Video video = LVATabUtilities.vidAppVideos.get(id);
        if (video != null) {
            // Starts a video download through VideoHelper with a null second argument.
            VideoHelper.download(video, null);
        }
    }

    @ReactMethod
    public void deleteDownloadedCollection(String id) {
        if (TextUtils.isEmpty(id)) return;

        Tab tab = LVATabUtilities.vidAppTabs.get(id);
        if (tab != null) {
            CollectionDownloader.getInstance().deleteDownloaded(tab);
        }
    }

    @ReactMethod
    public void getDownloadStatus(String videoId, String tabId, String collectionId, Promise promise) {
        DownloadStatus status = null;

        if (videoId != null) {
            Video video = LVATabUtilities.vidAppVideos.get(videoId);
            if (video != null) {
                status = VideoHelper.getStatusDownload(video);
            }
        } else if(tabId != null) {
            Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
            if (tab != null) {
                status = CollectionDownloadHelper.isDownloadedCollectionRecursive(tab);
            }
        }

        if (status != null) {
            switch (status) {
                case DOWNLOADING: {
                    promise.resolve(2);
                    break;
                }
                case DOWNLOADED:{
                    promise.resolve(3);
                    break;
                }
                default: {
                    promise.resolve(1);
                    break;
                }
            }
        } else {
            promise.reject(new IllegalArgumentException("id is null"));
        }

    }

    @ReactMethod
    public void cancelDownloadingVideo(String videoId) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            VideoHelper.cancel(video);
        }
    }

    @ReactMethod
    public void removeFromWatched(String id) {

    }

    @ReactMethod
    public void removeFromWatchlist(String itemId, String itemType, Promise promise) {
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(itemType)) {
            promise.reject(new IllegalArgumentException("id or type is empty"));
            return;
        }

        IItem item = null;
        if (itemType.toLowerCase().equals("video")) {
            item = LVATabUtilities.vidAppVideos.get(itemId);
        } else {
            item = LVATabUtilities.vidAppTabs.get(itemId);
        }

        if (item != null) {
            BrowseRepository.getInstance(item).deleteWatchList(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // A successful HTTP response resolves with the item id and any other response
                    // rejects; the refresh broadcast is sent in both cases but not on network
                    // failure.
                    if (response.isSuccessful()) {
                        promise.resolve(itemId);
                    } else {
                        promise.reject(new NullPointerException());
                    }
                    SendBroadcast.refreshWatchList();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    promise.reject(t);
                }
            });
        } else {
            promise.reject(new IllegalArgumentException("item not loaded: " + itemId));
        }
    }

    @ReactMethod
    public void dismissModalVCAndCompletePastVideo(String videoId, String date) {
        if (LVATabUtilities.mainActivity != null) {
            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LVATabUtilities.mainActivity.onBackPressed();
                    ScheduleAndTrackHandler.getInstance().onCompletePreviously(videoId, date);
                }
            });
        }
    }

    @ReactMethod
    public void isUsingNewMyLibrary(Promise promise) {
        if (LVATabUtilities.mainTabs != null) {
            for (Tab tab : LVATabUtilities.mainTabs) {
                if (tab.getTemplateId().equals("33")) {
                    promise.resolve(true);
                    return;
                }
            }
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void downloadVideoWithNotification(String videoId, boolean isHidden) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            if (isHidden) {
                DownloadSharePreferences.getInstance().addPendingVideos(videoId,
                        "hide_from_downloaded");
            }
            VideoDownloader.getInstance().download(video);
        }
    }

    @ReactMethod
    public void getAppInfo(com.facebook.react.bridge.Callback result) {
        WritableMap appInfo = new WritableNativeMap();
        Context context = getReactApplicationContext();
        if (context == null) return;
        appInfo.putString("CFBundleShortVersionString", GetPropertiesApp.getVersionName());
        appInfo.putInt("CFBundleVersion", GetPropertiesApp.getCurrentVersionApp());
        appInfo.putString("APP_BUILD_DATE", context.getString(R.string.APP_BUILD_DATE));
        appInfo.putString("APP_BUILD_TIME", context.getString(R.string.APP_BUILD_DATE));
        appInfo.putString("AND_BRANCH", context.getString(R.string.ANDROID_BRANCH));
        appInfo.putString("AND_COMMIT_HASH", context.getString(R.string.ANDROID_COMMIT_HASH));
        appInfo.putString("AND_MERGE_DATE", context.getString(R.string.ANDROID_MERGE_DATE));
        appInfo.putString("AND_MERGE_TIME", context.getString(R.string.ANDROID_MERGE_DATE));
        appInfo.putString("RN_BRANCH", context.getString(R.string.RN_BRANCH));
        appInfo.putString("RN_COMMIT_HASH", context.getString(R.string.RN_COMMIT_HASH));
        appInfo.putString("RN_MERGE_DATE", context.getString(R.string.RN_MERGE_DATE));
        appInfo.putString("RN_MERGE_TIME", context.getString(R.string.RN_MERGE_DATE));
        result.invoke(null, appInfo);
    }

    @ReactMethod
    public void getVideoFilesURL(String id, com.facebook.react.bridge.Callback result) {
        Video video = LVATabUtilities.vidAppVideos.get(id);
        if (video != null) {
            if (video.isAudio()) {
                String url = Config.getUrlMp3(video.getOriginalFilename());
                List<String> list = new ArrayList<>(1);
                list.add(url);
                result.invoke(null, new Gson().toJson(list));
            } else {
                Map<String, File> files = video.getFiles();
                List<String> urls = new ArrayList<>();

                if (files != null && files.size() > 0) {
                    for (File file : files.values()) {
                        // A file counts as playable when it has a positive resolution or is an HLS
                        // or MPD stream; other files are skipped.
                        if (file.getResolution() > 0 || file.getType().equals("HLS") || file.getType().equals("MPD")) {
                            urls.add(file.getUrl());
                        }
                    }
                }
                if (urls.size() == 0) {
                    // With no usable cached files, the list is fetched remotely by source id.
                    new GettingFilesVHXUseCase(video.getSourceId()).execute(new retrofit2.Callback<List<File>>() {
                        @Override
                        public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                            List<String> list = new ArrayList<>();
                            if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                                if (video.getFiles() == null) {
                                    video.setFiles(new HashMap<>());
                                }
                                // Every returned file is cached on the video under its save key,
                                // including ones filtered out of the URL list, so later calls can
                                // use the cached map without a request.
                                for (File file : response.body()) {
                                    if (file.getResolution() > 0 || file.getType().equals("HLS") || file.getType().equals("MPD")) {
                                        list.add(file.getUrl());
                                    }
                                    video.getFiles().put(file.getKeySaveMap(), file);
                                }
                            } else {
                                // An unsuccessful or empty response is logged as a non-fatal
                                // issue, and JS still receives the empty list built above.
                                IssueLoggingReport.addLoggingError(call);
                                IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                            }
                            result.invoke(null, new Gson().toJson(list));
                        }

                        @Override
                        public void onFailure(Call<List<File>> call, Throwable t) {
                            // On transport failure JS receives "[]" before the error is logged.
                            result.invoke(null, new Gson().toJson(Collections.emptyList()));
                            IssueLoggingReport.addLoggingError(call);
                            IssueLoggingReport.logReportIssue(t);
                        }
                    });
                } else {
                    result.invoke(null, new Gson().toJson(urls));
                }
            }
        } else {
            result.invoke(null, new Gson().toJson(Collections.emptyList()));
        }
    }

    @ReactMethod
    public void loggingAPISentryEvent(String url, String message) {
        IssueLoggingReport.addLoggingError(url, message);
        IssueLoggingReport.logReportIssue(new ReactNoCrashSoftException(message));
    }


}
