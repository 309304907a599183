/*
 * Exercises completion tracking and scheduling against the test back end. Each test signs in a
 * stored customer first and opens video detail screens through the full-screen navigator. It then
 * triggers a completion by button, by the React Native module's past-completion call, or by
 * playing a video, and checks the watched or scheduled events the server reports. Results arrive
 * asynchronously, so checks poll with waitFor. Server calls are made blocking by await, whose
 * failure callback throws an AssertionError. App properties such as VideosCanOnlyBeCompletedOnce
 * are set in each test before the details screen is opened, because the screen is built with them.
 */
package com.brideno.scheduleAndTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brideno.AppTestCase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.MarkVideoAsCompleteBody;
import com.brideno.core.api.request.GettingWatchedEventVideoRequest;
import com.brideno.core.api.request.MarkVideoAsCompleteRequest;
import com.brideno.event.Event;
import com.brideno.helper.SharedPreferences;
import com.brideno.notifications.ScheduleNotification;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CalendarPicker;
import com.brideno.react.CalendarScheduleFragment;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.exoPlayer.PreviewVideoActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.tabs.TabLayout;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAndTrackHandlerTest extends AppTestCase {

    @Before
    public void signIn() {
        // Each test starts with an empty month event list, so events loaded by an earlier test
        // cannot satisfy hasEvent.
        LVATabUtilities.currentMonthEvents = new ArrayList<>();
        Utilities.saveCustomerEmail("member@brideno.test");
        SharedPreferences.storePassword(LVATabUtilities.context, "secret-1001");
        // The login reply is awaited before any screen is opened or any request is made.
        await(LoginCustomer::customerLogin);
    }

    @Test
    public void detailScreenButtonsRecordCompletionAndOpenTheSchedule() {
        CalendarFragment calendar = openCalendarTab();
        // The property is in place before the details screen is built. The schedule button clicked
        // near the end of this test comes from that screen.
        LVATabUtilities.appProperties.put("ShowScheduleIconOnDetailScreen", "1");
        View screen = openDetails("101");
        View complete = screen.findViewById(R.id.content_completed);
        TextView label = complete.findViewById(R.id.tx_complete);
        assertEquals("Mark complete", label.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the first tap must show the no-connection dialog instead of the
        // completion choices.
        shadowOf(cm).setActiveNetworkInfo(null);
        complete.performClick();
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The saved NetworkInfo is restored, so the second tap proceeds online and offers the two
        // completion choices.
        shadowOf(cm).setActiveNetworkInfo(online);
        complete.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // "Complete now"
        assertEquals("Completed", label.getText().toString());
        // Polls the locally held month events until a watched event for 101 dated today appears.
        waitFor(() -> hasEvent("101", "watched", today()));
        // Advances the main looper by 700 ms of virtual time so that tasks posted up to that far
        // ahead run. By then the calendar's React root must carry itemId 101 in its Events
        // property.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(reactRoot(calendar.getView()).getAppProperties().getString("Events").contains("\"itemId\":101"));

        // Going back and building a new details screen must still show Completed, so the state
        // outlives the view that was clicked.
        activity.onBackPressed();
        idle();
        screen = openDetails("101");
        assertEquals("Completed", ((TextView) screen.findViewById(R.id.tx_complete)).getText().toString());
        screen.findViewById(R.id.contentSchedule).performClick();
        idle();
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof CalendarScheduleFragment);
    }

    @Test
    public void completingOnAPastDateRecordsThatDate() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Formats a date only and appends a fixed 18:30:00 time. The whole string is later
        // compared for equality with the event date the server returns.
        String date = DateFormat.format("yyyy-MM-dd", day) + " 18:30:00";
        View screen = openDetails("102");
        screen.findViewById(R.id.content_completed).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // "Complete previously"
        idle();
        // The second choice opens the calendar picker full screen instead of completing at once.
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof CalendarPicker);

        // Calls the native module as the picker would. The picker must close, leaving the same
        // details screen on top.
        nativeComponent().dismissModalVCAndCompletePastVideo("102", date);
        idle();
        assertEquals(screen, FullScreenNavigator.getCurrentFragment().getView());
        waitFor(() -> !watchedEvents("102").isEmpty());
        assertEquals(date, watchedEvents("102").get(0).getEventDate());
        // A past completion leaves the label at Mark complete, unlike the completion dated today
        // in the first test.
        assertEquals("Mark complete", ((TextView) screen.findViewById(R.id.tx_complete)).getText().toString());
    }

    @Test
    public void theScreenBackOnTopCompletesItsOwnVideoAndShowsItCompletedOnce() {
        LVATabUtilities.appProperties.put("VideosCanOnlyBeCompletedOnce", "1");
        View screen = openDetails("104");
        openDetails("105");
        activity.onBackPressed();
        idle();
        screen.findViewById(R.id.content_completed).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // "Complete previously"
        idle();
        assertEquals("104", FullScreenNavigator.getCurrentFragment().getArguments().getString(LVAFragment.VIDEO_ID));

        nativeComponent().dismissModalVCAndCompletePastVideo("104", today() + " 08:00:00");
        TextView label = screen.findViewById(R.id.tx_complete);
        waitFor(() -> "Completed".equals(label.getText().toString()));
        // With VideosCanOnlyBeCompletedOnce set, exactly one watched event exists for 104. None
        // may land on 105, whose screen was opened last.
        assertEquals(1, watchedEvents("104").size());
        assertTrue(watchedEvents("105").isEmpty());
    }

    @Test
    public void automaticCompletionOfAnotherCompleteOnceVideoRecordsThatVideo() {
        LVATabUtilities.appProperties.put("VideosCanOnlyBeCompletedOnce", "1");
        openDetails("104");
        // Calls the handler directly for 105 while 104's screen is showing. The event must go to
        // 105, not to the visible video.
        ScheduleAndTrackHandler.getInstance().checkAndPutMarkAsComplete("105");
        waitFor(() -> !watchedEvents("105").isEmpty());
        assertTrue(watchedEvents("104").isEmpty());
    }

    @Test
    public void withoutSchedulingAPastCompletionIsStillRecorded() throws Exception {
        // The field is not accessible otherwise, so reflection is used to reset the shared
        // handler.
        Field shared = ScheduleAndTrackHandler.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null); // no screen has stored a completion button yet
        LVATabUtilities.appProperties.put("SupportsSchedulingAndTracking", "0");
        LVATabUtilities.appProperties.put("VideosCanOnlyBeCompletedOnce", "1");
        // With scheduling turned off the completion button is hidden. The native past-completion
        // call must still record the event.
        assertEquals(View.GONE, openDetails("104").findViewById(R.id.content_completed).getVisibility());
        nativeComponent().dismissModalVCAndCompletePastVideo("104", today() + " 08:00:00");
        waitFor(() -> !watchedEvents("104").isEmpty());
    }

    @Test
    public void playbackRecordsThePlayedVideoAndOnlyItsOwnScreenShowsIt() throws Exception {
        View screen = openDetails("111");
        // 109's screen plays a preview. The watched event goes to the preview's id, 110, and the
        // locked screen's own label stays Mark complete.
        View locked = openDetails("109");
        playToTheEnd(locked.findViewById(R.id.previewRL)); // the free preview, 110
        waitFor(() -> !watchedEvents("110").isEmpty());
        assertEquals("Mark complete", ((TextView) locked.findViewById(R.id.tx_complete)).getText().toString());

        // Back on 111's screen, playing its own video must mark only that screen Completed.
        activity.onBackPressed();
        idle();
        playToTheEnd(screen.findViewById(R.id.play_button2));
        waitFor(() -> !watchedEvents("111").isEmpty());
        assertEquals("Completed", ((TextView) screen.findViewById(R.id.tx_complete)).getText().toString());
    }

    @Test
    public void refreshingTheMonthSetsRemindersForScheduledVideos() {
        Calendar day = Calendar.getInstance();
        // Uses the month's last day so the event date falls inside the current month, whose events
        // hasEvent reads.
        day.set(Calendar.DATE, day.getActualMaximum(Calendar.DATE));
        String date = DateFormat.format("yyyy-MM-dd", day) + " 07:00:00";
        // The handler builds the body, the test switches it to a scheduled event, and then sends
        // it straight to the server instead of through a screen.
        MarkVideoAsCompleteBody body = ScheduleAndTrackHandler.getMarkVideoAsCompleteBody("104", date);
        body.eventType = "scheduled"; // as the calendar screen schedules it
        await(new MarkVideoAsCompleteRequest(body)::execute);

        nativeComponent().saveSchedule();
        waitFor(() -> hasEvent("104", "scheduled", date));
        // The expected alarm time is 09:00:00.000 on that day, not the event's 07:00 time.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // On the month's last day after 9:00 the reminder has passed and none may be set.
        assertEquals(day.getTimeInMillis() > System.currentTimeMillis() ? 1 : 0, alarms.size());
        // The single alarm must fire at exactly that instant. Delivering its saved intent to
        // ReminderReceiver must then post a notification whose text is "Today: Strength".
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(day.getTimeInMillis(), alarm.getTriggerAtMs());
            new ScheduleNotification.ReminderReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
            Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals("Today: Strength", shadowOf(shown).getContentText().toString());
        }
    }

    /**
     * Matches the item id as a string, the exact event type, and the date as a prefix, so a
     * date-only argument matches any time on that day.
     */
    private static boolean hasEvent(String videoId, String type, String date) {
        for (Event event : LVATabUtilities.currentMonthEvents) {
            if (String.valueOf(event.getItemId()).equals(videoId) && event.getEventType().equals(type) && event.getEventDate().startsWith(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Today's date in the default time zone, as yyyy-MM-dd. It is used as a prefix, or joined with
     * a time to make a full event date.
     */
    private static String today() {
        return DateFormat.format("yyyy-MM-dd", new Date()).toString();
    }

    /**
     * Reaches the React Native module through the activity's current React context.
     */
    private NativeComponent nativeComponent() {
        return activity.getCurrentReactInstanceManager().getCurrentReactContext().getNativeModule(NativeComponent.class);
    }

    /**
     * Selects the fifth bottom tab, clicks the first row of its list, and returns the fragment now
     * current. The cast fails if that row does not open the calendar.
     */
    private CalendarFragment openCalendarTab() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        idle();
        ((ListView) TabLayoutNavigator.getFragments()[4].getView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        idle();
        return (CalendarFragment) TabLayoutNavigator.getCurrentFragment();
    }

    /**
     * The same depth-first search as for a WebView, here for the React root whose app properties
     * hold the calendar's events.
     */
    private static RNGestureHandlerEnabledRootView reactRoot(View view) {
        if (view instanceof RNGestureHandlerEnabledRootView) {
            return (RNGestureHandlerEnabledRootView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RNGestureHandlerEnabledRootView root = reactRoot(((ViewGroup) view).getChildAt(i));
            if (root != null) {
                return root;
            }
        }
        return null;
    }

    /**
     * Shows the details screen for a video from the loaded catalogue. After idle(), it returns the
     * root view of the fragment now on top.
     */
    private static View openDetails(String videoId) {
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), null);
        idle();
        return FullScreenNavigator.getCurrentFragment().getView();
    }

    /** Taps a play button of a details screen and lets the player it opens play to the end. */
    private static void playToTheEnd(View playButton) throws InterruptedException {
        playButton.performClick();
        idle();
        // The play tap only records an intent to start PreviewVideoActivity. The test builds that
        // activity from the intent and takes the ExoPlayer from its player fragment.
        PreviewVideoActivity player = Robolectric.buildActivity(PreviewVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SimpleExoPlayer exo = ((LVAWatchVideoUsingExoPlayer) player.getSupportFragmentManager().findFragmentById(R.id.player_container)).getExoPlayer();
        // Runs up to 1000 rounds of about 10 ms each. Once the player is ready it seeks to 100 ms
        // before the end, so the whole video need not play, and both virtual and real time advance
        // until STATE_ENDED.
        for (int i = 0; i < 1000 && exo.getPlaybackState() != Player.STATE_ENDED; i++) {
            if (exo.getPlaybackState() == Player.STATE_READY && exo.getCurrentPosition() < exo.getDuration() - 100) {
                exo.seekTo(exo.getDuration() - 100);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(Player.STATE_ENDED, exo.getPlaybackState());
    }

    private static List<Event> watchedEvents(String videoId) {
        // Asks the server for the watched events of one video, passing the second argument empty.
        return await(new GettingWatchedEventVideoRequest(videoId, "")::execute).body().events;
    }

    /**
     * Turns a callback-style request into a blocking call. The response is held in an
     * AtomicReference because the callback sets it while waitFor reads it.
     */
    private static <T> Response<T> await(Consumer<Callback<T>> request) {
        AtomicReference<Response<T>> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                answer.set(response);
            }

            // A transport failure throws from the callback, and answer then stays null.
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

}
