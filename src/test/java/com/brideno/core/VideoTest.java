/*
 * Tests how Video picks its file URLs by quality, its stream and HLS URLs, subtitles, whether it
 * can be downloaded or played, and its duration text. The first test uses videos loaded from the
 * local backend. The second test builds videos from JSON through TabTest.video.
 */
package com.brideno.core;

import static com.brideno.core.TabTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brideno.AppTestCase;
import com.brideno.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestCase {

    @Test
    public void videoOffersItsFilesByQuality() {
        // Media URLs are served by the test backend on the loopback address at its chosen port.
        String media = "http://127.0.0.1:" + BackendServer.getPort() + "/media/";
        Video welcome = LVATabUtilities.vidAppVideos.get("101");
        // Video 101 has 360 and 720 files: 360 serves as both the SD and the download file, and
        // 720 as HD; with no low-quality file or stream, those getters return empty strings.
        assertEquals(media + "101-360.mp4", welcome.getDownloadFileUrl());
        assertEquals(media + "101-360.mp4", welcome.getSDFileUrl());
        assertEquals(media + "101-720.mp4", welcome.getHDFileUrl());
        assertEquals("", welcome.getLDFileUrl());
        assertEquals("", welcome.getStreamUrl());
        assertTrue(welcome.isDownloadable());
        assertEquals("01:35", welcome.getVideoEntryTimeText());

        // Item 103 is audio, so it has no download URL and cannot be downloaded.
        Video breathing = LVATabUtilities.vidAppVideos.get("103");
        assertTrue(breathing.isAudio());
        assertEquals("", breathing.getDownloadFileUrl());
        assertFalse(breathing.isDownloadable());
    }

    @Test
    public void filesOfOtherShapesAreSortedOut() {
        // Files are keyed by resolution, plus one HLS and one subtitle entry: 240 becomes the LD
        // and download file, 1080 becomes HD, and SD stays empty.
        Video video = video("{videoId:'x', type:'video', originalFilename:'x.mp4', durationSeconds:'3725', files:{"
                + "'1080':{type:'1080', resolution:1080, url:'/hd.mp4'}, '240':{type:'240', resolution:240, url:'/ld.mp4'},"
                + "hls:{type:'HLS', url:'/x.m3u8'}, en:{type:'subtitle', url:'/x.en.VTT'}}}");
        assertEquals("/ld.mp4", video.getDownloadFileUrl());
        assertEquals("/ld.mp4", video.getLDFileUrl());
        assertEquals("", video.getSDFileUrl());
        assertEquals("/hd.mp4", video.getHDFileUrl());
        // The HLS file serves as both the stream URL and the HLS URL, and the subtitle is listed
        // even with an upper-case VTT extension.
        assertEquals("/x.m3u8", video.getStreamUrl());
        assertEquals("/x.m3u8", video.getHlsFileUrl());
        assertEquals(1, video.getSubtitleFile().size());
        assertEquals("/x.en.VTT", video.getSubtitleFile().get(0).getUrl());
        // 3725 seconds = 1 h 2 min 5 s, shown as "01:02:05"; shorter videos such as 101 show only
        // minutes and seconds.
        assertEquals("01:02:05", video.getVideoEntryTimeText());

        Video streamOnly = video("{videoId:'s', type:'video', originalFilename:'s.mp4', durationSeconds:'n/a', files:{hls:{type:'HLS', url:'/s.m3u8'}}}");
        // A video with only an HLS stream cannot be downloaded, and a non-numeric duration gives
        // -1.
        assertFalse(streamOnly.isDownloadable());
        assertEquals(-1, streamOnly.getDuration());
        // A VHX video with no files list can still be downloaded, but a VHX item of type 'post'
        // can be neither downloaded nor played.
        assertTrue(video("{videoId:'v', dataSource:'VHX', type:'video', originalFilename:'v.mp4'}").isDownloadable());
        Video post = video("{videoId:'p', dataSource:'VHX', type:'post', originalFilename:'p.mp4'}");
        assertFalse(post.isDownloadable());
        assertFalse(post.isPlayable());
    }
}
