package com.brideno.refactor.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brideno.AppTestCase;
import com.brideno.browse.VideoDownloadTab;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.refactor.download.collection.CollectionDownloader;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The app started with the local back-end, plus what the download tests share: waiting for
 * downloads that run on background threads, opening the download screens as a user does, and
 * switching the connection.
 */
public abstract class DownloadTestCase extends AppTestCase {

    @Before
    public void newCollectionQueue() {
        // The app keeps its queue in a static singleton, which a JVM running several tests shares.
        CollectionDownloader.instance = null;
    }

    /**
     * The looper runs before each check, so work posted to the main thread can finish. There are
     * 500 rounds of 20 ms, about 10 s, before the test fails with the description.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting until " + what);
    }

    protected static Video video(String id) {
        return LVATabUtilities.vidAppVideos.get(id);
    }

    protected static Tab tab(String id) {
        return LVATabUtilities.vidAppTabs.get(id);
    }

    protected static File videoFile(String id) {
        // Each video is stored in its own directory from Config, in a file named by its id.
        return new File(Config.getNewPathStorageDownloadedVideos(id), id);
    }

    protected String text(int stringId) {
        // Expected texts go through the app's localisation, as the screens do.
        return LVATabUtilities.getLocalizedString(activity.getString(stringId));
    }

    /**
     * @param type ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no connection; the
     *             change is broadcast as the system does
     */
    protected static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) LVATabUtilities.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; otherwise a connected network of that type
        // becomes active. The broadcast and idle() let the app's receivers react.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        LVATabUtilities.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Opens the Downloads main tab from the "More" page, as the user does. */
    protected View openDownloadsTab() {
        // Page index 4 is the "More" page.
        LVATabUtilities.viewPager.setCurrentItem(4);
        idle();
        ListView more = activity.findViewById(R.id.list_view);
        // Only rows currently laid out are scanned, so "Downloads" must be visible without
        // scrolling.
        for (int i = 0; i < more.getChildCount(); i++) {
            TextView name = more.getChildAt(i).findViewById(R.id.overflow_name);
            if ("Downloads".contentEquals(name.getText())) {
                more.performItemClick(more.getChildAt(i), i, i);
            }
        }
        idle();
        return fragment(VideoDownloadTab.class).getView();
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Only a fragment with a view counts. Added fragments are searched depth-first through
            // their child managers, and null means none was found.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
