/*
 * Robolectric tests follow a ride from the vehicle tab through GaoMapActivity to its saved record
 * and the history screens. Vehicle frames set the figures, GPS fixes from Rides draw the track,
 * and start, pause, continue and finish drive a clock that ticks once a second. Saving opens
 * GaoTrackHistoryActivity and writes a row to the gpsinfo table on another thread.
 * GaoActivitiesAcvitity and HistoryMemoryActivity list stored rides grouped by day and open each
 * one in GaoActivitiesToHistory. The last test inserts rows directly through GaoGPSInfoService and
 * GPSInfoService and checks each store's own calls.
 */
package com.normelor.lingdong.tomoloo;

import static com.normelor.lingdong.tomoloo.Rides.click;
import static com.normelor.lingdong.tomoloo.Rides.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.normelor.lingdong.tomoloo.amap.GaoActivitiesAcvitity;
import com.normelor.lingdong.tomoloo.amap.GaoActivitiesToHistory;
import com.normelor.lingdong.tomoloo.amap.GaoMapActivity;
import com.normelor.lingdong.tomoloo.amap.GaoTrackHistoryActivity;
import com.normelor.lingdong.tomoloo.amaputils.GaoDBOpenHelper;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfo;
import com.normelor.lingdong.tomoloo.amaputils.GaoGPSInfoService;
import com.normelor.lingdong.tomoloo.sports.GPSInfo;
import com.normelor.lingdong.tomoloo.sports.GPSInfoService;
import com.normelor.lingdong.tomoloo.sports.HistoryMemoryActivity;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RidesTest {

    @Test
    public void rideShowsTheVehicleFiguresAndDrawsTheTrackWhileRiding() throws Exception {
        Rides rides = new Rides().connect();
        GaoMapActivity ride = rides.openRide();
        // The fix before start draws no line; the frame sets the speed, battery and other figures
        // before the ride begins.
        rides.fix(22.50, 114.0);
        rides.frame("A1", "003201680000");
        assertEquals("36.00km/h", text(ride, R.id.sports_speed_value));
        assertEquals("36.00", text(ride, R.id.sports_show_value03));
        assertEquals("6.00", text(ride, R.id.sports_show_value05));
        assertEquals("50.0%", text(ride, R.id.sports_show_value06));

        click(ride, R.id.sports_start);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.fl_sports_pause).getVisibility());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.sports_lock).getVisibility());
        // After start, each fix draws a line from the previous fix, so three fixes give two
        // segments, and the single marker stays on the first of them at 22.51.
        rides.fix(22.51, 114.0);
        rides.fix(22.52, 114.0);
        rides.fix(22.53, 114.0);
        AMap map = Rides.map(ride);
        assertEquals("22.51-22.52 22.52-22.53", Rides.track(map));
        assertEquals(22.51, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(1, map.getMarkers().size());

        // one tick a second: the clock, and the distance at 36 km/h (0.01 km a tick, the first at 00:00:00)
        App.waitFor(() -> Rides.seconds(ride, R.id.home_current_time) >= 2);
        int seconds = Rides.seconds(ride, R.id.home_current_time);
        // Distance counts seconds + 1 ticks of 0.01 km each, e.g. a clock at 2 shows "0.03".
        assertEquals(String.format("%.2f", (seconds + 1) * 0.01), text(ride, R.id.home_miles));
        assertEquals(text(ride, R.id.home_current_time), text(ride, R.id.sports_time_value));
        // An A2 frame fills sports_show_value04, here with 36.00.
        rides.frame("A2", "000064000000");
        assertEquals("36.00", text(ride, R.id.sports_show_value04));

        // Tapping the figure opens the selector flipper. Choosing top speed shows 36.00 km/h in
        // the large field, marks the choice selected and stores "1" under sports_show_value; the
        // flipper then closes by itself within 800 ms.
        click(ride, R.id.sports_show_value0);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.viewFlipper01).getVisibility());
        click(ride, R.id.selector_sports_top_speed);
        assertEquals("36.00", text(ride, R.id.select_show_value));
        assertEquals("km/h", text(ride, R.id.sports_show_value02));
        assertTrue(ride.findViewById(R.id.selector_sports_top_speed).isSelected());
        assertEquals("1", MyApplication.preferences.getString("sports_show_value", null));
        Vehicle.later(800);
        assertEquals(View.GONE, ride.findViewById(R.id.viewFlipper01).getVisibility());

        // Locking shows the lock flipper and makes the map button unclickable until an upward
        // swipe on sports_slide_unlock, from y 400 to 100, unlocks it.
        click(ride, R.id.sports_lock);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.viewFlipper).getVisibility());
        assertFalse(ride.findViewById(R.id.sports_map).isClickable());
        Rides.swipe(ride.findViewById(R.id.sports_slide_unlock), 400, 100);
        Vehicle.later(800);
        assertEquals(View.GONE, ride.findViewById(R.id.viewFlipper).getVisibility());
        assertTrue(ride.findViewById(R.id.sports_map).isClickable());

        click(ride, R.id.sports_pause);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.sports_continue_finish).getVisibility());
        // While paused, the clock holds through 1.2 s of real time, and the fix at 22.60 draws
        // nothing.
        int paused = Rides.seconds(ride, R.id.home_current_time);
        rides.fix(22.60, 114.0);
        Thread.sleep(1200);
        App.idle();
        assertEquals(paused, Rides.seconds(ride, R.id.home_current_time));
        // showing the ride time adds none to it: the clock goes on from the next second
        click(ride, R.id.sports_show_value0);
        click(ride, R.id.selector_sports_time);
        click(ride, R.id.sports_continue);
        App.waitFor(() -> Rides.seconds(ride, R.id.home_current_time) != paused);
        assertEquals(paused + 1, Rides.seconds(ride, R.id.home_current_time));
        rides.fix(22.61, 114.0);
        // After continuing, the next fix joins from the last fix taken before the pause, 22.53,
        // straight to 22.61, skipping the paused one.
        assertEquals("22.51-22.52 22.52-22.53 22.53-22.61", Rides.track(map));

        // sports_map shows the map panel, and map_return hides it again.
        click(ride, R.id.sports_map);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.map_show).getVisibility());
        click(ride, R.id.map_return);
        assertEquals(View.GONE, ride.findViewById(R.id.map_show).getVisibility());
    }

    /**
     * Finish asks in a dialog what to do. sports_return drops the ride, finishes the screen and
     * starts a fresh GaoMapActivity with an empty map. sports_save finishes the screen and opens
     * the saved ride's summary.
     */
    @Test
    public void finishSavesTheRideAndShowsItsTrackWhileDiscardStartsAfresh() {
        Rides rides = new Rides().connect();
        GaoMapActivity ride = rides.openRide();
        rides.frame("A1", "003201680000");
        click(ride, R.id.sports_start);
        rides.fix(22.51, 114.0);
        click(ride, R.id.sports_pause);
        click(ride, R.id.sports_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.sports_return).performClick();
        Intent fresh = App.nextStarted(ride);
        assertEquals(GaoMapActivity.class.getName(), fresh.getComponent().getClassName());
        assertTrue(ride.isFinishing());

        GaoMapActivity again = App.start(fresh, GaoMapActivity.class);
        assertEquals("", Rides.track(Rides.map(again)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.fl_sports_start).getVisibility());
        rides.frame("A1", "003201680000");
        click(again, R.id.sports_start);
        rides.fix(22.51, 114.0);
        rides.fix(22.52, 114.0);
        rides.fix(22.53, 114.0);
        App.waitFor(() -> Rides.seconds(again, R.id.home_current_time) >= 1);
        click(again, R.id.sports_pause);
        // The summary counts one more second than the paused clock shows, e.g. a clock at 1 gives
        // time 2, distance 0.02 and "0:00:02". The string check below holds only while that total
        // stays under ten seconds.
        int time = Rides.seconds(again, R.id.home_current_time) + 1;
        click(again, R.id.sports_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.sports_save).performClick();
        Intent saved = App.nextStarted(again);
        assertTrue(again.isFinishing());

        GaoTrackHistoryActivity summary = App.start(saved, GaoTrackHistoryActivity.class);
        assertEquals(String.format("%.2f", time * 0.01), text(summary, R.id.activities_to_history_distance));
        assertEquals("0:00:0" + time, text(summary, R.id.activities_to_history_time));
        assertEquals("36.00", text(summary, R.id.activities_to_history_speed));
        AMap map = Rides.map(summary);
        // The summary draws the saved points as one line, so its last line is 22.51-22.52-22.53,
        // with a start marker on the first point and a location_red marker on the last.
        assertTrue(Rides.track(map).endsWith(" 22.51-22.52-22.53"));
        assertEquals(22.51, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(R.mipmap.location_red, map.getMarkers().get(1).getIconResource());
        assertEquals(22.53, map.getMarkers().get(1).getPosition().latitude, 0);

        // the ride in SQLite, written on its own thread
        String[] stored = new String[2];
        App.waitFor(() -> {
            try (SQLiteDatabase db = new GaoDBOpenHelper(summary).getReadableDatabase();
                 Cursor row = db.query("gpsinfo", new String[]{"location", "time"}, null, null, null, null, null)) {
                if (row.moveToFirst()) {
                    stored[0] = row.getString(0);
                    stored[1] = row.getString(1);
                }
                // Exactly one row must appear, because the ride dropped with sports_return was
                // never stored.
                return row.getCount() == 1;
            }
        });
        // Points are stored as a JSON array that keeps each fix's altitude (12.5, from Rides.fix),
        // and the time column holds the same seconds the summary shows.
        assertEquals("[{\"altitude\":12.5,\"longitude\":114.0,\"latitude\":22.51},"
                + "{\"altitude\":12.5,\"longitude\":114.0,\"latitude\":22.52},"
                + "{\"altitude\":12.5,\"longitude\":114.0,\"latitude\":22.53}]", stored[0]);
        assertEquals(String.valueOf(time), stored[1]);
    }

    @Test
    public void historyGroupsRidesByDayOpensEachWithItsOwnTrackAndDeletesOnLongPress() {
        Rides rides = new Rides();
        GaoMapActivity ride = rides.openRide();
        // With no rides stored, the history shows the empty-list text in bag_contact, and top_back
        // closes it.
        click(ride, R.id.sports_history_memory);
        GaoActivitiesAcvitity history = App.start(App.nextStarted(ride), GaoActivitiesAcvitity.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.bag_contact).getVisibility());
        assertEquals("No rides recorded yet.", text(history, R.id.bag_contact));
        click(history, R.id.top_back);
        assertTrue(history.isFinishing());

        // three saved rides, two on one day (start times in seconds, midday UTC)
        save("1700049600", "3.0", "3600", "{\"altitude\":1.0,\"longitude\":114.0,\"latitude\":22.1},{\"altitude\":1.0,\"longitude\":114.0,\"latitude\":22.2}");
        save("1700053200", "1.5", "3660", "{\"altitude\":1.0,\"longitude\":113.0,\"latitude\":21.1}");
        save("1700222400", "2.0", "600", "{\"altitude\":1.0,\"longitude\":112.0,\"latitude\":20.1},{\"altitude\":1.0,\"longitude\":112.0,\"latitude\":20.2}");
        // A header comes first for each day; rides under the same header are separated by " | ".
        // Averages come from distance and time, not from the "0.0" that save passes, e.g. 1.5 km
        // in 3660 s gives 1.48 and 2.0 km in 600 s gives 12.00.
        click(ride, R.id.sports_history_memory);
        history = App.start(App.nextStarted(ride), GaoActivitiesAcvitity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals("[Wed Nov 15 2023] 3.00 1 h 0 m 0 s 3.00 | 1.50 1 h 1 m 0 s 1.48 [Fri Nov 17 2023] 2.00 0 h 10 m 0 s 12.00",
                rows(list));

        // The second row opens its own ride: a one-point track at 21.1, the camera centred there,
        // and 3660 s written as 1:01:00.
        row(list, 1).performClick();
        Intent open = App.nextStarted(history);
        GaoActivitiesToHistory detail = App.start(open, GaoActivitiesToHistory.class);
        assertEquals("21.1", Rides.track(Rides.map(detail)));
        assertEquals(21.1, Rides.map(detail).getCameraTarget().latitude, 0);
        assertEquals("1.50", text(detail, R.id.activities_to_history_distance));
        assertEquals("1:01:00", text(detail, R.id.activities_to_history_time));
        assertEquals("1.48", text(detail, R.id.activities_to_history_speed));

        // A long press starts no activity; it opens the delete dialog instead. delete_record
        // restarts the list, which then lacks the 3.0 km ride.
        Rides.longPress(row(list, 0));
        assertNull(shadowOf(history).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_record).performClick();
        history = App.start(App.nextStarted(history), GaoActivitiesAcvitity.class);
        assertEquals("[Wed Nov 15 2023] 1.50 1 h 1 m 0 s 1.48 [Fri Nov 17 2023] 2.00 0 h 10 m 0 s 12.00",
                rows((ListView) history.findViewById(R.id.listView)));
    }

    @Test
    public void oldHistoryOpensEachRideWithItsOwnTrack() {
        // Rows written through the older GPSInfoService are listed by HistoryMemoryActivity and
        // open in the same detail screen as newer rides.
        new GPSInfoService(RuntimeEnvironment.getApplication()).insert(new GPSInfo("[{\"altitude\":1.0,\"longitude\":114.0,\"latitude\":22.1}]", "1700049600", "3.0", "3600", "20.0", "3.0"));
        new GPSInfoService(RuntimeEnvironment.getApplication()).insert(new GPSInfo("[{\"altitude\":1.0,\"longitude\":113.0,\"latitude\":21.1}]", "1700053200", "1.5", "3660", "20.0", "1.48"));
        HistoryMemoryActivity history = App.start(new Intent(RuntimeEnvironment.getApplication(), HistoryMemoryActivity.class), HistoryMemoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals("[Wed Nov 15 2023] 3.00 1 h 0 m 0 s 3.00 | 1.50 1 h 1 m 0 s 1.48", rows(list));
        row(list, 1).performClick();
        GaoActivitiesToHistory detail = App.start(App.nextStarted(history), GaoActivitiesToHistory.class);
        assertEquals("21.1", Rides.track(Rides.map(detail)));
    }

    @Test
    public void milesAreKilometresAtTheMileRateOnTheRideItsSummaryAndTheHistory() {
        Rides rides = new Rides();
        // Setting unit to "1" before connecting switches the app to miles. The history, the
        // detail, the live speed and the summary then show kilometre figures at the mile rate,
        // e.g. 10.0 km as 6.21 and 36 km/h as 22.36.
        rides.vehicle.unit = "1";
        rides.connect();
        Vehicle.later(700);
        save("1700049600", "10.0", "3600", "{\"altitude\":1.0,\"longitude\":114.0,\"latitude\":22.1}");
        GaoMapActivity ride = rides.openRide();
        click(ride, R.id.sports_history_memory);
        GaoActivitiesAcvitity history = App.start(App.nextStarted(ride), GaoActivitiesAcvitity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals("[Wed Nov 15 2023] 6.21 1 h 0 m 0 s 6.21", rows(list));
        row(list, 0).performClick();
        GaoActivitiesToHistory detail = App.start(App.nextStarted(history), GaoActivitiesToHistory.class);
        assertEquals("6.21", text(detail, R.id.activities_to_history_distance));

        rides.frame("A1", "003201680000");
        assertEquals("22.36MPH", text(ride, R.id.sports_speed_value));
        click(ride, R.id.sports_start);
        App.waitFor(() -> Rides.seconds(ride, R.id.home_current_time) >= 1);
        click(ride, R.id.sports_pause);
        click(ride, R.id.sports_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.sports_save).performClick();
        GaoTrackHistoryActivity summary = App.start(App.nextStarted(ride), GaoTrackHistoryActivity.class);
        assertEquals("22.36", text(summary, R.id.activities_to_history_speed));
    }

    @Test
    public void eachStoreAnswersEveryCallAfterItsWrites() {
        // The test expects each store to give ids 1 and 2 in insert order, so find(1) returns the
        // first insert.
        GaoGPSInfoService store = new GaoGPSInfoService(RuntimeEnvironment.getApplication());
        store.insert(new GaoGPSInfo("[]", "1700049600", "3.0", "3600", "20.0", "3.0"));
        store.insert(new GaoGPSInfo("[]", "1700053200", "1.5", "3660", "20.0", "1.48"));
        assertEquals("1700049600", store.find(1).getTimeStart());
        store.delete(1);
        GaoGPSInfo second = store.find(2);
        // deletea and delete are both called on the same row, after delete(1), and a later page of
        // up to ten rows must come back empty.
        store.deletea(second);
        store.delete(second);
        assertEquals(0, store.getCursorScrollData(0, 10).getCount());

        GPSInfoService old = new GPSInfoService(RuntimeEnvironment.getApplication());
        old.insert(new GPSInfo("[]", "1700049600", "3.0", "3600", "20.0", "3.0"));
        old.insert(new GPSInfo("[]", "1700053200", "1.5", "3660", "20.0", "1.48"));
        // In the older store, the second constructor argument comes back from getTimeInterval.
        assertEquals("1700049600", old.find(1).getTimeInterval());
        old.delete(1);
        GPSInfo oldSecond = old.find(2);
        old.deletea(oldSecond);
        old.delete(oldSecond);
        assertEquals(0, old.getCursorScrollData(0, 10).getCount());
    }

    /**
     * The points are wrapped into a JSON array, and the last two figures are fixed, so the list's
     * averages must be computed from distance and time.
     */
    private static void save(String start, String distance, String time, String points) {
        new GaoGPSInfoService(RuntimeEnvironment.getApplication())
                .insert(new GaoGPSInfo("[" + points + "]", start, distance, time, "20.0", "0.0"));
    }

    /** The list as shown: date headers in brackets, then each ride's distance, time and average. */
    private static String rows(ListView list) {
        // A ListView creates no child views until it is measured and laid out, so it gets a fixed
        // 480 by 1600 pixel size first; only rows that fit are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A header is recognised by containing listview_item_date; ride rows carry the id
            // rl_item.
            if (child.findViewById(R.id.listview_item_date) != null) {
                shown.append(shown.length() > 0 ? " " : "").append("[").append(text(child, R.id.listview_item_week))
                        .append(" ").append(text(child, R.id.listview_item_date)).append("]");
            } else if (child.getId() == R.id.rl_item) {
                // A ride straight after a header is joined with a space, and a ride after another
                // ride with " | ".
                shown.append(shown.charAt(shown.length() - 1) == ']' ? " " : " | ")
                        .append(text(child, R.id.listview_item_distance)).append(" ")
                        .append(text(child, R.id.listview_item_time)).append(" ")
                        .append(text(child, R.id.listview_item_speed));
            }
        }
        return shown.toString();
    }

    /** The n-th ride's row (headers not counted). */
    private static View row(ListView list, int n) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // n counts down only on ride rows, so headers are skipped and the n-th ride is
            // returned.
            if (list.getChildAt(i).getId() == R.id.rl_item && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + n);
    }
}
