/*
 * Checks how Tab.getItemList builds its rows. They come in position order whatever the map order,
 * are filtered to purchased content when a tab asks for it, and are built by the tab itself for
 * today's uploads, playlist index tabs, download tabs and Pivotshare index tabs. Test data goes
 * into the static vidAppTabs and vidAppVideos maps through the helpers at the bottom, which
 * TabItemTest also imports. Gson parses the JSON literals with unquoted keys and single quotes.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideno.AppTestCase;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TabTest extends AppTestCase {

    @Test
    public void childrenComeInPositionOrderOnEveryCall() {
        Tab basics = LVATabUtilities.vidAppTabs.get("11");
        // The keys are reversed into a new LinkedHashMap, so the insertion order is the opposite
        // of the position order.
        List<String> keys = new ArrayList<>(basics.getTabItems().keySet());
        Collections.reverse(keys);
        Map<String, TabItem> reversed = new LinkedHashMap<>();
        for (String key : keys) {
            reversed.put(key, basics.getTabItems().get(key));
        }
        basics.setTabItems(reversed);

        // The list is read twice to show that the result is the same on every call, not just the
        // first.
        assertEquals(Arrays.asList("Welcome", "Warm-up", "Breathing"), titles(basics.getItemList()));
        assertEquals(Arrays.asList("Welcome", "Warm-up", "Breathing"), titles(basics.getItemList()));
    }

    @Test
    public void purchasedOnlyTabsShowWhatTheUserOwns() {
        Tab home = LVATabUtilities.vidAppTabs.get("1");
        Tab basics = LVATabUtilities.vidAppTabs.get("11");
        // With OnlyDisplayPurchasedContent set to "1" and nothing bought, both tabs list nothing.
        home.getProperties().put("OnlyDisplayPurchasedContent", "1");
        basics.getProperties().put("OnlyDisplayPurchasedContent", "1");
        assertTrue(home.getItemList().isEmpty());
        assertTrue(basics.getItemList().isEmpty());

        // A purchased product that covers collection 12 and video 102 unlocks just those rows:
        // Advanced on home and Warm-up in Basics.
        Product advanced = new Gson().fromJson("{productId:'p12', productType:'purchase', readyForSale:'yes',"
                + " collectionIds:['12'], videoIds:['102']}", Product.class);
        advanced.setPurchased(true);
        BillingHandler.getInstance().getVidAppProducts().put("p12", advanced);

        assertEquals(Collections.singletonList("Advanced"), titles(home.getItemList()));
        assertEquals(Collections.singletonList("Warm-up"), titles(basics.getItemList()));
    }

    @Test
    public void todayPlaylistAndDownloadTabsBuildTheirOwnChildren() throws Exception {
        // Today's date in yyyy-MM-dd, with a time appended, gives an upload stamp for today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        add(video("{videoId:'new', title:'Fresh', type:'video', sourceDateUploaded:'" + today + " 06:00:00'}"));
        Tab todayTab = LVATabUtilities.vidAppTabs.get("14");
        // The item is added to tab 14 under key "6" with position 6, and the tab then lists only
        // Fresh.
        todayTab.getTabItems().put("6", item("new", "video", 6));
        assertEquals(Collections.singletonList("Fresh"), titles(todayTab.getItemList()));

        // Template 3 with PlaylistIds "12,11" lists the two collections in the order given there,
        // 12 before 11.
        Tab index = tab("{tabId:'idx', templateId:'3', dataSource:'VidApp', properties:{PlaylistIds:'12,11'}}");
        assertEquals(Arrays.asList("Advanced", "Basics"), titles(index.getItemList()));
        // The size check rules out any extra rows beyond the two playlists.
        assertEquals(2, index.getItemList().size());

        Video guide = video("{videoId:'guide', title:'Guide', type:'video', originalFilename:'guide.pdf'}");
        add(guide);
        // An empty file is created at the path the PDF downloader uses for this video, so the
        // video counts as downloaded.
        File stored = PDFDownloader.getInstance().getDownloadedFile(guide);
        stored.getParentFile().mkdirs();
        assertTrue(stored.createNewFile());
        // A main VHX tab with template 19 lists the downloaded guide.
        Tab downloads = tab("{tabId:'dl', dataSource:'VHX', isMainTab:true, templateId:'19'}");
        assertEquals(Collections.singletonList("Guide"), titles(downloads.getItemList()));
    }

    @Test
    public void pivotshareIndexTabsListTheirSections() {
        // Index collections are shown and top collections are hidden for the home index built
        // below.
        LVATabUtilities.appProperties.put("show_index_collections", "true");
        LVATabUtilities.appProperties.put("show_index_top_collections", "false");
        add(tab("{tabId:'c1', name:'Yoga', dataSource:'Pivotshare', pivotShareType:'collection', thumbnailSource:'c1.png'}"));
        add(tab("{tabId:'c2', name:'Dark', dataSource:'Pivotshare', pivotShareType:'collection', thumbnailSource:'null'}"));
        add(tab("{tabId:'a1', name:'Ann', dataSource:'Pivotshare', pivotShareType:'author', tabItemPosition:2}"));
        add(tab("{tabId:'a2', name:'Bea', dataSource:'Pivotshare', pivotShareType:'author', tabItemPosition:1}"));
        add(tab("{tabId:'k2', name:'Calm', dataSource:'Pivotshare', pivotShareType:'category', tabItemPosition:2}"));
        add(tab("{tabId:'k1', name:'Move', dataSource:'Pivotshare', pivotShareType:'category', tabItemPosition:1}"));

        // Home gets a featured-collections header and one collection row, whose child tab lists
        // only Yoga; c2, whose thumbnailSource is the text "null", is left out.
        List<TabItem> home = tab("{tabId:'h', dataSource:'Pivotshare', sourceId:'home'}").getItemList();
        assertEquals(Arrays.asList("sectionheader", "collection"), Arrays.asList(home.get(0).getType(), home.get(1).getType()));
        assertEquals(activity.getString(R.string.featured_collections), home.get(0).getSectionHeader());
        assertEquals(2, home.size());
        Tab featured = LVATabUtilities.vidAppTabs.get(home.get(1).getChildId());
        assertEquals(Collections.singletonList("Yoga"), titles(featured.getItemList()));

        List<TabItem> authors = tab("{tabId:'a', dataSource:'Pivotshare', sourceId:'author'}").getItemList();
        assertEquals(activity.getString(R.string.authors), authors.get(0).getSectionHeader());
        // Authors follow tabItemPosition, so Bea at 1 comes before Ann at 2, after the header row.
        assertEquals(Arrays.asList("Bea", "Ann"), titles(authors.subList(1, authors.size())));

        Tab categories = tab("{tabId:'k', dataSource:'Pivotshare', sourceId:'category'}");
        // Categories are ordered by position as well, and this list has no header row.
        assertEquals(Arrays.asList("Move", "Calm"), titles(categories.getItemList()));
    }

    @Test
    public void aColourPropertyTheTabLacksReadsAsItsDefault() {
        // A property the tab lacks yields the default passed in.
        assertEquals("#ff0000", tab("{tabId:'t'}").getTabProperty("TitleColor", "#ff0000"));
    }

    /**
     * Collects each item's getItemNameOrTitle in list order.
     */
    private static List<String> titles(List<TabItem> items) {
        List<String> titles = new ArrayList<>();
        for (TabItem item : items) {
            titles.add(item.getItemNameOrTitle());
        }
        return titles;
    }

    /**
     * The helpers from here down are package-private and static, so TabItemTest imports them
     * directly.
     */
    static Tab tab(String json) {
        return new Gson().fromJson(json, Tab.class);
    }

    static Video video(String json) {
        return new Gson().fromJson(json, Video.class);
    }

    /**
     * Builds the JSON by concatenation, putting the child id and type in single quotes and the
     * position as a number.
     */
    static TabItem item(String childId, String type, int position) {
        return new Gson().fromJson("{childId:'" + childId + "', type:'" + type + "', position:" + position + "}", TabItem.class);
    }

    /**
     * Stores the tab under its own id, replacing any entry that already has that id; the video
     * overload below does the same for videos.
     */
    static void add(Tab tab) {
        LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
    }

    static void add(Video video) {
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
    }
}
