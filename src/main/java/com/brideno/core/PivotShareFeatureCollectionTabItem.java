package com.brideno.core;

/**
 * Row holding the Pivotshare featured-collections strip.
 */
public class PivotShareFeatureCollectionTabItem extends TabItem {
    @Override
    public boolean isPivotShareFeatureCollection() {
        return true;
    }
}
