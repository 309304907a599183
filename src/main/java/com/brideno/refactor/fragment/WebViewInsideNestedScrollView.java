/*
 * Shows a website tab as a sub-nav page. The tab is looked up by its id in
 * LVATabUtilities.vidAppTabs, and its "Website" property is loaded into a web view with JavaScript
 * and DOM storage turned on. The web view is destroyed when the fragment's view goes away.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;

/**
 * A website tab shown as a sub-nav page: the tab's "Website" URL in a web view inside a
 * NestedScrollView, so it scrolls with the collapsing sub-nav bar.
 */
public class WebViewInsideNestedScrollView extends LVAFragment {

    /**
     * Kept so onDestroyView can destroy the same web view that onCreateView set up.
     */
    private WebView webView;

    public static Fragment newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        WebViewInsideNestedScrollView fragment = new WebViewInsideNestedScrollView();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_nested, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        webView = view.findViewById(R.id.web_nested_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing URLs to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // An unknown tab id leaves url null, so the page stays blank.
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        String url = tab != null ? tab.getProperties().get("Website") : null;
        // A missing or empty URL loads nothing.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was never built; clearing the field lets the destroyed
        // web view be released.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
