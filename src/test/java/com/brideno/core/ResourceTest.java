/*
 * Downloads a PDF resource from tab 3 and an mp3 resource built here, and counts broadcasts whose
 * action is "action_download_audio". The count must not change for the PDF and must rise by one
 * for the audio. The count is taken first because the broadcast list also holds earlier
 * broadcasts. The second test checks that a wav resource counts as audio and that its relative url
 * is resolved under the brideno-sample media path.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brideno.AppTestCase;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.server.BackendServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest extends AppTestCase {

    @Test
    public void resourcesAreFetchedFromTheirUrlAndAudioIsAnnounced() throws Exception {
        int announced = audioAnnouncements();
        Resource workbook = LVATabUtilities.vidAppTabs.get("3").getResourceFromId("r-3");
        Mp3Downloader.getInstance().download(workbook);
        waitFor(() -> Mp3Downloader.getInstance().hasDownloaded(workbook));
        assertEquals("r-3.pdf", Mp3Downloader.getInstance().getDownloadedFile(workbook).getName());
        // The PDF download adds no audio broadcast.
        assertEquals(announced, audioAnnouncements());

        // The url uses the local back-end's port, so the mp3 is served by BackendServer.
        Resource talk = new Gson().fromJson("{resourceId:'r-9', title:'Talk', type:'mp3', url:'http://127.0.0.1:"
                + BackendServer.getPort() + "/media/talk.mp3'}", Resource.class);
        Mp3Downloader.getInstance().download(talk);
        waitFor(() -> Mp3Downloader.getInstance().hasDownloaded(talk));
        // The announcement is waited for on its own, after the file is already stored.
        waitFor(() -> audioAnnouncements() == announced + 1);
    }

    @Test
    public void audioTypesAndStoredPathsAreRecognised() {
        Resource recording = new Gson().fromJson("{resourceId:'r-8', type:'wav', url:'talks/talk.wav'}", Resource.class);
        assertTrue(recording.isMp3());
        // The relative url "talks/talk.wav" becomes a full address ending in
        // /brideno-sample/talks/talk.wav.
        assertTrue(recording.getUrlPlay().endsWith("/brideno-sample/talks/talk.wav"));
        assertFalse(LVATabUtilities.vidAppTabs.get("3").getResourceFromId("r-3").isMp3());
    }

    private int audioAnnouncements() {
        int count = 0;
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Calling equals on the literal also handles intents with a null action.
            count += "action_download_audio".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

}
