/*
 * Checks the statistics screen's expandable list: the three group titles and the name-to-value
 * text of every child row. It covers live data, demo mode and changed actuator diagnose entries.
 * It also checks that bottom navigation to the log and analysis screens moves on only after the
 * dialog is confirmed. rows flattens all groups into one map keyed by row name, so a name repeated
 * across groups keeps only its last value.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StatistikActivityTest extends AppTestBase {

    @Test
    public void statisticsShowTheActuatorsFiguresAndLeadOnAfterConfirming() {
        openStatistics();
        // A set comparison ignores group order.
        assertEquals(Set.of("Armaturendaten", "Zeiten", "Zähler"), groups());
        assertEquals(Map.ofEntries(
                Map.entry("ArmaturenHub", "1.4 mm"),
                Map.entry("Stellzeit", "10.00 sec"),
                Map.entry("Stellgeschwindigkeit", "0.38 mm/sec"),
                Map.entry("Zähler Vollhübe", "1523"),
                Map.entry("Summe Verfahrweg", "2.10 m"),
                Map.entry("Betriebszeit", "2y 45d 7h 12m"),
                Map.entry("Motorlaufzeit", "0y 12d 3h 40m"),
                Map.entry("Zeit Handmodus", "0y 0d 5h 18m"),
                Map.entry("Heizdauer", "0y 3d 11h 2m"),
                Map.entry("Durchschnittliche ED", "0.0157"),
                Map.entry("Zähler Power On", "214"),
                Map.entry("Zähler Warmstarts", "37"),
                Map.entry("Zähler Initläufe", "12"),
                Map.entry("Zähler Motorstarts", "18342"),
                Map.entry("Zähler Richtungswechsel", "9120"),
                Map.entry("Zähler Kraftschalter einfahrend", "1488"),
                Map.entry("Zähler Kraftschalter ausfahrend", "1502"),
                Map.entry("Zähler Heizung ein", "96")), rows());

        // Cancelling the dialog keeps the statistics screen; confirming it on the next tab opens
        // that screen.
        phone.click("navigation_protokoll");
        phone.cancel();
        assertScreen(StatistikActivity.class);
        phone.click("navigation_analyse");
        phone.ok();
        assertScreen(AnalyseActivity.class);
    }

    @Test
    public void demoShowsPlaceholderFiguresAndLeadsOnAfterConfirming() {
        demo();
        phone.click("navigation_dashboard");
        phone.click("statistikButton");
        assertEquals(Set.of("Armaturendaten", "Zeiten", "Zähler"), groups());
        Map<String, String> rows = rows();
        assertEquals("00", rows.get("Stellzeit"));
        assertEquals("0y 1d 0h 0m", rows.get("Durchschnittliche ED"));
        assertEquals("00", rows.get("Zähler Heizung ein"));
        // Demo mode fills the same 18 rows as a live reading.
        assertEquals(18, rows.size());

        phone.click("navigation_protokoll");
        phone.ok();
        assertScreen(ProtokollActivity.class);
        assertTrue(actuator.commands().isEmpty());
    }

    @Test
    public void otherDiameterAndTimesTakeTheOtherFactorsAndRatio() {
        // Diagnose entries are set before connecting so the first reading already sees them. The
        // expected 0.1000 equals 36.5 days over a 365-day year. This matches the first test, where
        // 12d 3h 40m over 2y 45d 7h 12m gives 0.0157.
        actuator.set("diagnose.10", "80");
        actuator.set("diagnose.20", "2000");
        actuator.set("diagnose.28", "0");
        actuator.set("diagnose.81", "1y 0d 0h 0m");
        actuator.set("diagnose.55", "0y 36d 12h 0m");
        openStatistics();
        Map<String, String> rows = rows();
        assertEquals("4.6 mm", rows.get("ArmaturenHub"));
        assertEquals("30.30 sec", rows.get("Stellzeit"));
        assertEquals("0.20 mm/sec", rows.get("Stellgeschwindigkeit"));
        assertEquals("0.1000", rows.get("Durchschnittliche ED"));
    }

    @Test
    public void stellzeitFollowsTheSpeedCode() {
        openStatistics();
        // Each pair is a speed code and the Stellzeit text it must produce.
        for (String[] codeAndTime : new String[][]{{"1", "3.85 sec"}, {"2", "8.00 sec"}}) {
            actuator.set("diagnose.28", codeAndTime[0]);
            // Leaving and reopening the statistics screen makes it read the changed entry again.
            phone.up();
            phone.click("statistikButton");
            assertEquals("code " + codeAndTime[0], codeAndTime[1], rows().get("Stellzeit"));
        }
    }

    @Test
    public void withoutLoginTheStatisticsAskForIt() {
        connect();
        phone.click("navigation_dashboard");
        phone.click("statistikButton");
        // Without login the screen text must contain the login request, and no spinner may remain.
        assertTrue(phone.screen(), phone.screen().contains("Bitte melden Sie sich"));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }

    private void openStatistics() {
        connect();
        login(actuator.get("pin.diagnose"));
        phone.click("navigation_dashboard");
        phone.click("statistikButton");
    }

    private Set<String> groups() {
        ExpandableListAdapter adapter = ((ExpandableListView) view(R.id.expandableListView)).getExpandableListAdapter();
        Set<String> titles = new HashSet<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            titles.add(adapter.getGroup(g).toString());
        }
        return titles;
    }

    private Map<String, String> rows() {
        ExpandableListView list = view(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> rows = new HashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // With a null convertView the adapter inflates a new row, which is read directly.
                View row = adapter.getChildView(g, c, false, null, list);
                rows.put(((TextView) row.findViewById(R.id.listItemName)).getText().toString(),
                        ((TextView) row.findViewById(R.id.listItemValue)).getText().toString());
            }
        }
        return rows;
    }
}
