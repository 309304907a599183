/*
 * Shows short toasts about download state (waiting for a connection, started, failed). Each one
 * goes through a single helper that resolves the string resource, localizes it and places the
 * toast at the top of the screen.
 */
package com.brideno.refactor.download;

import android.view.Gravity;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Notices shown at the top of the screen for collection downloads.
 */
public class LVATopToast {

    /**
     * Queued: waiting for a (Wi-Fi) connection.
     */
    public static void showPending() {
        show(R.string.download_pending_connection);
    }

    public static void showNowDownload() {
        show(R.string.download_started);
    }

    public static void showFail() {
        show(R.string.download_failed_try_later);
    }

    private static void show(int message) {
        Toast toast = Toast.makeText(LVATabUtilities.context,
                LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(message)), Toast.LENGTH_SHORT);
        // Centred at the top, pushed down by 64 dp, which is converted to pixels for the screen
        // density.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, LVATabUtilities.dpToPx(64));
        toast.show();
    }
}
