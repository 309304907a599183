package com.brideno.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.toolbar.BaseToolbarFragment;
import com.brideno.refactor.webview.FormatFontContentWeb;

/**
 * "About" tab (template 4): the tab's description as HTML, with the tab toolbar.
 */
public class AboutTab extends BaseToolbarFragment {

    private static final String BOTTOM_MARGIN = "bottomMargin";

    private WebView webView;

    public static AboutTab newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        AboutTab fragment = new AboutTab();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds space below the text, for the About tab shown inside the "More" page.
     */
    public void setBottomMargin(boolean bottomMargin) {
        if (getArguments() != null) {
            getArguments().putBoolean(BOTTOM_MARGIN, bottomMargin);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        if (getArguments() != null && getArguments().getBoolean(BOTTOM_MARGIN)) {
            View scroll = view.findViewById(R.id.about_scroll);
            scroll.setPadding(0, 0, 0, LVATabUtilities.dpToPx(56));
        }

        webView = view.findViewById(R.id.about_web_view);
        webView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        LVADetailsViewWebClient client = new LVADetailsViewWebClient();
        client.setActivity(LVATabUtilities.mainActivity);
        webView.setWebViewClient(client);

        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        String description = tab != null ? tab.getDescription() : "";
        String html = new FormatFontContentWeb(inflater.getContext()).formatFontContentWeb(description, GetPropertiesApp.getColorText());
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        return view;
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
