/*
 * Robolectric tests of the device-control tab, run through the shared test base: each test
 * connects to the simulated actuator or enters demo mode, works the buttons and dialogs through
 * phone, and checks the results. The checks cover the position label, the movable frame's top
 * margin, the toolbar status icon and the commands the actuator recorded. Position updates arrive
 * as answers to '.' polls only after simulated time passes, so label checks go through await
 * rather than asserting at once.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class DeviceControlTabActivityTest extends AppTestBase {

    /**
     * Re-reads the view up to 12 times with a half-second wait before each re-read, giving a label
     * about 6 seconds to reach the text; a label that already matches costs no wait, and the final
     * assertEquals fails with the screen dump as its message if the text never appears.
     */
    private void await(int id, String text) {
        for (int i = 0; i < 12 && !text.equals(text(id)); i++) {
            phone.waitSeconds(0.5);
        }
        assertEquals(phone.screen(), text, text(id));
    }

    /**
     * Connects, logs in with the actuator's remote PIN and returns to the control tab, then waits
     * for the first polled position, so each test starts at 40% with remote rights.
     */
    private void remoteLoggedIn() {
        connect();
        login(actuator.get("pin.remote"));
        phone.back();
        await(R.id.positionLabel, "40%");
    }

    /**
     * Commands received minus the '.' position polls and anything starting with 'p' (the login
     * command), so a test can compare exactly the control commands its buttons sent, however many
     * polls ran in between.
     */
    private List<String> sent() {
        return actuator.commands().stream().filter(c -> !c.equals(".") && !c.startsWith("p")).collect(Collectors.toList());
    }

    /**
     * Top margin of the movable image inside its FrameLayout; a larger value means the image sits
     * lower, which the tests expect when the shown percentage falls.
     */
    private int frameTop() {
        return ((FrameLayout.LayoutParams) view(R.id.movableImageView).getLayoutParams()).topMargin;
    }

    /**
     * Resource id the status menu item's icon was created from, read through Robolectric's
     * drawable shadow, so the connected and not-connected icons can be told apart.
     */
    private int statusIcon() {
        Toolbar bar = view(R.id.action_bar);
        return shadowOf(bar.getMenu().findItem(R.id.menu_info_status).getIcon()).getCreatedFromResId();
    }

    private String title() {
        return ((AppCompatActivity) screen()).getSupportActionBar().getTitle().toString();
    }

    /**
     * Passes only if the screen dump has a 'dialog:' section and the text appears after its first
     * occurrence, so the same text elsewhere on screen cannot satisfy it.
     */
    private void assertDialog(String text) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains("dialog:") && screen.substring(screen.indexOf("dialog:")).contains(text));
    }

    @Test
    public void positionPollMovesFrameAndLabel() {
        connect();
        // Read before await, while the label has not yet shown the first polled value.
        int top100 = frameTop();
        await(R.id.positionLabel, "40%");
        assertTrue(frameTop() > top100);
        // '.' is the position poll, so its presence shows the label changed through polling.
        assertTrue(actuator.commands().contains("."));
    }

    @Test
    public void noPollWhileADialogIsOpen() {
        connect();
        await(R.id.positionLabel, "40%");
        phone.click("deviceControll_PercentButton");
        // The percent dialog is open now; finding the same count after 3.5 s shows polling paused,
        // and the label reaching 70% after cancel shows it resumed.
        int polls = actuator.commands().size();
        actuator.set("position", "70");
        phone.waitSeconds(3.5);
        assertEquals(polls, actuator.commands().size());
        phone.cancel();
        await(R.id.positionLabel, "70%");
    }

    @Test
    public void upAndDownMoveWhileHeldAndStopHalts() {
        remoteLoggedIn();
        phone.press("deviceControll_UpButton");
        // Each poll while '+' is active moves the actuator 5 percent, so 40% becomes 45% on the
        // first poll after the press.
        await(R.id.positionLabel, "45%");
        phone.release("deviceControll_UpButton");
        phone.press("deviceControll_DownButton");
        phone.click("deviceControll_StopButton");
        // Releasing Up sends '#', pressing Down sends '-', and Stop sends '#' even though Down was
        // never released.
        assertEquals(List.of("+", "#", "-", "#"), sent());
    }

    @Test
    public void percentDialogSendsTheTypedTarget() {
        remoteLoggedIn();
        phone.click("deviceControll_PercentButton");
        phone.type("editTextDialogUserInput", "45");
        phone.ok();
        // The typed value goes out as 't' plus the number; the actuator moves at most 5 per poll,
        // so 40 to 45 takes one poll.
        assertEquals(List.of("t45"), sent());
        await(R.id.positionLabel, "45%");
    }

    @Test
    public void initialiseIsSentOnlyAfterConfirmAndPollingGoesOn() {
        remoteLoggedIn();
        phone.click("deviceControll_InitialisierenButton");
        // The first confirm dialog is cancelled, so exactly one 'z' shows that nothing is sent
        // without OK.
        phone.cancel();
        phone.click("deviceControll_InitialisierenButton");
        phone.ok();
        assertEquals(List.of("z"), sent());
        actuator.set("position", "60");
        await(R.id.positionLabel, "60%");
    }

    @Test
    public void automaticManualFollowsTheActuatorsMode() {
        remoteLoggedIn();
        phone.click("deviceControll_AutomaticManuellButton");
        phone.ok();
        assertEquals(List.of("c"), sent());
        // One 'c' toggled the actuator's mode to 0, shown as Automatik with Up disabled; mode 1
        // set directly on the actuator must then reach the screen through the next poll answers.
        assertEquals("0", actuator.get("mode"));
        assertEquals("Automatik", text(R.id.deviceControll_AutomaticManuellButton));
        assertFalse(view(R.id.deviceControll_UpButton).isEnabled());
        actuator.set("mode", "1");
        await(R.id.deviceControll_AutomaticManuellButton, "Manuell");
        assertTrue(view(R.id.deviceControll_UpButton).isEnabled());
    }

    @Test
    public void demoStartsAt100GoesToTypedPercentAndTogglesModeLocally() {
        demo();
        assertEquals("100%", text(R.id.positionLabel));
        int top100 = frameTop();
        phone.click("deviceControll_AutomaticManuellButton");
        phone.ok();
        assertEquals("Manuell", text(R.id.deviceControll_AutomaticManuellButton));
        phone.click("deviceControll_PercentButton");
        // OK with the input left empty keeps the label at 100%.
        phone.ok();
        assertEquals("100%", text(R.id.positionLabel));
        phone.click("deviceControll_PercentButton");
        phone.type("editTextDialogUserInput", "60");
        phone.ok();
        phone.waitSeconds(1.2);
        assertEquals("60%", text(R.id.positionLabel));
        assertTrue(frameTop() > top100);
        // The second click switches back to Automatik without an OK step.
        phone.click("deviceControll_AutomaticManuellButton");
        assertEquals("Automatik", text(R.id.deviceControll_AutomaticManuellButton));
    }

    @Test
    public void demoRunnerStepsUntilStop() {
        demo();
        phone.click("deviceControll_AutomaticManuellButton");
        phone.ok();
        phone.press("deviceControll_DownButton");
        phone.release("deviceControll_DownButton");
        phone.waitSeconds(2.5);
        String moved = text(R.id.positionLabel);
        // The demo runner's values carry one decimal; accepting 91.0, 94.0 or 97.0 keeps the
        // assertion independent of exactly how many steps fit into 2.5 s.
        assertTrue(moved, moved.matches("9[147]\\.0%"));
        phone.click("deviceControll_StopButton");
        // The first wait lets a step already under way finish; after that, the label must stay the
        // same for 2.5 s.
        phone.waitSeconds(1.5);
        String stopped = text(R.id.positionLabel);
        phone.waitSeconds(2.5);
        assertEquals(stopped, text(R.id.positionLabel));
    }

    @Test
    public void connectionShowsInStatusIconAndInfoDialog() {
        connect();
        assertEquals(R.drawable.icon_bluetoothconnected_kopie, statusIcon());
        phone.menu("menu_info_controll");
        assertDialog("Steuerung: Auf und Ab");
        phone.ok();
        // Robolectric's device shadow reports a disconnect to the app's GATT callback; within 0.2
        // s the icon must switch and a login-required dialog must appear.
        shadowOf(actuator.device()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        phone.waitSeconds(0.2);
        assertEquals(R.drawable.icon_bluetoothnotconnected, statusIcon());
        assertDialog("angemeldet sein");
    }

    @Test
    public void controlWithoutRemoteLoginAsksToLoginAndAWrongPinFails() {
        connect();
        await(R.id.positionLabel, "40%");
        phone.press("deviceControll_UpButton");
        // Without remote login the press still goes out as '+', and the app answers with a dialog
        // asking to log in.
        assertEquals(List.of("+"), sent());
        assertDialog("angemeldet sein");
        phone.ok();
        phone.click("navigation_notifications");
        phone.click("anmeldenButton");
        phone.type("editTextDialogUserInput", "0000");
        phone.ok();
        phone.back();
        assertDialog("Anmeldung ist fehlgeschlagen");
    }

    @Test
    public void reconnectAfterUpPollsTheNewConnection() {
        connect();
        phone.up();
        actuator.set("position", "70");
        phone.click(actuator.get("name"));
        phone.waitSeconds(1);
        // The position changed while disconnected, so 70% can only come from polls on the new
        // connection opened by clicking the advertised name.
        assertEquals(R.drawable.icon_bluetoothconnected_kopie, statusIcon());
        await(R.id.positionLabel, "70%");

        // the left control tabs' polls end, so the demo runner (manual mode kept) gets the background thread
        phone.up();
        phone.click("scanDemoButton");
        phone.press("deviceControll_UpButton");
        phone.release("deviceControll_UpButton");
        phone.waitSeconds(4.5);
        String moved = text(R.id.positionLabel);
        phone.click("deviceControll_StopButton");
        // Labels polled from the actuator are whole percentages such as 70%, while the demo
        // runner's end in '.0%', so this ending shows the demo runner drove the label.
        assertTrue(moved, moved.endsWith(".0%"));
    }

    @Test
    public void bottomNavigationOpensTheOtherTabsOnlyForABondedDevice() {
        connect();
        // With the bond removed, both tab clicks must leave the control screen open.
        shadowOf(actuator.device()).setBondState(BluetoothDevice.BOND_NONE);
        phone.click("navigation_dashboard");
        phone.click("navigation_notifications");
        assertScreen(DeviceControlTabActivity.class);
        shadowOf(actuator.device()).setBondState(BluetoothDevice.BOND_BONDED);
        phone.click("navigation_dashboard");
        assertScreen(DiagnoseTabActivity.class);
        phone.click("navigation_home");
        // Home brings back the control screen, titled with the actuator's advertised name.
        assertEquals(actuator.get("name"), title());
        phone.click("navigation_notifications");
        assertScreen(DatenaustauschTabActivity.class);
        phone.click("navigation_home");
        assertScreen(DeviceControlTabActivity.class);
        assertEquals(actuator.get("name"), title());
    }

    @Test
    public void demoBottomNavigationOpensTheOtherTabs() {
        demo();
        phone.click("navigation_dashboard");
        assertScreen(DiagnoseTabActivity.class);
        phone.back();
        phone.click("navigation_notifications");
        assertScreen(DatenaustauschTabActivity.class);
    }
}
