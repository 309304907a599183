/*
 * Plays one video, picked by an id in the fragment arguments, in an ExoPlayer view with
 * Chromecast, subtitle and quality controls. onCreateView checks the id against the shared video
 * map and builds the player in setUpExoplayer. It then takes the start position from saved state
 * or the arguments and asks GetUrlVideoHandler for a URL, which ExoPlayerHandler plays. The player
 * event listener creates the presenter on each READY, drives progress tracking and marks the video
 * complete when it ends. onDestroyView releases the player and may also mark completion.
 * didForceToPause is shared by audio-focus loss, handlePause, onPause and onResume to decide
 * whether playback restarts on resume.
 */
package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.gms.cast.framework.CastStateListener;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.exoPlayer.data.TrackInfo;
import com.brideno.refactor.exoPlayer.main.ExoPlayerHandler;
import com.brideno.refactor.exoPlayer.main.VideoPlayerPresenter;
import com.brideno.refactor.exoPlayer.main.VideoPlayerPresenterImpl;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.scheduleAndTrack.ProgressTrackingHandler;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LVAWatchVideoUsingExoPlayer extends LVAFragment implements CastStateListener, IPlayVideoFragment, AudioManager.OnAudioFocusChangeListener {
	/**
	 * Bundle key under which onSaveInstanceState stores the player position in milliseconds;
	 * onCreateView reads it back.
	 */
	private static final String CURRENT_TIME = "posExo";
	protected ProgressBar progressBar;
	protected DefaultTrackSelector trackSelector;
	/**
	 * Start position handed to ExoPlayerHandler; it comes from saved state or the arguments and
	 * falls back to 0.
	 */
	private long videoInTime = 0;
	private String idVideo = "";
	private ICallbackPlayer callbackPlayer;
	private ProgressTrackingHandler progressTrackingHandler;
	private MuxStatsExoPlayer muxStatsExoPlayer;
	protected CastButtonPlayerView exoPlayerView;
	protected SimpleExoPlayer exoPlayer;
	protected View viewToLoad;
	private GetUrlVideoHandler getUrlVideoHandler;
	/**
	 * Three states: null before the first resume, so that resume starts playback; true after a
	 * forced pause, so the next resume restarts playback; false after a resume, so playback stays
	 * paused unless onPause stores true.
	 */
	private Boolean didForceToPause = null;
	/**
	 * Stays null until the player first reaches READY, so until then getResolution returns null
	 * and switchQuality does nothing.
	 */
	private VideoPlayerPresenter presenter;

	public static LVAWatchVideoUsingExoPlayer newInstance(Bundle bundle) {
		LVAWatchVideoUsingExoPlayer fragment = new LVAWatchVideoUsingExoPlayer();
		fragment.setArguments(bundle);
		return fragment;
	}

	public DefaultTrackSelector getTrackSelector() {
		return trackSelector;
	}

	@Override
	public void playTo(String time) {
		// The time string is a position in milliseconds, so "42000" seeks to 42 s. A non-numeric
		// string or an unbuilt player throws and is swallowed, and the Chromecast seek only runs
		// after the local seek succeeds.
		try {
			long position = Long.parseLong(time);
			exoPlayer.seekTo(position);
			ChromeCastHandler.getInstance().seekToChromeCast(position);
		} catch (Exception e) {}
	}

	@Override
	public long getVideoInTime() {
		// Reads the live player position rather than videoInTime, so it returns 0 whenever no
		// player was built.
		if (exoPlayer != null)
			return exoPlayer.getCurrentPosition();

		return 0;
	}

	public SimpleExoPlayer getExoPlayer() {
		return this.exoPlayer;
	}

	@Override
	public void setCallbackPlayer(ICallbackPlayer callbackPlayer) {
		this.callbackPlayer = callbackPlayer;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent focus loss pauses; transient losses are ignored. The pause is recorded
		// in didForceToPause only if the player was actually playing, so the next onResume
		// restarts it.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			if (exoPlayer != null) {
				if (exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
					didForceToPause = true;
					exoPlayer.setPlayWhenReady(false);
				}
			}
		}
	}

	public List<TrackInfo> getResolution() {
		if (presenter != null)
			return presenter.getResolutionStrings(this);

		return null;
	}

	public void switchQuality(TrackInfo trackInfo) {
		if (presenter == null)
			return;

		// The renderer index comes from the presenter, which exists only after the player reached
		// READY.
		ExoPlayerHandler.switchQuality(trackInfo, trackSelector, presenter.getRendererIndex());
	}

	public void switchSubTitle(String language) {
		ExoPlayerHandler.switchSubTitle(language, trackSelector);
	}

	public void hideSubtitle() {
		Log.e("trackselector", "hide sub");
		ExoPlayerHandler.hideSubtitle(trackSelector);
	}

	public void showSubtitle() {
		Log.e("trackselector", "show sub");
		ExoPlayerHandler.showSubtitle(trackSelector);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be assigned first, because the local findViewById searches this view.
		viewToLoad = inflater.inflate(getLayoutRes(), container, false);
		progressBar = this.findViewById(R.id.progressBar);

		try {
			// Tints the spinner with the app highlight colour; a missing or malformed value makes
			// parseColor throw, and the spinner keeps its default tint.
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle bundle = getArguments();

		// An empty id, or one missing from the video map, returns the bare layout with no player,
		// so exoPlayer stays null and every null-guarded method below does nothing.
		idVideo = bundle.getString("com.brideno.EXTRA_VIDEO_ID");
		if (!TextUtils.isEmpty(idVideo)) {
			Video currentVideo = LVATabUtilities.vidAppVideos.get(idVideo);
			if (currentVideo == null)
				return viewToLoad;
		} else
			return viewToLoad;

		SharedPreferences.storeIdVideo(idVideo);

		setUpExoplayer();

		// Progress tracking needs a built player and the feature switch; otherwise
		// progressTrackingHandler stays null and every call on it is skipped.
		if (idVideo != null && GetPropertiesApp.sendProgressTrackingUpdates() && exoPlayer != null) {
			progressTrackingHandler = ProgressTrackingHandler.getExoPlayerTrackingProgressHandler(exoPlayer);
			progressTrackingHandler.setVideoId(idVideo);
		}

		// A saved position wins only when nonzero. For example, a rotation at 42000 ms restores
		// 42000; otherwise an extra of "15000" gives 15000, and a missing, non-numeric or
		// out-of-int-range extra gives 0.
		if (savedInstanceState != null && savedInstanceState.getLong(CURRENT_TIME) != 0)
			videoInTime = savedInstanceState.getLong(CURRENT_TIME);
		else {
			try {
				videoInTime = Integer.parseInt(bundle.getString("com.brideno.EXTRA_VIDEO_IN_TIME"));
			} catch (NumberFormatException e) {
				videoInTime = 0;
			}
		}

		// Opens the terms screen full-screen above the player when the feature allows it.
		if (ConditionUsingFeature.allowUseTermsScreen())
			FullScreenNavigator.open(TermsScreen.newInstance(Utilities.getListenerTermActions(), this.getClass().getName()), "TermsScreen");

		// The handler reports through this callback and is disposed in onDetach.
		if (getArguments() != null)
			getUrlVideoHandler = new GetUrlVideoHandler(getArguments(), new GetUrlVideoHandler.CallbackData() {
				@Override
				public void onPlayVideo(String url, InfoChromecast infoChromecast) {
					// The video is looked up again at callback time; if it has gone from the map,
					// the failure dialog is shown instead of playing.
					Video video = LVATabUtilities.vidAppVideos.get(idVideo);
					if (video != null) {
						// VHX sources tell the host to show the subtitle option before playback
						// starts.
						if (video.getDataSource().equals("VHX") && callbackPlayer != null) {
							callbackPlayer.onDisplaySubtitle();
						}

						ExoPlayerHandler.playVideoWithExoplayer(url, trackSelector, exoPlayerView, exoPlayer, videoInTime, video);
					} else
						displayFailPlayVideo();
				}

				@Override
				public void onFailPlayVideo() {
					displayFailPlayVideo();
				}
			});

		return viewToLoad;
	}

	/**
	 * Connectivity picks the message: when connected it is a generic "try again later" dialog, and
	 * when offline it asks the user to check the connection. Both buttons only dismiss, and
	 * nothing is shown once the fragment has no context.
	 */
	private void displayFailPlayVideo() {
		//Display error message
		Log.e("VIDEOPLAYER", "Not connected to the internet");

		if (getContext() != null)
			try {
				if (LVATabUtilities.isConnected()) {
					ShowDialogMessage.showDialog(LVATabUtilities.getLocalizedString(getString(R.string.hold_tight)),
						LVATabUtilities.getLocalizedString(getString(R.string.error_try_again_later)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				} else {
					ShowDialogMessage.showDialog(null,
						LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (exoPlayer != null)
			outState.putLong(CURRENT_TIME, exoPlayer.getCurrentPosition());

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the cast button on every resume, since the cast device or connection may have
		// changed while paused.
		setupCastButtonAction();

		if (exoPlayer != null) {
			// See didForceToPause for how each of its three states maps to playWhenReady here.
			exoPlayer.setPlayWhenReady(didForceToPause == null ? true : didForceToPause);
			didForceToPause = false;
		}
		// Re-registers the host for controller visibility changes; onPause clears it.
		if (exoPlayerView != null && exoPlayerView != null && callbackPlayer != null)
			exoPlayerView.setListenerVisible(callbackPlayer);
	}

	public void setupCastButtonAction() {
		if (exoPlayerView != null)
			exoPlayerView.setCastButtonAction(ChromeCastHandler.getInstance().signalChromeCastDevice(), ChromeCastHandler.getInstance().isConnectedChromecast());
	}

	@Override
	public void onPause() {
		super.onPause();

		if (exoPlayer != null) {
			if (exoPlayer.getPlayWhenReady() && exoPlayer.isPlaying()) {
				// While playing, the background-playback setting decides: true keeps playing,
				// false pauses. The value is stored so onResume reapplies the same playWhenReady.
				didForceToPause = SharedPreferences.getContinueVideoInBackgroundSetting(LVATabUtilities.context);
				exoPlayer.setPlayWhenReady(didForceToPause);
			}

			// exoPlayerView is assigned in setUpExoplayer together with exoPlayer, so it is used
			// under the same guard.
			exoPlayerView.setListenerVisible(null);
		}
	}


	@Override
	public void onStop() {
		// Resets the stored "currentVideoTime" to 0 on every stop; commit writes synchronously
		// before super runs.
		PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.context).edit().putInt("currentVideoTime", 0).commit();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Dropped first, so no host callback fires during teardown.
		callbackPlayer = null;
		if (progressTrackingHandler != null)
			progressTrackingHandler.onStop();
		if (fullScreenSensorHandler != null)
			fullScreenSensorHandler.onPause();

		// Read before stop, which leaves the player idle
		int playbackState = exoPlayer != null ? exoPlayer.getPlaybackState() : Player.STATE_IDLE;
		// The listener is removed before stop, so the move to idle does not reach it and trigger
		// pause or end handling.
		if (exoPlayer != null) {
			if (listener != null)
				exoPlayer.removeListener(listener);

			exoPlayer.setPlayWhenReady(false);
			exoPlayer.stop();
			exoPlayer.release();
		}

		if (AudioPlayerImpl.getInstance().getAudio() != null) {
			if (AudioPlayerImpl.getInstance().isPlaying()) {
			}
		}
		// Marks completion when the watched fraction passes the constant. For example, 540000 of
		// 600000 ms gives 0.9. This is skipped when the captured state was ENDED, because the
		// listener already marked it then.
		if (ConditionUsingFeature.allowSendCompletedVideoRequest()) {
			if (exoPlayer != null) {
				if ((double) exoPlayer.getCurrentPosition() / exoPlayer.getDuration() > LVAConstants.AUTO_MARK_COMPLETED_VIDEO_AFTER_WATCHED) {
					if ((playbackState != Player.STATE_ENDED)) {
						Log.e("put", "mark complete");
						Log.e("put", "idVideo - " + idVideo);
						if (ScheduleAndTrackHandler.getInstance() != null)
							ScheduleAndTrackHandler.getInstance().checkAndPutMarkAsComplete(idVideo);
					}
				}
			}
		}

		// The analytics tracker is released after the player it wraps.
		if (muxStatsExoPlayer != null)
			muxStatsExoPlayer.release();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		Log.e("VIDEOPLAYER", "LVAWatchVideo onBackPressed");
		super.onBackPressed();
		return false;
	}

	/**
	 * Each READY replaces the presenter with a fresh one bound to this fragment. The quality
	 * option is offered only when the presenter finds a video renderer index of 0 or more.
	 */
	private Player.EventListener listener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			if (playbackState == Player.STATE_READY) {
				progressBar.setVisibility(View.GONE);
				presenter = VideoPlayerPresenterImpl.newInstance();
				presenter.init(LVAWatchVideoUsingExoPlayer.this);

				if (callbackPlayer != null) {
					if (presenter.getRendererIndex() >= 0) {
						callbackPlayer.onDisplayOptionQuality(true);
					} else
						callbackPlayer.onDisplayOptionQuality(false);
				}
			}


			// When playback actually starts, progress tracking resumes, the in-app audio player is
			// paused, and other apps' audio is paused too unless background audio is allowed.
			if (playWhenReady && playbackState == Player.STATE_READY) {
				if (progressTrackingHandler != null) {
					progressTrackingHandler.onPlay();
				}

				if (AudioPlayerImpl.getInstance().isPlaying())
					AudioPlayerImpl.getInstance().pause();

				if (!SharedPreferences.getAllowBackgroundAudioSetting(LVATabUtilities.context))
					Utilities.requestAnotherAudioPause(LVAWatchVideoUsingExoPlayer.this);

			} else if (!playWhenReady) {
				Log.e("trackingstate", "pause");
				if (progressTrackingHandler != null) {
					progressTrackingHandler.onPause();
				}
			}

			// On end, the video is marked complete if the feature allows and tracking stops, so
			// onDestroyView will not mark it again.
			if (playbackState == Player.STATE_ENDED) {
				Log.e("trackingstate", "end");
				if (ConditionUsingFeature.allowSendCompletedVideoRequest()) {
					Log.e("put", "mark complete");
					if (ScheduleAndTrackHandler.getInstance() != null)
						ScheduleAndTrackHandler.getInstance().checkAndPutMarkAsComplete(idVideo);
				}
				if (progressTrackingHandler != null) {
					progressTrackingHandler.onStop();
				}
			}
		}
	};

	public void setUpExoplayer() {
		Context context = getContext();
		if (context == null)
			return;

		trackSelector = new DefaultTrackSelector(context);
		// Caps automatic track selection at standard-definition video size.
		DefaultTrackSelector.ParametersBuilder param = trackSelector.buildUponParameters().setMaxVideoSizeSd();
		trackSelector.setParameters(param);

		exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
		// Must run after the player is built, because the tracker is constructed around exoPlayer.
		setupMux();
		exoPlayerView = findViewById(R.id.exoPlayerView);
		exoPlayerView.setPlayer(exoPlayer);
		exoPlayerView.setErrorMessageProvider(new PlayerErrorMessageProvider());

		// Both actions lock the activity orientation and then enable the shared, lazily created
		// sensor handler, which releases the lock once the device is physically rotated back.
		final CastButtonPlayerView.FullScreenListener fullScreenListener = new CastButtonPlayerView.FullScreenListener() {
			@Override
			public void onFullScreen() {
				if (getActivity() != null) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
				}
				if (fullScreenSensorHandler == null) {
					fullScreenSensorHandler = new FullScreenSensorHandler(getContext());
				}
				fullScreenSensorHandler.onResume();
			}

			@Override
			public void onFitScreen() {
				if (getActivity() != null) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
				}
				if (fullScreenSensorHandler == null) {
					fullScreenSensorHandler = new FullScreenSensorHandler(getContext());
				}
				fullScreenSensorHandler.onResume();
			}
		};
		if (exoPlayerView != null) {
			exoPlayerView.setListener(fullScreenListener);
		}
		// Added last, once the view and tracker are wired, and removed again in onDestroyView.
		exoPlayer.addListener(listener);
	}

	private FullScreenSensorHandler fullScreenSensorHandler;
	/**
	 * Watches device rotation after a full-screen toggle. Once it has seen landscape followed by
	 * portrait, it hands orientation back to the user-and-sensor setting and disables itself until
	 * the next toggle enables it.
	 */
	private class FullScreenSensorHandler {
		/**
		 * Tolerance in degrees around each axis.
		 */
		private static final int THRESHOLD = 20;

		private OrientationEventListener orientationEventListener;
		/**
		 * Carries the "landscape seen" flag between sensor callbacks.
		 */
		private AtomicBoolean isLandscape = new AtomicBoolean(false);

		public FullScreenSensorHandler(Context context) {
			orientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					Log.d("chromecast", "onOrientationChanged: " + orientation);
					// For example, a reading of 85 sets the flag, and a later reading of 10 counts
					// as portrait, so the orientation lock is released.
					if (isLandscape(orientation)) {
						isLandscape.set(true);
						Log.d("chromecast", "isLandscape: ");
					}
					// Rotated back to portrait after landscape: hand orientation back to the sensor
					if (isPortrait(orientation) && isLandscape.get()) {
						if (LVATabUtilities.mainActivity != null) {
							LVATabUtilities.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
						}
						Log.d("chromecast", "isLandscape and isPortrait");
						disable();
						isLandscape.set(false);
					}

				}
			};
		}

		public void onPause() {
			orientationEventListener.disable();
		}

		public void onResume() {
			orientationEventListener.enable();
		}

		private boolean isLandscape(int orientation) {
			// With THRESHOLD 20 this accepts 70–110 and 250–290 degrees.
			return (orientation >= (90 - THRESHOLD) && orientation <= (90 + THRESHOLD)) || (orientation >= (270 - THRESHOLD) && orientation <= (270 + THRESHOLD));
		}
		private boolean isPortrait(int orientation) {
			// Accepts 340–360 and 0–20 degrees. ORIENTATION_UNKNOWN (-1), sent when the device
			// lies flat, matches neither range and is ignored.
			return (orientation >= (360 - THRESHOLD) && orientation <= 360) || (orientation >= 0 && orientation <= (0 + THRESHOLD));
		}
	}


	protected int getLayoutRes() {
		return R.layout.fragment_watch_video_using_exoplayer;
	}

	@Override
	public void onCastStateChanged(int newState) {

	}

	/**
	 * Returns null before onCreateView inflates the layout. T is erased, so the cast here never
	 * fails and a type mismatch shows up at the caller's assignment.
	 */
	public <T> T findViewById(int id) {
		if (viewToLoad != null)
			try {
				return (T) viewToLoad.findViewById(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	protected boolean isSetupMux() {
		return true;
	}

	/**
	 * Runs once for each player built, and its tracker is released with the player. The duration
	 * string falls back to 0 when it is not numeric.
	 */
	private void setupMux() {
		// Skipped when the feature switch is off or the id is not in the video map.
		if (!ConditionUsingFeature.isSetupMux())
			return;

		//region Setup MUX
		Video currentVideo = LVATabUtilities.vidAppVideos.get(idVideo);
		if (currentVideo == null)
			return;

		CustomerPlayerData customerPlayerData = new CustomerPlayerData();
		customerPlayerData.setEnvironmentKey("YOUR_MUX_ENVIRONMENT_KEY");
		customerPlayerData.setViewerUserId(Utilities.getExternalCustomerID());
		customerPlayerData.setPlayerName("Sample Android");
		try {
			PackageInfo pInfo = LVATabUtilities.context.getPackageManager().getPackageInfo(LVATabUtilities.context.getPackageName(), 0);
			// Version reads as the app title, " v", then the version code, for example "Title
			// v42"; if the package lookup fails it is just the title.
			customerPlayerData.setPlayerVersion(LVATabUtilities.appProperties.get("AndroidTitle") + " v" + pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			customerPlayerData.setPlayerVersion(LVATabUtilities.appProperties.get("AndroidTitle"));
		}
		long videoDuration;
		try {
			// The duration is stored as seconds in a string and multiplied by 1000 below, so "125"
			// becomes 125000 ms.
			videoDuration = Long.parseLong(currentVideo.getDurationSeconds());
		} catch (NumberFormatException e) {
			videoDuration = 0;
		}
		customerPlayerData.setPlayerInitTime(System.currentTimeMillis());

		// Sub-property is "CID-" followed by the source channel id.
		customerPlayerData.setSubPropertyId("CID-" + LVATabUtilities.getSourceChannelId());

		CustomerVideoData customerVideoData = new CustomerVideoData();
		customerVideoData.setVideoTitle(currentVideo.getTitle());
		customerVideoData.setVideoId(idVideo);
		customerVideoData.setVideoDuration(videoDuration * 1000);

		muxStatsExoPlayer = new MuxStatsExoPlayer(LVATabUtilities.context, exoPlayer, "Android-player", customerPlayerData, customerVideoData);

		//endregion
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		// Stops the URL lookup so its callback cannot reach a detached fragment.
		if (getUrlVideoHandler != null)
			getUrlVideoHandler.dispose();

		// Abandons audio focus under the same condition on which the listener requests other audio
		// to pause.
		if (!SharedPreferences.getAllowBackgroundAudioSetting(LVATabUtilities.context))
			Utilities.abandonAudioFocus(this);


		super.onDetach();
	}

	@Override
	public void handlePause() {
		if (exoPlayer != null) {
			// Unlike audio-focus loss, this also requires isPlaying, so a READY player that is
			// stalled is left untouched.
			if (exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady() && exoPlayer.isPlaying()) {
				didForceToPause = true;
				exoPlayer.setPlayWhenReady(false);
			}
		}
	}

	private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

		@Override
		public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
			// Defaults to a generic playback failure; only renderer decoder-initialisation
			// failures get a more specific message.
			String errorString = getString(R.string.playback_failed);
			if (e.type == ExoPlaybackException.TYPE_RENDERER) {
				Exception cause = e.getRendererException();
				if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
					// Special case for decoder initialization failures.
					MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
						(MediaCodecRenderer.DecoderInitializationException) cause;
					// No codec info means no decoder was chosen: the decoder query failed, a
					// secure decoder was needed, or none exists for the MIME type. Otherwise the
					// named codec failed to start.
					if (decoderInitializationException.codecInfo == null) {
						if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
							errorString = getString(R.string.unable_to_query_device_decoders);
						} else if (decoderInitializationException.secureDecoderRequired) {
							errorString =
								getString(
									R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
						} else {
							errorString =
								getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
						}
					} else {
						errorString =
							getString(
								R.string.error_instantiating_decoder,
								decoderInitializationException.codecInfo.name);
					}
				}
			}
			// Hides the spinner, since a failed player will not reach READY, which is where the
			// listener would hide it.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			errorString = LVATabUtilities.getLocalizedString(errorString);

			// The localized message is paired with 0 as the error code for the player view to
			// display.
			return Pair.create(0, errorString);
		}
	}
}
