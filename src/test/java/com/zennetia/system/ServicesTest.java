/*
 * Checks the background work for agenda reminders (`CheckAgendaService`) and messages
 * (`GetMessagesService`), with their alarms and notifications. Jobs are enqueued through
 * JobScheduler and run on demand by `AppStart.runScheduledJobs`. Each test enqueues work, runs it,
 * then reads notification ids through `notified` and alarms through the AlarmManager shadow. Rows
 * are written straight into the `Provider` URIs with `store` and `DomainHelper` and counted back
 * with `count`.
 */
package com.zennetia.system;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.domain.Message;
import com.zennetia.domain.User;
import com.zennetia.fragment.MessagesFragment;
import com.zennetia.provider.Provider;
import com.zennetia.stubs.server.AppStart;
import com.zennetia.utils.DomainHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTest {

    /**
     * Millisecond units used to place start times relative to now.
     */
    private static final long MINUTE = 60 * 1000, HOUR = 60 * MINUTE;

    @Test
    public void agendaRemindersNotifyOnceAndSetAnAlarmAnHourBefore() {
        // The check must already be pending before anything is stored.
        assertTrue("App.onCreate enqueues the check", pending(CheckAgendaService.class));
        long now = System.currentTimeMillis();
        // Five rows: 9101 began two hours ago, 9102 starts in 30 minutes, 9103 and 9105 start in
        // three and five hours, and 9104 starts in 20 minutes but has `myAgenda` 0. Only 9102 is
        // expected to notify.
        store(9101, now - 2 * HOUR, 1);
        store(9102, now + 30 * MINUTE, 1);
        long later = store(9103, now + 3 * HOUR, 1);
        long latest = store(9105, now + 5 * HOUR, 1);
        store(9104, now + 20 * MINUTE, 0);
        AppStart.runScheduledJobs(app);
        assertEquals(set(9102), notified());
        // each later talk has its own alarm, an hour before it starts
        assertEquals(new TreeSet<>(Arrays.asList(later - HOUR, latest - HOUR)), alarmTimes());

        // With notifications cleared, a second run must not notify 9102 again.
        notificationManager().cancelAll();
        CheckAgendaService.start(app);
        AppStart.runScheduledJobs(app);
        assertEquals(set(), notified());

        // The looper is idled so the `AlarmReceiver` broadcast is handled, and it is expected to
        // enqueue the check once more.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the alarm enqueues the check again", pending(CheckAgendaService.class));
    }

    @Test
    public void messagesAreFetchedListedNewestFirstAndNotifiedToTheirUser() {
        // Logged in as user 2 of group 2 before opening the messages screen; the fetch job is
        // awaited as pending and then run by hand.
        AppSettings.getInstance().setUser(user(2, 2));
        ActivityMain activity = start("messages");
        waitFor(() -> fragment(activity) instanceof MessagesFragment && pending(GetMessagesService.class));
        AppStart.runScheduledJobs(app);
        // The first fetch sends `lastId` 0, with nothing stored yet.
        assertEquals("0", server.received("getMessages").get(0).get("lastId"));
        RecyclerView list = fragment(activity).getView().findViewById(R.id.recycler_view);
        // Four messages are listed newest first; each row is scrolled into view so its holder
        // exists before its title is read.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int position = i;
            list.scrollToPosition(i);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Cena sociale", "Riunione relatori", "Badge pronto", "Benvenuti"), titles);
        // User 2 is notified of 1, 2 and 4, while user 1 in the next test gets 1, 3 and 4, so
        // which messages notify depends on the user.
        assertEquals(set(1, 2, 4), notified());

        notificationManager().cancelAll();
        // The `MessagesReceiver` alarm enqueues another fetch, which sends `lastId` 4 after four
        // stored messages and is expected to notify nothing.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(MessagesReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the 5-minute alarm enqueues the fetch", pending(GetMessagesService.class));
        AppStart.runScheduledJobs(app);
        assertEquals("4", server.received("getMessages").get(1).get("lastId"));
        assertEquals(set(), notified());
    }

    @Test
    public void fetchedMessagesNotifyOnlyTheirAddresseesAndNobodyWithoutUser() {
        AppSettings.getInstance().setUser(user(1, 1));
        // The fetch is enqueued directly, with no activity running.
        GetMessagesService.start(app, false);
        AppStart.runScheduledJobs(app);
        assertEquals(set(1, 3, 4), notified());

        notificationManager().cancelAll();
        // The messages are deleted so the next fetch stores all four again; the empty notification
        // set then comes from having no user, not from an empty fetch.
        DomainHelper.delete(Provider.CONTENT_MESSAGE);
        AppSettings.getInstance().setUser(null);
        GetMessagesService.start(app, false);
        AppStart.runScheduledJobs(app);
        assertEquals(4, count(null));
        assertEquals(set(), notified());
    }

    @Test
    public void storedMessagesKeepTheirReadFlagAndEveryBatchIsStored() {
        // 100 rows are stored and all marked read, then 250 overlapping rows are inserted. The
        // count must be 250 with ids 1 to 100 still read, so re-inserting a message keeps its
        // `readed` flag.
        DomainHelper.insert(Provider.CONTENT_MESSAGE, messages(100));
        assertEquals(100, count(null));
        ContentValues read = new ContentValues();
        read.put("readed", 1);
        app.getContentResolver().update(Provider.CONTENT_MESSAGE, read, null, null);
        DomainHelper.insert(Provider.CONTENT_MESSAGE, messages(250));
        assertEquals(250, count(null));
        assertEquals(100, count("readed = 1 AND messageID <= 100"));
    }

    /** Stores an agenda row starting at this time (minute precision); returns that start. */
    private long store(int id, long start, int myAgenda) {
        ContentValues cv = new ContentValues();
        cv.put("presentationId", id);
        cv.put("presTitle", "Talk " + id);
        cv.put("symposiumDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(start));
        cv.put("presStartTime", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(start));
        cv.put("myAgenda", myAgenda);
        app.getContentResolver().insert(Provider.CONTENT_PRESENTATION, cv);
        return start - start % MINUTE;
    }

    /** When the reminder alarms for AlarmReceiver go off. */
    private Set<Long> alarmTimes() {
        Set<Long> times = new TreeSet<>();
        // Only alarms whose PendingIntent targets `AlarmReceiver` count; alarms without an
        // `operation` are skipped before their intent is read.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(alarm.triggerAtTime);
            }
        }
        return times;
    }

    /**
     * Returns the first scheduled alarm whose intent names this receiver class, and fails the test
     * when there is none.
     */
    private ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private NotificationManager notificationManager() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Active notification ids, sorted so they compare equal to `set(...)`.
     */
    private Set<Integer> notified() {
        Set<Integer> ids = new TreeSet<>();
        for (StatusBarNotification notification : shadowOf(notificationManager()).getActiveNotifications()) {
            ids.add(notification.getId());
        }
        return ids;
    }

    private static Set<Integer> set(Integer... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /**
     * Builds a `User` from JSON with the app's Gson, so the JSON names `id_user_app` and
     * `app_group` fill it as the app's own parsing does.
     */
    private static User user(int id, int group) {
        return AppContext.getGson().fromJson("{\"id_user_app\":" + id + ",\"app_group\":" + group + "}", User.class);
    }

    /**
     * Builds `count` messages with ids 1 to `count` and titles "M1", "M2" and so on; for example,
     * 2 gives two entries, ids 1 and 2.
     */
    private static Message[] messages(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"messageID\":").append(i).append(",\"message_title_en\":\"M").append(i).append("\"}");
        }
        return AppContext.getGson().fromJson(json.append(']').toString(), Message[].class);
    }

    /**
     * Counts message rows matching the SQL selection, or all of them for null; try-with-resources
     * closes the cursor.
     */
    private int count(String selection) {
        try (Cursor cursor = app.getContentResolver().query(Provider.CONTENT_MESSAGE, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
