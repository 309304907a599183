/*
 * Builds a detail screen for one video, looked up by the "videoId" argument in the shared
 * LVATabUtilities.vidAppVideos map. onCreateView either runs setUpDetailScreen at once or shows a
 * loading layout that refreshScreen later replaces. setUpDetailScreen fills the header views,
 * chooses what the play button does from purchase, price, download and preview state, and collects
 * tab states (chapters, resources, up next, comments, about) into listTabTitle. setUpdateTabLayout
 * then sorts those states into tabs, and selecting a tab swaps the one RecyclerView's adapter.
 * Subclasses supply the layout, video-specific play setup and seeking, while lifecycle callbacks
 * are passed on to ItemDetailsViewHandler.
 */
package com.brideno.core.details_video;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.audio.BaseResourceAdapter;
import com.brideno.audio.MiniAudioController;
import com.brideno.audio.RefactorResourceAdapter;
import com.brideno.core.Chapter;
import com.brideno.core.File;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.YouTubeFragment;
import com.brideno.core.adapter.BaseCommentsAdapter;
import com.brideno.core.adapter.CommentAdapter;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.core.details_video.handler.itemDetailView.ItemDetailsViewHandler;
import com.brideno.core.details_video.views.DownloadProgressBar;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.core.details_video.views.LVATabLayoutDetailVideoState;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.customView.BottomSheetShowTSubtitleFragment;
import com.brideno.refactor.docx.DocxViewer;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.png.PhotoViewer;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.exoPlayer.BaseVideoDetailScreenFragment;
import com.brideno.refactor.exoPlayer.CustomeFrameLayout;
import com.brideno.refactor.exoPlayer.IconGroupHandler;
import com.brideno.refactor.exoPlayer.PreviewVideoActivity;
import com.brideno.refactor.exoPlayer.VideoResourceActivity;
import com.brideno.refactor.exoPlayer.data.TrackConstant;
import com.brideno.refactor.exoPlayer.view.OptionQualityBottomSheet;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.tab.module.CommentCallbackHandler;
import com.brideno.refactor.tab.module.CommentHandler;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class VideoDetailScreen2 extends BaseVideoDetailScreenFragment
        implements DownloadProgressBar.DeleteVideo,
        BottomSheetShowTSubtitleFragment.BottomSheetShowSubtitleListener,
        CommentCallbackHandler, View.OnClickListener,
        OptionQualityBottomSheet.OptionQualityBottomSheetListener {
    /**
     * fullScreenPreview is assigned only after setUpDetailScreen has found a video, so null here
     * means the screen is still showing the loading layout and is built on the current view; once
     * built, the refresh goes through FullScreenNavigator instead of running setup again on the
     * same views.
     */
    @Override
    public void refreshScreen() {
        if (fullScreenPreview == null) {
            setUpDetailScreen(getView());
        } else {
            FullScreenNavigator.refreshFragment(this);
        }
    }

    /**
     * Called by setupPlayButton only for items that are not a PDF, an .mp3 file or a "post", so
     * subclasses configure real video playback here.
     */
    protected abstract void setupForVideo(Video video);

    /**
     * onCreateView inflates this layout, and setUpDetailScreen dereferences many of its views
     * without null checks (mainLinearLayout, thumbnail, previewRL, tab_layout, recyclerView,
     * play_button2, option_quality, btn_subtitle, ivClose), so the layout must provide them.
     */
    protected abstract int getLayoutId();
    /**
     * Stays true until the first onResume and picks the 600 ms rather than 100 ms delay before the
     * up-next adapter gets its data.
     */
    private boolean isFirst = true;

    protected CustomeFrameLayout layoutCollectionDetails;
    protected ImageView thumbnail;
    /**
     * Root view of the built screen; every later findViewById goes through it, and refreshScreen
     * treats null as "not built yet".
     */
    protected ViewGroup fullScreenPreview;
    protected TextView labelRunningTime;
    protected ImageView ivClose;
    protected ImageView playButton;
    protected DownloadProgressBar ivDownload;
    protected LinearLayout group_icon_menu;
    protected IconGroupHandler iconGroupHandler;
    private ChaptersArrayAdapter2 chapterAdapter;
    private CommentHandler commentHandler;
    protected RefactorResourceAdapter resourceAdapter;
    private List<Chapter> chapters;
    /**
     * Filled from the tab only while null, so a list already assigned on this instance, such as
     * the tail that playUpNext leaves, is kept by later setUpDetailScreen calls.
     */
    protected List<Video> upNextVideosArray =null;
    private UpNextAdapter2 upNextAdapter;
    private BaseCommentsAdapter commentsAdapter;
    /**
     * Index i of this list is the state for tab i, so it must hold exactly the states the tabs
     * were built from, in the same sorted order.
     */
    private List<LVATabLayoutDetailVideoState> listTabTitle;
    /**
     * Gates the orientation request in setupAfterEndedAnimation; changed only through
     * setFullScreen.
     */
    private boolean isFullScreen = true;

    /**
     * Falls back to loading nextAnim itself when the base class gives no animation. Only an
     * entering animation gets a listener, so the orientation request waits until the enter
     * transition has finished rather than interrupting it.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        if(anim != null && enter) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity check is made when the animation ends, since the fragment may
                    // have been detached while it ran.
                    setupAfterEndedAnimation(getActivity() != null, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    /**
     * All three conditions must hold: the full-screen flag, the caller's flag and an attached
     * activity, which is checked again because callers may compute their flag from something else.
     */
    protected void setupAfterEndedAnimation(boolean isHaveActivity, int orientationNormal) {
        if (this.isFullScreen && isHaveActivity && getActivity() != null) {
            getActivity().setRequestedOrientation(orientationNormal);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Here the caller's flag is whether a video id exists; TextUtils.isEmpty is true for both
        // "" and null, so a fragment without arguments or without the key skips the request.
        setupAfterEndedAnimation(false == TextUtils.isEmpty(getVideoId()), ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Gives "" when there is no arguments bundle, and null when the bundle lacks the "videoId"
     * key, because Bundle.getString returns null for missing keys.
     */
    protected String getVideoId() {
        return getArguments() != null ? getArguments().getString("videoId") : "";
    }

    /**
     * Created in setupItemDetailsView; it stays null if the screen was never built, which is why
     * every lifecycle relay checks it first.
     */
    private ItemDetailsViewHandler itemDetailsViewHandler;
    @Override
    public void onPause() {
        super.onPause();
        if (itemDetailsViewHandler != null) itemDetailsViewHandler.onPause();

        // AND with the inverted flag clears only the ADJUST_RESIZE bit and keeps the other soft
        // input bits; onResume sets the mode back to ADJUST_RESIZE.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(getActivity().getWindow().getAttributes().softInputMode
                    & ~WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Returns null when the id is not in the shared map, and onStart, onResume and
     * setUpDetailScreen check for that.
     */
    public Video getVideo() {
        return LVATabUtilities.vidAppVideos.get(getVideoId());
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // The screen is built only when the shared video map already has entries. Otherwise a
        // loading layout and a close button tinted with the highlight colour are shown, and
        // fullScreenPreview stays null, so a later refreshScreen builds the screen on getView().
        if (LVATabUtilities.vidAppVideos != null && LVATabUtilities.vidAppVideos.size() > 0) {
            setUpDetailScreen(rootView);
        } else {
            ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        GetPropertiesApp.getHighlightHEX(),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }

            ImageView closeBtn = rootView.findViewById(R.id.close_button);
            if (closeBtn != null) {
                // Routed to the close_button case of onClick, which goes back through
                // FullScreenNavigator.
                closeBtn.setOnClickListener(this);
                closeBtn.setColorFilter(GetPropertiesApp.getHighlightHEX());
            }

            View layoutLoading = rootView.findViewById(R.id.content_loading);
            if (layoutLoading != null) {
                layoutLoading.setVisibility(View.VISIBLE);
                layoutLoading.setBackgroundColor(GetPropertiesApp.getColorScheme());
            }
        }
        return rootView;
    }

    /**
     * The subtitle button is shown only when the video has at least one subtitle file; its click
     * is handled in onClick, which opens the language bottom sheet.
     */
    protected void setupSubtitle(Video video) {
        ImageView subtitleButton = fullScreenPreview.findViewById(R.id.btn_subtitle);
        subtitleButton.setOnClickListener(this);
        List<File> items = video.getSubtitleFile();
        if (items != null && items.size() > 0) {
            subtitleButton.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ResourceType")
    public void setUpDetailScreen(View view) {
        int backgroundColor;
        int screenHeight;
        String itemDetailsLayout;
        RelativeLayout cardView;

        // Hides the loading layout that onCreateView showed when the data was not yet available,
        // which matters when this is reached through refreshScreen.
        View layoutLoading = view.findViewById(R.id.content_loading);
        if (layoutLoading != null) {
            layoutLoading.setVisibility(View.GONE);
        }

        final String videoId = getVideoId();
        final Video video = getVideo();
        // With no video nothing is assigned, so fullScreenPreview stays null and refreshScreen
        // will retry setup later.
        if (video == null) {
            return;
        }

        fullScreenPreview = (ViewGroup) view;

        Tab tab = LVATabUtilities.vidAppTabs.get(video.getTabId());
        if (tab != null) {
            if (upNextVideosArray == null) {
                upNextVideosArray = new ArrayList<>();
                List<TabItem> tabItems = tab.getItemList();
                if (tabItems != null && tabItems.size() > 0) {
                    // Collect the videos listed after the current one in its tab
                    boolean detectChildId = false;
                    // The flag turns on at the current video's entry, and each later item with a
                    // different childId and a non-null video is added. Example: childIds A, B, C,
                    // B, D with current B gives A skipped, B sets the flag, C added, the second B
                    // skipped, D added, so the list is [C, D].
                    for (TabItem item : tabItems) {
                        if (detectChildId && !videoId.equals(item.getChildId())) {
                            Video videoItem = item.getVideo();
                            if (videoItem != null) upNextVideosArray.add(videoItem);
                        }
                        if (videoId.equals(item.getChildId()))
                            detectChildId = true;
                    }
                }
            }
        }

        // Keeps the list non-null when the tab is unknown or has no items, so later size checks
        // need only test emptiness.
        if (upNextVideosArray == null) upNextVideosArray = new ArrayList<>();

        // May be null or empty, in which case setUpdateChapters returns without adding a chapter
        // tab.
        chapters = video.getChapterList();

        backgroundColor = GetPropertiesApp.getBackgroundDescription();
        descriptionFontHEX = GetPropertiesApp.getTextNormal();
        screenHeight = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity)[1];
        itemDetailsLayout = LVATabUtilities.appProperties.get("ItemDetailsView");
        // A missing app property falls back to "PlainText"; the value goes to
        // ItemDetailsViewHandler.setupItemDetail through itemDetailsView.
        if (itemDetailsLayout == null) itemDetailsLayout = "PlainText";
        itemDetailsView = itemDetailsLayout;
        layoutCollectionDetails = fullScreenPreview.findViewById(R.id.layout_collection_details);
        mainLayout = fullScreenPreview.findViewById(R.id.mainLinearLayout);
        mainLayout.setVisibility(View.VISIBLE);
        iconGroupHandler = createIconGroupHandler(LayoutInflater.from(getContext()), fullScreenPreview);
        group_icon_menu = fullScreenPreview.findViewById(R.id.ln_group_icon);
        labelRunningTime = fullScreenPreview.findViewById(R.id.labelRunningTime);
        FontHandler.setupFontForRest(labelRunningTime);

        // Rounded 2 dp background for the running-time badge, using the app's label colours.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(GetPropertiesApp.getBackgroundColorLabelRunningTime());
        shape.setCornerRadius(LVATabUtilities.dpToPx(2.0F));
        labelRunningTime.setTextSize(12);
        labelRunningTime.setTextColor(GetPropertiesApp.getTextColorLabelRunningTime());
        labelRunningTime.setBackground(shape);

        // The badge is hidden for a "00:00" or empty time, PDFs, files ending in .mp3 compared
        // case-insensitively, and posts; otherwise it shows the entry time text.
        if (video.getVideoEntryTimeText().equals("00:00") || video.getVideoEntryTimeText().equals("") ||
                video.isPdfFile() || video.getOriginalFilename().toLowerCase().endsWith(".mp3") || video.getType().equals("post")) {
            labelRunningTime.setVisibility(View.GONE);
        } else {
            labelRunningTime.setText(video.getVideoEntryTimeText());
            labelRunningTime.setVisibility(View.VISIBLE);
        }

        thumbnail = fullScreenPreview.findViewById(R.id.thumbnail);

        // Preview badge over the thumbnail; the branches below show it only for a locked video
        // that has a preview, and its click goes to the previewRL case of onClick.
        cardView = fullScreenPreview.findViewById(R.id.previewRL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(GetPropertiesApp.getHighlightHEX());
        // setCornerRadius takes pixels, so this radius is 9 px, while the running-time badge
        // converts 2 dp with dpToPx.
        gradientDrawable.setCornerRadius(9);
        cardView.setBackground(gradientDrawable);

        TextView previewText = fullScreenPreview.findViewById(R.id.previewText);
        String pre = previewText.getResources().getString(R.string.preview);
        previewText.setText(LVATabUtilities.getLocalizedString(pre));

        handleCloseButton();

        Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium")).centerCrop().into(thumbnail);

        mainLayout.setBackgroundColor(backgroundColor);
        fullScreenPreview.findViewById(R.id.collapsing_toolbar_layout).setBackgroundColor(backgroundColor);
        TextView videoTitle = fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        videoTitle.setTextColor(descriptionFontHEX);
        String title = video.getTitle();
        videoTitle.setText(title.trim());
        // Clicking the title toggles the expanded state of the item details via onClick.
        videoTitle.setOnClickListener(this);
        FontHandler.setupFont(videoTitle, 4);
        // Must run before the play-button logic below, which hides playButton and sets its
        // listener.
        setupPlayButton(video);
        tabLayout = fullScreenPreview.findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        recyclerView = fullScreenPreview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                1));

        // Reset on each build; the setup calls that follow each add their own tab state, and their
        // order does not decide the final tab order because setUpdateTabLayout sorts by priority.
        listTabTitle = new ArrayList<LVATabLayoutDetailVideoState>();
        setupSubtitle(video);
        setupOptionQuality();
        setupResourcesAdapter(video);
        setUpdateChapters(screenHeight, video);

        // For the Pivotshare source, media is fetched asynchronously. On success the chapters are
        // read from the video again, and if any exist the chapter tab is added (the contains check
        // in setUpdateChapters prevents a duplicate) and setUpdateTabLayout runs again.
        if (LVATabUtilities.getDataSource().equals("Pivotshare"))
            IntegrationPivotshare.getMedia(getVideoId(), new IntegrationPivotshare.ListenerResponse() {
                @Override
                public void success(String result) {
                    chapters = video.getChapterList();
                    if (chapters != null && chapters.size() > 0) {
                        setUpdateChapters(screenHeight, video);
                        setUpdateTabLayout(tabLayout);
                    }
                }

                @Override
                public void fail(String error) {
                }
            });

        setupUpNext(video);
        setupCommentData(video);
        setupItemDetailsView(video);
        setUpdateTabLayout(tabLayout);

        Log.d("VIDAPP", "VideoDetailScreen - Preview video is available.");
        // The download status picks the play-button branch below and sets the initial state of the
        // download button.
        DownloadStatus status = VideoHelper.getStatusDownload(video);
        ivDownload = fullScreenPreview.findViewById(R.id.ivDownload);
        VideoHelper.setupDownloadButton(status, ivDownload, video, VideoDetailScreen2.this);
        View.OnClickListener playButtonOnclick;

        // Owned or free (product id "0" or "Free") and playable: the preview badge is hidden. A
        // downloaded item always plays through playVideo from "0", while one that is not
        // downloaded opens a YouTubeFragment for a YouTube source, and a PDF opens in the PDF
        // viewer in both cases.
        if ((video.isPurchased() || video.getProductId().equals("0") || video.getProductId().equals("Free")) && video.isPlayable()) {
            cardView.setVisibility(View.GONE);
            if (status == DownloadStatus.DOWNLOADED) {
                playButtonOnclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");
                        if (video.isPdfFile()) {
                            PDFViewerActivity.open(LVATabUtilities.mainActivity, video);
                        } else {
                            playVideo(video, "0");
                        }
                    }
                };
            } else {
                playButtonOnclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");
                        if (video.isPdfFile()) {
                            PDFViewerActivity.open(LVATabUtilities.mainActivity, video);
                        } else {
                            if (video.getDataSource().equals("YouTube")) {
                                YouTubeFragment youTubeFragment = new YouTubeFragment();
                                youTubeFragment.setVideoId(video.getSourceId());
                                FullScreenNavigator.open(youTubeFragment, "YouTubeFragment");
                            } else {
                                playVideo(video, "0");
                            }
                        }
                    }
                };
            }
        } else {
            // Locked but with a preview: the icon group is hidden, the preview badge is shown, and
            // the play button opens the purchase screen for this video.
            if (video.hasPreviewVideo() || false == video.getPivotsharePreviewVideoUrl().isEmpty()) {
                if (group_icon_menu != null) group_icon_menu.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                cardView.setOnClickListener(this);
                playButtonOnclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.showPurchaseScreen(
                                new ItemToPurchase(
                                        "video",
                                        video.getVideoId()));
                    }
                };
            } else {
                // Locked with no preview: the icon group is shown. An item that cannot be played
                // loses both the badge and the play button and gets a no-op listener; a playable
                // one sends taps to the purchase handler.
                if (group_icon_menu != null) group_icon_menu.setVisibility(View.VISIBLE);
                if (!video.isPlayable()) {
                    cardView.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    playButtonOnclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    };
                } else {
                    playButtonOnclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowPurchaseScreenOnTopForSearchPageHandler.purchaseButtonClicked(video);
                        }
                    };
                }
            }
        }

        // Overrides whatever was chosen above: on Pivotshare, a purchased video still requires the
        // user to sign up first when nobody is signed in.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") &&
                !Utilities.userIsSignedIn() &&
                video.isPurchased()) {
            playButtonOnclick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilities.forceUseSignUpBeforeWatchVideo();
                }
            };
        }

        playButton.setOnClickListener(playButtonOnclick);

        // The listener only removes itself on the first layout pass.
        fullScreenPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fullScreenPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Must follow the lookup of ivDownload at 367, because the icon group's width setup
        // measures against it.
        handleIconGroup(video);
        iconGroupHandler.setupWidthIconGroupThumbnail(getResources(), ivDownload);
    }

    /**
     * PDFs, .mp3 files and posts get a static icon: a book for non-mp3 items and a speaker for
     * mp3, both on a transparent background, or no button when not playable. Everything else is
     * handed to setupForVideo. Both .mp3 checks here compare the filename exactly, without
     * lowercasing.
     */
    protected void setupPlayButton(Video video) {
        playButton = fullScreenPreview.findViewById(R.id.play_button2);
        playButton.setColorFilter(GetPropertiesApp.getCustomPlayButtonColor());
        playButton.setVisibility(View.VISIBLE);
        if (video.isPdfFile() || video.getOriginalFilename().endsWith(".mp3") || video.getType().equals("post")) {
            if (video.isPlayable()) {
                if (!video.getOriginalFilename().endsWith(".mp3")) {
                    playButton.setImageResource(R.drawable.ic_book_outlines);
                    playButton.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    playButton.setImageResource(R.drawable.ic_volume);
                    playButton.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                playButton.setVisibility(View.GONE);
            }
        } else {
            setupForVideo(video);
        }
    }

    /**
     * Created anew on each setup with this fragment as its listener; subclasses decide when to
     * show it through onOptionQualityHandle.
     */
    protected OptionQualityBottomSheet optionQualityBottomSheet;

    /**
     * The option_quality click goes to onClick, which calls the overridable onOptionQualityHandle.
     */
    protected void setupOptionQuality(){
        ImageView optionQuality = fullScreenPreview.findViewById(R.id.option_quality);
        optionQuality.setOnClickListener(this);
        optionQualityBottomSheet = new OptionQualityBottomSheet();
        optionQualityBottomSheet.setListener(this);
    }

    /**
     * Empty hook run after a video resource from the resource list has been started in
     * VideoResourceActivity.
     */
    protected void onClickMovListener(Resource resource){}

    /**
     * False for posts and for files ending in .png, compared case-insensitively.
     */
    protected boolean isPlayable(Video video) {
        return !video.getType().equals("post") && !video.getOriginalFilename().toLowerCase().endsWith(".png");
    }

    /**
     * The tab state is added at once, but the adapter gets its data only after a delay of 600 ms
     * before the first onResume and 100 ms afterwards. The runnable checks the list again because
     * playUpNext may have replaced or cleared it meanwhile. Clicks pass the index within the
     * current list to playUpNext without autoplay.
     */
    private void setupUpNext(Video video) {
        if (upNextVideosArray != null && upNextVideosArray.size() > 0) {
            upNextAdapter = new UpNextAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, new UpNextAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(Video item, int index) {
                    playUpNext(index, false);
                }
            });
            listTabTitle.add(LVATabLayoutDetailVideoState.UP_NEXT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (upNextVideosArray != null && upNextVideosArray.size() > 0) {
                        upNextAdapter.setDataSource(upNextVideosArray);
                    }
                }
            }, isFirst ? 600L : 100L);
        }
    }

    /**
     * An unpurchased locked video opens the purchase screen instead; an unpurchased unlocked one
     * plays without autoplay. The app bar is expanded without animation, the chosen id is handed
     * to updateVideoId, and the list keeps only the videos after pos. Example: [A, B, C, D] with
     * pos 1 selects B and leaves [C, D]; pos 3 is the last item and leaves null, so the next
     * setUpDetailScreen on this instance rebuilds the list from the tab. subList returns a view
     * backed by the previous list.
     */
    protected void playUpNext(int pos, boolean autoPlay) {
        if (upNextVideosArray == null || upNextVideosArray.size() == 0 || pos >= upNextVideosArray.size()) {
            return;
        }

        Video video = upNextVideosArray.get(pos);

        if (video != null) {
            if (!video.isPurchased()) {
                if (video.isLockScreen()) {
                    ShowPurchaseScreenOnTopForSearchPageHandler.purchaseButtonClicked(video);
                    return;
                } else {
                    autoPlay = false;
                }
            }

            AppBarLayout appBarLayout = fullScreenPreview.findViewById(R.id.app_bar_layout);
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, false);
            }

            updateVideoId(upNextVideosArray.get(pos).getVideoId());
            if ((upNextVideosArray.size() - 1) > pos)
                upNextVideosArray = upNextVideosArray.subList(pos + 1, upNextVideosArray.size());
            else
                upNextVideosArray = null;

            resetFragment(autoPlay);
        }
    }

    /**
     * Only for videos with comments. CommentHandler receives this fragment as its callback, and
     * onUpdateComments later supplies the data. A writable video gets the comment tab at once with
     * count -1 and an adapter that starts without comments.
     */
    private void setupCommentData(Video video) {
        if (video != null && video.hasComments()) {
            Log.d("VIDAPP", "setUpDetailScreen: " + video.getVideoId());

            commentHandler = new CommentHandler(fullScreenPreview, video, tabLayout, this);

            if (video.canWriteComments()) {
                listTabTitle.add(LVATabLayoutDetailVideoState.COMMENT.setText(-1));
                commentsAdapter = new CommentAdapter(null, video);
                commentsAdapter.setListener(commentHandler);
            }
        }
    }

    /**
     * Called from onUpdateComments only while commentsAdapter is null. The comment tab is added
     * once, with the total from the repository, and all tabs are removed before being rebuilt, so
     * tab indexes match listTabTitle again.
     */
    private void setupComments(CommentsRepository commentsRepository, LVATabLayout tabLayout, Video video) {
        Log.d("BRIDENO", "setupComments: ");
        commentsAdapter = new CommentAdapter(commentsRepository.getComments(), video);

        if (!listTabTitle.contains(LVATabLayoutDetailVideoState.COMMENT))
            listTabTitle.add(LVATabLayoutDetailVideoState.COMMENT.setText(commentsRepository.getTotalComments()));

        tabLayout.removeAllTabs();
        setUpdateTabLayout(tabLayout);
    }

    /**
     * Checks each non-zip resource of the video against the shared AudioPlayerImpl, and the method
     * ends at the first one that is playing.
     */
    @Override
    public void onStart() {
        super.onStart();
        Video video = getVideo();
        if (video != null) {
            List<Resource> resources = video.getResourcesWithoutZipType();
            if (resources == null) return;
            for (Resource r : resources) {
                if (AudioPlayerImpl.getInstance().isPlaying(r.getResourceId())) {
                    return;
                }
            }
        }
    }

    /**
     * Tinted white, with its click routed to onClick, which goes back through FullScreenNavigator.
     */
    private void handleCloseButton() {
        ivClose = fullScreenPreview.findViewById(R.id.ivClose);
        ivClose.setColorFilter(Color.WHITE);
        ivClose.setOnClickListener(this);
    }

    /**
     * Overridable factory; the default passes fullScreenPreview, so it must be called after that
     * field is set, as it is at 281.
     */
    protected IconGroupHandler createIconGroupHandler(LayoutInflater inflater, ViewGroup container) {
        return new IconGroupHandler(inflater, container, fullScreenPreview);
    }

    private void handleIconGroup(Video item) {
        handleWatchlistAndFavouriteButton(item);
        handleScheduleButton(item);
    }

    /**
     * Also run from playVideo just before playback, so the schedule handler is bound to the video
     * being played.
     */
    protected void handleScheduleButton(Video item) {
        ViewGroup scheduleButton = fullScreenPreview.findViewById(R.id.contentSchedule);
        ViewGroup contentCompleted = fullScreenPreview.findViewById(R.id.content_completed);
        ScheduleAndTrackHandler.getInstance(item.getVideoId(), scheduleButton, contentCompleted);
    }

    private void handleWatchlistAndFavouriteButton(Video item) {
        ViewGroup icHeart = fullScreenPreview.findViewById(R.id.content_watchlist);
        ViewGroup icFavourite = fullScreenPreview.findViewById(R.id.content_favourite);
        WatchlistAndFavoritesHandler.getInstance(item, icHeart, icFavourite);
    }

    /**
     * Zip resources are excluded, and no tab is added when none remain. Each callback looks the
     * resource up again by position in video.getResourcesWithoutZipType(), so positions must
     * follow the order of the list given to the adapter. EPubs open from the URL returned by
     * getUrlPDF, and DOC files open from the full URL.
     */
    public void setupResourcesAdapter(final Video video) {
        List<Resource> resourceList = video.getResourcesWithoutZipType();
        if (resourceList == null || resourceList.size() <= 0) {
            return;
        }

        listTabTitle.add(LVATabLayoutDetailVideoState.RESOURCE);

        BaseResourceAdapter.OnItemClickListener resourceListener = new BaseResourceAdapter.OnItemClickListener() {
            @Override
            public void onPurchaseVideo() {
                ShowPurchaseScreenOnTopForSearchPageHandler.purchaseButtonClicked(video);
            }

            @Override
            public void onClickPDFListener(int position) {
                Resource resource = video.getResourcesWithoutZipType().get(position);
                if (resource != null)
                    PDFViewerActivity.open(getActivity(), resource);
            }

            @Override
            public void onClickPhotoListener(int position) {
                PhotoViewer.open(LVATabUtilities.mainActivity, video, video.getResourcesWithoutZipType().get(position));

            }

            @Override
            public void onClickEPubListener(int position) {
                String url = video.getResourcesWithoutZipType().get(position).getUrl();
                EPubViewerActivity.openEPUBViewerWithIntentAutoDownload(getActivity(), video.getVideoId(), LVATabUtilities.getUrlPDF(url));
            }

            @Override
            public void onClickDOCListener(int position) {
                FullScreenNavigator.open(DocxViewer.newInstance(video.getResourcesWithoutZipType().get(position).getFullUrl(), getVideoId()));
            }

            @Override
            public void onClickVideoListener(Resource mResourceMedia) {
                VideoResourceActivity.play(mResourceMedia, LVATabUtilities.mainActivity);
                onClickMovListener(mResourceMedia);
            }
        };

        resourceAdapter = new RefactorResourceAdapter(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, resourceListener, video);

        resourceAdapter.setDataSource(resourceList);
    }

    /**
     * A selection listener is added on each call. Tab positions index listTabTitle: the about tab
     * shows the details view and hides the list, and every other tab swaps the list's adapter.
     */
    private void setUpdateTabLayout(final LVATabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Ignores positions outside listTabTitle, for example a tab that has no matching
                // state.
                if (position < 0 || position >= listTabTitle.size()) return;

                if (listTabTitle.get(position) == LVATabLayoutDetailVideoState.ABOUT) {
                    if (itemDetailsViewHandler != null) {
                        itemDetailsViewHandler.displayAboutTab(true);
                    }
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (itemDetailsViewHandler != null) {
                        itemDetailsViewHandler.displayAboutTab(false);
                    }
                    recyclerView.setVisibility(View.VISIBLE);

                    updateAboutAndChaptersButton(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // With no tab states the tab bar is hidden and, except for Pivotshare, the collapsing
        // toolbar stops scrolling, since nothing below needs the room.
        if (listTabTitle.size() == 0) {
            tabLayout.setVisibility(View.GONE);
            if (!LVATabUtilities.getDataSource().equals("Pivotshare"))
                turnOffCollapsingToolbarLayoutScrolling(fullScreenPreview);
        } else {
            tabLayout.setVisibility(View.VISIBLE);

            // Sorted by ascending priority; the subtraction comparator gives, for priorities 1 and
            // 3, 1 - 3 = -2, so the first state comes first.
            Collections.sort(listTabTitle, new Comparator<LVATabLayoutDetailVideoState>() {
                @Override
                public int compare(LVATabLayoutDetailVideoState o1, LVATabLayoutDetailVideoState o2) {
                    return o1.getPriority() - o2.getPriority();
                }
            });

            for (int i = 0; i < listTabTitle.size(); i++) {
                // Tells the tab layout which index holds the comment tab so that it can be treated
                // specially.
                if (listTabTitle.get(i) == LVATabLayoutDetailVideoState.COMMENT)
                    tabLayout.setPositionSpecialTab(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(listTabTitle.get(i).getText());
                tabLayout.addTab(tab);
                // The listener is registered before the tabs are added, so selecting the first tab
                // runs the selection logic and attaches its content.
                if(i == 0) tab.select();
            }
        }
    }

    /**
     * Uses the description unless it is empty or the literal text "null", falling back to the
     * subtitle. When the handler reports segmented item details, the about tab is put first;
     * otherwise the web and text about views are hidden.
     */
    private void setupItemDetailsView(Video video) {
        String desc = !TextUtils.isEmpty(video.getDescription())
                && !video.getDescription().equals("null") ?
                video.getDescription() : video.getSubtitle();
        itemDetailsViewHandler = ItemDetailsViewHandler.instance(fullScreenPreview, desc);
        itemDetailsViewHandler.setupItemDetail(fullScreenPreview, video, itemDetailsView, listTabTitle);
        if (itemDetailsViewHandler.isSegmentItemDetail()) {
            listTabTitle.add(0, LVATabLayoutDetailVideoState.ABOUT);
        } else {
            View webAboutTab = fullScreenPreview.findViewById(R.id.web_about_tab);
            if (webAboutTab != null) {
                webAboutTab.setVisibility(View.GONE);
            }
            NestedScrollView nestedTextTab = fullScreenPreview.findViewById(R.id.nested_text_tab);
            if (nestedTextTab != null) {
                nestedTextTab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without chapters. The chapter state is added only once, at the front, but the
     * adapter is rebuilt on each call. A chapter click seeks with playTo when the video is
     * purchased and opens the purchase screen otherwise; it reads the chapters field at click
     * time.
     */
    private void setUpdateChapters(int screenHeight, @NonNull final Video video) {
        if (!(chapters != null && chapters.size() > 0))
            return;

        if (!listTabTitle.contains(LVATabLayoutDetailVideoState.CHAPTER))
            listTabTitle.add(0, LVATabLayoutDetailVideoState.CHAPTER);
        chapterAdapter = new ChaptersArrayAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(),
                screenHeight,
                GetPropertiesApp.getHighlightHEX(),
                descriptionFontHEX,
                false,
                new ChaptersArrayAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(Chapter item, int index) {
                if (video.isPurchased()) {
                    playTo(chapters.get(index).getVideoEntryTime(), video);
                } else {
                    ShowPurchaseScreenOnTopForSearchPageHandler.purchaseButtonClicked(video);
                }
            }
        });

        chapterAdapter.setDataSource(chapters);
    }

    /**
     * Seek hook that receives the chapter's entry time as the string stored on the chapter.
     */
    protected abstract void playTo(String videoEntryTime, Video video);

    protected void playVideo(Video previewVideo, String startTime) {
        // The completion at the end of playback belongs to this screen's button.
        handleScheduleButton(previewVideo);
        Utilities.playVideo(previewVideo, startTime);
    }

    /**
     * The default ignores isAutoPlay and refreshes the fragment through the navigator; subclasses
     * may use the flag.
     */
    protected void resetFragment(boolean isAutoPlay) {
        FullScreenNavigator.refreshFragment(this);
    }

    /**
     * The about state has no case here, since onTabSelected handles it. Any exception from
     * attaching or notifying an adapter is caught and printed, which leaves the list as it was.
     */
    public void updateAboutAndChaptersButton(int position) {
        LVATabLayoutDetailVideoState videoState = listTabTitle.get(position);

        try {
            switch (videoState) {
                case CHAPTER:
                    recyclerView.setAdapter(chapterAdapter);
                    chapterAdapter.notifyDataSetChanged();
                    break;
                case RESOURCE:
                    recyclerView.setAdapter(resourceAdapter);
                    resourceAdapter.notifyDataSetChanged();
                    break;
                case COMMENT:
                    recyclerView.setAdapter(commentsAdapter);
                    commentsAdapter.notifyDataSetChanged();
                    break;
                case UP_NEXT:
                    recyclerView.setAdapter(upNextAdapter);
                    upNextAdapter.notifyDataSetChanged();
                    break;
            }

            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the system UI on each return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Add HideSystemUI when user entrance this screen
        Utilities.hideSystemUI(getActivity());

        Video item = getVideo();
        if (item != null) {
            if (item.isPdfFile() && PDFDownloader.getInstance().hasDownloaded(item)) {
                ivDownload.updateCompleted();
            }
        }

        // A downloaded PDF marks the download button as complete; otherwise the button is
        // registered as the downloader's callback under the item's download id.
        if (item != null && item.isPdfFile()) {
            if (PDFDownloader.getInstance().hasDownloaded(item)) {
                ivDownload.updateCompleted();
            } else {
                PDFDownloader.getInstance().setDownloadCallback(item.getDownloadId(), ivDownload);
            }
        }

        // From now on up-next data is filled after 100 ms instead of 600 ms.
        this.isFirst = false;

        if (itemDetailsViewHandler != null) {
            itemDetailsViewHandler.onResume();
        }

        // Replaces the whole soft input mode with ADJUST_RESIZE, which onPause removes again.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * When audio is still playing as the fragment detaches, the mini player is switched to its
     * main-screen form before detaching.
     */
    @Override
    public void onDetach() {
        if (AudioPlayerImpl.getInstance().isPlaying() && LVATabUtilities.context != null) {
            MiniAudioController.getInstance().hideMiniMp3ControllerForMain(getActivity());
        }
        super.onDetach();
    }

    /**
     * Releases what this screen registered: the audio feedback listener, the PDF download callback
     * for this video id, the resource adapter and the comment handler, before the views go away.
     */
    @Override
    public void onDestroyView() {
        AudioPlayerImpl.getInstance().setFeedBackAudio(null);
        PDFDownloader.getInstance().removeCallback(getVideoId());

        if (resourceAdapter != null)
            resourceAdapter.dispose();

        if (commentHandler != null)
            commentHandler.onDestroyView();

        if (itemDetailsViewHandler != null) itemDetailsViewHandler.onDestroy();

        super.onDestroyView();
    }

    /**
     * Screens opened from the browse screen first broadcast refreshes of favourites and the watch
     * list. The result is the item details handler's goBack result, or false when no handler
     * exists.
     */
    @Override
    public boolean onBackPressed() {
        if(getArguments() != null && getArguments().getBoolean("open_detail_video_from_browse_screen")) {
            SendBroadcast.refreshFavourite();
            SendBroadcast.refreshWatchList();
        }

        if (itemDetailsViewHandler != null) {
            return itemDetailsViewHandler.goBack();
        }
        return false;
    }

    /**
     * The single list shared by the chapter, resource, comment and up-next tabs; only its adapter
     * changes.
     */
    private RecyclerView recyclerView;
    private LVATabLayout tabLayout;
    /**
     * Text colour taken from GetPropertiesApp.getTextNormal() and passed to the title and every
     * adapter.
     */
    private int descriptionFontHEX;
    protected LinearLayout mainLayout;
    /**
     * Layout name from the "ItemDetailsView" property, or "PlainText" when it is missing.
     */
    private String itemDetailsView;

    /**
     * Stores the chosen subtitle language in the static TrackConstant field, where it is shared
     * beyond this fragment.
     */
    @Override
    public void onSelected(String languageCode) {
        TrackConstant.displaySubtitleLanguageCode = languageCode;
    }

    protected void onOptionQualityHandle(){

    }

    /**
     * Both close views go back. The subtitle button builds a new bottom sheet with the video's
     * subtitle files each time. The preview badge plays the video itself from "0" on Pivotshare,
     * and otherwise opens PreviewVideoActivity with the preview id and this tab's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fullScreenPreviewVideoTitle:
                if (itemDetailsViewHandler != null) {
                    itemDetailsViewHandler.updateStatusIvExpand();
                }
                break;
            case R.id.close_button:
            case R.id.ivClose:
                FullScreenNavigator.back();
                break;
            case R.id.btn_subtitle:
                Video item = LVATabUtilities.vidAppVideos.get(getVideoId());
                if (item != null) {
                    List<com.brideno.core.File> items = item.getSubtitleFile();
                    BottomSheetShowTSubtitleFragment fragment = new BottomSheetShowTSubtitleFragment();
                    fragment.setItems(items);
                    fragment.setListener(VideoDetailScreen2.this);
                    if (!fragment.isAdded()) {
                        fragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), "Show Subtitle list");
                    }
                }
                break;
            case R.id.option_quality:
                onOptionQualityHandle();
                break;
            case R.id.previewRL:
                Video video = getVideo();
                if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    playVideo(video, "0");
                } else {
                    Log.e("VIDAPP", "Preview VideoId is " + video.getPreviewVideo().getVideoId());
                    if (getActivity() != null)
                        PreviewVideoActivity.play(getActivity(), "0", video.getPreviewVideoId(), getTabId());
                }
                break;
        }
    }

    /**
     * Saves the video id so that getVideoId can find the video after recreation, then lets the
     * item details handler save its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoId", getVideoId());
        if (itemDetailsViewHandler != null) {
            itemDetailsViewHandler.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (itemDetailsViewHandler != null) {
            itemDetailsViewHandler.onViewStateRestored(savedInstanceState);
        }
    }

    /**
     * When audio is playing and its parent id is a known tab or this very video, the mini player
     * is switched to its detail-screen form.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (AudioPlayerImpl.getInstance().isPlaying() && LVATabUtilities.context != null) {
            Tab parentTab = LVATabUtilities.vidAppTabs.get(AudioPlayerImpl.getInstance().getAudio().getParentId());
            if (parentTab != null || AudioPlayerImpl.getInstance().getAudio().getParentId().equals(getVideoId())) {
                MiniAudioController.getInstance().hideMiniMp3ControllerForVideoDetail(LVATabUtilities.context);
            }
        }
    }

    /**
     * Only the bottom padding changes, so comment rows can scroll clear of the comment input area.
     */
    @Override
    public void onUpdatePaddingBottomForListComment(int marginBottom) {
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                marginBottom);
    }

    /**
     * Null data is ignored. An existing adapter just receives the new comments. Without one, a
     * non-empty result re-enables toolbar scrolling when there were no tabs (setUpdateTabLayout
     * had turned it off, except on Pivotshare) and then builds the comment tab.
     */
    @Override
    public void onUpdateComments(CommentsRepository commentsRepository, int position) {
        if (commentsRepository != null && commentsRepository.getComments() != null){
            Log.d("VIDAPP", "onResponse: " + commentsRepository.getComments().toString());

            if(commentsAdapter != null) {
                commentsAdapter.updateData(commentsRepository.getComments());
            } else {
                if (commentsRepository.getComments().size() > 0) {
                    if (listTabTitle.size() == 0 &&
                            !LVATabUtilities.getDataSource().equals("Pivotshare"))
                        turnOnCollapsingToolbarLayoutScrolling(fullScreenPreview);
                    setupComments(commentsRepository, tabLayout, getVideo());
                }
            }
        }
    }

    /**
     * Resets the bottom padding to 0 whatever value is passed in.
     */
    @Override
    public void onRevertPaddingBottomForListComment(int paddingVertical) {
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                0);
    }

    /**
     * An app bar with height 0 has not been laid out, so the change waits for the first global
     * layout, where the item details handler is also told that scrolling is disabled; an app bar
     * that is already laid out is changed at once.
     */
    private void turnOffCollapsingToolbarLayoutScrolling(final View view) {
        if (view == null) return;
        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        if (appBarLayout.getHeight() == 0) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (itemDetailsView != null) {
                        itemDetailsViewHandler.handleScroll(true);
                    }
                    turnOffCollapsingToolbarLayoutScrollingHandle(getView());
                }
            });
        } else {
            turnOffCollapsingToolbarLayoutScrollingHandle(getView());
        }
    }

    /**
     * Scroll flags 0 pin the collapsing toolbar, and a null behaviour stops the app bar from
     * reacting to nested scrolling.
     */
    private void turnOffCollapsingToolbarLayoutScrollingHandle(@Nullable View view) {
        if (view == null) return;
        final View collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(params);
        CoordinatorLayout.LayoutParams behaviorParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        behaviorParams.setBehavior(null);
        appBarLayout.setLayoutParams(behaviorParams);
    }

    /**
     * Mirror of turnOffCollapsingToolbarLayoutScrolling, likewise deferred until the app bar has a
     * height, and telling the handler that scrolling is enabled.
     */
    private void turnOnCollapsingToolbarLayoutScrolling(final View view) {
        if (view == null) return;
        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        if (appBarLayout.getHeight() == 0) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (itemDetailsView != null) {
                        itemDetailsViewHandler.handleScroll(false);
                    }
                    turnOnCollapsingToolbarLayoutScrollingHandle(getView());
                }
            });
        } else {
            turnOnCollapsingToolbarLayoutScrollingHandle(getView());
        }
    }

    private void turnOnCollapsingToolbarLayoutScrollingHandle(@Nullable View view) {
        if (view == null) return;
        final View collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // SCROLL lets the toolbar scroll off with the content, and ENTER_ALWAYS brings it back on
        // any downward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbarLayout.setLayoutParams(params);
        CoordinatorLayout.LayoutParams behaviorParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A fresh AppBarLayout.Behavior restores the coordinated scrolling that the turn-off path
        // removed.
        behaviorParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(behaviorParams);
    }
}
