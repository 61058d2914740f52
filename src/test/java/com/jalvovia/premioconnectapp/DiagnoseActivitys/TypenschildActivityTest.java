/*
 * Checks that the nameplate screen shows every value the actuator reports, each in its own label,
 * and that demo mode shows fixed values. KEYS and LABELS are parallel arrays of seventeen entries.
 * Index i links the actuator key "typenschild." + KEYS[i] to the label LABELS[i], so a new key
 * needs its label at the same index.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

public class TypenschildActivityTest extends AppTestBase {

    private static final String[] KEYS = {"software", "hardware", "spannung", "pruefname", "pruefdatum",
            "pruefzeit", "seriennummer", "projektnummer", "adveinfahrend", "advausfahrend", "dichtschließschritte",
            "schließkrafteinfahrend", "schließkraftausfahrend", "failsafeposition", "splitrangelow",
            "splitrangehigh", "maxmotorstrom"};
    private static final int[] LABELS = {R.id.softwareversionDetailLabel, R.id.hardwareversionDetailLabel,
            R.id.spannungDetailLabel, R.id.pruefernameDetailLabel, R.id.pruefdatumDetailLabel,
            R.id.pruefzeitDetailLabel, R.id.seriennummerDetailLabel, R.id.projektnummerDetailLabel,
            R.id.adveinDetailLabel, R.id.advausDetailLabel, R.id.dichtschließschritteDetailLabel,
            R.id.schließkrafteinDetailLabel, R.id.schließkraftausDetailLabel, R.id.failsafepositionDetailLabel,
            R.id.splitrangelowDetailLabel, R.id.splitrangehighDetailLabel, R.id.maxmotorstromDetailLabel};

    @Test
    public void nameplateShowsTheSeventeenValuesTheActuatorSends() {
        for (int i = 0; i < KEYS.length; i++) {
            // Each key gets a distinct value "v" + i, so two swapped labels would show the wrong
            // index and fail.
            actuator.set("typenschild." + KEYS[i], "v" + i);
        }
        connect();
        phone.click("navigation_dashboard");
        phone.click("testdiagnose");
        for (int i = 0; i < KEYS.length; i++) {
            // Only the two keys starting with "schließkraft" are expected with a "kN" suffix. For
            // example, index 11 must read "v11kN".
            String unit = KEYS[i].startsWith("schließkraft") ? "kN" : "";
            assertEquals(KEYS[i], "v" + i + unit, text(LABELS[i]));
        }
        // Once all values have arrived, the progress bar must be hidden.
        assertFalse(view(R.id.progressBar).isShown());
    }

    @Test
    public void demoShowsFixedNameplateValuesWithoutSpinner() {
        demo();
        phone.click("navigation_dashboard");
        phone.click("testdiagnose");
        // Spot-checks four of the seventeen demo values, including one with a comma decimal and
        // the kN suffix.
        assertEquals("03.04.00", text(R.id.softwareversionDetailLabel));
        assertEquals("COMMON", text(R.id.projektnummerDetailLabel));
        assertEquals("-5,5kN", text(R.id.schließkrafteinDetailLabel));
        assertEquals("102", text(R.id.failsafepositionDetailLabel));
        assertFalse(view(R.id.progressBar).isShown());
    }
}
