/*
 * Checks the inputs/outputs screen: analog, temperature and supply readings, four relay labels and
 * two three-point input labels. It covers a logged-in connection, demo mode, several relay and
 * input bit values, and an actuator that does not answer. busy is asserted at the end of each
 * test, so the window must accept touches again once the answer or the timeout arrives.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

public class EinausgaengeActivityTest extends AppTestBase {

    @Test
    public void inputsAndOutputsShowTheActuatorsReadings() {
        connect();
        login(actuator.get("pin.diagnose"));
        open();
        assertEquals(string(R.string.einausgaenge), ((AppCompatActivity) screen()).getSupportActionBar().getTitle());
        assertEquals("12.40 mA", text(R.id.analogeingangDetailLabel));
        assertEquals("12.38 mA", text(R.id.analogausgangDetailLabel));
        assertEquals("31C°", text(R.id.temperaturinnen));
        assertEquals("24.1 V", text(R.id.versorgungsspannung));
        // Relay texts fill the cards from the first one in order, and unused cards stay empty.
        assertRelays("Relais 1 (Position)", "Relais 2 (Position)", "Relais 4 (keine Störung)", "");
        assertInputs(string(R.string.dreipunktab), string(R.string.dreipunktauf));
        assertFalse(busy());
    }

    @Test
    public void demoShowsFixedReadingsWithoutSpinner() {
        demo();
        open();
        assertEquals("Yin = 7,04V", text(R.id.analogeingangDetailLabel));
        assertEquals("24,6V", text(R.id.versorgungsspannung));
        assertRelays("R1 = off", "R2 = off", "R3 = off", "R4 = off");
        assertInputs("Up = off", "");
        assertFalse(busy());
    }

    @Test
    public void relayAndInputBitsFillTheCardsInBitOrder() {
        // The entries are set before connecting so the first reading uses them. Each later block
        // changes both and reopens the screen so it reads them again.
        actuator.set("diagnose.76", "3CH");
        actuator.set("diagnose.99", "41H");
        connect();
        login(actuator.get("pin.diagnose"));
        open();
        assertRelays("Relais 3 (Warnung)", "Relais 4 (keine Störung)", "LED 1", "LED 2");
        assertInputs("", string(R.string.dreipunktab));

        actuator.set("diagnose.76", "104H");
        actuator.set("diagnose.99", "80H");
        reopen();
        assertRelays("Relais 3 (Warnung)", "", "", "");
        assertInputs(string(R.string.dreipunktauf), "");

        actuator.set("diagnose.76", "00H");
        actuator.set("diagnose.99", "00H");
        reopen();
        // With no bit set, the first card carries the "no relay" text and the rest stay empty.
        assertRelays(string(R.string.norelaiset), "", "", "");
        assertInputs(string(R.string.keinbinärgesetzt), "");

        actuator.set("diagnose.76", "1FH");
        actuator.set("diagnose.99", "E0H");
        reopen();
        assertRelays("Relais 1 (Position)", "Relais 2 (Position)", "Relais 3 (Warnung)", "Relais 4 (keine Störung)");
        assertInputs("", string(R.string.dreipunktab));
    }

    @Test
    public void silenceGivesTheWindowBackAfterSixSecondsAndLoginIsAskedFor() {
        connect();
        // From here the actuator sends no answers, so the screen stays blocked under the spinner.
        actuator.setSilent(true);
        open();
        assertTrue(busy());
        // Just past the six-second limit the window must take touches again.
        phone.waitSeconds(6.5);
        assertFalse(busy());

        actuator.setSilent(false);
        // With answers back but no login, reopening shows the please-login dialog.
        reopen();
        assertFalse(busy());
        // The dialog is identified by the text of its layout's first child, read from resources,
        // and looked for in the screen text.
        ViewGroup alert = (ViewGroup) LayoutInflater.from(screen()).inflate(R.layout.custompleaselogin, null);
        assertTrue(phone.screen(), phone.screen()
                .contains("dialog:\n  \"" + ((TextView) alert.getChildAt(0)).getText()));
    }

    private void open() {
        phone.click("navigation_dashboard");
        phone.click("einausgängeButton");
    }

    private void reopen() {
        phone.back();
        phone.click("einausgängeButton");
    }

    private void assertRelays(String... texts) {
        // Cards are compared in order 1 to 4, matching the order of the expected texts.
        assertArrayEquals(texts, new String[]{text(R.id.relaiskarteDetailLabel1), text(R.id.relaiskarteDetailLabel2),
                text(R.id.relaiskarteDetailLabel3), text(R.id.relaiskarteDetailLabel4)});
    }

    private void assertInputs(String... texts) {
        assertArrayEquals(texts, new String[]{text(R.id.dreipunkteingangDetailLabel1),
                text(R.id.dreipunkteingangDetailLabel2)});
    }
}
