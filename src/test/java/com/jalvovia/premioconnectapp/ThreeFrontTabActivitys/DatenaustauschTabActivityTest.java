/*
 * Exercises the data-exchange tab: PIN login, the report that writes and mails two files, the
 * rename and PIN-change commands, the feedback mail, the info dialog, and up navigation back to
 * the scan screen. Most tests connect to the simulated actuator and compare the commands it
 * received through sent(); the rest run in demo mode and check only intents and files.
 * diagnoseValuesByKey reads the actuator's properties file directly, so the expected diagnose line
 * follows whatever state that file holds.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class DatenaustauschTabActivityTest extends AppTestBase {

    /**
     * Copies the command list and drops every "." entry, which the position poll sends on a timer,
     * so assertions do not depend on how many polls fell into the test. Removing them from the
     * copy leaves the actuator's own list untouched.
     */
    private List<String> sent() {
        List<String> commands = new ArrayList<>(actuator.commands());
        commands.removeIf("."::equals);
        return commands;
    }

    /**
     * Opens the login dialog, types the PIN and confirms. The tests below expect the actuator to
     * receive it as "p" followed by the PIN.
     */
    private void loginWith(String pin) {
        phone.click("anmeldenButton");
        phone.type("editTextDialogUserInput", pin);
        phone.ok();
    }

    /**
     * Passes the whole screen text as the message, so a failure shows what was on screen.
     */
    private void assertDialogShows(String text) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains("dialog:") && screen.contains(text));
    }

    @Test
    public void diagnoseAndRemotePinsSwitchTheirModeOn() {
        connect();
        phone.click("navigation_notifications");
        loginWith(actuator.get("pin.diagnose"));
        assertDialogShows("Diagnose wurde erfolgreich eingeschaltet");
        phone.ok();
        loginWith(actuator.get("pin.remote"));
        assertDialogShows("Remotecontroll wurde erfolgreich eingeschaltet");
        assertEquals(List.of("p" + actuator.get("pin.diagnose"), "p" + actuator.get("pin.remote")), sent());
    }

    @Test
    public void wrongPinShowsLoginFailedAlert() {
        connect();
        phone.click("navigation_notifications");
        loginWith("9999");
        // After back, the control tab must still be in front with the login-failed alert showing.
        phone.back();
        assertScreen(DeviceControlTabActivity.class);
        assertDialogShows("Die Anmeldung ist fehlgeschlagen");
    }

    @Test
    public void reportMailsConditionAndDiagnoseFilesAfterStoragePermission() throws IOException {
        connect();
        login(actuator.get("pin.diagnose"));
        report();
        // After the login command, the report sends "h" and "i" and then stops at the storage
        // permission request, with no mail intent yet.
        assertEquals(List.of("p" + actuator.get("pin.diagnose"), "h", "i"), sent());
        assertTrue(phone.screen(), phone.screen().contains("permission asked: android.permission.WRITE_EXTERNAL_STORAGE"));
        assertNull(phone.outgoing());

        // After the denial, the report is filled in again, and this time permission is granted.
        phone.deny();
        report();
        phone.allow();
        // The outgoing intent wraps an ACTION_SEND_MULTIPLE mail. The last path segments of its
        // streams must be the two file names, in this order.
        Intent mail = phone.outgoing().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(phone.screen(), Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<String> attached = new ArrayList<>();
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            attached.add(uri.getLastPathSegment());
        }
        assertEquals(List.of("condition_monitoring_data.txt", "diagnose.txt"), attached);

        File storage = Environment.getExternalStorageDirectory();
        String condition = Files.readString(new File(storage, "condition_monitoring_data.txt").toPath());
        // The condition file uses CRLF line ends. It starts with a header, holds an auslesezeit
        // line from the actuator state, and ends with the histoTemp line followed by END.
        assertTrue(condition, condition.startsWith("Condition Monitoring ")
                && condition.contains("\r\nauslesezeit=" + actuator.get("monitoring.auslesezeit") + "\r\n")
                && condition.endsWith("\r\nhistoTemp=" + actuator.get("monitoring.histoTemp") + "\r\nEND\r\n"));
        // Fields are joined with "#": e-mail, a fixed device-type text, every diagnose value in
        // key order, one empty field, the comment and the serial number. A date and a time lead
        // the line and are matched only by their digit pattern, since they depend on when the test
        // runs.
        String expected = "wartung@example.org#PREMIO-Plus2G 24V AC/DC#"
                + String.join("#", diagnoseValuesByKey()) + "##klemmt#2310457";
        String diagnose = Files.readString(new File(storage, "diagnose.txt").toPath());
        assertTrue(diagnose, Pattern.matches("\\d\\d\\.\\d\\d\\.\\d{4}#\\d\\d:\\d\\d:\\d\\d#" + Pattern.quote(expected), diagnose));
    }

    /**
     * Fills the report dialog with comment, e-mail and serial number and confirms; these typed
     * values reappear in diagnose.txt.
     */
    private void report() {
        phone.click("berichtButton");
        phone.type("editTextKommentar", "klemmt");
        phone.type("editTextEmail", "wartung@example.org");
        phone.type("editTextSeriennummer", "2310457");
        phone.ok();
    }

    /**
     * Loads the actuator state as UTF-8 from the file named by the "actuator" system property,
     * defaulting to stubs/actuator.properties. Keys starting with "diagnose." lose that
     * nine-character prefix and go into a TreeMap. Values therefore come back in string order of
     * the remaining key, not numeric order: "101" sorts before "96".
     */
    private static List<String> diagnoseValuesByKey() throws IOException {
        Properties state = new Properties();
        try (Reader in = new InputStreamReader(
                new FileInputStream(System.getProperty("actuator", "stubs/actuator.properties")), UTF_8)) {
            state.load(in);
        }
        TreeMap<String, String> byKey = new TreeMap<>();
        for (String key : state.stringPropertyNames()) {
            if (key.startsWith("diagnose.")) {
                byKey.put(key.substring(9), state.getProperty(key));
            }
        }
        return new ArrayList<>(byKey.values());
    }

    @Test
    public void reportWithoutLoginShowsTheTabsPleaseLoginAlert() {
        connect();
        phone.click("navigation_notifications");
        phone.click("berichtButton");
        phone.ok();
        // Without login, the tab still sends "h" and "i" before refusing with the please-login
        // alert. No block or permission request may follow.
        assertEquals(List.of("h", "i"), sent());
        assertDialogShows("Für diese Funktion müssen Sie angemeldet sein");
        assertFalse(phone.screen(), phone.screen().contains("ignores touches") || phone.screen().contains("permission asked"));
    }

    @Test
    public void serialNumberHelpOpensItsPdfOnceStorageIsAllowed() throws IOException {
        demo();
        phone.click("navigation_notifications");
        phone.click("berichtButton");
        phone.click("woseriennummer");
        // In demo mode, the help button first only asks for storage permission.
        assertNull(phone.outgoing());
        phone.allow();
        Intent view = phone.outgoing().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("seriennummer.pdf", view.getData().getLastPathSegment());
        // The file copied to PDFs/ must equal the bundled asset when both are decoded as UTF-8
        // text.
        assertEquals(new String(screen().getAssets().open("assets/seriennummer.pdf").readAllBytes(), UTF_8),
                Files.readString(new File(Environment.getExternalStorageDirectory(), "PDFs/seriennummer.pdf").toPath(), UTF_8));
    }

    @Test
    public void renameSendsAtNameAndTheActuatorTakesTheName() {
        connect();
        phone.click("navigation_notifications");
        phone.click("umbenennenButton");
        // The rename dialog's hint shows the current device name.
        assertTrue(phone.screen(), phone.screen().contains("(hint: " + actuator.get("name") + ")"));
        phone.type("editTextDialogUserInput_umbenennen", "Pumpe-Halle2");
        phone.ok();
        // The new name goes out as "AT+NAME" followed by the name, and the actuator adopts it.
        assertEquals(List.of("AT+NAMEPumpe-Halle2"), sent());
        assertEquals("Pumpe-Halle2", actuator.get("name"));
        phone.up();
        // Back on the scan screen, the list must show the new name. Tapping it reconnects, the
        // title shows the new name, and the status menu icon must be the connected icon, checked
        // through the drawable's resource id.
        phone.waitSeconds(1.5);
        ListView list = view(R.id.scanListView);
        assertEquals(List.of("Pumpe-Halle2\n" + actuator.get("address")), List.of(list.getItemAtPosition(0)));
        phone.click("Pumpe-Halle2");
        phone.waitSeconds(1);
        assertScreen(DeviceControlTabActivity.class);
        assertEquals("Pumpe-Halle2", ((AppCompatActivity) screen()).getSupportActionBar().getTitle().toString());
        Toolbar bar = view(R.id.action_bar);
        assertEquals(R.drawable.icon_bluetoothconnected_kopie,
                shadowOf(bar.getMenu().findItem(R.id.menu_info_status).getIcon()).getCreatedFromResId());
    }

    @Test
    public void changePinSendsAtPassAndTheActuatorTakesThePin() {
        connect();
        phone.click("navigation_notifications");
        phone.click("changePinButton");
        phone.type("editTextDialogUserInput", "246810");
        phone.ok();
        // The change goes out as "AT+PASS" plus the new PIN, which becomes the actuator's pairing
        // PIN.
        assertEquals(List.of("AT+PASS246810"), sent());
        assertEquals("246810", actuator.get("pin.pairing"));
    }

    @Test
    public void feedbackOpensMailChooserWithTextAddressAndSubject() {
        demo();
        phone.click("navigation_notifications");
        phone.click("feedbackButton");
        phone.type("erfolgreichInfoTextView", "Bitte größere Schrift");
        phone.ok();
        // The chooser wraps an ACTION_SEND intent carrying the typed text, one recipient address
        // and a fixed subject.
        Intent chooser = phone.outgoing();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Bitte größere Schrift", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("feedback@vendor.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Feedback myPREMIO-App:", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoDialogAndUpToScanWithDeviceNameLiveAndDemo() {
        connect();
        phone.click("navigation_notifications");
        phone.menu("menu_info_datenaustausch");
        assertDialogShows("Datenaustausch: Hier melden Sie sich mit der PIN am Gerät an");
        phone.ok();
        // Up returns to the scan screen, and the started intent carries the device name, or "Demo"
        // in demo mode.
        phone.up();
        assertScreen(ScanbleActivity.class);
        assertEquals(actuator.get("name"), lastStarted().getStringExtra("DEVICE_NAME"));

        phone.click("scanDemoButton");
        phone.click("navigation_notifications");
        phone.up();
        assertScreen(ScanbleActivity.class);
        assertEquals("Demo", lastStarted().getStringExtra("DEVICE_NAME"));
    }

    /**
     * Reads, through Robolectric, the next recorded started-activity intent of the current screen
     * without removing it.
     */
    private Intent lastStarted() {
        return shadowOf(screen()).peekNextStartedActivityForResult().intent;
    }
}
