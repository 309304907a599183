/*
 * Both methods overwrite the decor view's system UI flags, so neither keeps flags that were set
 * elsewhere.
 */
package com.brideno.utilities;

import android.app.Activity;
import android.view.View;

/**
 * Switches the window between immersive full screen and the normal system bars.
 */
public class UISystemHelper {
    public static void hideSystemUI(Activity activity) {
        // The LAYOUT flags lay content out as if the bars were hidden, so content does not jump
        // when a swipe briefly brings them back. IMMERSIVE_STICKY hides the bars again afterwards.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void showSystemUI(Activity activity) {
        // Replacing the whole flag set with LAYOUT_STABLE clears the hide and fullscreen flags,
        // and the bars come back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
