/*
 * Drives the schedule and mark-as-complete buttons of a video detail screen and sends "watched"
 * events for videos to the server. A single shared instance keeps weak references to the two
 * button views and the id of the video they are bound to; the three-argument getInstance rebinds
 * that state each time a screen shows its buttons, and click listeners, dialog callbacks and
 * network callbacks all read and write it. How completion works depends on the video: for a video
 * that can be completed only once, the server's event list decides the button state, while a
 * repeatable video is judged by its local watched-today state. A successful completion replaces
 * the cached events, refetches the current month's watched and scheduled events and then asks the
 * calendar to refresh.
 */
package com.brideno.scheduleAndTrack;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.body.MarkVideoAsCompleteBody;
import com.brideno.core.api.modules.response.EventsResponse;
import com.brideno.core.api.modules.response.MarkVideoAsCompleteResponse;
import com.brideno.core.api.request.GettingWatchedAndScheduledEventsRequest;
import com.brideno.core.api.request.GettingWatchedEventVideoRequest;
import com.brideno.core.api.request.MarkVideoAsCompleteRequest;
import com.brideno.core.details_video.CustomizedAppProperty;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.TextResourceProvider;
import com.brideno.notifications.ScheduleNotification;
import com.brideno.react.CalendarPicker;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.react.nativeModule.LVARNEventEmitter;
import com.brideno.refactor.customView.MarkCompleteToast;
import com.brideno.refactor.customView.MarkCompletedDialog;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.utilities.IssueLoggingReport;
import com.brideno.utilities.NonFatalException;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Also acts as the callback of the two-choice completion dialog: complete now, or pick an earlier
 * date.
 */
public class ScheduleAndTrackHandler implements MarkCompletedDialog.Callback{

    /**
     * Views are held weakly so the long-lived singleton does not keep a closed screen's layout
     * reachable; every use must handle get() returning null.
     */
    private WeakReference<ViewGroup> scheduleButton;
    /**
     * Starts as an empty reference so the get() null checks in the check and uncheck methods work
     * before any mark-complete button has been bound.
     */
    private WeakReference<ViewGroup> markCompleteButton = new WeakReference<>(null);
    /**
     * Id of the video whose buttons are currently bound; asynchronous callbacks compare their own
     * id against it to decide whether they may touch the buttons.
     */
    private String videoId;

    /**
     * Private, so the only way to obtain an instance is through getInstance.
     */
    private ScheduleAndTrackHandler() {
    }

    // pattern application of singleton
    private static ScheduleAndTrackHandler instance;

    /**
     * Returns the shared instance without binding anything; it stays null until the three-argument
     * overload has run at least once.
     */
    public static ScheduleAndTrackHandler getInstance() {
        return instance;
    }

    /**
     * Creates the instance on first use and, when scheduling and tracking is supported, rebinds it
     * to the given video and buttons; otherwise both buttons are hidden and the instance keeps its
     * earlier binding. Either button may be null and is then left alone.
     */
    public static ScheduleAndTrackHandler getInstance(final String videoId, ViewGroup scheduleButton, ViewGroup markCompleteButton) {
        if (instance == null) {
            instance = new ScheduleAndTrackHandler();
        }
        if (GetPropertiesApp.supportsSchedulingAndTracking()) {
            // The video id is set before the buttons, because the mark-complete listener captures
            // the current id when it is attached.
            instance.setVideoId(videoId);
            if (scheduleButton != null) {
                // The schedule button is bound and shown only when the detail screen is configured
                // to show the schedule icon; otherwise it is hidden.
                if (ConditionUsingFeature.isShowScheduleIconInSideDetailVideoScreen()) {
                    instance.setScheduleButton(scheduleButton);
                    addScheduleButton(scheduleButton);
                } else {
                    scheduleButton.setVisibility(View.GONE);
                }
            }
            if (markCompleteButton != null) {
                instance.setMarkCompleteButton(markCompleteButton);
                markCompleteButton.setVisibility(View.VISIBLE);
                // Sets the initial checked or unchecked look of the newly bound button for this
                // video.
                checkToMarkCompleted(videoId);
            }
        } else {
            if (scheduleButton != null) {
                scheduleButton.setVisibility(View.GONE);
            }
            if (markCompleteButton != null) {
                markCompleteButton.setVisibility(View.GONE);
            }
        }

        return instance;
    }

    /**
     * Sets the mark-complete button's look: a logged-out user always sees it unchecked. A
     * complete-once video is first shown unchecked and then checked only if the server reports it
     * watched at any time; a repeatable video is checked only when it was watched today. An id
     * missing from the local video map leaves the button untouched.
     */
    private static void checkToMarkCompleted(final String videoId) {
        if (!CheckoutApp.loggedIn()) {
            instance.unCheckMarkAsCompleteButton();
            return;
        }
        final Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            if(video.isVideosCanOnlyBeCompletedOnce()) {
                // Reset before the request so the previous video's checked state does not stay
                // visible while the answer is pending.
                instance.unCheckMarkAsCompleteButton();
                new GettingWatchedEventVideoRequest(videoId, video.getSourceId()).execute(new Callback<EventsResponse>() {
                    @Override
                    public void onResponse(Call<EventsResponse> call, Response<EventsResponse> response) {
                        // A late answer for a video that is no longer bound is dropped, so it
                        // cannot set the state of another video's button.
                        if (!videoId.equals(instance.videoId)) {
                            return;
                        }
                        // A non-200 code or empty body is logged and leaves the button unchecked
                        // from the reset above.
                        if (response.body() != null && response.code() == 200) {
                            if (video.isWatchedAnytime(response.body().events)) {
                                instance.checkMarkAsCompleteButton();
                            } else {
                                instance.unCheckMarkAsCompleteButton();
                            }
                        } else {
                            IssueLoggingReport.addLoggingError(call);
                            IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                        }
                    }

                    @Override
                    public void onFailure(Call<EventsResponse> call, Throwable t) {
                        IssueLoggingReport.addLoggingError(call);
                        IssueLoggingReport.logReportIssue(t);
                    }
                });
            } else {
                if (video.isWatchedToday()) {
                    instance.checkMarkAsCompleteButton();
                } else {
                    instance.unCheckMarkAsCompleteButton();
                }
            }
        }
    }

    /**
     * Shows the schedule button and applies the customized icon and label; a child view that is
     * missing from the layout is simply skipped.
     */
    private static void addScheduleButton(ViewGroup scheduleButton) {
        scheduleButton.setVisibility(View.VISIBLE);
        ImageView iconButton = scheduleButton.findViewById(R.id.ivAddToSchedule);
        if (iconButton != null) {
            CustomizedAppProperty.setIconAddSchedule(iconButton);
        }

        TextView titleButton = scheduleButton.findViewById(R.id.txSchedule);
        if(titleButton != null) {
            CustomizedAppProperty.setLabelAddSchedule(titleButton);
        }
    }

    private void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Unlike the mark-complete listener, this one reads the videoId field at click time, so it
     * acts on whichever video the shared instance is bound to when the click happens.
     */
    private void setScheduleButton(final ViewGroup scheduleButtonView) {
        if (scheduleButtonView == null) {
            return;
        }
        scheduleButton = new WeakReference<>(scheduleButtonView);
        scheduleButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-out user gets the premium confirmation when the detail screen is
                // locked, otherwise the purchase options for the video.
                if(!Utilities.userIsSignedIn()){
                    if (Video.isLockVideoDetailScreenProperty()) {
                        ShowDialogMessage.showConfirmPremium();
                    } else {
                        LVATabUtilities.showPurchaseOption(LVATabUtilities.vidAppVideos.get(videoId));
                    }
                } else {
                    Video video = LVATabUtilities.vidAppVideos.get(videoId);
                    if (video != null) {
                        FullScreenNavigator.openSingleFragment(CalendarScheduleFragment.newInstance(video), "CalendarScheduleFragment");
                    }
                }
            }
        });
    }

    /**
     * Builds JSON content-type and accept headers plus the app's API key.
     */
    private static HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.apiKey);

        return headers;
    }

    private void setMarkCompleteButton(final ViewGroup markCompleteButtonView) {
        if (markCompleteButtonView == null) {
            return;
        }
        markCompleteButton = new WeakReference<>(markCompleteButtonView);
        // Captured when the listener is attached, so a click can restore this button's video even
        // after another screen has rebound the singleton.
        final String buttonVideoId = videoId;
        // Order of checks on click: connectivity first, then sign-in, then which confirmation to
        // show. When the calendar allows marking a previous date, the two-choice dialog is shown
        // with this instance as its callback; otherwise a plain yes/cancel dialog that completes
        // now. A click first binds the instance back to this button's screen.
        markCompleteButton.get().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                videoId = buttonVideoId;
                markCompleteButton = new WeakReference<>(markCompleteButtonView);
                // Without a connection only an informational dialog is shown and nothing is sent.
                if (LVATabUtilities.isConnected()) {
                    if(!Utilities.userIsSignedIn()){
                        if (Video.isLockVideoDetailScreenProperty()) {
                            ShowDialogMessage.showConfirmPremium();
                        } else {
                            LVATabUtilities.showPurchaseOption(LVATabUtilities.vidAppVideos.get(videoId));
                        }
                    } else {
                        if (!GetPropertiesApp.isCalendarHideMarkCompletePreviously()
                                && GetPropertiesApp.supportsSchedulingAndTracking()) {
                            MarkCompletedDialog dialog = new MarkCompletedDialog(LVATabUtilities.mainActivity, ScheduleAndTrackHandler.this);
                            dialog.show();
                        } else {
                            ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.do_you_want_to_mark_this_video_as_complete)), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onClickOnCompleteNow();
                                }
                            }, LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.yes)), null, LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel)));
                        }
                    }
                } else {
                    ShowDialogMessage.showDialog(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)),
                            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Entry point for completing a video without a button press. A logged-out user is ignored.
     * With scheduling support the calendar-aware path decides what to send; otherwise a request is
     * sent only when the feature allows completed-video requests and the device is online, and in
     * that path success changes no button state and only notifies the React Native side.
     */
    public void checkAndPutMarkAsComplete(final String videoId) {
        if (!CheckoutApp.loggedIn()) {
            return;
        }

        if (GetPropertiesApp.supportsSchedulingAndTracking()) {
            checkAndPutMarkAsCompleteForAppHasCalendarTab(videoId);
        } else {
            if (ConditionUsingFeature.allowSendCompletedVideoRequest()) {
                if (!LVATabUtilities.isConnected()) {
                    return;
                }

                // The event date is the current local time, formatted as in getTodayString.
                MarkVideoAsCompleteBody markVideoAsCompleteBody = getMarkVideoAsCompleteBody(videoId, getTodayString());

                // Null means the video is not in the local map, so nothing is sent.
                if (markVideoAsCompleteBody == null) return;
                new MarkVideoAsCompleteRequest(markVideoAsCompleteBody).execute(new Callback<MarkVideoAsCompleteResponse>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<MarkVideoAsCompleteResponse> call, Response<MarkVideoAsCompleteResponse> response) {
                        LVARNEventEmitter.getInstance().sendWatchedListChanged();
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<MarkVideoAsCompleteResponse> call, Throwable t) {
                        Log.e("BRIDENO", "Failed to mark as complete - " + t.getMessage());
                        // Reverts the shared button, whichever video it is currently bound to.
                        ScheduleAndTrackHandler.getInstance().unCheckMarkAsCompleteButton();
                        IssueLoggingReport.addLoggingError(call);
                        IssueLoggingReport.logReportIssue(t);
                    }
                });


            }
        }
    }

    /**
     * Complete-once videos: for the bound video, the button is checked optimistically, a toast is
     * shown and the request is sent; for any other video the server is asked first and the request
     * is sent only if no watched event exists yet. An id missing from the local map sends nothing.
     */
    private void checkAndPutMarkAsCompleteForAppHasCalendarTab(final String videoId) {
        final Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            if (video.isVideosCanOnlyBeCompletedOnce()) {
                if (videoId.equals(this.videoId)) {
                    // Clickable works as a "not yet checked" flag: checkMarkAsCompleteButton sets
                    // it to false, so a second call for the same bound video sends nothing.
                    if (markCompleteButton.get() != null && markCompleteButton.get().isClickable()) {
                        checkMarkAsCompleteButton();
                        MarkCompleteToast.showComplete(LVATabUtilities.context, TextResourceProvider.getCustomWatchedVideoAlertText());
                        markVideoAsCompleteRequest(videoId, getTodayString());
                    }
                } else {
                    new GettingWatchedEventVideoRequest(videoId, video.getSourceId()).execute(new Callback<EventsResponse>() {
                        @Override
                        public void onResponse(Call<EventsResponse> call, Response<EventsResponse> response) {
                            // The video is looked up again when the answer arrives; if it is no
                            // longer in the map, the answer is logged as an error like a failed
                            // one.
                            Video currentVideo = LVATabUtilities.vidAppVideos.get(videoId);
                            if (response.body() != null && response.code() == 200 && currentVideo != null) {
                                if (!currentVideo.isWatchedAnytime(response.body().events)) {
                                    markVideoAsCompleteRequest(videoId, getTodayString());
                                }
                            } else {
                                IssueLoggingReport.addLoggingError(call);
                                IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                            }
                        }

                        @Override
                        public void onFailure(Call<EventsResponse> call, Throwable t) {
                            IssueLoggingReport.addLoggingError(call);
                            IssueLoggingReport.logReportIssue(t);
                        }
                    });
                }
            } else {
                // Repeatable videos are sent at most once per day, based on the local
                // watched-today state; the button guards only the bound video's own completion.
                if (!video.isWatchedToday()) {
                    // A video other than the bound one, for example one finished away from its
                    // detail screen, is sent without touching any button.
                    if (!videoId.equals(this.videoId)) {
                        markVideoAsCompleteRequest(videoId, getTodayString());
                    } else if (markCompleteButton.get() != null && markCompleteButton.get().isClickable()) {
                        checkMarkAsCompleteButton();
                        MarkCompleteToast.showComplete(LVATabUtilities.context, TextResourceProvider.getCustomWatchedVideoAlertText());
                        markVideoAsCompleteRequest(videoId, getTodayString());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the video id is not in the local map. Otherwise the body carries the id,
     * the video's data source and source id, the fixed item type "video", the event type "watched"
     * and the given date string.
     */
    @Nullable
    public static MarkVideoAsCompleteBody getMarkVideoAsCompleteBody(String videoId, String date) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video == null) return null;
        MarkVideoAsCompleteBody markVideoAsCompleteBody = new MarkVideoAsCompleteBody();
        markVideoAsCompleteBody.itemId = videoId;
        markVideoAsCompleteBody.itemType = "video";
        markVideoAsCompleteBody.dataSource = video.getDataSource();
        markVideoAsCompleteBody.sourceId = video.getSourceId();
        markVideoAsCompleteBody.eventType = "watched";
        markVideoAsCompleteBody.eventDate = date;
        String customEventsURL = LVATabUtilities.getAppProperty("CustomEventsURL");
        if (!TextUtils.isEmpty(customEventsURL)) {
            markVideoAsCompleteBody.customEventsURL = customEventsURL;
            // The time-zone fields are added only when the CustomEventsURL property is non-empty.
            SimpleDateFormat tzFormat = new SimpleDateFormat("ZZZZ", Locale.getDefault());
            // The formatter uses the device's default time zone, not the GMT zone of the calendar,
            // so the offset written is the device's; the calendar only supplies the current
            // instant.
            markVideoAsCompleteBody.userTimeZone = tzFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime());
        }
        return markVideoAsCompleteBody;
    }

    /**
     * Shows the completed icon and label and makes the button unclickable, which blocks repeat
     * sends; clickability is turned off only when the icon view exists.
     */
    public void checkMarkAsCompleteButton() {
        if (markCompleteButton.get() != null) {
            ImageView markAsComplete = markCompleteButton.get().findViewById(R.id.ivMarkAsComplete);
            if (markAsComplete != null) {
                CustomizedAppProperty.setIconRemoveComplete(markAsComplete);
                markCompleteButton.get().setClickable(false);
            }

            TextView txComplete = markCompleteButton.get().findViewById(R.id.tx_complete);
            if(txComplete != null) {
                CustomizedAppProperty.setLabelRemoveComplete(txComplete);
            }
        }
    }

    /**
     * Restores the not-completed icon and label but does not make the button clickable again;
     * paths that revert a failed completion call setClickable(true) themselves.
     */
    public void unCheckMarkAsCompleteButton() {
        if (markCompleteButton.get() != null) {
            ImageView markAsComplete = markCompleteButton.get().findViewById(R.id.ivMarkAsComplete);
            if (markAsComplete != null) {
                CustomizedAppProperty.setIconAddComplete(markAsComplete);
            }

            TextView txComplete = markCompleteButton.get().findViewById(R.id.tx_complete);
            if(txComplete != null) {
                CustomizedAppProperty.setLabelAddComplete(txComplete);
            }
        }
    }

    /**
     * Fetches watched and scheduled events starting from the first day of the current month; it
     * does nothing when there is no external customer id. On success the events replace
     * currentMonthEvents and scheduled-video reminders are handled; failures go through a
     * Volley-style error listener that only logs.
     */
    public static void getWatchedAndScheduledEvents() {
        if (TextUtils.isEmpty(Utilities.getExternalCustomerID())) return;

        Date currentDate = new Date();
        // Any day of the month becomes day 1 of the same month and year, which is then sent
        // formatted as yyyy-MM-dd.
        currentDate.setDate(1); //setting to first day of month.

        com.android.volley.Response.Listener<EventsResponse> responseHandler = new com.android.volley.Response.Listener<EventsResponse>() {
            @Override
            public void onResponse(EventsResponse response) {
                Log.e("VIDAPP", "Received watched and scheduled event listener.");
                Log.e("VIDAPP", new Gson().toJson(response.events));
                LVATabUtilities.currentMonthEvents = response.events;
                Log.e("VIDAPP", "Events length - " + LVATabUtilities.currentMonthEvents.size());
                ScheduleNotification.handlRemindScheduleVideo(LVATabUtilities.mainActivity);
            }
        };

        com.android.volley.Response.ErrorListener errorHandler = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VIDAPP", "Error in retrieving watched and scheduled events - " + error.toString());
                error.printStackTrace();
            }
        };

        GettingWatchedAndScheduledEventsRequest request = new GettingWatchedAndScheduledEventsRequest(DateFormat.format("yyyy-MM-dd", currentDate).toString());
        request.execute(new Callback<EventsResponse>() {
            @Override
            public void onResponse(Call<EventsResponse> call, Response<EventsResponse> response) {
                // Both a 200 code and a non-null body are required; anything else is reported
                // through the error handler and the issue log.
                if (response.code() == 200 && response.body() != null) {
                    responseHandler.onResponse(response.body());
                } else {
                    errorHandler.onErrorResponse(new VolleyError("the API fails with body: " + response.body()));
                    IssueLoggingReport.addLoggingError(call);
                    IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                }

            }

            @Override
            public void onFailure(Call<EventsResponse> call, Throwable t) {
                // A Retrofit failure is wrapped in a VolleyError so that both outcomes share one
                // error listener.
                errorHandler.onErrorResponse(new VolleyError(t.getMessage(), t.getCause()));
                IssueLoggingReport.addLoggingError(call);
                IssueLoggingReport.logReportIssue(t);
            }
        });
    }

    /**
     * Sends the completion of the given video.
     */
    private void markVideoAsCompleteRequest(String videoId, String date) {
        // With no body, because the video is unknown locally, no request is made and no callback
        // runs.
        MarkVideoAsCompleteBody markVideoAsCompleteBody = getMarkVideoAsCompleteBody(videoId, date);
        if (markVideoAsCompleteBody == null) return;
        new MarkVideoAsCompleteRequest(markVideoAsCompleteBody).execute(new Callback<MarkVideoAsCompleteResponse>() {

            @Override
            @EverythingIsNonNull
            public void onResponse(Call<MarkVideoAsCompleteResponse> call, Response<MarkVideoAsCompleteResponse> response) {
                if (response.body() != null && response.code() == 200) {
                    Log.e("BRIDENO", "Successfully marked as complete - " + response.toString());
                    // The events returned with the completion replace the cached list at once; the
                    // month fetch started below replaces them again when it succeeds.
                    LVATabUtilities.currentMonthEvents = response.body().events;
                    // A complete-once video's button is re-read from the server now it has the event.
                    if (GetPropertiesApp.isVideosCanOnlyBeCompletedOnce() && videoId.equals(ScheduleAndTrackHandler.this.videoId)) {
                        // Only the bound video is re-checked against the server; other videos'
                        // completions leave the button alone.
                        checkToMarkCompleted(videoId);
                    }
                    getWatchedAndScheduledEvents();
                    // The Handler is tied to the Looper of the thread delivering this callback;
                    // after 700 ms it runs the calendar update once.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Utilities.updateEventForCalendar();
                        }
                    };
                    //No need to clear runnable because it is a short-time runnable. Life cycle exists only 700 milli seconds.
                    handler.postDelayed(runnable, 700);

                } else {
                    Log.e("BRIDENO", "Failed - " + response.errorBody());
                    // A refused request reverts the optimistic checked state as a network failure does.
                    if (videoId.equals(ScheduleAndTrackHandler.this.videoId) && markCompleteButton.get() != null) {
                        instance.unCheckMarkAsCompleteButton();
                        markCompleteButton.get().setClickable(true);
                    }
                    IssueLoggingReport.addLoggingError(call);
                    IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                }
                // Sent for any HTTP response, refused or not, but not on a network failure.
                LVARNEventEmitter.getInstance().sendWatchedListChanged();
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<MarkVideoAsCompleteResponse> call, Throwable t) {
                Log.e("BRIDENO", "Failed to mark as complete - " + t.getMessage());
                // A network failure reverts the optimistic checked state set before the request
                // on the bound video's button, and lets it be clicked again.
                if (videoId.equals(ScheduleAndTrackHandler.this.videoId) && markCompleteButton.get() != null) {
                    instance.unCheckMarkAsCompleteButton();
                    markCompleteButton.get().setClickable(true);
                }
                IssueLoggingReport.addLoggingError(call);
                IssueLoggingReport.logReportIssue(t);
            }
        });
    }

    @Override
    public void onClickOnCompleteNow() {
        checkMarkAsCompleteButton();
        MarkCompleteToast.showComplete(LVATabUtilities.context, TextResourceProvider.getCustomWatchedVideoAlertText());
        markVideoAsCompleteRequest(videoId, getTodayString());
    }

    /**
     * Uses local time on a 24-hour clock, so 3:05:09 pm gives a string ending in "15:05:09".
     */
    private String getTodayString() {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
    }

    @Override
    public void onClickOnCompletePreviously() {
        // Opens the date picker for the currently bound video.
        FullScreenNavigator.open(CalendarPicker.newInstance(videoId));
    }

    /**
     * Records a completion on a chosen date. A complete-once video only has its button re-read
     * from the server, before the event is sent. For a repeatable video the button is checked only
     * when the chosen date falls on today's day, month and year; an earlier date leaves it
     * unchanged. The toast shows when the video is known, and the request is sent whatever the
     * outcome of the parse.
     */
    public void onCompletePreviously(String videoId, String date) {
        if(GetPropertiesApp.isVideosCanOnlyBeCompletedOnce()) {
             ScheduleAndTrackHandler.checkToMarkCompleted(videoId);
        } else {
            try {
                // Only the day, month and year of the parsed value are compared, so the time
                // fields do not change which branch is taken.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                Date mDate = df.parse(date);
                Calendar selectedCustomDate = Calendar.getInstance();
                selectedCustomDate.setTime(mDate);
                Calendar now = Calendar.getInstance();
                if (now.get(Calendar.DATE) == selectedCustomDate.get(Calendar.DATE) &&
                        now.get(Calendar.MONTH) == selectedCustomDate.get(Calendar.MONTH) &&
                        now.get(Calendar.YEAR) == selectedCustomDate.get(Calendar.YEAR)) {
                    checkMarkAsCompleteButton();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (videoId != null) {
            Video video = LVATabUtilities.vidAppVideos.get(videoId);
            if (video != null) {
                MarkCompleteToast.showComplete(LVATabUtilities.context, TextResourceProvider.getCustomWatchedVideoAlertText());
            }
        }

        // The given date string is sent as the event date, without the today check made above.
        markVideoAsCompleteRequest(videoId, date);
    }
}
