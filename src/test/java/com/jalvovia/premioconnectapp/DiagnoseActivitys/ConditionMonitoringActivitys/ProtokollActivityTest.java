/*
 * Checks the event log list against the actuator's readout time and event list. Row 0 is a header
 * holding the readout time; each later row is one event with date, text and a colour square. Shown
 * dates are parsed back into seconds before now and compared with a 5-second tolerance. The checks
 * therefore depend on the wall clock and on the default time zone, which each test sets so that
 * local time is 15 o'clock and then restores.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

public class ProtokollActivityTest extends AppTestBase {
    /**
     * Read when the test instance is created, before afternoon changes it, so restoreZone can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** 15 o'clock local time, where a 12-hour clock differs from a 24-hour one. */
    @Before
    public void afternoon() {
        // Picks a whole-hour offset in -12..+11 that makes the local hour 15. At UTC hour 9,
        // floorMod(18,24)-12 gives +6; at UTC hour 20, floorMod(7,24)-12 gives -5. "%+03d" then
        // yields "GMT+06:00" or "GMT-05:00".
        int offset = Math.floorMod(15 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void eventLogShowsTheReadoutAndEachEventWithTimeTextAndColour() {
        openLive();
        assertEquals(9, count());
        assertEquals("Datum / Uhrzeit", text(row(0), R.id.timeBackLabel));
        assertEquals("Ereignis", text(row(0), R.id.nameLabel));
        // An event's expected age is readout time minus event time, here 9918410 - 9918000 = 410
        // seconds before now, within 5 s.
        assertEquals(9918410 - 9918000, secondsAgo(text(row(1), R.id.datumAndTime)), 5);
        assertEquals("Power ON", text(row(1), R.id.eventLabel));
        assertEquals(Color.GREEN, colour(row(1)));
        assertEquals(9918410 - 9870000, secondsAgo(text(row(8), R.id.datumAndTime)), 5);
        assertEquals("alles im gueltigen Bereich", text(row(8), R.id.eventLabel));
        assertEquals(Color.TRANSPARENT, colour(row(8)));
        String header = text(row(0), R.id.auslesezeitLabel);
        // The header shows the moment of reading, so its age is about zero.
        assertEquals(header, 0, secondsAgo(header.substring("Auslesezeit: ".length())), 5);
    }

    @Test
    public void demoShowsEachOfItsEventsBelowTheHeader() {
        demo();
        openFromStatistics();
        assertTrue(actuator.commands().isEmpty());
        // Only the prefix is compared because the time after it is the current clock.
        assertEquals("Auslesezeit: ", text(row(0), R.id.auslesezeitLabel).substring(0, 13));
        View oldest = row(count() - 1);
        assertEquals(9918410 - 8960741, secondsAgo(text(oldest, R.id.datumAndTime)), 5);
        assertEquals("Bluetoothmodul erkannt", text(oldest, R.id.eventLabel));
    }

    @Test
    public void eventColourTextAndAgeFollowCodeAndOffset() {
        // Events are "time,code" pairs separated by ';'. The last pair is 100000 - 13600 = 86400
        // seconds, one day, older than the readout.
        actuator.set("monitoring.auslesezeit", "100000");
        actuator.set("monitoring.events", "100000,3;99999,22;99998,2;99997,6;99996,5;99995,16;13600,50");
        openLive();
        // Expected square colours for rows 1 to 6, in the order the events were listed.
        int[] colours = {Color.GREEN, Color.RED, Color.YELLOW, Color.rgb(255, 165, 0), Color.BLUE, Color.TRANSPARENT};
        for (int i = 0; i < colours.length; i++) {
            assertEquals("row " + (i + 1), colours[i], colour(row(i + 1)));
        }
        assertEquals("Warnung - Potifehler", text(row(3), R.id.eventLabel));
        assertEquals(86400, secondsAgo(text(row(7), R.id.datumAndTime)), 5);
        assertEquals("Fehler beim auslesen der Eventcodes", text(row(7), R.id.eventLabel));
    }

    private void openLive() {
        connect();
        login(actuator.get("pin.diagnose"));
        openFromStatistics();
    }

    private void openFromStatistics() {
        openFromStatistics("navigation_protokoll", ProtokollActivity.class);
    }

    private int count() {
        return ((ListView) view(R.id.eventListView)).getAdapter().getCount();
    }

    private View row(int position) {
        ListView list = view(R.id.eventListView);
        // Builds a fresh row from the adapter instead of reading on-screen children, so rows
        // outside the visible part can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.colorImage).getBackground()).getColor();
    }

    private static double secondsAgo(String shown) {
        try {
            // The pattern uses HH, a 24-hour hour. At 15 o'clock a 12-hour display would show 03
            // and parse twelve hours off, far outside the tolerance.
            long time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(shown).getTime();
            return (System.currentTimeMillis() - time) / 1000.0;
        } catch (ParseException e) {
            // Unparsable text fails the test, with the shown text as message.
            throw new AssertionError(shown, e);
        }
    }
}
