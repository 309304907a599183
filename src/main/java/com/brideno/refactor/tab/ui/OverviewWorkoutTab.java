/*
 * Builds a detail screen for a workout collection tab. onViewCreated looks up the Tab by its id in
 * LVATabUtilities.vidAppTabs and, if it is found, fills the header, the item list, the toolbar,
 * the workout button, the title and a list of the tab's PDF-type resources. The workout button's
 * text and click action follow the collection's download status. A receiver registered in onCreate
 * for "action_download" re-runs that status check on each download event until onDestroy
 * unregisters it. While a download runs, progress is the share of the tab's videos, gathered
 * recursively through nested collections, whose status is DOWNLOADED, and resource taps go through
 * one shared listener that opens the matching viewer.
 */
package com.brideno.refactor.tab.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brideno.audio.BaseResourceAdapter;
import com.brideno.audio.CollectionResourceAdapter;
import com.brideno.audio.DownloadMp3ProgressBar;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseBroadcastHandler;
import com.brideno.core.details_video.views.ExpandableTextView;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.react.WorkoutFragment;
import com.brideno.refactor.adapter.CollectionDetailsDescriptionDropdownAdapter;
import com.brideno.refactor.customView.CollectionBottomSheet;
import com.brideno.refactor.docx.DocxViewer;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.png.PhotoViewer;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.exoPlayer.VideoResourceActivity;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.tablet.UtilityTablet;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment bound to one tab id taken from its arguments; it handles its own clicks for the back
 * icon, the more menu, the description toggle and the progress bar.
 */
public class OverviewWorkoutTab extends BaseCompleteAnimationListenerFragment
        implements View.OnClickListener {

    /**
     * Created once in onCreate and set back to null in onDestroy, so a second onDestroy call does
     * not unregister twice.
     */
    private DownloadedVideoBroadcast broadcast;
    /**
     * Kept between showDialog calls so that repeated errors reuse one dialog instead of stacking
     * new ones.
     */
    AlertDialog dialog;
    /**
     * Assigned in setupWorkoutText together with workout; both stay null if onViewCreated returned
     * early because the tab was missing.
     */
    DownloadMp3ProgressBar progressBar;
    private ExpandableTextView expandableView;
    TextView workout;

    /**
     * Cache of the video ids counted by getPercentProgress; an entry is replaced by "" once that
     * video is found downloaded, and the list is cleared when a new download starts.
     */
    private List<String> videoChildrenIds;
    /**
     * Holds only the resources whose type is "pdf"; the positions the resource adapter reports
     * index this list, because setupListResources receives this same list as the adapter's data.
     */
    private List<Resource> resourcesPDF;
    /**
     * Shared click handler passed to CollectionResourceAdapter; each handler re-reads the tab from
     * the map at click time and does nothing if it is gone.
     */
    private final BaseResourceAdapter.OnItemClickListener listener =
            new BaseResourceAdapter.OnItemClickListener() {
        @Override
        public void onPurchaseVideo() {
            purchaseButtonClicked();
        }
        @Override
        public void onClickPDFListener(int pos) {
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if (null == tab) {
                return;
            }

            // Positions outside the list, or an empty or unset list, are ignored instead of
            // throwing.
            if (null != resourcesPDF && !resourcesPDF.isEmpty() && (
                    pos >= 0 && pos < resourcesPDF.size())) {
                PDFViewerActivity.open(getActivity(), resourcesPDF.get(pos));
            }
        }

        @Override
        public void onClickPhotoListener(int pos) {
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if (null == tab) {
                return;
            }

            if (null != resourcesPDF && !resourcesPDF.isEmpty() && (
                    pos >= 0 && pos < resourcesPDF.size())) {
                // Photo taps index the same resourcesPDF list, which holds only the entries typed
                // "pdf".
                PhotoViewer.open(getActivity(), tab, resourcesPDF.get(pos));
            }

        }

        @Override
        public void onClickEPubListener(int pos) {
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if (null == tab) {
                return;
            }
            // Unlike the PDF and photo handlers, pos is not range-checked here and the list is
            // not null-checked.
            EPubViewerActivity.openEPUBViewerWithIntentAutoDownload(getActivity(), tab.getTabId(), LVATabUtilities.getUrlPDF(resourcesPDF.get(pos).getUrl()));
        }

        @Override
        public void onClickDOCListener(int pos) {
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if (null == tab) {
                return;
            }
            DocxViewer instanceOfDocViewer = DocxViewer.newInstance(resourcesPDF.get(pos).getFullUrl(),tab.getTabId());
            FullScreenNavigator.open(instanceOfDocViewer);
        }

        @Override
        public void onClickVideoListener(Resource resource) {
            // Playback is started from the main activity rather than from this fragment's host
            // activity.
            VideoResourceActivity.play(resource, LVATabUtilities.mainActivity);
        }
    };

    /**
     * Keeps the tab id in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static OverviewWorkoutTab newInstance(final String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        OverviewWorkoutTab fragment = new OverviewWorkoutTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_overview_workout;
    }

    @Override
    protected void setupView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check stops a second registration if onCreate runs again on the same instance.
        if (broadcast == null) {
            broadcast = new DownloadedVideoBroadcast();
            broadcast.registerBroadcast(getContext(), "action_download");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no download broadcast reaches a destroyed
        // fragment.
        if (broadcast != null) {
            broadcast.unregisterBroadcast(getContext());
            broadcast = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the tab is missing nothing is set up, so workout and progressBar stay null; the
        // broadcast handler and onProgress check for that.
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (tab == null) {
            return;
        }

        view.findViewById(R.id.layout_collection_details)
                .setBackgroundColor(GetPropertiesApp.getColorScheme());
        view.findViewById(R.id.content_text)
                .setBackgroundColor(Color.BLACK);

        // setupWorkoutButton must run before anything reads workout or progressBar, because its
        // setupWorkoutText call assigns both and then applies the current download status.
        setupTopHeader(view, tab);
        setupRecyclerView(view, tab);
        setupToolbar(view);
        setupWorkoutButton(view, tab);
        setupTitleText(view, tab);
        setupResources(view, tab);
    }

    private void setupResources(View view, Tab tab) {
        List<Resource> resources = tab.getResources();
        RecyclerView list = view.findViewById(R.id.list_resource);
        TextView title_tab = view.findViewById(R.id.title_tab);
        // Example: resources typed "pdf", "video" and "PDF" give a resourcesPDF of two entries,
        // since the match ignores case; if none match, both the heading and the list are hidden.
        if(resources!=null && resources.size()>0){
            // A fresh list replaces any earlier one, so positions always refer to the current
            // tab's resources.
            resourcesPDF = new ArrayList<>();
            for(Resource res:resources){
                if(res.getType().equalsIgnoreCase("pdf")){
                    resourcesPDF.add(res);
                }
            }
            if(resourcesPDF.size()>0) {
                title_tab.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                title_tab.setTextColor(GetPropertiesApp.getSecondaryItemHEX());
                title_tab.setAllCaps(false);
                FontHandler.setupFont(title_tab, 4);
                setupListResources(view, resourcesPDF, list,tab);
            }else {
                title_tab.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
            }
        }else{
            title_tab.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }
    }
    private void setupListResources(View view, List<Resource> resList, RecyclerView list,Tab tab) {
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(0,
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                1));
        // The adapter gets the fragment's shared listener, so its taps reach the PDF, photo, EPUB,
        // DOCX and video handlers above.
        CollectionResourceAdapter collectionResourceAdapter = new CollectionResourceAdapter(LVATabUtilities.mainActivity.getLayoutInflater(),GetPropertiesApp.getColorText(),listener,tab);
        collectionResourceAdapter.setDataSource(resList);
        list.setAdapter(collectionResourceAdapter);

    }

    private void setupTitleText(View view, Tab tab) {
        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(tab.getName());
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        FontHandler.setupFont(titleText, 4);
    }

    private void setupWorkoutButton(View view, Tab tab) {
        View workoutButton = view.findViewById(R.id.workout_button);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(GetPropertiesApp.getBgWorkoutButton());
        // Gives the workout button a filled rectangle with 4 dp rounded corners in the configured
        // button colour.
        gradientDrawable.setCornerRadius(LVATabUtilities.dpToPx(4.0F));
        workoutButton.setBackground(gradientDrawable);
        view.findViewById(com.rnfs.R.id.content).setBackgroundColor(GetPropertiesApp.getColorScheme());
        setupWorkoutText(view, tab);
    }

    private void showDialog(String message) {
        String mTitle = LVATabUtilities.getLocalizedString(getString(R.string.error));
        String mMessage = LVATabUtilities.getLocalizedString(message);
        String mButton = LVATabUtilities.getLocalizedString(getString(R.string.ok));
        // The first call builds and shows the dialog with its title and OK button; later calls
        // only swap the message and keep the first title and button.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(mButton, null).show();
        }
        else {
            dialog.setMessage(mMessage);
        }
        // Re-shows a dialog that the user dismissed earlier, since dismissing does not clear the
        // field.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setupWorkoutText(View view, Tab tab) {
        workout = view.findViewById(R.id.workout_text);
        progressBar = view.findViewById(R.id.custom_download_progress);
        // Tapping the progress bar cancels the collection download through onClick.
        progressBar.setOnClickListener(this);
        FontHandler.setupFont(workout, 11);
        workout.setTextColor(Color.WHITE);
        setupStatusWorkoutButton(tab);
    }

    /**
     * Any status other than the three handled here leaves the button text and listener as they
     * were.
     */
    private void setupStatusWorkoutButton(Tab tab) {
        DownloadStatus status = CollectionDownloader.getInstance().getDownloadStatus(tab);
        switch (status) {
            case DOWNLOADED:
                handleDownloadCompleted(tab);
                break;
            case PENDING:
                handleDownloadPending();
                break;
            case DOWNLOADING:
                handleDownloading();
                break;
        }
    }
    private void setupToolbar(View view) {
        View toolbar = view.findViewById(R.id.toolbar_content);
        toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        ImageView back_button = view.findViewById(R.id.ic_back);
        back_button.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        back_button.setOnClickListener(this);
        ImageView more_menu = view.findViewById(R.id.more_menu);
        more_menu.setOnClickListener(this);
        more_menu.setColorFilter(GetPropertiesApp.getNavBarHighlight());
    }

    private void setupRecyclerView(View view, Tab tab) {
        if (view == null) {
            return;
        }
        RecyclerView list = view.findViewById(R.id.list);
        final android.content.res.Resources resources = view.getResources();
        // More than one column gives a grid, otherwise a vertical list; the divider decoration
        // gets the same column count.
        int numColumns = UtilityTablet.calculateNumberOfColumns(resources);
        if (numColumns > 1) {
            list.setLayoutManager(new GridLayoutManager(view.getContext(), numColumns));
        }
        else {
            list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        list.addItemDecoration(
                new DividerItemDecoration(
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        numColumns));
        list.setBackgroundColor(GetPropertiesApp.getSecondaryElevationHEX());
        CollectionDetailsDescriptionDropdownAdapter adapter = new CollectionDetailsDescriptionDropdownAdapter(LayoutInflater.from(view.getContext()), tab,0);
        adapter.setDataSource(tab.getItemList());
        list.setAdapter(adapter);
    }

    private void setupTopHeader(View view, Tab tab) {
        final ImageView thumbnail = view.findViewById(R.id.thumbnail);
        setupThumbnail(tab, thumbnail);

        expandableView = view.findViewById(R.id.tvExpandDescription);
        expandableView.setOnClickListener(this);
        // A description is parsed as HTML and starts collapsed; with no description the view is
        // hidden and its click listener has no effect.
        if (!TextUtils.isEmpty(tab.getDescription())) {
            expandableView.setText(Html.fromHtml(tab.getDescription()));
            expandableView.setExpand(false);
            expandableView.collapse();


            com.brideno.refactor.font.FontHandler.setupFontForRest(expandableView);
            expandableView.setTextSize(16);
            expandableView.setVisibility(View.VISIBLE);
            expandableView.setTextColor(GetPropertiesApp.getTextNormal());
        } else {
            expandableView.setVisibility(View.GONE);
        }

        final TextView title = view.findViewById(com.rnfs.R.id.title);
        title.setText(tab.getName());
        com.brideno.refactor.font.FontHandler.setupFontForRest(title);
        title.setTextSize(26);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(GetPropertiesApp.getTextNormal());
    }

    private void setupThumbnail(Tab tab, ImageView thumbnail) {
        // Asks for the "medium" thumbnail; an empty URL hides the image instead of loading it.
        String thumbnailURL = tab.getThumbnailURI("medium");
        if (!TextUtils.isEmpty(thumbnailURL)) {
            thumbnail.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(thumbnailURL)
                    .centerCrop()
                    .into(thumbnail);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // If the tab has left the map, every click here is ignored, including the back icon.
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (tab == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.custom_download_progress:
                CollectionDownloader.getInstance().cancelDownload(tab);
                break;
            case R.id.ic_back:
                FullScreenNavigator.back();
                break;
            case R.id.more_menu:
                CollectionBottomSheet collectionBottomSheet = CollectionBottomSheet.instanceCollectionSheet(getTabId());
                collectionBottomSheet.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), "CollectionBottomSheet");
                break;
            case R.id.tvExpandDescription:
                // Each tap flips the description between expanded and collapsed.
                if (expandableView.isExpanded()) {
                    expandableView.collapse();
                } else {
                    expandableView.expand();
                }
                LVATabUtilities.getLocalizedString(view.getResources().getString(R.string.workout_read_more));
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean isCollectionTab() {
        return true;
    }

    public void purchaseButtonClicked() {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        // If a purchase screen is already open, this goes back to it with a back press instead of
        // opening a second one.
        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
        } else {
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if(tab==null){
                return;
            }
            Utilities.showPurchaseScreen(new ItemToPurchase(tab.getType(), tab.getTabId()));
        }
    }

    private void handleDownloadCompleted(final Tab tab) {
        // Signed-in users open the workout; everyone else gets the purchase screen for this tab.
        // The tab captured here is the one from setup time.
        workout.setOnClickListener(view -> {
            if (Utilities.userIsSignedIn()) {
                FullScreenNavigator.open(WorkoutFragment.newInstance(tab.getTabId()));
            } else {
                Utilities.showPurchaseScreen(new ItemToPurchase(tab.getType(), tab.getTabId()));
            }
        });
        workout.setText(LVATabUtilities.getLocalizedString(workout.getResources().getString(R.string.start_workout)));
        progressBar.setVisibility(View.GONE);
    }

    private void handleDownloadPending() {
        workout.setText(LVATabUtilities.getLocalizedString(workout.getResources().getString(R.string.download_workout)));
        workout.setOnClickListener(view -> {
            // The pending listener looks the tab up again at tap time, since the map may have
            // changed since setup.
            Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if(null==tab){
                return;
            }
            if (LVATabUtilities.isConnected()) {
                // Resets the bar to 0 and clears the cached ids, so progress for the new download
                // is counted from a fresh list.
                onProgress(0);
                if (videoChildrenIds != null) {
                    videoChildrenIds.clear();
                }
                CollectionDownloadHelper.confirmAndStartDownload(tab);
                // Switches the button to the downloading state at once rather than waiting for the
                // first broadcast.
                handleDownloading();
            } else {
                showDialog(getString(R.string.no_internet_connection));
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    private void handleDownloading() {
        workout.setText(LVATabUtilities.getLocalizedString(workout.getResources().getString(R.string.downloading_workout)));
        // Removing the listener makes taps on the text do nothing while downloading; cancelling
        // goes through the progress bar instead.
        workout.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        onProgress(getPercentProgress());
    }

    /**
     * Returns the downloaded share of the tab's videos as a whole percent. Example: four ids, one
     * already "" from an earlier call, one now found downloaded and two not, gives 2 / 4 * 100 =
     * 50. With no videos the count is 0f / 0f, which is NaN, and Math.round(NaN) returns 0.
     */
    private int getPercentProgress() {
        if (videoChildrenIds == null) {
            videoChildrenIds = new ArrayList<>();
        }
        if (videoChildrenIds.size() == 0) {
            // Fills the cache only when it is empty; a tab with no videos leaves it empty, so the
            // walk runs again on every call.
            writeAllVideoIdsRecursive(getTab(), videoChildrenIds);
        }
        float downloadedVideoCount = 0;
        float totalVideoCount = videoChildrenIds.size();
        if (totalVideoCount > 0) {
            for (int i = 0; i < totalVideoCount; i++) {
                String videoID = videoChildrenIds.get(i);
                // An empty id marks a video already counted as downloaded
                if (!TextUtils.isEmpty(videoID)) {
                    Video video = LVATabUtilities.vidAppVideos.get(videoID);
                    // A video missing from the map, or not yet downloaded, keeps its id so that
                    // the next call checks it again.
                    if (video == null || VideoHelper.getStatusDownload(video) != DownloadStatus.DOWNLOADED) {
                        continue;
                    }
                    videoChildrenIds.set(i, "");
                }
                downloadedVideoCount += 1;
            }
        }
        return Math.round(downloadedVideoCount / totalVideoCount * 100);
    }

    // Collects the ids of all videos in the tab and its nested collections.
    public void writeAllVideoIdsRecursive(Tab tab, List<String> videoIds) {
        // Only tabs that have children are walked; child collections missing from the map are
        // skipped, and a video id is added only when that video is in vidAppVideos. A video listed
        // in two collections is added, and counted, twice.
        if (tab.hasChildren()) {
            for (TabItem child : tab.getItemList()) {
                //Collection Tab:
                if (child.isCollection()) {
                    Tab childCollectionTab = LVATabUtilities.vidAppTabs.get(child.getChildId());
                    if (childCollectionTab != null) {
                        writeAllVideoIdsRecursive(childCollectionTab, videoIds);
                    }
                    //Video ID in ITEM:
                } else {
                    Video childVideo = LVATabUtilities.vidAppVideos.get(child.getChildId());
                    if (childVideo != null) {
                        videoIds.add(child.getChildId());
                    }
                }
            }
        }
    }

    /**
     * Checks for null because this can run before setupWorkoutText has found the progress bar.
     */
    public void onProgress(int percent) {
        if (progressBar != null) {
            progressBar.setValue(percent);
        }
    }

    /**
     * Inner, non-static class, so it reads and updates the enclosing fragment's workout and
     * progress views.
     */
    class DownloadedVideoBroadcast extends BaseBroadcastHandler {
        @Override
        protected void onHandleReceive(Intent intent) {
            // Every download broadcast re-reads the collection status and redraws the button, so
            // this runs for each update while downloading. It is ignored until setupWorkoutText
            // has found the button's views.
            if (workout != null) {
                // Re-running the status switch also refreshes the percentage, because
                // handleDownloading recomputes it.
                setupStatusWorkoutButton(getTab());
            }
        }
    }

}
