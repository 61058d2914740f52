/*
 * Covers the scan list. The simulated actuator appears once, and tapping it or the demo entry
 * opens the control tab with the matching title. A switched-off adapter yields a toast and no
 * entries. title reads the support action bar title of the current screen, which must be an
 * AppCompatActivity.
 */
package com.jalvovia.premioconnectapp.ScanBle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DeviceControlTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class ScanbleActivityTest extends AppTestBase {

    private String title() {
        return ((AppCompatActivity) screen()).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void listsTheActuatorOnceAndATapOpensItsControlTab() {
        toScan();
        // Waiting 1.5 s lets the scan report the device before the list is read.
        phone.waitSeconds(1.5);
        ListView list = view(R.id.scanListView);
        assertEquals(1, list.getCount());
        // Each entry is the name and address joined by a newline. A count of exactly one means the
        // device is not listed twice.
        assertEquals(actuator.get("name") + "\n" + actuator.get("address"), list.getItemAtPosition(0));
        phone.click(actuator.get("name"));
        assertScreen(DeviceControlTabActivity.class);
        assertEquals(actuator.get("name"), screen().getIntent().getStringExtra(DeviceControlTabActivity.EXTRAS_DEVICE_NAME));
        assertEquals(actuator.get("address"), screen().getIntent().getStringExtra(DeviceControlTabActivity.EXTRAS_DEVICE_ADDRESS));
        assertEquals(actuator.get("name"), title());
        phone.up();
        assertScreen(ScanbleActivity.class);
    }

    @Test
    public void demoEntryOpensDemoModeUntilADeviceIsTapped() {
        toScan();
        phone.click("scanDemoButton");
        assertScreen(DeviceControlTabActivity.class);
        assertEquals("DEMO", title());
        phone.up();
        // After leaving demo mode, tapping the real device replaces the DEMO title with the device
        // name.
        phone.click(actuator.get("name"));
        assertEquals(actuator.get("name"), title());
    }

    @Test
    public void bluetoothOffIsReportedInsteadOfScanning() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        // Both settings are turned off, so no scan path remains and the screen must report
        // Bluetooth off.
        adapter.setBleScanAlwaysAvailable(false);
        toScan();
        assertEquals("Bluetooth ist ausgeschaltet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) view(R.id.scanListView)).getCount());
    }
}
