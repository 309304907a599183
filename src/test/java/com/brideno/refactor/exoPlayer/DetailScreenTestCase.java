package com.brideno.refactor.exoPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the detail screen and player tests: videos given as in the data file, the screen
 * opened the way the app opens it, its views, and waiting for the back-end or the player.
 */
public abstract class DetailScreenTestCase extends AppTestCase {
    /** A free video of tab 90 whose stream is a one-second WAV file the player can open. */
    private static final String CLIP = "'tabId':'90','productId':'Free','type':'video','dataSource':'VidApp',"
            + "'originalFilename':'clip.mp4','description':'About the clip.',"
            + "'files':{'360':{'type':'360','resolution':360,'url':'S/media/clip.wav'}}";

    /** Adds a video written as in the data file, with ' for " and S/ for the back-end's address. */
    protected static Video video(String json) {
        String server = System.getProperty("brideno.server");
        // Every ' is swapped, so no value may hold an apostrophe, and any "S/" in the text becomes
        // the address.
        Video video = new Gson().fromJson(json.replace('\'', '"').replace("S/", server), Video.class);
        LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        return video;
    }

    /** A free clip with these fields added (they replace the clip's own). */
    protected static Video clip(String id, String title, String fields) {
        // The comma is added only for non-empty fields, so "" still gives valid JSON.
        return video("{'videoId':'" + id + "','title':'" + title + "'," + CLIP + (fields.isEmpty() ? "" : ",") + fields + "}");
    }

    /** Tab 90 listing these videos in this order. */
    protected static void tab(String... videoIds) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < videoIds.length; i++) {
            // Keys and positions count from 1: tab("901", "902") gives '1' for 901 at position 1
            // and '2' for 902 at position 2.
            items.append(i == 0 ? "" : ",").append("'").append(i + 1).append("':{'childId':'").append(videoIds[i])
                    .append("','type':'video','position':").append(i + 1).append(",'tabId':'90'}");
        }
        String json = "{'tabId':'90','name':'Clips','type':'collection','dataSource':'VidApp','tabItems':{" + items + "}}";
        // Replaces whatever tab 90 was before.
        LVATabUtilities.vidAppTabs.put("90", new Gson().fromJson(json.replace('\'', '"'), Tab.class));
    }

    /** App properties as "Name=value". */
    protected static void set(String... properties) {
        for (String property : properties) {
            // Only the text between the first and a second "=" becomes the value; a property with
            // no value, as "Name=", throws because split drops trailing empty strings.
            String[] pair = property.split("=");
            LVATabUtilities.appProperties.put(pair[0], pair[1]);
        }
    }

    /** Opens the detail screen of a video as a tap on its row does. */
    protected static VideoDetailScreen2 open(String videoId) {
        // The video must have been added first; an unknown id fails at getTabId.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        Utilities.showDetailsScreen(video, LVATabUtilities.vidAppTabs.get(video.getTabId()));
        idle();
        return (VideoDetailScreen2) FullScreenNavigator.getCurrentFragment();
    }

    protected static void signIn() {
        Utilities.saveExternalCustomerID("1001");
        SharedPreferences.saveAccessToken("token-1001");
    }

    protected static <T extends View> T view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    protected static void click(Fragment screen, int id) {
        view(screen, id).performClick();
        idle();
    }

    protected static List<String> tabTitles(Fragment screen) {
        TabLayout tabs = view(screen, R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    protected static void selectTab(Fragment screen, String title) {
        TabLayout tabs = view(screen, R.id.tab_layout);
        tabs.getTabAt(tabTitles(screen).indexOf(title)).select();
        idle();
    }

    /** Taps a row of the list below the tabs. */
    protected static void tapRow(Fragment screen, int position) {
        RecyclerView list = view(screen, R.id.recyclerView);
        // Without a measure and layout the list creates no view holders, and the lookup below
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Every text shown inside a view. */
    protected static List<String> texts(View view) {
        // Depth first, in child order, so texts come in the order the views are laid out.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String currentScreenTag() {
        Fragment current = FullScreenNavigator.getCurrentFragment();
        return current == null ? null : current.getTag();
    }

    /** Lets this much time pass on the clock that the player and the timers follow. */
    protected static void elapse(long millis) throws InterruptedException {
        // Moves the clock in 50 ms steps, rounding up: elapse(800) takes 16 steps. The sleep gives
        // the player's own thread real time between steps.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        idle();
    }
}
