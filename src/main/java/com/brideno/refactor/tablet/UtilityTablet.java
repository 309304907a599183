package com.brideno.refactor.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Layout choices that depend on the screen size.
 */
public class UtilityTablet {
    /**
     * 0 means not yet computed. The value is kept across calls, so a rotation keeps the old count
     * until resetNumberOfColumns().
     */
    private static int numberOfColumns = 0;

    /**
     * Grid columns for the screen: 1 on a phone in portrait, 2 in landscape or on a small tablet,
     * 3 on a large tablet. Kept until resetNumberOfColumns().
     */
    public static int calculateNumberOfColumns(Resources resources) {
        if (numberOfColumns == 0) {
            Configuration configuration = resources.getConfiguration();
            int widthDp = configuration.screenWidthDp;
            // For example, 960 dp wide gives 3, 700 dp gives 2 in either orientation, and a 400 dp
            // portrait phone gives 1.
            if (widthDp >= 900) {
                numberOfColumns = 3;
            } else if (widthDp >= 600 || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 2;
            } else {
                numberOfColumns = 1;
            }
        }
        return numberOfColumns;
    }

    public static void resetNumberOfColumns() {
        numberOfColumns = 0;
    }

    public static boolean isTablet(Context context) {
        // Smallest width ignores orientation, so rotating the device does not change the result.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
