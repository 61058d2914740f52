/*
 * Checks the settings screen: percentages, three-point mode, button panels drawn as on/off
 * drawables, status LEDs and special-function switches. Values come from the actuator or from the
 * demo values, and changes made through the dialogs must send commands and show the answers. panel
 * and switches turn groups of views into strings of '1' and '0' for compact comparison, and color
 * reads a plain colour background. Without login each change still sends its command while a
 * dialog asks for the login.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class EinstellungenActivityTest extends AppTestBase {

    /**
     * The id order in each array is the character order in the string panel returns.
     */
    private static final int[] RESET_LEFT = {R.id.ResetLeftButton1, R.id.ResetLeftButton2, R.id.ResetLeftButton3,
            R.id.ResetLeftButton4};
    private static final int[] RESET_RIGHT = {R.id.ResetRightButton1, R.id.ResetRightButton2,
            R.id.ResetRightButton3, R.id.ResetRightButton4};
    private static final int[] M_LEFT = {R.id.MLeftButton1, R.id.MLeftButton2, R.id.MLeftButton3};
    private static final int[] Y_MIDDLE = {R.id.YMiddleButton1, R.id.YMiddleButton2};
    /**
     * Position in this array is position in the eight-character switches string, so "01000000"
     * means only the EinAusgangWahlschalterOben switch is on.
     */
    private static final int[] SWITCHES = {R.id.alternativesEdManagementSwitch,
            R.id.EinAusgangWahlschalterObenSwitch, R.id.EinAusgangWahlschalterUntenSwitch,
            R.id.stellkraftschalteRelais3u4Switch, R.id.huberfassungüberpotentiometerSwitch,
            R.id.hystereseEinHalbSwitch, R.id.bindestrich1Switch, R.id.bindestrich2Switch};

    @Test
    public void settingsShowTheActuatorsValues() {
        connect();
        login(actuator.get("pin.diagnose"));
        open();
        assertEquals("100 %", text(R.id.topvaluepercent));
        assertEquals("0 %", text(R.id.lowervaluepercent));
        assertEquals("102 %", text(R.id.failsafepercent));
        assertEquals(screen().getString(R.string.dreiPMod), text(R.id.dreiPmod));
        assertEquals(Color.GREEN, color(R.id.ledThreePointView));
        // "0100" means only the second reset-left button shows the on drawable.
        assertEquals("0100", panel(RESET_LEFT));
        assertEquals("10", panel(Y_MIDDLE));
        assertEquals("100", panel(M_LEFT));
        assertEquals(Color.GREEN, color(R.id.ledView1));
        assertEquals(Color.RED, color(R.id.ledView2));
        assertEquals(Color.TRANSPARENT, color(R.id.ledView3));
        assertEquals("10100000", switches());
        assertFalse(busy());
    }

    @Test
    public void demoShowsFixedSettingsAndTogglesLocally() {
        demo();
        open();
        assertEquals("0%", text(R.id.topvaluepercent));
        assertEquals("100%", text(R.id.lowervaluepercent));
        assertEquals("102%", text(R.id.failsafepercent));
        assertEquals(Color.GREEN, color(R.id.ledThreePointView));
        assertEquals("1000", panel(RESET_LEFT));
        assertEquals("100", panel(M_LEFT));
        assertEquals(Color.TRANSPARENT, color(R.id.ledView2));
        assertEquals("00000000", switches());
        // Clicking the row layout flips its switch, the second character.
        phone.click("EinAusgangWahlschalterObenLayout");
        assertEquals("01000000", switches());
        assertFalse(busy());
    }

    @Test
    public void infoButtonsExplainThePanelAndEachSpecialFunction() {
        demo();
        open();
        // The disconnect menu item toggles the third info button: the first press shows it, the
        // second disables it again.
        assertFalse(view(R.id.bedienfeldInfoButton3).isEnabled());
        assertEquals(0f, view(R.id.bedienfeldInfoButton3).getAlpha(), 0);
        phone.menu("menu_disconnect");
        assertEquals(1f, view(R.id.bedienfeldInfoButton3).getAlpha(), 0);
        phone.click("bedienfeldInfoButton3");
        assertEquals(screen().getText(R.string.bedienfeldInfoText3), dialogText(R.id.bedienfeldInfoTextView));
        phone.ok();
        phone.click("EinAusgangWahlschalterObenButton");
        assertEquals(screen().getText(R.string.EinAusgangWahlschalterObeninfoText),
                dialogText(R.id.sonderfuncinfotextview));
        // The extra einausgang text is fully visible for the Oben explanation but transparent for
        // the alternative ED management one.
        assertEquals(1f, ShadowDialog.getLatestDialog().findViewById(R.id.einausgangInfotext).getAlpha(), 0);
        phone.ok();
        phone.click("alternativesEdManagementbutton");
        assertEquals(0f, ShadowDialog.getLatestDialog().findViewById(R.id.einausgangInfotext).getAlpha(), 0);
        phone.ok();
        phone.menu("menu_disconnect");
        assertFalse(view(R.id.bedienfeldInfoButton3).isEnabled());
    }

    @Test
    public void panelCodesPickTheirButtonAndStatusBytesTheirLeds() {
        // Entries are set before connecting so that the first reading picks up these codes and
        // status bytes.
        actuator.set("diagnose.27", "0");
        actuator.set("diagnose.28", "4");
        actuator.set("diagnose.29", "0");
        actuator.set("diagnose.23", "0");
        actuator.set("diagnose.100", "00H");
        actuator.set("diagnose.102", "00H");
        actuator.set("diagnose.106", "01H");
        actuator.set("diagnose.103", "80H");
        actuator.set("diagnose.104", "10H");
        connect();
        login(actuator.get("pin.diagnose"));
        open();
        // For these codes each panel lights exactly one button, at a different position per panel.
        assertEquals("0001", panel(RESET_LEFT));
        assertEquals("0010", panel(RESET_RIGHT));
        assertEquals("001", panel(M_LEFT));
        assertEquals("01", panel(Y_MIDDLE));
        assertEquals(screen().getString(R.string.Ansteuerungüberanalogeingestelllt), text(R.id.dreiPmod));
        assertEquals(Color.GRAY, color(R.id.ledThreePointView));
        assertEquals(Color.TRANSPARENT, color(R.id.ledView2));
        assertEquals(Color.rgb(255, 165, 0), color(R.id.ledView3));
        assertEquals(Color.YELLOW, color(R.id.ledView4));
        assertEquals(Color.BLUE, color(R.id.ledView5));
    }

    @Test
    public void changesGoToTheActuatorAndItsAnswersShow() {
        connect();
        login(actuator.get("pin.diagnose"));
        open();
        splitRange("80", "20");
        // The split range is sent as "r<upper>,<lower>". With an empty lower value "r70," goes
        // out, and the shown values stay at the last answer, 80 and 20.
        assertTrue(actuator.commands().contains("r80,20"));
        assertEquals("80 %", text(R.id.topvaluepercent));
        assertEquals("20 %", text(R.id.lowervaluepercent));
        splitRange("70", "");
        assertTrue(actuator.commands().contains("r70,"));
        assertEquals("80 %", text(R.id.topvaluepercent));
        assertEquals("20 %", text(R.id.lowervaluepercent));
        assertFalse(busy());

        // 50 brings up the set-info dialog and sends "f50". 150 brings up the other fail-safe info
        // dialog instead.
        failSafe("50");
        assertDialog(R.layout.custom_failsafeinfoset);
        phone.ok();
        assertTrue(actuator.commands().contains("f50"));
        failSafe("150");
        assertDialog(R.layout.custom_failsafeinfo);
        phone.ok();
        phone.click("linearLayoutFailSafePosition");
        phone.cancel();

        phone.click("EinAusgangWahlschalterObenLayout");
        // One click must send "k7" exactly once and turn on the second switch.
        assertEquals(1, Collections.frequency(actuator.commands(), "k7"));
        assertEquals("11100000", switches());
        assertFalse(busy());
    }

    @Test
    public void withoutLoginTheScreenAndEachChangeAskForIt() {
        connect();
        open();
        assertDialog(R.layout.custompleaselogin);
        phone.ok();
        assertFalse(busy());
        splitRange("80", "20");
        assertDialog(R.layout.achtung_bitte_anmelden);
        phone.ok();
        failSafe("50");
        assertDialog(R.layout.achtung_bitte_anmelden);
        phone.ok();
        phone.click("EinAusgangWahlschalterObenLayout");
        assertDialog(R.layout.achtung_bitte_anmelden);
        phone.ok();
        // All three changes made without login still reach the actuator, the switch as "k2".
        assertTrue(actuator.commands().containsAll(List.of("r80,20", "f50", "k2")));
        assertFalse(busy());
    }

    private void open() {
        phone.click("navigation_dashboard");
        phone.click("einstellungenButton");
    }

    private void splitRange(String upper, String lower) {
        phone.click("linearLayoutSplitRange");
        phone.type("userInputObererWert", upper);
        phone.type("userInputUntererWert", lower);
        phone.ok();
    }

    private void failSafe(String value) {
        phone.click("linearLayoutFailSafePosition");
        phone.type("userInputFailSafe", value);
        phone.ok();
    }

    private String panel(int[] buttons) {
        StringBuilder lit = new StringBuilder();
        for (int id : buttons) {
            // getCreatedFromResId gives the drawable resource the background was loaded from. '?'
            // marks neither drawable, so a mismatch shows its position.
            int drawable = shadowOf(view(id).getBackground()).getCreatedFromResId();
            lit.append(drawable == R.drawable.onicon ? '1' : drawable == R.drawable.officon ? '0' : '?');
        }
        return lit.toString();
    }

    private String switches() {
        StringBuilder on = new StringBuilder();
        for (int id : SWITCHES) {
            on.append(((Switch) view(id)).isChecked() ? '1' : '0');
        }
        return on.toString();
    }

    private int color(int id) {
        // Fails with ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    private CharSequence dialogText(int id) {
        // Reads from the most recently shown dialog, so it must be called while that dialog is
        // still the latest.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText();
    }

    private void assertDialog(int layout) {
        // The expected dialog is recognised by its layout's first child text, matched after
        // "dialog:" in the screen text.
        ViewGroup expected = (ViewGroup) LayoutInflater.from(screen()).inflate(layout, null);
        assertTrue(phone.screen(), phone.screen()
                .contains("dialog:\n  \"" + ((TextView) expected.getChildAt(0)).getText()));
    }
}
