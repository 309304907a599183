/*
 * Checks the label, thumbnail URL and length text that a TabItem derives from whatever its childId
 * points to: a video, a tab or a collection. The first test reads rows from the shipped data in
 * tabs 1 and 11. The second adds videos and tabs built with TabTest's Gson helpers to the shared
 * maps and checks edge cases.
 */
package com.brideno.core;

import static com.brideno.core.TabTest.add;
import static com.brideno.core.TabTest.item;
import static com.brideno.core.TabTest.tab;
import static com.brideno.core.TabTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brideno.AppTestCase;
import com.brideno.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabItemTest extends AppTestCase {

    @Test
    public void rowsShowLabelThumbnailAndLengthOfTheirChild() {
        String media = "http://127.0.0.1:" + BackendServer.getPort() + "/media/";
        List<TabItem> home = LVATabUtilities.vidAppTabs.get("1").getItemList();
        assertEquals("Basics", home.get(0).getItemNameOrTitle());
        // The thumbnail is the back-end media path plus the child id and ".png".
        assertEquals(media + "11.png", home.get(0).getThumbnailURI("medium"));
        // For a row pointing at a collection, the text counts its children, giving "3 items" here
        // and "2 videos" for the next row.
        assertEquals("3 items", home.get(0).getRunningTimeOrNumberOfItemsInSubTabs());
        assertEquals("2 videos", home.get(1).getRunningTimeOrNumberOfItemsInSubTabs());

        TabItem welcome = LVATabUtilities.vidAppTabs.get("11").getItemList().get(0);
        assertEquals("Welcome", welcome.getItemNameOrTitle());
        assertEquals(media + "101.png", welcome.getThumbnailURI("medium"));
        assertEquals("2 mins", welcome.getRunningTimeOrNumberOfItemsInSubTabs());
    }

    @Test
    public void missingChildrenAndOddValuesGiveSafeLabels() {
        TabItem gone = item("nope", "video", 1);
        // A child id found in neither map gives an empty label and thumbnail, a null medium
        // thumbnail and "0 mins".
        assertEquals("", gone.getItemNameOrTitle());
        assertEquals("", gone.getThumbnailURI("medium"));
        assertNull(gone.getMediumThumbnail());
        assertEquals("0 mins", gone.getRunningTimeOrNumberOfItemsInSubTabs());
        assertEquals("", item("nope", "Collection", 1).getItemNameOrTitle());

        add(video("{videoId:'short', title:'S', originalFilename:'s.mp4', durationSeconds:'59', mediumThumbnail:'s.png'}"));
        add(video("{videoId:'odd', title:'O', originalFilename:'o.mp4', durationSeconds:'n/a'}"));
        add(video("{videoId:'doc', title:'D', originalFilename:'Guide.PDF', durationSeconds:'60'}"));
        // 59 seconds shows as "1 min", in the singular.
        assertEquals("1 min", item("short", "video", 1).getRunningTimeOrNumberOfItemsInSubTabs());
        // A bare file name is prefixed with the back-end media path and "brideno-sample/".
        assertEquals("http://127.0.0.1:" + BackendServer.getPort() + "/media/brideno-sample/s.png",
                item("short", "video", 1).getThumbnailURI("medium"));
        // A duration that is not a number, such as "n/a", gives "0 mins".
        assertEquals("0 mins", item("odd", "video", 1).getRunningTimeOrNumberOfItemsInSubTabs());
        // A video whose original file ends in ".PDF", upper case included, gets no length text at
        // all.
        assertEquals("", item("doc", "video", 1).getRunningTimeOrNumberOfItemsInSubTabs());

        add(tab("{tabId:'vhx', dataSource:'VHX', tabItems:{a:{childId:'11', type:'collection'}}}"));
        add(tab("{tabId:'shelf', isItems:true, tabItems:{a:{childId:'11'}, b:{childId:'12'}}}"));
        add(tab("{tabId:'empty'}"));
        // One child in a VHX collection reads "1 item", a tab marked isItems with two children
        // reads "2 collections", and a tab with no items reads "".
        assertEquals("1 item", item("vhx", "collection", 1).getRunningTimeOrNumberOfItemsInSubTabs());
        assertEquals("2 collections", item("shelf", "tab", 1).getRunningTimeOrNumberOfItemsInSubTabs());
        assertEquals("", item("empty", "tab", 1).getRunningTimeOrNumberOfItemsInSubTabs());
    }
}
