/*
 * Shows one URL in a full-screen web view coloured from the app's properties. newInstance stores
 * the URL in the arguments, and onCreateView reads it to load the page. The toolbar button closes
 * the screen through FullScreenNavigator, while onBackPressed first steps back through the page
 * history. A spinner shows while a page loads, and the toolbar title follows the page.
 */
package com.brideno.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.toolbar.SetUpToolbar;

/**
 * Full-screen web view of one URL, with a back button and the page title.
 */
public class LVADetailsWebViewFragment extends LVAFragment {

    private static final String URL = "url";

    private WebView webView;

    public static LVADetailsWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        LVADetailsWebViewFragment fragment = new LVADetailsWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        view.findViewById(R.id.web_view_toolbar).setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());

        ImageButton back = view.findViewById(R.id.web_view_back);
        back.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenNavigator.back();
            }
        });

        final TextView title = view.findViewById(R.id.web_view_title);
        final ProgressBar loading = view.findViewById(R.id.web_view_loading);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set and no URL override, links open inside this view; the callbacks
        // toggle the spinner.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
                // Runs on every finished page, including pages reached by going back, so the title
                // tracks the page shown.
                SetUpToolbar.setupTitleToolbar(title, view.getTitle());
            }
        });
        // Without arguments, as when the fragment is made other than by newInstance, an empty URL
        // is loaded.
        webView.loadUrl(getArguments() != null ? getArguments().getString(URL, "") : "");
        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Returning false leaves the back press to the caller.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Nulled so that a back press after the view is gone returns false instead of using a
            // destroyed view.
            webView = null;
        }
        super.onDestroyView();
    }
}
