/*
 * Drives the status-message screen against a simulated actuator and checks how status values
 * become texts, LED states and help screens. Each test either connects and logs in with the
 * diagnose PIN or starts demo mode, then opens the dashboard and the status screen. Values set on
 * the actuator before the screen opens decide what it shows. The helpers assertTexts and leds read
 * the eight text views and four LEDs of the current screen, so they only work while the status
 * screen is in front.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.AusserhalbVerfahrenswegActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.BlockadeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.KeinInitlaufActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.UeberhuberkanntActivity;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

public class StatusmeldungenActivityTest extends AppTestBase {

    @Test
    public void statusMessagesDecodeTheActuatorsStatusBytes() {
        connect();
        login(actuator.get("pin.diagnose"));
        phone.click("navigation_dashboard");
        phone.click("statusmeldungenButton");
        assertTexts(R.string.Überhuberkannt, R.string.keineFunktionskontrolleErforderlich,
                R.string.allesimgültigenbereich, R.string.keinWartungErforderlich, R.string.DSPaktiv,
                R.string.relais, R.string.zwei, R.string.off);
        // "1000" means only the first LED in leds() is visible, which matches the fault text above
        // while the other three fields report normal states.
        assertEquals("1000", leds());
        assertFalse(busy());
        phone.click("infoStörmeldungButton");
        assertScreen(UeberhuberkanntActivity.class);
    }

    @Test
    public void demoCyclesTheFourFaultsAndTheirHelpScreens() {
        // Demo mode starts with no fault, so the first switch click below shows the first entry of
        // faults.
        demo();
        phone.click("navigation_dashboard");
        phone.click("statusmeldungenButton");
        assertTexts(R.string.keineStörungErkannt, R.string.keineFunktionskontrolleErforderlich,
                R.string.allesimgültigenbereich, R.string.keinWartungErforderlich, R.string.DSPaktiv,
                R.string.ohne, R.string.nullfünf, R.string.off);
        assertFalse(busy());
        int[] faults = {R.string.Überhuberkannt, R.string.AußerhalbVerfahrensweges, R.string.Blockade,
                R.string.keinInitlauf};
        Class<?>[] helps = {UeberhuberkanntActivity.class, AusserhalbVerfahrenswegActivity.class,
                BlockadeActivity.class, KeinInitlaufActivity.class};
        // faults and helps are parallel arrays. Each switch click must advance to faults[i], its
        // info button must open helps[i], and back then returns to the status screen for the next
        // round.
        for (int i = 0; i < faults.length; i++) {
            phone.click("switchStörmeldungButton");
            assertEquals(string(faults[i]), text(R.id.statusstörmeldung));
            phone.click("infoStörmeldungButton");
            assertEquals(helps[i], screen().getClass());
            phone.back();
        }
        // A fifth click wraps back to the no-fault text. For that text the info button leaves the
        // status screen in front instead of opening a help screen.
        phone.click("switchStörmeldungButton");
        assertEquals(string(R.string.keineStörungErkannt), text(R.id.statusstörmeldung));
        phone.click("infoStörmeldungButton");
        assertScreen(StatusmeldungenActivity.class);
    }

    @Test
    public void highestFaultBitWinsAndOnlyFourFaultsHaveHelp() {
        connect();
        login(actuator.get("pin.diagnose"));
        phone.click("navigation_dashboard");
        // Each call changes only diagnose.102. A null help class means the info button must be
        // hidden, as for 00H and for 12H, whose text is Motorfehler.
        fault("00H", R.string.keineStörungErkannt, null);
        fault("01H", R.string.keinInitlauf, KeinInitlaufActivity.class);
        fault("104H", R.string.Blockade, BlockadeActivity.class);
        fault("0CH", R.string.AußerhalbVerfahrensweges, AusserhalbVerfahrenswegActivity.class);
        fault("12H", R.string.Motorfehler, null);
    }

    @Test
    public void otherStatusKeysNameTheirHighestBitAndLightTheirLeds() {
        // These values are written before connect, so the actuator already holds them when the
        // screen requests its status. diagnose.102 at 00H keeps the fault field at no fault.
        actuator.set("diagnose.102", "00H");
        actuator.set("diagnose.106", "0CH");
        actuator.set("diagnose.103", "05H");
        actuator.set("diagnose.104", "03H");
        actuator.set("diagnose.107", "06H");
        actuator.set("diagnose.98", "30H");
        actuator.set("diagnose.101", "5");
        actuator.set("diagnose.96", "1");
        connect();
        login(actuator.get("pin.diagnose"));
        phone.click("navigation_dashboard");
        phone.click("statusmeldungenButton");
        assertTexts(R.string.keineStörungErkannt, R.string.Vorortsteuerungaktiviert,
                R.string.betriebsspannungzuhoch, R.string.ElkoLebenszeitÜberschritten, R.string.watchdogGekommen,
                R.string.signal, R.string.zehn, R.string.on);
        // "0111": the first LED stays off for the 00H fault value, while the other three light for
        // the nonzero values set above.
        assertEquals("0111", leds());
    }

    @Test
    public void silenceGivesTheWindowBackAfterSixSecondsAndLoginIsAskedFor() {
        connect();
        // With the actuator silent, the status request gets no answer, so the screen stays busy
        // until the timer releases it. The 6.5 s wait leaves half a second past the six-second
        // mark.
        actuator.setSilent(true);
        phone.click("navigation_dashboard");
        phone.click("statusmeldungenButton");
        assertTrue(busy());
        phone.waitSeconds(6.5);
        assertFalse(busy());

        actuator.setSilent(false);
        phone.back();
        phone.click("statusmeldungenButton");
        assertFalse(busy());
        // The expected please-login text is read from the first child of the inflated
        // custompleaselogin layout rather than written out, so the check follows that layout's
        // text. The layout is inflated with a null parent only to read that text.
        ViewGroup alert = (ViewGroup) LayoutInflater.from(screen()).inflate(R.layout.custompleaselogin, null);
        assertTrue(phone.screen(), phone.screen()
                .contains("dialog:\n  \"" + ((TextView) alert.getChildAt(0)).getText()));
    }

    /**
     * Sets diagnose.102 to value, opens the status screen, and checks the fault text, the LED
     * pattern and the info button. It then backs out to the dashboard so the next call can click
     * statusmeldungenButton again. The value is each assertion's message, so a failure names the
     * value. Only 00H expects "0000"; every other value expects the first LED alone lit.
     */
    private void fault(String value, int text, Class<? extends Activity> help) {
        actuator.set("diagnose.102", value);
        phone.click("statusmeldungenButton");
        assertEquals(value, string(text), text(R.id.statusstörmeldung));
        assertEquals(value, value.equals("00H") ? "0000" : "1000", leds());
        assertEquals(value, help != null, view(R.id.infoStörmeldungButton).isShown());
        // The help screen is opened and closed with back before the final back leaves the status
        // screen itself.
        if (help != null) {
            phone.click("infoStörmeldungButton");
            assertScreen(help);
            phone.back();
        }
        phone.back();
    }

    /**
     * Pairs texts[i] with views[i] by position. texts needs at least eight entries or the loop
     * throws ArrayIndexOutOfBoundsException; extra entries are ignored.
     */
    private void assertTexts(int... texts) {
        int[] views = {R.id.statusstörmeldung, R.id.statusfunktionkontrolle, R.id.statusaußerhalbderspez,
                R.id.statuswartung, R.id.statusintern, R.id.module, R.id.akthysterese, R.id.heizung};
        for (int i = 0; i < views.length; i++) {
            assertEquals(string(texts[i]), text(views[i]));
        }
    }

    /**
     * Builds one character per LED in the listed order: '1' for VISIBLE, '0' otherwise, so
     * INVISIBLE and GONE both count as '0'. Example: only the first LED visible gives "1000".
     */
    private String leds() {
        StringBuilder lit = new StringBuilder();
        for (int id : new int[]{R.id.statusstörmeldungLED, R.id.statusFunktionskontrolleLED,
                R.id.statusaußerhalbderspezLEd, R.id.statusWartungLED}) {
            lit.append(view(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return lit.toString();
    }
}
