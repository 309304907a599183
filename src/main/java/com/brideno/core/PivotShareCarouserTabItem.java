package com.brideno.core;

/**
 * Row holding the Pivotshare featured-media carousel.
 */
public class PivotShareCarouserTabItem extends TabItem {
    @Override
    public boolean isPivotShareCarousel() {
        return true;
    }
}
