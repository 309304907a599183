package com.brideno.refactor.search;

import com.facebook.react.bridge.ReadableArray;

/**
 * A search request from JS: text, an optional collection to search in, selected filter tags and a
 * duration range in seconds.
 */
public class SearchParam {
    /**
     * As built by getSearchParam, text is trimmed and never null, while tabId and selectedTags may
     * be null.
     */
    final String text;
    final String tabId;
    final ReadableArray selectedTags;
    /**
     * 0 and Integer.MAX_VALUE mean unbounded.
     */
    final int minDuration;
    final int maxDuration;

    SearchParam(String text, String tabId, ReadableArray selectedTags, int minDuration, int maxDuration) {
        this.text = text;
        this.tabId = tabId;
        this.selectedTags = selectedTags;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }
}
