/*
 * Plays a YouTube video by loading its embed URL with autoplay=1 in a full-size WebView created in
 * code. The id is given through setVideoId before the fragment is shown. It is saved in the
 * instance state, so a recreated fragment loads the same video. The web view follows the
 * fragment's lifecycle: it is resumed and paused with the fragment and destroyed with its view.
 */
package com.brideno.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen player for a video whose data source is "YouTube": the service's embedded player
 * page (IntegrationYouTube.baseURL + "embed/" + id) in a web view.
 */
public class YouTubeFragment extends LVAFragment {
    private static final String SOURCE_VIDEO_ID = "source_video_id";
    private String videoId;
    private WebView webView;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id already set through setVideoId wins over the saved one. With neither, no URL is
        // loaded and the view stays black.
        if (videoId == null && savedInstanceState != null) {
            videoId = savedInstanceState.getString(SOURCE_VIDEO_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.BLACK);
        WebSettings settings = webView.getSettings();
        // The embedded player needs JavaScript. Lifting the user-gesture rule lets autoplay start
        // without a tap.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The plain WebViewClient keeps page loads inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        if (videoId != null) {
            webView.loadUrl(IntegrationYouTube.baseURL + "embed/" + videoId + "?autoplay=1");
        }
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SOURCE_VIDEO_ID, videoId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // Pausing the web view as the fragment pauses stops playback while the screen is
            // hidden.
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
