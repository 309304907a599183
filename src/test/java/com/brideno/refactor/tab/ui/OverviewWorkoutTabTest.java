/*
 * Tests the workout overview page on tab 2. It checks the page's texts, the expandable
 * description, the download button and the start button, and how these change with sign-in,
 * membership and connectivity. It also checks that each resource row opens its own file and that
 * the screen survives a download broadcast sent while its tab was missing. Downloads are checked
 * through the app's "downloads" folder under the activity's files directory.
 */
package com.brideno.refactor.tab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.details_video.views.ExpandableTextView;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewWorkoutTabTest extends ScreenTestCase {

    @Test
    public void workoutShowsItsPartsDownloadsAndStarts() throws Exception {
        selectTab(2);
        View workout = page(2).getView();
        // The page lists the title, description, download button, the workout's videos with their
        // lengths, and a Resources header with its rows.
        assertEquals(Arrays.asList("Workout", "A short full-body workout.", "Download workout", "2 mins", "Welcome",
                "5 mins", "Warm-up", "Resources", "Workbook", "Workout"), texts(workout));
        ExpandableTextView description = (ExpandableTextView) find(workout, "A short full-body workout.");
        tap(description);
        assertTrue(description.isExpanded());

        tap(find(workout, "Download workout"));
        File downloads = new File(activity.getFilesDir(), "downloads");
        // Polls for up to 200 turns of about 20 ms each, roughly four seconds, until the button
        // reads "Start workout". The loop stops early once it does.
        for (int i = 0; i < 200 && find(workout, "Start workout") == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // Unpaid, the locked videos are not fetched
        assertNull(downloads.list());

        // Signed out, the workout and its resources are offered for purchase
        tap(find(workout, "Start workout"));
        // While signed out and unpaid, starting the workout opens the purchase screen.
        assertEquals("PurchaseScreenWithoutFadeIn", fullScreen());
        FullScreenNavigator.back();
        idle();

        signIn();
        buyMembership();
        tap(find(workout, "Workbook"));
        // With a membership, the "Workbook" resource opens in PDFViewerActivity.
        assertEquals(PDFViewerActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(find(workout, "Start workout"));
        // Once paid, starting the workout opens the workout screen full screen.
        assertEquals("WorkoutFragment", fullScreen());
    }

    @Test
    public void eachResourceRowOpensItsOwnFile() throws Exception {
        signIn();
        buyMembership();
        // Tab 3's resource list is changed in place, so the screen opened next shows the two added
        // rows.
        List<Resource> resources = LVATabUtilities.vidAppTabs.get("3").getResources();
        // Gson's fromJson reads leniently, so unquoted keys and single-quoted strings parse. The
        // image goes first and the PDF last, so "Plan" is not the first row.
        resources.add(0, new Gson().fromJson("{resourceId:'r-p', title:'Poster', type:'png', url:'poster.png'}", Resource.class));
        resources.add(new Gson().fromJson("{resourceId:'r-q', title:'Plan', type:'pdf', url:'plan.pdf'}", Resource.class));
        waitBetweenTaps();
        Utilities.openCollectionDetials("3", "Workout Overview");
        idle();
        tap(find(FullScreenNavigator.getCurrentFragment().getView(), "Plan"));
        // Tapping "Plan" starts the PDF viewer with Plan's own title, not the first row's.
        assertEquals("Plan", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra(PDFViewerActivity.EXTRA_TITLE));
    }

    @Test
    public void offlineDownloadTellsThereIsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        selectTab(2);
        tap(find(page(2).getView(), "Download workout"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet connection", Shadows.shadowOf(dialog).getMessage());
        // When offline, the download shows the no-connection dialog, leaves the button in place
        // and creates no downloads folder.
        assertNotNull(find(page(2).getView(), "Download workout"));
        assertNull(new File(activity.getFilesDir(), "downloads").list());
    }

    @Test
    public void aDownloadUpdateBeforeTheButtonIsSetUpIsIgnored() {
        // The screen is opened while tab 3 is missing from the map. The tab is put back before the
        // download broadcast arrives.
        Tab workout = LVATabUtilities.vidAppTabs.remove("3");
        FullScreenNavigator.open(OverviewWorkoutTab.newInstance("3"));
        idle();
        LVATabUtilities.vidAppTabs.put("3", workout);
        activity.sendBroadcast(new Intent("action_download"));
        idle();
        // The broadcast arrives before the download button was set up, and the same screen is
        // still current afterward.
        assertEquals(OverviewWorkoutTab.class, FullScreenNavigator.getCurrentFragment().getClass());
    }
}
