package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared data derived from the app properties.
 */
public class DataProvider {
    private static final DataProvider provider = new DataProvider();

    private String comingSoonSource;
    private Set<String> comingSoonIds = new HashSet<>();

    public static DataProvider getProvider() {
        return provider;
    }

    /**
     * Tells whether the item is "coming soon" (listed in the app property ComingSoonItemIds,
     * separated by commas).
     */
    public boolean isSetContainItemId(String itemId) {
        String source = LVATabUtilities.getAppProperty("ComingSoonItemIds");
        // The set is rebuilt only when the property text changes; otherwise the cached set is
        // used.
        if (!source.equals(comingSoonSource)) {
            comingSoonSource = source;
            comingSoonIds = new HashSet<>();
            for (String id : Arrays.asList(source.split(","))) {
                // Ids are trimmed and blanks dropped, e.g. " 12, ,34" gives {"12", "34"}.
                if (!id.trim().isEmpty()) {
                    comingSoonIds.add(id.trim());
                }
            }
        }
        // The match is exact: itemId is not trimmed, and null is never contained.
        return itemId != null && comingSoonIds.contains(itemId);
    }
}
