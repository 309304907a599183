/*
 * Schedules one local reminder for each upcoming scheduled event and posts it when its alarm
 * fires. handlRemindScheduleVideo walks the shared month event list and turns each event date into
 * a 09:00 local time through reminderTime. It then sets an RTC_WAKEUP alarm whose broadcast
 * carries the video title and a notification id. ReminderReceiver reads those two extras back,
 * makes sure the channel exists and posts a notification that opens MainActivity. The extra keys
 * and the channel id are the only state the two halves share.
 */
package com.brideno.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.event.Event;
import com.brideno.refactor.navigator.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Local reminders of the videos the customer scheduled: one notification at REMINDER_HOUR on the
 * day of each scheduled event still to come. ReminderReceiver must be declared in the manifest.
 */
public class ScheduleNotification {
    static final String EXTRA_VIDEO_TITLE = "com.brideno.EXTRA_REMINDER_VIDEO_TITLE";
    static final String EXTRA_NOTIFICATION_ID = "com.brideno.EXTRA_REMINDER_ID";
    private static final String CHANNEL_ID = "schedule_reminders";
    /**
     * Read as HOUR_OF_DAY, so 9 means 09:00 in the device's default time zone.
     */
    private static final int REMINDER_HOUR = 9;

    /**
     * Sets an alarm for every scheduled event of LVATabUtilities.currentMonthEvents whose reminder
     * time has not passed. Setting the same event again replaces its alarm.
     */
    public static void handlRemindScheduleVideo(MainActivity activity) {
        if (activity == null) {
            return;
        }
        List<Event> events = LVATabUtilities.currentMonthEvents;
        if (events == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Taken once so every event is compared against the same instant.
        long now = System.currentTimeMillis();
        for (Event event : events) {
            if (!event.getEventType().equals("scheduled")) {
                continue;
            }
            Calendar reminder = reminderTime(event.getEventDate());
            // A reminder at or before now is skipped, including an event dated today when it is
            // already past 09:00.
            if (reminder == null || reminder.getTimeInMillis() <= now) {
                continue;
            }
            // Videos are keyed by the item id as a string; when no video is found the reminder is
            // still set, with an empty title.
            Video video = LVATabUtilities.vidAppVideos.get(String.valueOf(event.getItemId()));
            String title = video != null ? video.getTitle() : "";
            // The same item on the same day always yields the same id, so scheduling again
            // replaces the alarm rather than adding one. The substring is in range because
            // reminderTime returns non-null only for dates of ten or more characters. For item 42
            // the key is "42|" followed by the yyyy-MM-dd part.
            int notificationId = (event.getItemId() + "|" + event.getEventDate().substring(0, 10)).hashCode();

            Intent intent = new Intent(activity, ReminderReceiver.class);
            intent.putExtra(EXTRA_VIDEO_TITLE, title);
            intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
            // The id doubles as the request code, because PendingIntent equality ignores extras:
            // without it, all events would share one PendingIntent and each alarm would overwrite
            // the previous one. FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // AlarmManager replaces any alarm already set for an equal PendingIntent; RTC_WAKEUP
            // wakes the device at that wall-clock time, though set may be delivered somewhat later
            // than requested.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * REMINDER_HOUR o'clock on the event's day, or null when the date is unreadable.
     */
    private static Calendar reminderTime(String eventDate) {
        if (eventDate == null || eventDate.length() < 10) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Only the first ten characters are parsed, so any time part of the event is dropped
            // and the parsed date is midnight; setting the hour then gives 09:00:00 that day, with
            // minutes and seconds still zero.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(eventDate.substring(0, 10)));
            calendar.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shows the reminder when its alarm goes off; a tap opens the app.
     */
    public static class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            // Channels exist only from Android 8.0; creating one again with the same id does not
            // add a second, so this runs on every alarm without duplicating it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.core_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent open = new Intent(context, MainActivity.class);
            // A receiver has no task of its own, so NEW_TASK is needed to start the activity;
            // CLEAR_TOP removes activities above an existing MainActivity instead of stacking
            // another on top.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String title = intent.getStringExtra(EXTRA_VIDEO_TITLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.core_ic_add_schedule)
                    .setContentTitle(context.getString(R.string.core_reminder_title))
                    .setContentText(context.getString(R.string.core_reminder_text, title == null ? "" : title))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // Uses the id computed at scheduling time, so a later reminder for the same item and
            // day replaces the one shown; a missing extra falls back to 0.
            manager.notify(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0), builder.build());
        }
    }
}
