/*
 * Checks the Pivotshare integration against the local back-end in three steps: fetching one media
 * item, building the home tab's rows from the featured and latest media it fetches, and showing
 * those rows on the first tab page. featureMedia and latestMedia are static lists filled by
 * getHomeMedia, so each test that fills them clears them before it ends. The media helper turns
 * the callback API into a blocking call.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IntegrationPivotshareTest extends com.brideno.ScreenTestCase {

    @Test
    public void mediaFillsTheCachedVideoAndAnUnknownOneFails() {
        assertEquals("ok", media("ps-201"));
        // A successful fetch stores the video in the shared vidAppVideos map under its id.
        Video video = LVATabUtilities.vidAppVideos.get("ps-201");
        assertEquals("Morning stretch", video.getTitle());
        assertEquals("600", video.getDurationSeconds());
        assertEquals("120000", video.getChapterList().get(1).getVideoEntryTime());
        // File URLs are built from the brideno.server system property, then the media path, the id
        // and the quality key "360".
        assertEquals(System.getProperty("brideno.server") + "media/pivotshare/ps-201-360.mp4", video.getFiles().get("360").getUrl());

        // An unknown id reaches the fail callback, whose error text is returned, and nothing is
        // stored for it.
        assertFalse(media("ps-gone").equals("ok"));
        assertFalse(LVATabUtilities.vidAppVideos.containsKey("ps-gone"));
    }

    @Test
    public void homeTabShowsTheFeaturedCarouselAndTheLatestVideos() {
        IntegrationPivotshare.getHomeMedia();
        // getHomeMedia returns before its data arrives, so the test waits until both lists are
        // filled.
        waitFor(() -> IntegrationPivotshare.latestMedia.size() == 2 && !IntegrationPivotshare.featureMedia.isEmpty());
        // Gson parses this JSON with unquoted keys and single quotes into a Tab that points at the
        // Pivotshare home source.
        Tab home = new Gson().fromJson("{tabId:'h', dataSource:'Pivotshare', sourceId:'home'}", Tab.class);
        List<String> rows = new ArrayList<>();
        for (TabItem item : home.getItemList()) {
            // Each row is reduced to "carousel" or to its type and child id, so the kind and the
            // order of rows are checked together.
            rows.add(item.isPivotShareCarousel() ? "carousel" : item.getType() + " " + item.getChildId());
        }
        // A carousel comes first, then the latest-videos header, then the two latest videos with
        // ps-202 ahead of ps-201.
        assertEquals(Arrays.asList("carousel", "sectionheader sectionHeaderLatestVideos", "video ps-202", "video ps-201"), rows);
        assertEquals("ps-201", IntegrationPivotshare.featureMedia.get(0).getVideoId());
        IntegrationPivotshare.featureMedia.clear(); // the fields are static: other tests expect them empty
        IntegrationPivotshare.latestMedia.clear();
    }

    @Test
    public void homeShowsTheFeaturedRowAndTheLatestMediaArrivingAfterIt() {
        // Home tab "1" is switched to the Pivotshare home source and its stored items are cleared
        // before page 0 is refreshed, so its rows can only come from fetched media.
        LVATabUtilities.dataSource = "Pivotshare";
        Tab home = LVATabUtilities.vidAppTabs.get("1");
        home.setDataSource("Pivotshare");
        home.setSourceId("home");
        home.getTabItems().clear();
        TabLayoutNavigator.refreshFragment(0);
        idle();
        IntegrationPivotshare.getHomeMedia();
        waitFor(() -> IntegrationPivotshare.latestMedia.size() == 2 && !IntegrationPivotshare.featureMedia.isEmpty());
        // A second idle gives the page a chance to show the media that arrived after the refresh.
        idle();
        // Morning stretch appears twice, once as the featured row and once as a latest video.
        assertEquals(Arrays.asList("Morning stretch", "Latest Videos", "Evening calm", "Morning stretch"), titles(page(0).getView()));
        // find returns the first match in tree order, which is the featured row.
        tap(find(page(0).getView(), "Morning stretch"));
        assertEquals("ps-201", FullScreenNavigator.getCurrentFragment().getArguments().getString("videoId"));
        IntegrationPivotshare.featureMedia.clear();
        IntegrationPivotshare.latestMedia.clear();
    }

    private static String media(String id) {
        // The reference holds "ok" after success or the error text after failure; null means no
        // answer yet.
        AtomicReference<String> result = new AtomicReference<>();
        IntegrationPivotshare.getMedia(id, new IntegrationPivotshare.ListenerResponse() {
            public void success(String data) {
                result.set("ok");
            }

            public void fail(String error) {
                result.set(error);
            }
        });
        // Polls for up to 5000 ms, calling idle and sleeping 20 ms each round, and fails with "no
        // answer" when the time runs out.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an AssertionError, so the helper needs no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        return result.get();
    }
}
