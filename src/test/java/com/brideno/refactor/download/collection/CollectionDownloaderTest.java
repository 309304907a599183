/*
 * These Robolectric tests drive the collection download of workout tabs from start to finish. A
 * download starts from the workout screen's button or from CollectionDownloader, runs the video
 * and MP3 downloads of each item, and ends in files on disk, status strings in
 * DownloadSharePreferences and rows of the downloads list. Each test runs with a monthly
 * subscription set before it and cleared after it. Failures come from stopping BackendServer and
 * starting it again on the same port. setNetwork changes the connection type, and the tests check
 * that a NetworkChangeReceiver is registered while a download waits for a suitable connection.
 * Downloads finish off the main thread, so the tests poll with waitUntil.
 */
package com.brideno.refactor.download.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.brideno.audio.DownloadMp3ProgressBar;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.download.DownloadTestCase;
import com.brideno.refactor.download.NetworkChangeReceiver;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.tab.ui.OverviewWorkoutTab;
import com.brideno.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionDownloaderTest extends DownloadTestCase {

    /**
     * The purchase is set before startConnect so that the connection started here already finds
     * it, and idle() then runs the posted main-thread work before the test body begins.
     */
    @Before
    public void paid() {
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().startConnect();
        idle();
    }

    /**
     * Calling setTestPurchases with no arguments leaves no purchase set, so the subscription does
     * not carry into the next test.
     */
    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void downloadWorkoutFetchesEveryItemWhileShowingItsStatus() throws Exception {
        // Tab "3" counts three items, and the checks at the end show them: videos 101 and 102, and
        // its first resource as an MP3.
        Tab workout = tab("3");
        assertEquals(3, CollectionDownloadHelper.getNumberItemTab(workout));
        View screen = openWorkout();
        TextView button = screen.findViewById(R.id.workout_text);

        // The click changes the status, the button text and the progress bar at once, because each
        // is checked before any idle.
        button.performClick();
        assertEquals(DownloadStatus.DOWNLOADING, CollectionDownloader.getInstance().getDownloadStatus(workout));
        assertEquals(text(R.string.downloading_workout), button.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_download_progress).getVisibility());

        waitUntil("the workout is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(workout));
        // The idle runs the main-thread updates that were posted when the download ended; without
        // it the button could still show the downloading text.
        idle();
        assertEquals(text(R.string.start_workout), button.getText().toString());
        assertTrue(videoFile("101").length() > 0 && videoFile("102").length() > 0);
        assertTrue(Mp3Downloader.getInstance().hasDownloaded(workout.getResources().get(0)));
        // The stored value "collection" records that video 101 came in as part of a collection,
        // unlike a video downloaded on its own.
        assertEquals("collection", DownloadSharePreferences.getInstance().getStatusVideo("101"));
    }

    @Test
    public void aFailedItemPausesTheWorkoutUntilRetryAndAVideoDownloadedAloneStaysApart() throws Exception {
        // Video 101 is downloaded alone first, so the workout later finds one of its videos
        // already on disk.
        VideoHelper.download(video("101"), null);
        waitUntil("one video is downloaded", () -> VideoHelper.getStatusDownload(video("101")) == DownloadStatus.DOWNLOADED);
        View screen = openWorkout();
        // The port is kept so the back-end can come back at the same address that the failed items
        // use.
        int port = BackendServer.getPort();
        BackendServer.stop();

        screen.findViewById(R.id.workout_text).performClick();
        // The bar shows 50 right after the click, before the server failure is reported.
        assertEquals(50, ((DownloadMp3ProgressBar) screen.findViewById(R.id.custom_download_progress)).getValue());
        waitUntil("the failure is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.error_download_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(videoFile("102").exists());

        // The server must be running again before the retry button is tapped, or the retry would
        // fail the same way.
        BackendServer.start(port);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the workout is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("3")));
        assertTrue(videoFile("102").length() > 0);
        // The two rows are the workout and the video 101 that was downloaded alone, which keeps
        // its own entry.
        assertEquals(2, ((RecyclerView) openDownloadsTab().findViewById(R.id.list_item)).getAdapter().getItemCount());
        CollectionDownloader.getInstance().deleteDownloaded(tab("3"));
        // Video 101 survives the workout's deletion because it was also downloaded on its own.
        assertTrue(videoFile("101").exists());
    }

    @Test
    public void wifiOnlyOrOfflineQueuesTheDownloadUntilASuitableConnectionReturns() throws Exception {
        // With the Wi-Fi-only setting on, the click asks for confirmation instead of starting at
        // once.
        SharedPreferences.saveDownloadViaWifiSetting(LVATabUtilities.context, true);
        openWorkout().findViewById(R.id.workout_text).performClick();
        AlertDialog wifiOnly = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.confirm_title_wifi_download_only), shadowOf(wifiOnly).getTitle().toString());
        wifiOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(listensForTheConnection());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The short sleep and the idle give the receiver time to act on the mobile connection, so
        // the checks show that the collection is still "waiting" and nothing was fetched.
        Thread.sleep(200);
        idle();
        assertEquals("waiting", DownloadSharePreferences.getInstance().getStatusCollection("3"));
        assertFalse(videoFile("101").exists());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        waitUntil("the workout is downloaded on Wi-Fi", () -> CollectionDownloader.getInstance().hasDownloaded(tab("3")));
        // Once the queued workout has finished, the receiver is no longer registered.
        assertFalse(listensForTheConnection());

        // The connection type -1 means no network, so the confirmed download of tab "12" reports
        // DOWNLOADING but waits for the connection.
        setNetwork(-1);
        CollectionDownloadHelper.confirmAndStartDownload(tab("12"));
        assertEquals(DownloadStatus.DOWNLOADING, CollectionDownloader.getInstance().getDownloadStatus(tab("12")));
        assertTrue(listensForTheConnection());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        waitUntil("the queued collection is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("12")));
        assertTrue(videoFile("104").length() > 0);

        int port = BackendServer.getPort();
        BackendServer.stop();
        // With the server stopped and no network, the failed download of tab "11" is treated as a
        // lost connection and waits for the receiver, instead of ending.
        setNetwork(-1);
        CollectionDownloader.getInstance().executeDownload(tab("11"));
        waitUntil("the lost connection is noticed", CollectionDownloaderTest::listensForTheConnection);
        BackendServer.start(port);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        waitUntil("the paused collection is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("11")));
        assertTrue(videoFile("103").length() > 0);
    }

    @Test
    public void aReconnectStartsOneDownloadOfTheQueuedCollection() throws Exception {
        // Tab "3" is already downloaded before the test starts, so the reconnect has only tab "12"
        // to fetch.
        CollectionDownloader.getInstance().executeDownload(tab("3"));
        waitUntil("the workout is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("3")));
        setNetwork(-1);
        CollectionDownloadHelper.confirmAndStartDownload(tab("12"));
        BackendServer.stop();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        waitUntil("the failure is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The extra time lets a second download start, if the reconnect were to start one; a
        // second failure dialog would then raise the count above 1.
        Thread.sleep(300);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancellingTheWorkoutDownloadDropsItAndDeletingItFromTheListRemovesItsFiles() throws Exception {
        Tab workout = tab("3");
        View screen = openWorkout();
        TextView button = screen.findViewById(R.id.workout_text);
        button.performClick();
        // Tapping the progress bar cancels the download, and the sleep with the idle lets the
        // cancellation finish before the checks.
        screen.findViewById(R.id.custom_download_progress).performClick();
        Thread.sleep(300);
        idle();
        assertEquals(DownloadStatus.PENDING, CollectionDownloader.getInstance().getDownloadStatus(workout));
        assertEquals(text(R.string.download_workout), button.getText().toString());
        assertFalse(videoFile("101").exists());
        // After the cancel, the stored status of video 101 is empty again, unlike the "collection"
        // value a finished download leaves.
        assertEquals("", DownloadSharePreferences.getInstance().getStatusVideo("101"));

        button.performClick();
        waitUntil("the workout is downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(workout));
        RecyclerView list = openDownloadsTab().findViewById(R.id.list_item);
        assertEquals(1, list.getAdapter().getItemCount());
        // The delete button of the only row removes the workout, its video files and its MP3, and
        // puts its status back to PENDING.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_download).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(videoFile("101").exists() || videoFile("102").exists());
        assertFalse(Mp3Downloader.getInstance().hasDownloaded(workout.getResources().get(0)));
        assertEquals(DownloadStatus.PENDING, CollectionDownloader.getInstance().getDownloadStatus(workout));
    }

    @Test
    public void queuedCollectionsDownloadInTurnAndDeletingOneKeepsTheVideosTheOtherHolds() throws Exception {
        for (String id : new String[]{"3", "12", "11"}) {
            // Each call adds a collection to the queue. The collections run one at a time, so tab
            // "11" is still "waiting" right after the calls.
            CollectionDownloader.getInstance().executeDownload(tab(id));
        }
        assertEquals("waiting", DownloadSharePreferences.getInstance().getStatusCollection("11"));
        // The keys come back in the order the calls were made, so the stored map keeps insertion
        // order.
        assertEquals(Arrays.asList("3", "12", "11"), new ArrayList<>(DownloadSharePreferences.getInstance().getAllRootDownloadedCollection().keySet()));
        waitUntil("all are downloaded", () -> CollectionDownloader.getInstance().hasDownloaded(tab("11"))
                && CollectionDownloader.getInstance().hasDownloaded(tab("3")));

        CollectionDownloader.getInstance().deleteDownloaded(tab("3"));
        // Videos 101 and 102 stay because other queued collections still hold them; the next
        // deletion shows that tab "11" holds 101.
        assertTrue(videoFile("101").exists() && videoFile("102").exists());
        assertFalse(Mp3Downloader.getInstance().hasDownloaded(tab("3").getResources().get(0)));
        assertTrue(Mp3Downloader.getInstance().hasDownloaded(tab("11").getResources().get(0)));

        CollectionDownloader.getInstance().deleteDownloaded(tab("11"));
        // Once no remaining collection holds videos 101 and 103, deleting tab "11" removes their
        // files.
        assertFalse(videoFile("101").exists() || videoFile("103").exists());
    }

    private View openWorkout() {
        // Page 2 of the view pager hosts OverviewWorkoutTab, and the idle lets its fragment create
        // its view before it is returned.
        LVATabUtilities.viewPager.setCurrentItem(2);
        idle();
        return fragment(OverviewWorkoutTab.class).getView();
    }

    private static boolean listensForTheConnection() {
        // The check reads the application's registered receivers through Robolectric's shadow and
        // is true while any NetworkChangeReceiver is among them.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkChangeReceiver);
    }
}
