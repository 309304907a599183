/*
 * Downloads video 101, opens the Downloads tab as a user does, and checks that the delete button
 * on its only row empties the list, removes the file and shows the empty view.
 */
package com.brideno.refactor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.R;
import com.brideno.refactor.download.DownloadTestCase;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadedVideoAdapterTest extends DownloadTestCase {

    @Test
    public void deletingARowRemovesTheVideoAndItsFile() throws Exception {
        VideoHelper.download(video("101"), null);
        // The download runs on a background thread, so waitUntil polls its status before the list
        // is read.
        waitUntil("the video is downloaded", () -> VideoHelper.getStatusDownload(video("101")) == DownloadStatus.DOWNLOADED);
        View screen = openDownloadsTab();
        RecyclerView list = screen.findViewById(R.id.list_item);
        assertEquals(1, list.getAdapter().getItemCount());

        // The button is taken from the holder at position 0, the only row, and idle lets the
        // deletion reach the list and the empty view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_download).performClick();
        idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(videoFile("101").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_video_view).getVisibility());
    }
}
