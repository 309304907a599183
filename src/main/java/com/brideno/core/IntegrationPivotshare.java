/*
 * Fetches JSON from the Pivotshare service and merges each media object into the shared video
 * cache LVATabUtilities.vidAppVideos. Every public entry point builds its URL from baseURL, so
 * baseURL must be set first. get() queues a GET on the shared Volley queue. The success callbacks
 * parse the answer and pass each media object to updateVideo, then fill either a tab's items
 * (getTabMedia) or the static featureMedia and latestMedia lists (getListMedia). Volley delivers
 * both callbacks on the main thread, where these static maps and the list pages are changed.
 */
package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of a Pivotshare-hosted catalogue (data source "Pivotshare"). The media it fetches go
 * into LVATabUtilities.vidAppVideos and the items of the requested tab.
 */
public class IntegrationPivotshare {
    public static final String PIVOT_SHARE = "Pivotshare";
    public static final String SUBSCRIPTION = "subscription";

    /** Base URL of the Pivotshare service, ending with "/"; set from the app data file. */
    public static String baseURL = "";
    /** Items of the home carousel. */
    public static List<Feature> featureMedia = new ArrayList<>();
    /** Latest videos, keyed by videoId. */
    public static Map<String, Video> latestMedia = new LinkedHashMap<>();

    public interface ListenerResponse {
        void success(String data);

        void fail(String error);
    }

    /**
     * Fetches one media item and refreshes the cached video (title, files, chapters...) before
     * calling success.
     */
    public static void getMedia(final String videoId, final ListenerResponse listener) {
        get(baseURL + "media/" + videoId, new ListenerResponse() {
            @Override
            public void success(String data) {
                try {
                    // A null tab id and position -1 leave the video's tab and position as they
                    // were. A parse error goes to this wrapper's fail, so the caller hears fail
                    // rather than success.
                    updateVideo(new JSONObject(data), null, -1);
                } catch (JSONException e) {
                    fail(e.getMessage());
                    return;
                }
                if (listener != null) listener.success(data);
            }

            @Override
            public void fail(String error) {
                if (listener != null) listener.fail(error);
            }
        });
    }

    public static void getCategoryMedia(String tabId, ListenerResponse listener) {
        getTabMedia("categories", tabId, listener);
    }

    public static void getCollectionMedia(String tabId) {
        getTabMedia("collections", tabId, null);
    }

    public static void getAuthorMedia(String tabId) {
        getTabMedia("authors", tabId, null);
    }

    /**
     * kind is the URL path segment: for kind "collections" and a tab whose source id is "77", the
     * URL is baseURL + "collections/77/media". A missing tab or an empty source id uses tabId
     * itself.
     */
    private static void getTabMedia(String kind, final String tabId, final ListenerResponse listener) {
        Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        String sourceId = tab != null && !TextUtils.isEmpty(tab.getSourceId()) ? tab.getSourceId() : tabId;
        get(baseURL + kind + "/" + sourceId + "/media", new ListenerResponse() {
            @Override
            public void success(String data) {
                try {
                    JSONArray media = new JSONObject(data).getJSONArray("media");
                    // Items are gathered here and merged into the tab only after the whole array
                    // has parsed. A bad entry therefore leaves the tab's items untouched, though
                    // videos updated before it stay updated.
                    Map<String, TabItem> items = new HashMap<>();
                    for (int i = 0; i < media.length(); i++) {
                        // Positions are 1-based: entry i = 0 becomes position 1 on both the video
                        // and its item.
                        Video video = updateVideo(media.getJSONObject(i), tabId, i + 1);
                        TabItem item = new TabItem();
                        item.setDataSource(PIVOT_SHARE);
                        item.setType("video");
                        item.setTabId(tabId);
                        item.setChildId(video.getVideoId());
                        item.setPosition(i + 1);
                        // A video id repeated in the answer keeps only the later item and its
                        // position.
                        items.put(video.getVideoId(), item);
                    }
                    Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                    if (tab != null) {
                        // putAll adds to the items already there and replaces those with the same
                        // video id. Items missing from this answer are kept, and the media count
                        // includes them.
                        tab.getTabItems().putAll(items);
                        tab.setMediaCount(tab.getTabItems().size());
                    }
                } catch (JSONException e) {
                    fail(e.getMessage());
                    return;
                }
                if (listener != null) listener.success(data);
            }

            @Override
            public void fail(String error) {
                Log.e("BRIDENO", "Pivotshare media of " + tabId + " not loaded: " + error);
                if (listener != null) listener.fail(error);
            }
        });
    }

    /**
     * Fills the home tab's carousel (featureMedia) and latest videos (latestMedia), in the
     * service's order.
     */
    public static void getHomeMedia() {
        // Both lists are emptied before two separate requests whose answers may arrive in either
        // order. Each answer fills only its own list, and a failed request leaves its list empty.
        featureMedia.clear();
        latestMedia.clear();
        getListMedia("featured");
        getListMedia("latest");
    }

    private static void getListMedia(final String list) {
        get(baseURL + list, new ListenerResponse() {
            @Override
            public void success(String data) {
                try {
                    JSONArray media = new JSONObject(data).getJSONArray("media");
                    for (int i = 0; i < media.length(); i++) {
                        Video video = updateVideo(media.getJSONObject(i), null, -1);
                        // The featured list keeps only video ids, as "media" features. The latest
                        // list keeps the videos themselves, with their 1-based order as tab
                        // position, and a repeated id keeps its first place in the LinkedHashMap.
                        if (list.equals("featured")) {
                            featureMedia.add(new Feature("media", video.getVideoId()));
                        } else {
                            video.setTabItemPosition(String.valueOf(i + 1));
                            latestMedia.put(video.getVideoId(), video);
                        }
                    }
                    // Home is built at start, before these answers: the list pages are rebuilt with them.
                    for (Fragment page : TabLayoutNavigator.getFragments()) {
                        if (page instanceof CollectionOrVideoTab) TabLayoutNavigator.refreshFragment(page);
                    }
                } catch (JSONException e) {
                    fail(e.getMessage());
                }
            }

            @Override
            public void fail(String error) {
                Log.e("BRIDENO", "Pivotshare " + list + " media not loaded: " + error);
            }
        });
    }

    /**
     * Creates or refreshes the cached video of one media object. Chapter start times arrive in
     * seconds and are kept in milliseconds.
     */
    private static Video updateVideo(JSONObject media, String tabId, int position) throws JSONException {
        // getString throws when "id" is missing, which ends the caller's whole parse at that
        // entry.
        String id = media.getString("id");
        // The cache is keyed by the Pivotshare id, so getMedia and every list refresh the same
        // Video object rather than adding copies.
        Video video = LVATabUtilities.vidAppVideos.get(id);
        if (video == null) {
            video = new Video();
            video.setVideoId(id);
            LVATabUtilities.vidAppVideos.put(id, video);
        }
        video.setSourceId(id);
        video.setDataSource(PIVOT_SHARE);
        video.setType("video");
        if (tabId != null) {
            video.setTabId(tabId);
            video.setTabItemPosition(String.valueOf(position));
        }
        // Keys absent from this answer keep the values already stored, so a short list entry does
        // not erase fields that a full getMedia answer filled.
        if (media.has("title")) video.setTitle(media.optString("title"));
        if (media.has("description")) video.setDescription(media.optString("description"));
        // optLong gives 0 for an unreadable number and drops any fraction, so 61.9 is stored as
        // "61".
        if (media.has("duration")) video.setDurationSeconds(String.valueOf(media.optLong("duration")));
        video.setThumbnails(media.optString("thumbnail"));

        JSONArray chapters = media.optJSONArray("chapters");
        if (chapters != null) {
            List<Chapter> chapterList = new ArrayList<>();
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                // Converts seconds to milliseconds, rounded: a startTime of 12.5 becomes 12500,
                // and a missing one becomes 0.
                long startMs = Math.round(chapter.optDouble("startTime", 0) * 1000);
                chapterList.add(new Chapter(chapter.optString("title"), String.valueOf(startMs)));
            }
            // A chapters array replaces the whole list; without one, the earlier list stays.
            video.setChapterList(chapterList);
        }

        JSONArray files = media.optJSONArray("files");
        if (files != null) {
            Gson gson = new Gson();
            Map<String, File> fileMap = new LinkedHashMap<>();
            for (int i = 0; i < files.length(); i++) {
                File file = gson.fromJson(files.getJSONObject(i).toString(), File.class);
                // Files that share a key collapse to the last one: two "HLS" entries without
                // keySaveMap leave one.
                fileMap.put(file.getKeySaveMap(), file);
            }
            video.setFiles(fileMap);
        }
        return video;
    }

    private static void get(String url, final ListenerResponse listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.fail(String.valueOf(error));
            }
        });
        requestQueue().add(request);
    }

    /**
     * The app's shared Volley queue, made on first use. Built from its parts: Volley.newRequestQueue
     * also links Volley's Apache HTTP client stack (AndroidHttpClient), which the platform no longer has.
     */
    public static RequestQueue requestQueue() {
        // Made once and kept in LVATabUtilities, so IntegrationYouTube uses the same queue.
        // start() launches the dispatcher threads; requests added to an unstarted queue would
        // never run.
        if (LVATabUtilities.volleyRequestQueue == null) {
            LVATabUtilities.volleyRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            LVATabUtilities.volleyRequestQueue.start();
        }
        return LVATabUtilities.volleyRequestQueue;
    }
}
