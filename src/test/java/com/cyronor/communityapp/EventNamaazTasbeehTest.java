/*
 * Robolectric tests cover the event calendar and its list, the prayer-time screen opened from
 * login, the error and offline paths for both, and the tasbeeh counter kept across activity
 * instances. StubServer is started before each test; the tasbeeh test makes no server calls.
 * marks() reads which calendar cells show an event indicator or the today highlight, and
 * expected() computes the same list for a month from the server's event days relative to now.
 * row() inflates a fresh adapter view each time, and toast() waits for a given toast before
 * asserting it.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventNamaazTasbeehTest {
    /**
     * Cells are compared as yyyy-MM-dd strings, so a Date's time of day never affects a match.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(AppCompatActivity activity, int id) {
        // Looking up through the decor view reaches every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a new view on every call, so clicking the
        // returned view goes through the listener set during that bind.
        return list.getAdapter().getView(position, null, list);
    }

    private static void toast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static Calendar today(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return c;
    }

    private static void pick(GridView grid, Calendar day) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are Date objects, so cells are matched by formatted day; performItemClick
            // gets the position as both position and id.
            if (DAY.format((Date) grid.getItemAtPosition(i)).equals(DAY.format(day.getTime()))) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    /** The dates whose cells carry the event indicator, and "today DATE" for the highlighted cell. */
    private static List<String> marks(GridView grid) {
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = row(grid, i);
            String date = DAY.format((Date) grid.getItemAtPosition(i));
            // A non-null indicator background marks an event day, and white day text marks today;
            // so a day that is both today and an event day yields the date and then today plus the
            // date.
            if (cell.findViewById(R.id.indicator).getBackground() != null) marks.add(date);
            if (((TextView) cell.findViewById(R.id.day)).getCurrentTextColor() == Color.WHITE) marks.add("today " + date);
        }
        return marks;
    }

    /** What marks() must give for the month at offset from now: the stub's events are yesterday, today (2) and in 2 days. */
    private static List<String> expected(EventActivity activity, int offset) {
        Calendar month = today(Calendar.MONTH, offset);
        // The header must show the month at this offset, for example one month ahead after a
        // single tap on next.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), text(activity, R.id.month));
        List<String> marks = new ArrayList<>();
        String today = DAY.format(new Date());
        for (String mark : new String[]{DAY.format(today(Calendar.DATE, -1).getTime()), today, "today " + today,
                DAY.format(today(Calendar.DATE, 2).getTime())}) {
            // Candidates are kept only if they contain this month's yyyy-MM; e.g. when today is
            // the 30th of a 31-day month, the event in 2 days falls in the next month and is
            // expected only at offset 1.
            if (mark.contains(new SimpleDateFormat("yyyy-MM").format(month.getTime()))) marks.add(mark);
        }
        return marks;
    }

    private static EventActivity events() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.event_list);
        // The list adapter is set only once events have loaded.
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void eventsCalendarMarksDaysChangesMonthAndDeletesOnlyOwnEvent() throws Exception {
        User user = new User();
        user.setId(1);
        user.setUser_id("CA1001");
        Session.GetInstance(RuntimeEnvironment.getApplication()).setUserDetail(user);
        Session.GetInstance(RuntimeEnvironment.getApplication()).setStatus(1);

        EventActivity activity = events();
        GridView grid = activity.findViewById(R.id.calendar);
        ListView list = activity.findViewById(R.id.event_list);
        assertEquals(expected(activity, 0), marks(grid));
        // Next moves one month forward; two taps on prev reach the previous month, and the last
        // next returns to the current month for the day picks below.
        activity.findViewById(R.id.next).performClick();
        assertEquals(expected(activity, 1), marks(grid));
        activity.findViewById(R.id.prev).performClick();
        activity.findViewById(R.id.prev).performClick();
        assertEquals(expected(activity, -1), marks(grid));
        activity.findViewById(R.id.next).performClick();

        Calendar quiet = Calendar.getInstance();
        // Picks the 15th, or the 5th when today is within two days of the 15th, so the day is at
        // least three days from today and misses yesterday, today and today+2; e.g. today 14 picks
        // 5, today 20 picks 15.
        quiet.set(Calendar.DATE, Math.abs(quiet.get(Calendar.DATE) - 15) < 3 ? 5 : 15);
        pick(grid, quiet);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Events on " + new SimpleDateFormat("dd MMM yyyy").format(quiet.getTime()), text(activity, R.id.date));
        pick(grid, Calendar.getInstance());
        // The server has two events today; the delete button shows on row 0 only.
        assertEquals(2, list.getAdapter().getCount());
        View own = row(list, 0);
        assertEquals("Community Meeting", text(own, R.id.title));
        assertEquals("Monthly meeting at the community hall, 7 PM", text(own, R.id.description));
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.delete).getVisibility());

        // A second screen loaded before the delete still lists the event: its delete is refused.
        EventActivity stale = events();
        // Deleting from the first screen removes the row locally, leaving Blood Donation Camp.
        own.findViewById(R.id.delete).performClick();
        toast("Event deleted");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Blood Donation Camp", text(row(list, 0), R.id.title));
        ListView staleList = stale.findViewById(R.id.event_list);
        row(staleList, 0).findViewById(R.id.delete).performClick();
        // The stale screen's delete is refused by the server, and its list keeps both rows.
        toast("Event not found!");
        assertEquals(2, staleList.getAdapter().getCount());
    }

    @Test
    public void namaazFromLoginScreenShowsSixTimes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Prayer times are reachable from the login screen; the intent the button starts is used
        // to build NamaazActivity.
        login.findViewById(R.id.namaaz).performClick();
        NamaazActivity activity = Robolectric.buildActivity(NamaazActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.namaaz_list);
        idleUntil(() -> list.getAdapter() != null);

        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()), text(activity, R.id.date));
        String[] names = {"FAJR", "SHUROOQ", "DHUHR", "ASR", "MAGHRIB", "ISHA"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.namaaz));
            // Each row's time must be hh:mm followed by AM or PM.
            assertTrue(text(row(list, i), R.id.time).matches("\\d\\d:\\d\\d [AP]M"));
        }
    }

    @Test
    public void loadErrorsToastAndOfflineOffersRetry() throws Exception {
        String server = System.getProperty("communityapp.server");
        // Nothing is expected to answer on port 9 of the loopback address, so both screens fail to
        // load; the original address is restored in finally.
        System.setProperty("communityapp.server", "http://127.0.0.1:9");
        try {
            Robolectric.buildActivity(NamaazActivity.class).setup();
            Robolectric.buildActivity(EventActivity.class).setup();
            // One error toast is expected from each screen, so the count reaching 2 shows both
            // failed.
            idleUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Error on Call Request!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("communityapp.server", server);
        }

        ListView times = offlineThenRetry(NamaazActivity.class).findViewById(R.id.namaaz_list);
        ListView list = offlineThenRetry(EventActivity.class).findViewById(R.id.event_list);
        idleUntil(() -> times.getAdapter() != null && list.getAdapter() != null);
        // After Retry, prayer times show all six rows and the event list is not empty.
        assertEquals(6, times.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /** Starts the screen offline, checks its Snackbar, comes back online and taps Retry. */
    private static AppCompatActivity offlineThenRetry(Class<? extends AppCompatActivity> type) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before going offline so it can be restored just before
        // tapping Retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
        idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("No Internet Connection.", text(activity, R.id.snackbar_text));
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.snackbar_action).performClick();
        return activity;
    }

    @Test
    public void tasbeehAddCountLeaveShowsPreviousCountThenDelete() throws Exception {
        TasbeehActivity activity = Robolectric.buildActivity(TasbeehActivity.class).setup().get();
        // With no saved tasbeeh the empty view is shown, and adding without a name toasts instead
        // of opening the counter.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        activity.findViewById(R.id.add).performClick();
        assertEquals("Enter Tasbeeh Name!", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.tasbeeh_name)).setText("Subhan Allah");
        activity.findViewById(R.id.add).performClick();
        assertEquals("Subhan Allah", text(activity, R.id.name));
        // Each tap on the counter layout adds one to both the count text and the progress bar.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.tasbeeh_layout).performClick();
        assertEquals("3", text(activity, R.id.count));
        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        activity.onBackPressed();
        // Runs any work that the back press posted to the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.tasbeeh_list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Previous count: 3", text(row(list, 0), R.id.count));
        // Tapping the saved row reopens the counter at its stored count, and a further tap makes
        // it 4.
        list.performItemClick(null, 0, 0);
        assertEquals("3", text(activity, R.id.count));
        activity.findViewById(R.id.tasbeeh_layout).performClick();
        assertEquals("4", text(activity, R.id.count));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        // A fresh TasbeehActivity still lists the entry with count 4, so the count is stored
        // outside the activity instance; deleting it empties the list and shows the empty view
        // again.
        activity = Robolectric.buildActivity(TasbeehActivity.class).setup().get();
        list = activity.findViewById(R.id.tasbeeh_list);
        assertEquals("Subhan Allah", text(row(list, 0), R.id.name));
        assertEquals("Previous count: 4", text(row(list, 0), R.id.count));
        row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
