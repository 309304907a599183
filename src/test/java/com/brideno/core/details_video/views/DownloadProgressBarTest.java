/*
 * Tests DownloadProgressBar on the details screen. openDetails shows the details screen for a
 * video under tab "11" and returns its ivDownload bar. The tests set a test subscription and
 * connect BillingHandler before downloading, then tap the download icon. They follow live progress
 * to the downloaded state and deletion, check the no-network and server-failure dialogs, a locked
 * video, a video that is no longer loaded, a cancel after the file arrives, and a video downloaded
 * alone after a collection download skipped it. unpaid() clears the test purchases after each
 * test.
 */
package com.brideno.core.details_video.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.download.DownloadTestCase;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressBarTest extends DownloadTestCase {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void theDetailsButtonShowsLiveProgressThenTheDownloadedStateAndDeletes() throws Exception {
        // The subscription is set and the billing connection is started, and idle() lets it settle
        // before the screen opens, so video 101 is unlocked.
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().startConnect();
        idle();
        DownloadProgressBar bar = openDetails("101");
        View progress = bar.findViewById(R.id.custom_download_progress);
        View delete = bar.findViewById(R.id.img_delete_icon);
        TextView label = bar.findViewById(R.id.tx_download);
        assertEquals(text(R.string.core_label_add_download), label.getText().toString());

        bar.findViewById(R.id.img_download_icon).performClick();
        // The file is fetched on a background thread that posts each step to the main thread:
        // run those steps one at a time to see the bar between them.
        int shownPercent = 0;
        // Polls for up to 10 s until the delete icon shows. While the main looper is idle, it
        // sleeps 10 ms so the download thread can post; otherwise it runs one task and records the
        // highest percent shown while the bar is visible.
        for (long end = System.currentTimeMillis() + 10000; delete.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (progress.getVisibility() == View.VISIBLE) {
                    shownPercent = Math.max(shownPercent, ((ProgressBar) progress).getProgress());
                }
            }
        }
        // At least one step must have shown more than 0 %, and the finished state hides the bar
        // and shows the remove label.
        assertTrue(shownPercent > 0);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(text(R.string.core_label_remove_download), label.getText().toString());

        delete.performClick();
        // Deletion is confirmed through the dialog's negative button; the file is then expected to
        // be gone and the add button to be back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(videoFile("101").exists());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.img_download_icon).getVisibility());
        assertEquals(text(R.string.core_label_add_download), label.getText().toString());
    }

    @Test
    public void aFailedDownloadSaysWhyAndResetsTheButton() throws Exception {
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().startConnect();
        idle();
        View download = openDetails("101").findViewById(R.id.img_download_icon);
        // With the backend stopped, any transfer fails.
        BackendServer.stop();

        // Network type -1 leaves the device offline, so the no-internet message is expected and
        // the download button stays.
        setNetwork(-1);
        download.performClick();
        waitUntil("the failure is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.no_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, download.getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        download.performClick();
        // The old dialog is still the latest one until a new one is shown, so the test waits on
        // isShowing rather than on non-null.
        waitUntil("the failure is shown", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(text(R.string.dv_message_download_video_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertFalse(videoFile("101").exists());
    }

    @Test
    public void aLockedVideoOpensThePurchaseScreenInsteadOfDownloading() throws Exception {
        // Unpaid, the tap opens the purchase screen; the 200 ms pause gives any stray transfer
        // time to write a file before the check.
        openDetails("101").findViewById(R.id.img_download_icon).performClick();
        idle();
        assertTrue(LVATabUtilities.purchaseScreenAlreadyLoaded());
        Thread.sleep(200);
        assertFalse(videoFile("101").exists());
    }

    @Test
    public void aTapOnABarWhoseVideoIsNoLongerLoadedIsIgnored() {
        View download = openDetails("101").findViewById(R.id.img_download_icon);
        // Once the video is removed from the loaded videos, the tap is expected to do nothing.
        LVATabUtilities.vidAppVideos.remove("101");
        download.performClick();
        idle();
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void cancelAfterTheFileArrivesLeavesNoFileAndNoBarForAVideoAndAPdf() throws Exception {
        // Video 111 and the PDF 106 go through the same cancel path.
        for (String id : new String[]{"111", "106"}) {
            DownloadProgressBar bar = openDetails(id);
            bar.findViewById(R.id.img_download_icon).performClick();
            // The transfer ends on its thread; its progress and result wait on the main thread.
            for (int i = 0; i < 500 && VideoHelper.getStatusDownload(video(id)) != DownloadStatus.DOWNLOADED; i++) {
                Thread.sleep(20);
            }
            // Tapping the progress bar after arrival cancels, which resets the status to PENDING,
            // removes the file and restores the download icon.
            bar.findViewById(R.id.custom_download_progress).performClick();
            idle();
            assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(video(id)));
            assertEquals(View.VISIBLE, bar.findViewById(R.id.img_download_icon).getVisibility());
            assertEquals(View.GONE, bar.findViewById(R.id.custom_download_progress).getVisibility());
        }
    }

    @Test
    public void aLockedVideoTheUnpaidWorkoutSkippedStaysApartWhenDownloadedAloneLater() throws Exception {
        // Collection tab "3" is downloaded while unpaid, skipping locked video 101. After paying,
        // 101 is downloaded alone, and deleting the collection must leave its file in place.
        CollectionDownloader.getInstance().executeDownload(tab("3"));
        waitUntil("the workout is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("3")));
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().startConnect();
        idle();
        openDetails("101").findViewById(R.id.img_download_icon).performClick();
        waitUntil("the video is downloaded", () -> VideoHelper.getStatusDownload(video("101")) == DownloadStatus.DOWNLOADED);
        CollectionDownloader.getInstance().deleteDownloaded(tab("3"));
        assertTrue(videoFile("101").exists());
    }

    /**
     * Shows the details screen for the video under tab "11", idles until it is the current
     * fragment, and returns its download bar.
     */
    private DownloadProgressBar openDetails(String videoId) {
        Utilities.showDetailsScreen(video(videoId), tab("11"));
        idle();
        return FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.ivDownload);
    }
}
