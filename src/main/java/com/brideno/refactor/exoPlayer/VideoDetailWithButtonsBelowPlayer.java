/*
 * Hosts a video detail screen whose player runs in a child container (R.id.video_fragment) above a
 * thumbnail, and picks an MP3 player, a Chromecast player or an ExoPlayer fragment for each video.
 * setupPlayerOnThumbnail is the single decision point; playTo, playVideo, onViewCreated, onResume
 * and resetPlayButton all route through it. Player swaps go through clearFragment, which pops the
 * child back stack, and addFragment, which replaces the container and pushes a back-stack entry.
 * Shared flags keep the flow consistent: didPlay (saved across recreation) gates the player over
 * the thumbnail, isChromecastRunning drives the cast connect and disconnect callbacks, and
 * resetFragment defers a rebuild to onResume while the main activity is paused. The screen also
 * supports drag-down dismissal in portrait, orientation-specific layouts and an auto-play overlay
 * when playback completes.
 */
package com.brideno.refactor.exoPlayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.audio.BaseResourceAdapter;
import com.brideno.audio.IAudio;
import com.brideno.core.File;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.helper.Device;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.exoPlayer.autoPlay.AutoPlayCallback;
import com.brideno.refactor.exoPlayer.autoPlay.AutoPlayScreen;
import com.brideno.refactor.exoPlayer.data.TrackConstant;
import com.brideno.refactor.exoPlayer.data.TrackInfo;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import java.util.List;
import java.util.Objects;

/**
 * Acts as the callback target for the child player fragments, the collection scroll view, the
 * activity back stack, the resource adapter's MP3 clicks and the auto-play countdown.
 */
public class VideoDetailWithButtonsBelowPlayer extends VideoDetailScreen2 implements
        CustomeFrameLayout.ScrollingListener, FragmentManager.OnBackStackChangedListener,
        ICallbackPlayer, BaseResourceAdapter.Mp3Listener, AutoPlayCallback {

    /**
     * Bundle key under which onSaveInstanceState stores didPlay and onCreate reads it back.
     */
    public static final String DID_PLAY = "did_play";
    /**
     * Child fragment tags: "0" for MP3, "1" for ExoPlayer and "2" for Chromecast;
     * onBackStackChanged matches only VIDEO_PLAYER.
     */
    public static final String MP3_PLAYER = String.valueOf(0);
    public static final String VIDEO_PLAYER = String.valueOf(1);
    public static final String ON_OFF_FULLSCREEN = "on_off_fullscreen";
    public static final String FULLSCREEN_ACTION = "full_screen_action";
    public static final String CHROMECAST_PLAYER = String.valueOf(2);

    private ViewGroup thumbnailLayout;
    private FrameLayout frameLayout;
    /**
     * Set true only by showChromecast and false by the MP3, ExoPlayer and reset paths; the cast
     * callbacks read it to avoid rebuilding a player that is already in place.
     */
    private boolean isChromecastRunning = false;
    /**
     * When false, only the thumbnail shows. Set by playTo, playVideo, the "auto_start" argument,
     * isAutoStart and restored state; cleared by resetPlayButton.
     */
    private boolean didPlay = false;
    /**
     * False when the data source is "YouTube"; in that case setCastButtonAction hides the cast
     * button.
     */
    private boolean isVideoType;

    private View backgroundView;
    private LVACastButton ivCast;
    private BroadcastChromecastAction.CallBackAction callBackAction;
    /**
     * Assigned only in showExoPlayer; subtitle and quality actions are sent to this reference.
     */
    LVAWatchVideoUsingExoPlayer fragmentExo;

    public static final String TAG = "scrolling";
    /**
     * Cleared when a drag dismissal starts, so onCreateAnimation replaces the normal exit
     * transition.
     */
    private boolean canExitAnimation = true;
    /**
     * Set when a player change is requested while the main activity status is PAUSE; onResume
     * consumes it and rebuilds the player.
     */
    private boolean resetFragment = false;
    /**
     * Last visibility passed to onVisibilityChange, reused when the icon group moves onto the
     * thumbnail in landscape.
     */
    private int visibilityControllerPlayer = View.GONE;
    private View castingAndSharingButtons;

    /**
     * Decides what the video area shows: the thumbnail until didPlay is set; the thumbnail without
     * a play button for unplayable videos; the external viewer for PDFs with the thumbnail left in
     * place; otherwise the container with an MP3, cast or ExoPlayer child. It returns early
     * without a view or a video.
     */
    private void setupPlayerOnThumbnail(String videoInTime, final Video video) {
        if (getView() == null || video == null) {
            return;
        }
        // The views are looked up on every call because later callers (onResume, resetPlayButton)
        // reach this method too; showThumbnail depends on frameLayout being assigned here first.
        frameLayout = getView().findViewById(R.id.video_fragment);
        thumbnailLayout = getView().findViewById(R.id.thumbnailLayout);

        if (!didPlay) {
            showThumbnail();
        } else if (!video.isPlayable()) {
            showThumbnail();
            hidePlayButton();
        } else {
            if (video.isPdfFile()) {
                PDFViewerActivity.open(LVATabUtilities.mainActivity, video);
                showThumbnail();
                showPlayButton();
                return;
            }
            hideThumbnail();
            frameLayout.setVisibility(View.VISIBLE);
            // The audio check comes before the cast check, so .mp3 and .wav files play locally
            // even when a cast device is available.
            if(isMp3File(video)){
                if(group_icon_menu != null){
                    group_icon_menu.setVisibility(View.VISIBLE);
                }
                showMp3Player(video);
            } else if (ChromeCastHandler.getInstance().isChromeCastDevice()) {
                if(group_icon_menu != null){
                    group_icon_menu.setVisibility(View.VISIBLE);
                }
                showChromecast();
            } else {
                showExoPlayer();
            }
            // The listener is attached only once a player is shown, not when just the thumbnail is
            // visible.
            setupScrollingListener();
        }
    }

    private void showThumbnail() {
        if (thumbnail != null) {
            thumbnail.setVisibility(View.VISIBLE);
        }
        frameLayout.setVisibility(View.GONE);
    }

    private void showPlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the thumbnail's layout space while the player container is
     * shown.
     */
    private void hideThumbnail() {
        if (thumbnail != null) {
            thumbnail.setVisibility(View.INVISIBLE);
        }
        if(labelRunningTime != null){
            labelRunningTime.setVisibility(View.GONE);
        }
        hidePlayButton();
    }

    /**
     * True when the cast session or the audio player is already playing this video, so reopening
     * the screen goes straight to the player instead of the thumbnail.
     */
    private boolean isAutoStart(Video video) {
        return checkCurrentIdVideoIsRunningChromecast() || checkCurrentIdVideoIsRunningAudio(video);
    }

    private boolean checkCurrentIdVideoIsRunningAudio(Video video) {
        return isMp3File(video)
                && AudioPlayerImpl.getInstance().isPlaying()
                && isCurrentAudioRunning();
    }

    /**
     * Requires the running audio's parent id to equal its download id, and that id to equal this
     * screen's video id.
     */
    private boolean isCurrentAudioRunning() {
        IAudio audio = AudioPlayerImpl.getInstance().getAudio();
        return audio != null && audio.getParentId().equals(audio.getDownloadId()) && audio.getDownloadId().equals(getVideoId());
    }

    /**
     * All three must hold: a remote media client exists, cast info exists, and the cast info's
     * video id matches this screen.
     */
    private boolean checkCurrentIdVideoIsRunningChromecast() {
        RemoteMediaClient remoteMediaClient = ChromeCastHandler.getInstance().getRemoteMediaClient();
        InfoChromecast infoChromecast = ChromeCastHandler.getInstance().getInfoChromecast();
        return remoteMediaClient != null
                && infoChromecast != null
                && infoChromecast.getVideoId().equals(getVideoId());
    }

    /**
     * Hides the quality option and locks portrait before replacing the child with an
     * MP3PlayerFragment tagged "0". The thumbnail is set VISIBLE here because hideThumbnail made
     * it INVISIBLE.
     */
    private void showMp3Player(Video video) {
        onDisplayOptionQuality(false);
        quitRotateScreen();
        if(ivClose != null){
            ivClose.setVisibility(View.VISIBLE);
        }
        if (castingAndSharingButtons != null) {
            castingAndSharingButtons.setVisibility(View.VISIBLE);
        }
        clearFragment();
        isChromecastRunning = false;
        thumbnail.setVisibility(View.VISIBLE);
        MP3PlayerFragment mp3Player = MP3PlayerFragment.newInstance(video.getOriginalFilename(), video.getVideoId(), video.getThumbnailURI("medium"), video.getVideoId(), video.getTitle());
        mp3Player.setCallbackPlayer(this);
        addFragment(mp3Player, MP3_PLAYER);
        // Reapplies the layout for the current orientation, which resizes thumbnailLayout and sets
        // the system UI to match.
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Needs both the collection layout and a context; otherwise it does nothing.
     */
    private void setupScrollingListener() {
        if (layoutCollectionDetails == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        // Only portrait gets the scrolling listener; onConfigurationChanged calls this again on
        // each rotation, which removes it in landscape, and onPause removes it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutCollectionDetails.addListener(this);
        else
            layoutCollectionDetails.removeLitener();

    }

    @Override
    protected void setupForVideo(Video video) {
        isVideoType = !video.getDataSource().equals("YouTube");
    }

    /**
     * If a player already exists, the seek is forwarded to the current child. Otherwise the start
     * time goes into the arguments, where getVideoInTime finds it while no player child exists,
     * and the player is built.
     */
    @Override
    protected void playTo(String videoInTime, Video video) {
        if (didPlay) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
            if (fragment != null && fragment instanceof IPlayVideoFragment) {
                ((IPlayVideoFragment) fragment).playTo(videoInTime);
            }
        } else {
            if (getArguments() != null) {
                getArguments().putString("com.brideno.EXTRA_VIDEO_IN_TIME", videoInTime);
            }
            didPlay = true;
            setupPlayerOnThumbnail(videoInTime, video);
        }
    }

    /**
     * Whether subtitles are shown is decided by the shared
     * TrackConstant.displaySubtitleLanguageCode, not by the argument; an empty value hides them.
     * The language is also forwarded to the cast session when one is connected.
     */
    @Override
    public void onSelected(String languageCode) {
        super.onSelected(languageCode);
        if(fragmentExo != null) {
            if (TextUtils.isEmpty(TrackConstant.displaySubtitleLanguageCode)) {
                fragmentExo.hideSubtitle();
            } else {
                fragmentExo.showSubtitle();
                fragmentExo.switchSubTitle(languageCode);
            }
        }
        if(ChromeCastHandler.getInstance().isConnectedChromecast()){
            ChromeCastHandler.getInstance().switchSubTitle(languageCode);
        }

    }

    /**
     * Acts only while an ExoPlayer child exists. The bottom sheet is created lazily, and the
     * isAdded check keeps it from being shown twice; a null resolution list hides the quality
     * button instead.
     */
    @Override
    protected void onOptionQualityHandle(){
        if(fragmentExo != null) {
            List<TrackInfo> resolution = fragmentExo.getResolution();
            if (resolution != null) {
                if(optionQualityBottomSheet == null){
                    setupOptionQuality();
                }
                if (!optionQualityBottomSheet.isAdded()) {
                    this.optionQualityBottomSheet.setItems(resolution);
                    optionQualityBottomSheet.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), "optionQuality");
                }
            } else {
                View optionQuality = fullScreenPreview.findViewById(R.id.option_quality);
                if (optionQuality != null) {
                    optionQuality.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores didPlay so a recreated screen comes back to the player instead of the
        // thumbnail.
        if (savedInstanceState != null) {
            didPlay = savedInstanceState.getBoolean(DID_PLAY);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // An Animation with no overrides has a duration of 0, so after a drag dismissal the
        // fragment leaves without a second exit animation.
        if(!enter && ! canExitAnimation){
            return new Animation() {
            };
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * The "auto_start" argument forces didPlay. A missing video shows an error dialog only when
     * videos are loaded and the activity is still alive, then stops. Otherwise an already-running
     * cast or audio session for this video also sets didPlay.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Video video = getVideo();

        if(getArguments() != null && getArguments().getBoolean("auto_start")){
            didPlay = true;
        }
        if (video == null) {
            if (LVATabUtilities.vidAppVideos.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                ShowDialogMessage.showDialog(getActivity(),
                        LVATabUtilities.mainActivity.getString(R.string.error_playing_video),
                        LVATabUtilities.mainActivity.getString(R.string.your_device_doesnt_support_this_video),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
            return;
        }
        if (!didPlay) {
            didPlay = isAutoStart(video);
        }

        // These views live in fullScreenPreview and must be assigned before
        // setupPlayerOnThumbnail, because the player paths toggle castingAndSharingButtons.
        castingAndSharingButtons = fullScreenPreview.findViewById(R.id.content_two_buttons);
        backgroundView = fullScreenPreview.findViewById(R.id.background_view);
        ivCast = fullScreenPreview.findViewById(R.id.cast_btn);
        setupPlayerOnThumbnail("0", video);
    }

    /**
     * Re-registers every listener that onPause removes (quality sheet, activity back stack, player
     * callback, scroll listener), then replays a deferred rebuild if resetFragment was set while
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(optionQualityBottomSheet != null){
            optionQualityBottomSheet.setListener(this);
        }
        setCastButtonAction();
        if(getActivity() != null){
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        }
        if (getChildFragmentManager() != null){
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
            if (fragment instanceof IPlayVideoFragment){
                ((IPlayVideoFragment) fragment).setCallbackPlayer(this);
            }
        }
        ChromeCastHandler.getInstance().onResume();
        setupScrollingListener();
        if(resetFragment){
            resetFragment = false;

            // With a cast device, a missing cast info or a cast info of type 2 rebuilds through
            // setupPlayerOnThumbnail; any other type returns to the thumbnail through
            // resetPlayButton.
            if (ChromeCastHandler.getInstance().isChromeCastDevice()) {
                InfoChromecast infoChromecast = ChromeCastHandler.getInstance().getInfoChromecast();
                if (infoChromecast == null || infoChromecast.getType() == 2) {
                    setupPlayerOnThumbnail("0", LVATabUtilities.vidAppVideos.get(getVideoId()));
                    return;
                }
                resetPlayButton();
                return;
            }
            setupPlayerOnThumbnail("0", LVATabUtilities.vidAppVideos.get(getVideoId()));
        }
    }

    /**
     * Non-video sources hide the button. Otherwise the button is fetched lazily, and
     * requireNonNull throws with the given message if the layout has no cast button. Its state is
     * then refreshed from the handler's device signal and connection status.
     */
    public void setCastButtonAction(){
        if(!isVideoType){
            if(ivCast != null){
                ivCast.setVisibility(View.GONE);
            }
            return;
        }
        if(ivCast == null){
            ivCast = fullScreenPreview.findViewById(R.id.cast_btn);
            Objects.requireNonNull(ivCast, "call app:controller_layout_id=\"@layout/exo_playback_control_view_using_exoplayer\"");
        }
        ivCast.setCastButtonAction(ChromeCastHandler.getInstance().signalChromeCastDevice(), ChromeCastHandler.getInstance().isConnectedChromecast());
    }

    /**
     * Mirrors onResume: detaches the quality, back-stack, player-callback and scroll listeners.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(optionQualityBottomSheet != null){
            optionQualityBottomSheet.removeListener();
        }
        ChromeCastHandler.getInstance().onPause();
        if(getActivity() != null){
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
        }
        if (getChildFragmentManager() != null){
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
            if (fragment instanceof IPlayVideoFragment){
                ((IPlayVideoFragment) fragment).setCallbackPlayer(null);
            }
        }
        if(layoutCollectionDetails != null){
            layoutCollectionDetails.removeLitener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupAfterEndedAnimation(boolean isHaveActivity, int orientationNormal) {
    }

    /**
     * The cast callback is created and registered only while the field is null; onDetach
     * unregisters it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        registerUnlockOrLockVideos();
        if(callBackAction == null){
            callBackAction = new BroadcastChromecastAction.CallBackAction() {
                @Override
                public void onConnectedChromecast() {
                    // Switches to cast only if a player was started and cast is not already
                    // running. The chooser dialog is dismissed in either case.
                    if (!isChromecastRunning && didPlay) {
                        if (ChromeCastHandler.getInstance().isChromeCastDevice()) {
                            showChromecast();
                        }
                        setCastButtonAction();
                    }
                    if(ivCast != null) {
                        ivCast.dismissChooserDialog();
                    }
                }

                @Override
                public void onDisconnectedChromecast() {
                    // Falls back to the local ExoPlayer only when cast was the active player.
                    if (isChromecastRunning && didPlay) {
                        showExoPlayer();
                    }
                    setCastButtonAction();
                    if(ivCast != null){
                        ivCast.dismissChooserDialog();
                    }
                }

                @Override
                public void onUpdateStatus() {
                    setCastButtonAction();
                }

                @Override
                public void onUpdatePlayerStatus(int playerStatus) {
                }

            };
            BroadcastChromecastAction.getInstance().register(callBackAction);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onCreate, which restores this flag.
        outState.putBoolean(DID_PLAY, didPlay);
    }


    @Override
    public void onDetach() {
        // Undoes the onAttach registrations and restores portrait mode and the system UI that
        // landscape playback hid.
        unregisterUnlockOrLockVideos();
        quitRotateScreen();
        BroadcastChromecastAction.getInstance().unregister(callBackAction);
        Utilities.showSystemUI(LVATabUtilities.mainActivity);
        super.onDetach();
    }

    private void quitRotateScreen() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Drops the running state and the child players, and stores isAutoPlay as "auto_start" so a
     * later onViewCreated sets didPlay from it.
     */
    @Override
    protected void resetFragment(boolean isAutoPlay){
        isChromecastRunning = false;
        didPlay = isAutoPlay;
        clearFragment();
        if(getArguments() != null){
            getArguments().putBoolean("auto_start", isAutoPlay);
        }
        quitRotateScreen();
        super.resetFragment(isAutoPlay);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // thumbnailLayout is assigned only by setupPlayerOnThumbnail, so configuration changes
        // before that point are ignored.
        if (!isAdded()) return;
        if (thumbnailLayout == null) return;

        // Portrait shows the scroll view, sizes the thumbnail to its content, shows the system UI
        // and places the icons in the tab layout. Landscape hides the scroll view, fills the
        // screen with the thumbnail, hides the system UI and moves the icons onto the thumbnail
        // with the last controller visibility.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            View scrollView = fullScreenPreview.findViewById(R.id.scroll_view);
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
            thumbnailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Utilities.showSystemUI(LVATabUtilities.mainActivity);
            if(iconGroupHandler != null){
                iconGroupHandler.moveIconGroupViewToTabLayout();
            }
        } else {
            View scrollView = fullScreenPreview.findViewById(R.id.scroll_view);
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            thumbnailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Utilities.hideSystemUI(LVATabUtilities.mainActivity);
            if(iconGroupHandler != null){
                iconGroupHandler.moveIconGroupViewToThumbnail(visibilityControllerPlayer);
            }
        }
        // Adds or removes the scroll listener for the new orientation before the parent class
        // handles the change.
        setupScrollingListener();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dragging starts only after the scroll position passes 100, and the translation is clamped at
     * 0. Example: a translation of 40 with dY of -60 gives max(0, -20) = 0.
     */
    @Override
    public void onScrollToY(float y, float dY) {
        Log.d(TAG, "onScrollToY: " + y);

        if(mainLayout == null) return;

        if(y > 100) {
            float top = Math.max(0, mainLayout.getTranslationY() + dY);
            mainLayout.setTranslationY(top);
        }
    }

    /**
     * Snaps back when the panel has moved less than half the screen height, using integer
     * division. With a screen height of 2000, a translation of 900 resets to 0 and 1100 starts the
     * dismiss animation.
     */
    @Override
    public void onUp() {
        if(mainLayout == null) return;

        int screenHeight = LVATabUtilities.getScreenSize()[1];
        if(mainLayout.getTranslationY() < screenHeight / 2){
            mainLayout.setTranslationY(0);
        } else {
            // Cleared before the isAdded guard, so the exit transition is suppressed as soon as
            // dismissal is chosen.
            canExitAnimation = false;
            if(!isAdded() || getContext() == null)
                return;
            // The animation runs from 0 to half the device height over 500 ms. Each frame adds the
            // full animated value, not a delta, so the panel speeds up as it leaves. With a device
            // height of 1600 the end value is 800, and quit fires once the value reaches 780.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, Math.round(0.5f * Device.getHeightDevice(getContext())));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if(mainLayout != null) {
                        float top = mainLayout.getTranslationY() + (int) valueAnimator.getAnimatedValue();
                        mainLayout.setTranslationY(top);
                    }

                    if(getContext() != null) {
                        if ((int) valueAnimator.getAnimatedValue() >= Math.round(0.5f * Device.getHeightDevice(getContext())) - 20) {
                            quit();
                        }
                    }  else {
                        // Without a context the end value can't be computed, so the screen quits
                        // at once; quit's isAdded guard ignores later frames.
                        quit();
                    }
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }
    }

    /**
     * Listens on the activity's back stack. While a child tagged VIDEO_PLAYER exists, it is
     * resumed and rotation is allowed only when the navigator's current fragment is tagged
     * "DetailsScreen"; otherwise it is paused and the screen is locked to portrait. This stops
     * playback while another screen covers this one.
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
        if(fragment != null
                && fragment.getTag() != null
                && fragment.getTag().equals(VIDEO_PLAYER)) {
            Fragment currentFragment = FullScreenNavigator.getCurrentFragment();
            if(currentFragment != null
                    && currentFragment.getTag() != null
                    && currentFragment.getTag().equals("DetailsScreen")
                    && getActivity() != null) {
                fragment.onResume();
                allowRotateScreen();
            } else {
                fragment.onPause();
                quitRotateScreen();
            }
        }
    }

    private void allowRotateScreen() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    /**
     * Sets isChromecastRunning before the pause check, so a deferred rebuild in onResume still
     * knows cast was chosen. The bundle is built before clearFragment, so the start time comes
     * from the player being replaced.
     */
    private void showChromecast() {
        onDisplayOptionQuality(false);
        quitRotateScreen();
        if(ivClose != null){
            ivClose.setVisibility(View.VISIBLE);
        }
        if (castingAndSharingButtons != null) {
            castingAndSharingButtons.setVisibility(View.VISIBLE);
        }
        isChromecastRunning = true;

        if (LVATabUtilities.mainActivity != null &&  LVATabUtilities.mainActivity.status == MainActivity.Status.PAUSE) {
            resetFragment = true;
            return;
        }

        if (LVATabUtilities.mainActivity != null) {
            Video video = getVideo();
            if(video == null){
                return;
            }
            Bundle bundle = SetUpBundleHandler.playVideoOnline(video, getVideoInTime());
            clearFragment();
            bundle.putString("com.brideno.EXTRA_TAB_ID", getTabId());
            // Adds the secondary-screen type 2 to the bundle from playVideoOnline.
            bundle.putInt("com.brideno.EXTRA_TYPE_OF_SECONDAY_SCREEN", 2);
            LVAChromecastFragmentWithoutCastButton fragment = LVAChromecastFragmentWithoutCastButton.newInstanceWithoutCastButton(bundle);
            fragment.setCallbackPlayer(this);
            addFragment(fragment, CHROMECAST_PLAYER);
        }
    }

    /**
     * Takes the position from the current player child first, then from the EXTRA_VIDEO_IN_TIME
     * argument, then "0"; an empty argument also counts as "0".
     */
    @NonNull
    private String getVideoInTime() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
        if (fragment instanceof IPlayVideoFragment) {
            return String.valueOf(((IPlayVideoFragment) fragment).getVideoInTime());
        } else if (getArguments() != null) {
            String videoInTime = getArguments().getString("com.brideno.EXTRA_VIDEO_IN_TIME");
            return TextUtils.isEmpty(videoInTime) ? String.valueOf(0) : videoInTime;
        } else {
            return String.valueOf(0);
        }
    }

    @Override
    protected void playVideo(Video video, String videoInTime) {
        // Special types are handled by Utilities and return before didPlay changes. A null video
        // still sets didPlay but builds nothing.
        if (Utilities.playSpecialType(video)) {
            return;
        }
        didPlay = true;
        if (video != null) {
            handleScheduleButton(video);
            setupPlayerOnThumbnail(videoInTime, video);
        }
    }

    /**
     * Substring match, case-sensitive: "song.mp3" and "clip.wav" qualify, "SONG.MP3" does not.
     */
    private boolean isMp3File(Video video) {
        return video != null && video.getOriginalFilename() != null &&
                (video.getOriginalFilename().contains(".mp3") || video.getOriginalFilename().contains(".wav"));
    }

    /**
     * Allows rotation and clears isChromecastRunning before the pause check. A downloaded video
     * plays from its file; anything else streams. The ExoPlayer child is tagged "1", and the
     * orientation layout is then reapplied.
     */
    private void showExoPlayer() {
        allowRotateScreen();
        isChromecastRunning = false;
        if (LVATabUtilities.mainActivity != null &&  LVATabUtilities.mainActivity.status == MainActivity.Status.PAUSE) {
            resetFragment = true;
            return;
        }
        if (LVATabUtilities.mainActivity != null) {
            Video video = getVideo();
            if(video == null){
                return;
            }
            // popBackStack only queues the pop, so getVideoInTime below still finds the player
            // being replaced.
            clearFragment();
            Bundle bundle;
            if(VideoHelper.getStatusDownload(video) == DownloadStatus.DOWNLOADED){
                Log.e("BRIDENO","Playing downloaded video.");
                bundle = SetUpBundleHandler.playVideoFromFile(video, getVideoInTime());
            } else {
                bundle = SetUpBundleHandler.playVideoOnline(video, getVideoInTime());
            }
            bundle.putString("com.brideno.EXTRA_TAB_ID", getTabId());
            fragmentExo = LVAWatchVideoFragmentWithoutChromecastAndCastButton.newInstance(bundle);
            fragmentExo.setCallbackPlayer(this);
            addFragment(fragmentExo, VIDEO_PLAYER);

            onConfigurationChanged(getResources().getConfiguration());
            if (castingAndSharingButtons != null) {
                castingAndSharingButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pops each entry of the child back stack inclusively and ignores failures from individual
     * pops. While the main activity is paused nothing is popped; the rebuild is deferred to
     * onResume through resetFragment. LVATabUtilities.mainActivity must be non-null here.
     */
    private void clearFragment() {
        if (LVATabUtilities.mainActivity.status != MainActivity.Status.PAUSE) {
            FragmentManager fragmentManager = getChildFragmentManager();
            int entryCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < entryCount; i++) {
                int backStackId = fragmentManager.getBackStackEntryAt(i).getId();
                try {
                    fragmentManager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception ignored) {

                }
            }
        } else {
            resetFragment = true;
        }
    }

    /**
     * Shows the controls first, then replaces the container's content. Adding the entry to the
     * back stack is what lets clearFragment remove it later, and commitAllowingStateLoss allows
     * the commit after state has been saved. A fragment that is already added is skipped.
     */
    private void addFragment(LVAFragment fragment,  String tag) {
        onVisibilityChange(View.VISIBLE);
        if (!fragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.video_fragment, fragment, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Acts only while an ExoPlayer child runs: replays from its current position, so showExoPlayer
     * re-checks the download status and picks file or stream again.
     */
    @Override
    public void deletedVideo(Video video) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
        if (fragment != null && fragment instanceof LVAWatchVideoUsingExoPlayer) {
            playVideo(video, String.valueOf(((LVAWatchVideoUsingExoPlayer) fragment).getVideoInTime()));
        }
    }

    /**
     * Applies one visibility to the close button, background, cast and share buttons and the
     * landscape icon group, and stores it for onConfigurationChanged.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        visibilityControllerPlayer = visibility;
        if(ivClose != null) {
            ivClose.setVisibility(visibility);
        }

        if(backgroundView != null){
            backgroundView.setVisibility(visibility);
        }
        displayIconGroupForVideoDetailsDesignButtonsBelowImage(visibility);
        if (castingAndSharingButtons != null) {
            castingAndSharingButtons.setVisibility(visibility);
        }
    }

    @Override
    public void onTime(int fulltime) {
    }

    /**
     * Requires a non-empty up-next list, a current video and the auto-play preference. It hides
     * the controls, sets "auto_start" so the next screen plays immediately, and overlays
     * AutoPlayScreen with add rather than replace, so the finished player stays underneath.
     */
    @Override
    public void onCompletedPlayer() {
        Video currentVideo = getVideo();
        if (upNextVideosArray == null || upNextVideosArray.size() <= 0) {
            return;
        }
        if (currentVideo == null || !SharedPreferences.getAutoPlayValue(getContext())) {
            return;
        }
        onVisibilityChange(View.GONE);
        Video video = upNextVideosArray.get(0);
        if (getArguments() != null) {
            getArguments().putBoolean("auto_start", true);
        }
        AutoPlayScreen autoPlayScreen = AutoPlayScreen.newInstance(video.getVideoId(), currentVideo.getThumbnailURI("medium"));
        autoPlayScreen.setAutoPlayCallback(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.video_fragment, autoPlayScreen, "AutoPlay")
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The quality button is shown only when the player reports more than one option.
     */
    @Override
    public void onDisplayOptionQuality(boolean isMultiOption) {
        View optionQuality = fullScreenPreview.findViewById(R.id.option_quality);
        if (optionQuality != null) {
            if (isMultiOption) {
                optionQuality.setVisibility(View.VISIBLE);
            } else {
                optionQuality.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the subtitle button only when the video has subtitle files; if the video is not found,
     * the button is left unchanged.
     */
    @Override
    public void onDisplaySubtitle() {
        ImageView view = fullScreenPreview.findViewById(R.id.btn_subtitle);
        if (view != null) {
            final Video video = LVATabUtilities.vidAppVideos.get(getVideoId());
            if (video != null) {
                List<File> subtitles = video.getSubtitleFile();
                if (subtitles != null && subtitles.size() > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_detail_video_player_on_thumbnail;
    }

    /**
     * Only landscape updates the icon group on the thumbnail; in portrait, onConfigurationChanged
     * keeps it in the tab layout.
     */
    protected void displayIconGroupForVideoDetailsDesignButtonsBelowImage(int visibility) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(iconGroupHandler != null) {
                iconGroupHandler.updateStatusIconGroupOnTheThumbnal(visibility);
            }
        }
    }

    /**
     * Removes this fragment from the navigator and goes back; the isAdded guard makes repeated
     * calls from animation frames harmless.
     */
    private void quit(){
        if(isAdded()) {
            FullScreenNavigator.removeFragment(this);
            FullScreenNavigator.back();
        }
    }

    /**
     * In landscape the first back press only returns to portrait and consumes the event; the next
     * press reaches the parent class.
     */
    @Override
    public boolean onBackPressed() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(getActivity() != null){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Locks portrait and pops the child players before the parent class tears down the view.
        quitRotateScreen();
        clearFragment();
        super.onDestroyView();
    }

    @Override
    public void setupResourcesAdapter(Video video){
        super.setupResourcesAdapter(video);
        // Registers this screen for the adapter's MP3 item events.
        if(resourceAdapter != null){
            resourceAdapter.setMp3Listener(this);
        }
    }

    /**
     * Pauses the ExoPlayer child only when isSelected is true; other children are ignored.
     */
    @Override
    public void updateStatus(boolean isSelected){
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
        if (fragment != null
                && fragment instanceof LVAWatchVideoUsingExoPlayer
                && isSelected){
            ((LVAWatchVideoUsingExoPlayer)fragment).handlePause();
        }
    }

    @Override
    public void onCompletedTime() {
        playUpNext(0, true);
    }

    @Override
    public void onCancelTime() {
        // Cancelling the countdown is handled the same way as closing the overlay.
        onClose();
    }

    @Override
    public void onClose() {
        // Pops only when the AutoPlayScreen overlay is the container's current fragment, then
        // shows the controls that onCompletedPlayer hid.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
        if (fragment != null
                && fragment instanceof AutoPlayScreen){
            getChildFragmentManager().popBackStack();
            onVisibilityChange(View.VISIBLE);
        }
    }

    @Override
    public void onSelected(TrackInfo trackInfo) {
        if(fragmentExo != null){
            fragmentExo.switchQuality(trackInfo);
        }
    }

    /**
     * Opening a resource while a player runs pauses it. Cast playback goes further and returns to
     * the thumbnail through resetPlayButton.
     */
    @Override
    protected void onClickMovListener(Resource item) {
        super.onClickMovListener(item);
        if(didPlay){
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_fragment);
            if (fragment != null
                    && fragment instanceof IPlayVideoFragment){
                ((IPlayVideoFragment)fragment).handlePause();
            }
            if(isChromecastRunning){
                resetPlayButton();
            }
        }
    }

    /**
     * Clears didPlay so setupPlayerOnThumbnail shows the thumbnail again. The current position is
     * stored in the arguments first, so the next start resumes from that point; the pop is only
     * queued, so getVideoInTime still reads the outgoing player.
     */
    private void resetPlayButton(){
        clearFragment();
        didPlay = false;
        final String videoInTime = getVideoInTime();
        if(getArguments() != null){
            getArguments().putString("com.brideno.EXTRA_VIDEO_IN_TIME", videoInTime);
        }
        final Video video = LVATabUtilities.vidAppVideos.get(getVideoId());
        if(video != null) {
            setupPlayButton(video);
            setupPlayerOnThumbnail(videoInTime, video);
        }
    }
}
