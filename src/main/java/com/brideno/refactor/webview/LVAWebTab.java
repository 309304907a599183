/*
 * Shows one WebView for each view lifetime. It loads the tab's "Website" property with JavaScript
 * and DOM storage enabled, and its WebViewClient callbacks show and hide a spinner. The fragment's
 * pause, resume and view destruction are forwarded to the WebView. Back presses are consumed while
 * the page history can still go back.
 */
package com.brideno.refactor.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.toolbar.BaseToolbarFragment;

/**
 * Website tab (template 5): the tab's "Website" URL in a web view, with the tab toolbar.
 */
public class LVAWebTab extends BaseToolbarFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView. Between those points it is null, which is
     * why each lifecycle method checks it first.
     */
    private WebView webView;

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        LVAWebTab fragment = new LVAWebTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_tab, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        final ProgressBar loading = view.findViewById(R.id.web_tab_loading);
        webView = view.findViewById(R.id.web_tab_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links that are followed load inside this view instead of being
        // handed to a browser app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });

        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        // A missing tab or a missing "Website" entry both lead to a null URL.
        String url = tab != null ? tab.getProperties().get("Website") : null;
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            // Without a URL no page starts, so onPageFinished never runs. Without this line the
            // spinner would stay visible for good.
            loading.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Back goes through the page history first.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Returning false leaves the back press to the caller once there is no page history left.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super and then set to null, so any later pause or resume call skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
