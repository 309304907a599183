/*
 * These tests check VideoHelper's downloads of single items against the test back-end: progress
 * reports, the stored file, the status, deletion and cancellation. They also cover an audio item,
 * a PDF item and items whose file cannot be fetched. Progress records every callback so the tests
 * can poll its fields. item() builds the extra items from JSON and registers them in
 * LVATabUtilities.vidAppVideos so that the helper can find them by id.
 */
package com.brideno.refactor.download.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.DownloadTestCase;
import com.brideno.refactor.download.data.DownloadStatus;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest extends DownloadTestCase {

    @Test
    public void downloadsAVideoWithProgressThenDeletesItAndCancelsAnother() throws Exception {
        Video video = video("101");
        Progress progress = download(video);
        waitUntil("the download completes", () -> progress.completed);

        // More than one report and a final 100 show that progress was reported along the way and
        // not only at the end.
        assertTrue(progress.percents.size() > 1);
        assertEquals(100, (int) progress.percents.get(progress.percents.size() - 1));
        File file = videoFile("101");
        assertTrue(file.length() > 0);
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(video));
        // After a download, the item's URL is the local file's absolute path.
        assertEquals(file.getAbsolutePath(), VideoHelper.getUrlDownloadVideo(video));

        VideoHelper.delete(video);
        assertFalse(file.exists());
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(video));

        VideoHelper.download(video("102"), null);
        VideoHelper.cancel(video("102"));
        // Half a second and an idle give the cancelled download time to stop, so the check shows
        // that no partial file was left behind.
        Thread.sleep(500);
        idle();
        assertFalse(videoFile("102").exists());
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(video("102")));
    }

    @Test
    public void audioAndPdfItemsAreStoredAndItemsWithoutAFetchableFileFail() throws Exception {
        Progress audio = download(video("103"));
        waitUntil("the audio download completes", () -> audio.completed);
        assertTrue(videoFile("103").length() > 0);
        // The PDF item has no files map and still downloads, while the video item 902 without one
        // fails.
        Video pdf = item("{videoId:'901',originalFilename:'guide.pdf'}");
        Progress document = download(pdf);
        waitUntil("the PDF download completes", () -> document.completed);
        assertEquals(DownloadStatus.DOWNLOADED, VideoHelper.getStatusDownload(pdf));
        assertTrue(new File(VideoHelper.getUrlDownloadVideo(pdf)).length() > 0);

        Progress noFile = download(item("{videoId:'902',originalFilename:'talk.mp4'}"));
        // Item 903 has a file entry, but its URL points at a path the back-end does not serve, so
        // the fetch itself fails and its status returns to PENDING.
        Progress missing = download(item("{videoId:'903',originalFilename:'talk.mp4',files:{'360':{type:'360',resolution:360,"
                + "url:'" + System.getProperty("brideno.server") + "media/gone.bin',downloadFileUrl:'"
                + System.getProperty("brideno.server") + "media/gone.bin'}}}"));
        waitUntil("both downloads fail", () -> noFile.failure != null && missing.failure != null);
        assertFalse(videoFile("903").exists());
        assertEquals(DownloadStatus.PENDING, VideoHelper.getStatusDownload(video("903")));
    }

    /** An item of the data file that is not in the sample data, added as the loader adds one. */
    private static Video item(String json) {
        // Gson reads the single-quoted, unquoted-name JSON leniently. The replace puts the common
        // fields first: "{videoId:'902',...}" becomes
        // "{dataSource:'VidApp',type:'video',title:'Item',videoId:'902',...}".
        Video video = new Gson().fromJson(json.replace("{videoId:'", "{dataSource:'VidApp',type:'video',title:'Item',videoId:'"), Video.class);
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        return video;
    }

    private static Progress download(Video video) {
        assertNotNull(video);
        // The callback's id is the video's id.
        Progress progress = new Progress(video.getVideoId());
        VideoHelper.download(video, progress);
        return progress;
    }

    /** What a download button would be told. VideoDownloader holds one callback at a time. */
    private static class Progress implements DownloadCallback {
        final String id;
        /**
         * Every progress value is kept in arrival order, so the last element is the final report.
         */
        final List<Integer> percents = new ArrayList<>();
        boolean completed;
        /**
         * failure stays null until onFailed is called, which is what the polls on it test for.
         */
        String failure;

        Progress(String id) {
            this.id = id;
        }

        @Override
        public String getCallbackId() {
            return id;
        }

        @Override
        public void onDownloadProgress(int progress) {
            percents.add(progress);
        }

        @Override
        public void onCompleted() {
            completed = true;
        }

        @Override
        public void onFailed(String message) {
            failure = message;
        }
    }
}
