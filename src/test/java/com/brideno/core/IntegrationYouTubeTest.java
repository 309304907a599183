/*
 * Registers two YouTube-sourced videos with empty titles and asks the integration to load titles
 * and durations. It polls until the known video has a title, and checks that the unknown id keeps
 * its empty one. It then plays the known video, reads the URL the full-screen web view last
 * loaded, and fetches that page over HTTP to check it is HTML titled Welcome.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IntegrationYouTubeTest extends com.brideno.AppTestCase {

    @Test
    public void titlesAndDurationsAreLoadedAndThePlayerPageIsServed() throws IOException {
        Video known = youTubeVideo("yt-intro");
        Video unknown = youTubeVideo("yt-gone");
        IntegrationYouTube.loadDurationsAndTitles();
        long end = System.currentTimeMillis() + 5000;
        // An empty title means "not loaded yet", which is why youTubeVideo sets the title to "".
        while (known.getTitle().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no titles");
            }
            idle();
            sleep();
        }
        assertEquals("Welcome", known.getTitle());
        assertEquals("95", known.getDurationSeconds());
        assertEquals("", unknown.getTitle());

        // Playing it opens the service's player page in a web view (which fetches nothing here).
        Utilities.playSpecialType(known);
        idle();
        // The root view of the current full-screen fragment is itself the WebView.
        String page = shadowOf((WebView) FullScreenNavigator.getCurrentFragment().getView()).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // The page is fetched here directly, since the shadowed web view only records the URL.
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Welcome</title>"));
        }
    }

    /**
     * Builds a video whose id and source id are the same and registers it in the shared
     * vidAppVideos map under that id.
     */
    private static Video youTubeVideo(String id) {
        Video video = new Video();
        video.setVideoId(id);
        video.setSourceId(id);
        video.setDataSource("YouTube");
        video.setType("video");
        video.setTitle("");
        LVATabUtilities.vidAppVideos.put(id, video);
        return video;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
