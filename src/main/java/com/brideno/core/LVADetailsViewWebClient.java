package com.brideno.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.brideno.refactor.navigator.MainActivity;

/**
 * WebViewClient of a collection's About text: a tapped link is opened by the activity in the
 * app that handles it instead of inside the small web view.
 */
public class LVADetailsViewWebClient extends WebViewClient {

    private MainActivity activity;

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * WebView calls this form before API 24 (N) and the request form from API 24 on. Both go
     * through openLink.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(url);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(request.getUrl().toString());
    }

    /**
     * Without an activity the web view loads the link itself.
     */
    private boolean openLink(String url) {
        if (activity == null || url == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true even when no app can handle the link, so the small web view never loads it.
        return true;
    }
}
