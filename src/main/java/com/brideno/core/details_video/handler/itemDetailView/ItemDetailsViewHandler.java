/*
 * Builds the description display of a video detail screen from one description string.
 * setupItemDetail chooses between a collapsible text inserted under the title and an About-tab
 * view, either a web view for text with tags or a scroll view holding a TextView. When the layout
 * has neither tab view, it falls back to the collapsible text. The other public methods act only
 * on the views that choice set, so they do nothing until setupItemDetail has run and again after
 * onDestroy. isSegmentItemDetail reports the choice to the caller.
 */
package com.brideno.core.details_video.handler.itemDetailView;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.details_video.views.ExpandableTextView;
import com.brideno.core.details_video.views.LVATabLayoutDetailVideoState;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows a video's description in the style of app property "ItemDetailsView". "PlainText" puts
 * a collapsible text under the title (a tap on the title expands or collapses it). Any other
 * style gives the description its own About tab: HTML in web_about_tab, plain text in
 * nested_text_tab.
 */
public class ItemDetailsViewHandler {
    private static final String PLAIN_TEXT = "PlainText";
    private static final String KEY_EXPANDED = "item_details_expanded";
    /**
     * Matches "<" followed by a letter up to the next ">", such as "<p>" or "<b class=x>". "5 < 6"
     * and a lone "</p>" do not match.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z][^>]*>");

    private final ViewGroup root;
    private final String description;
    private boolean segmentItemDetail = false;
    private ExpandableTextView plainText;
    private WebView webAboutTab;
    private NestedScrollView nestedTextTab;

    private ItemDetailsViewHandler(ViewGroup root, String description) {
        this.root = root;
        // A null description becomes "", so setupItemDetail returns early instead of failing on
        // it.
        this.description = description == null ? "" : description;
    }

    public static ItemDetailsViewHandler instance(ViewGroup root, String description) {
        return new ItemDetailsViewHandler(root, description);
    }

    /**
     * The About entry itself is added by the caller when isSegmentItemDetail() is true.
     */
    public void setupItemDetail(ViewGroup root, Video video, String style, List<LVATabLayoutDetailVideoState> tabs) {
        // Empty text or the literal text "null" shows nothing; segmentItemDetail stays false, so
        // no About tab is added.
        if (TextUtils.isEmpty(description) || "null".equals(description)) {
            return;
        }
        // A missing style counts as PlainText.
        if (style == null || PLAIN_TEXT.equals(style)) {
            setupPlainText(root);
            return;
        }
        // Set before the views are looked up and reset below if neither is in the layout.
        segmentItemDetail = true;
        // find() searches the whole text, so "Intro <b>new</b>" goes to the web view.
        if (HTML_TAG.matcher(description).find()) {
            webAboutTab = root.findViewById(R.id.web_about_tab);
        } else {
            nestedTextTab = root.findViewById(R.id.nested_text_tab);
            // The child-count check keeps a repeated call from adding a second TextView.
            if (nestedTextTab != null && nestedTextTab.getChildCount() == 0) {
                TextView text = new TextView(root.getContext());
                text.setText(description);
                text.setTextColor(GetPropertiesApp.getTextNormal());
                FontHandler.setupFontForRest(text);
                nestedTextTab.addView(text);
            }
        }
        // Neither tab view is in the layout, so the collapsible text is used and no About tab is
        // reported.
        if (webAboutTab == null && nestedTextTab == null) {
            segmentItemDetail = false;
            setupPlainText(root);
            return;
        }
        if (webAboutTab != null) {
            webAboutTab.getSettings().setJavaScriptEnabled(false);
            webAboutTab.setBackgroundColor(GetPropertiesApp.getBackgroundDescription());
            // The description is loaded as an HTML string, not from a URL.
            webAboutTab.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }
        // Tab content starts hidden until displayAboutTab(true).
        displayAboutTab(false);
    }

    /**
     * The text goes right below the title, collapsed.
     */
    private void setupPlainText(ViewGroup root) {
        View title = root.findViewById(R.id.fullScreenPreviewVideoTitle);
        // If the title is missing, nothing is shown and plainText stays null, so toggling and
        // state saving do nothing.
        if (title == null || !(title.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) title.getParent();
        // The view starts collapsed, because its constructor collapses it.
        plainText = new ExpandableTextView(root.getContext());
        plainText.setText(Html.fromHtml(description));
        plainText.setTextColor(GetPropertiesApp.getTextNormal());
        FontHandler.setupFontForRest(plainText);
        plainText.setPadding(0, LVATabUtilities.dpToPx(4), 0, LVATabUtilities.dpToPx(4));
        plainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatusIvExpand();
            }
        });
        // Inserts right after the title: a title at index 2 puts the text at index 3.
        parent.addView(plainText, parent.indexOfChild(title) + 1);
    }

    public boolean isSegmentItemDetail() {
        return segmentItemDetail;
    }

    public void displayAboutTab(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (webAboutTab != null) {
            webAboutTab.setVisibility(visibility);
        }
        if (nestedTextTab != null) {
            nestedTextTab.setVisibility(visibility);
        }
    }

    /**
     * Toggles the plain-text description between collapsed and expanded.
     */
    public void updateStatusIvExpand() {
        // Null in About-tab mode or when the title was not found.
        if (plainText == null) {
            return;
        }
        if (plainText.isExpanded()) {
            plainText.collapse();
        } else {
            plainText.expand();
        }
    }

    /**
     * @return true when the web description went back a page
     */
    public boolean goBack() {
        // Consumes the back press only while the web description is visible and has history; false
        // lets the caller handle back normally.
        if (webAboutTab != null && webAboutTab.getVisibility() == View.VISIBLE && webAboutTab.canGoBack()) {
            webAboutTab.goBack();
            return true;
        }
        return false;
    }

    /**
     * While the toolbar no longer collapses (frozen), the About content scrolls on its own.
     */
    public void handleScroll(boolean frozen) {
        // While frozen, nested scrolling is off, so the content scrolls itself instead of passing
        // the scroll to its parents.
        if (webAboutTab != null) {
            webAboutTab.setNestedScrollingEnabled(!frozen);
        }
        if (nestedTextTab != null) {
            nestedTextTab.setNestedScrollingEnabled(!frozen);
        }
    }

    public void onPause() {
        if (webAboutTab != null) {
            webAboutTab.onPause();
        }
    }

    public void onResume() {
        if (webAboutTab != null) {
            webAboutTab.onResume();
        }
    }

    /**
     * After this every method here is a no-op, because all the views are null.
     */
    public void onDestroy() {
        if (webAboutTab != null) {
            webAboutTab.stopLoading();
            webAboutTab = null;
        }
        plainText = null;
        nestedTextTab = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (plainText != null) {
            outState.putBoolean(KEY_EXPANDED, plainText.isExpanded());
        }
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && plainText != null) {
            // A missing key reads as false, which collapses the text.
            plainText.setExpand(savedInstanceState.getBoolean(KEY_EXPANDED));
        }
    }
}
