/*
 * Base fragment that lists downloaded videos in a RecyclerView and reloads them when a broadcast
 * with a subclass-chosen action arrives. onViewCreated registers the receiver, builds the list
 * with the subclass adapter and then calls setupDataSource. In this class setupDataSource only
 * shows the spinner; subclasses override it to load items and call hideProgressBar when done. The
 * receiver calls setupDataSource again for each matching broadcast that canReload accepts.
 * showNoVideo empties the adapter and hides the list before the inherited empty state is shown.
 */
package com.brideno.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.rnfs.R;

import java.util.ArrayList;

public abstract class BaseDownloadsFragment extends BaseBrowseFragment {

    /**
     * Created once and reused, so the same instance that was registered is the one passed to
     * unregisterReceiver in onDestroy.
     */
    private RefreshDownloadsTab refreshDownloadTab;
    /**
     * Assigned in setupRecyclerView; subclasses fill it with items after loading.
     */
    protected BaseDownloadedVideoAdapter adapter;
    protected RecyclerView recyclerVideo;
    private ProgressBar progressBar;

    /**
     * Called once per view creation, with the locally built Downloads tab and an inflater from
     * LVATabUtilities.context.
     */
    protected abstract BaseDownloadedVideoAdapter getAdapter(LayoutInflater inflater, Tab tab);
    /**
     * Used both for the IntentFilter and for the check in onReceive, so it must return the same
     * string each time or matching broadcasts get ignored.
     */
    protected abstract String getActionDownloadKey();

    @Override
    protected int getDrawable() {
        return com.brideno.core.R.drawable.ic_big_add_download;
    }

    @Override
    protected int getLayout() {
        return com.brideno.core.R.layout.fragment_downloads;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before the list exists; setupDataSource runs only at the end
        // of setupRecyclerView.
        registerRefreshDownloadsTab();
        setupRecyclerView(view);
    }

    private void setupRecyclerView(@NonNull View view) {
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The tab is built here rather than loaded. setIsMainTab takes a string, and in CoreTab
        // only "1" turns the flag on.
        Tab downloadTab = new Tab();
        downloadTab.setName("Downloads");
        downloadTab.setIsMainTab("1");
        downloadTab.setTemplateName("Videos (Small Thumbnails)");

        adapter = getAdapter(inflater, downloadTab);
        recyclerVideo = view.findViewById(R.id.list_item);
        progressBar = view.findViewById(com.brideno.core.R.id.loading);
        // SRC_IN keeps the spinner's shape but replaces its colour with the highlight colour.
        progressBar.getIndeterminateDrawable().setColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));

        // The same dp padding is converted to pixels for all four sides.
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS), 1);
        recyclerVideo.addItemDecoration(itemDecoration);
        recyclerVideo.setAdapter(adapter);

        // Must come last: showProgressBar touches progressBar and recyclerVideo, which are only
        // assigned above.
        setupDataSource();
    }

    /**
     * Runs for the first load and again for every accepted broadcast. Overrides should call super
     * first so the spinner shows and the list hides, then call hideProgressBar when loading ends.
     */
    protected void setupDataSource() {
        showProgressBar();
    };

    @Override
    protected String getTitleTextNoVideo() {
        return GetPropertiesApp.getDownloadsLabel();
    }

    @Override
    protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(com.brideno.core.R.string.add_video_to_download_by_tap_the_icon));
    }

    @Override
    public void showNoVideo(@NonNull View view) {
        // showNoVideo is public and can run before setupRecyclerView has set these fields.
        // Emptying the adapter stops stale rows from reappearing if the list is shown again.
        if (recyclerVideo != null && adapter != null) {
            recyclerVideo.setVisibility(View.GONE);
            adapter.setDataSource(new ArrayList<>());
        }
        super.showNoVideo(view);
    }

    private void registerRefreshDownloadsTab() {
        if (refreshDownloadTab == null) {
            refreshDownloadTab = new RefreshDownloadsTab();
        }
        // Registration happens only while attached to an activity; onDestroy uses the same check
        // before unregistering.
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActionDownloadKey());
            LVATabUtilities.context.registerReceiver(refreshDownloadTab, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the condition used in registerRefreshDownloadsTab.
        if (refreshDownloadTab != null && getActivity() != null) {
            LVATabUtilities.context.unregisterReceiver(refreshDownloadTab);
        }
    }

    /**
     * Needs setupRecyclerView to have run first, or both fields are still null.
     */
    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerVideo.setVisibility(View.GONE);
    }

    /**
     * Only the spinner is hidden; callers decide whether the list becomes visible.
     */
    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Inner, not static, so it can reach the fragment's getActionDownloadKey, canReload and
     * setupDataSource.
     */
    public class RefreshDownloadsTab extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is dropped before equals is called on it.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(getActionDownloadKey())) {
                if (canReload(intent)) {
                    setupDataSource();
                }
            }
        }
    }

    /**
     * Decides whether a received download broadcast should reload the list.
     */
    protected boolean canReload (Intent intent) {
        // Default: every broadcast with the matching action triggers a reload.
        return true;
    }
}
