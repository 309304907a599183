package com.brideno.config;

/**
 * Classifies tab templates by how they lay out their items.
 */
public class TabConfig {
    /**
     * Tile templates show their items as a grid.
     */
    public static boolean isGridLayoutDisplay(String templateName) {
        return "Videos (Tile View - Title Below)".equals(templateName)
                || "Videos (Landscape Tile View)".equals(templateName);
    }

    /**
     * Small-thumbnail templates show their items as a list of rows.
     */
    public static boolean isLinearLayoutDisplay(String templateName) {
        return "Videos (Small Thumbnails)".equals(templateName)
                || "Videos (Collection Details Small Thumbnail)".equals(templateName);
    }
}
