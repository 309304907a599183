/*
 * Gathers into one batch the ids of YouTube videos still lacking a title or duration, plus tab
 * video items absent from the video cache. It asks the YouTube service for all of them in one GET
 * on the shared Volley queue, then writes each answer's title and duration into
 * LVATabUtilities.vidAppVideos. The loading flag keeps a second batch from starting until the
 * first answer or error arrives.
 */
package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads titles and durations of YouTube videos.
 */
public class IntegrationYouTube {
    /** Base URL of the YouTube service, ending with "/"; set from the app data file. */
    public static String baseURL = "";

    /**
     * Set just before the request is queued and cleared in both callbacks, including after an
     * unreadable answer, so a later call can retry.
     */
    private static boolean loading = false;

    /**
     * Asks for every YouTube video still missing its title or duration, and for every video item of
     * a tab not yet cached, and caches the answers. Does nothing while an earlier call is pending.
     */
    public static synchronized void loadDurationsAndTitles() {
        if (loading) {
            return;
        }
        // A LinkedHashSet sends an id once, in the order found, even when a video and a tab item
        // both need it.
        Set<String> ids = new LinkedHashSet<>();
        try {
            collectIds(ids);
        } catch (ConcurrentModificationException e) {
            // The caches changed meanwhile; the caller asks again a second later.
            return;
        }
        // A video whose source id and video id are both empty adds "", which is dropped here.
        ids.remove("");
        if (ids.isEmpty()) {
            return;
        }
        loading = true;
        // Ids a and b give baseURL + "videos?id=a,b".
        String url = baseURL + "videos?id=" + TextUtils.join(",", ids);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray items = new JSONObject(response).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        store(items.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    Log.e("BRIDENO", "YouTube answer not readable", e);
                }
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "YouTube information not loaded: " + error);
                loading = false;
            }
        });
        IntegrationPivotshare.requestQueue().add(request);
    }

    private static void collectIds(Set<String> ids) {
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (video.getDataSource().equals("YouTube")
                    && (TextUtils.isEmpty(video.getTitle()) || TextUtils.isEmpty(video.getDurationSeconds()))) {
                ids.add(TextUtils.isEmpty(video.getSourceId()) ? video.getVideoId() : video.getSourceId());
            }
        }
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            for (TabItem item : tab.getTabItems().values()) {
                // Only a childId that is not a cache key counts, so an item whose video is cached
                // under another key is still asked for.
                if (item.getType().equals("video") && !LVATabUtilities.vidAppVideos.containsKey(item.getChildId())) {
                    ids.add(item.getChildId());
                }
            }
        }
    }

    private static void store(JSONObject item) throws JSONException {
        String id = item.getString("id");
        Video video = LVATabUtilities.vidAppVideos.get(id);
        if (video == null) {
            // Falls back to scanning YouTube videos whose source id equals the answered id; the
            // first match wins.
            for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
                if (entry.getValue().getDataSource().equals("YouTube") && id.equals(entry.getValue().getSourceId())) {
                    video = entry.getValue();
                    break;
                }
            }
        }
        // An answer that matches no cached video becomes a new one keyed by its id, which is how
        // uncached tab items get their video.
        if (video == null) {
            video = new Video();
            video.setVideoId(id);
            video.setSourceId(id);
            video.setDataSource("YouTube");
            video.setType("video");
            LVATabUtilities.vidAppVideos.put(id, video);
        }
        // Missing fields still overwrite: the title becomes "" and the duration "0". Since "0" is
        // not empty, only an empty title brings the video back into a later batch.
        video.setTitle(item.optString("title"));
        video.setDurationSeconds(String.valueOf(item.optLong("duration")));
    }
}
