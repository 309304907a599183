/*
 * Opens the downloads tab with nothing downloaded and checks its empty state. It then downloads
 * video 101 and waits until the tab's list shows that video. The first row must show the title
 * Welcome with a visible subtitle, and the loading view must be gone.
 */
package com.brideno.browse;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.R;
import com.brideno.refactor.download.DownloadTestCase;
import com.brideno.refactor.download.video.VideoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTabTest extends DownloadTestCase {

    @Test
    public void showsTheEmptyStateThenListsAVideoWhenItsDownloadIsBroadcast() throws Exception {
        View screen = openDownloadsTab();
        RecyclerView list = screen.findViewById(R.id.list_item);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_video_view).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        VideoHelper.download(video("101"), null);
        // The list is polled through its adapter rather than checked once, because the row appears
        // only after the download is broadcast.
        waitUntil("the list shows the video", () -> list.getAdapter().getItemCount() == 1);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.labelTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.labelSubTitle).getVisibility());
    }
}
