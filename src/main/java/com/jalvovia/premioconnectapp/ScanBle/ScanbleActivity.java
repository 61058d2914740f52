/*
 * Finds nearby Bluetooth LE devices and hands the chosen one to the control tab through
 * BluetoothCommunicationHelper. Scanning runs only while the permissions are held: onResume or a
 * granted request starts it, and onPause or a tap stops it. Each new address is appended to
 * devices and listAdapter in the same step, so a list position is also the index into devices. A
 * device tap stores the device, clears demo mode and sets the new-connection flag before the
 * control tab starts; the demo button only sets isDemoMode and passes no address.
 */
package com.jalvovia.premioconnectapp.ScanBle;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DeviceControlTabActivity;

import java.util.ArrayList;

/**
 * Scan screen. It lists each Bluetooth LE device found once, by name and address; a tap connects
 * to it on the control tab, and the demo button opens the control tab in demo mode.
 */
public class ScanbleActivity extends AppCompatActivity {

    public static final String TAG = ScanbleActivity.class.getSimpleName();
    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SCAN = 40;

    /**
     * Kept in step with listAdapter's rows; it is never cleared, so devices seen before a pause
     * stay listed after resume.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    /**
     * Non-null only while a scan runs; stopScan nulls it, so calling stopScan twice, as a tap
     * followed by onPause does, is harmless.
     */
    private BluetoothLeScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanble);
        getSupportActionBar().setTitle(getResources().getString(R.string.scan_title));

        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.scanListView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopScan();
                BluetoothDevice device = devices.get(position);
                BluetoothCommunicationHelper helper = BluetoothCommunicationHelper.getInstance();
                helper.mConnectedBluetoothDevice = device;
                helper.isDemoMode = false;
                // Set before startActivity, since the flag stays true only until
                // BluetoothCommunication.createNewInstance takes it.
                helper.setNewConnection(true);
                Intent intent = new Intent(ScanbleActivity.this, DeviceControlTabActivity.class);
                intent.putExtra(DeviceControlTabActivity.EXTRAS_DEVICE_NAME, device.getName());
                intent.putExtra(DeviceControlTabActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
                startActivity(intent);
            }
        });

        Button demoButton = findViewById(R.id.scanDemoButton);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
                // No device, address extra or new-connection flag is set here; the control tab
                // gets only the demo flag and the name "Demo".
                BluetoothCommunicationHelper.getInstance().isDemoMode = true;
                Intent intent = new Intent(ScanbleActivity.this, DeviceControlTabActivity.class);
                intent.putExtra(DeviceControlTabActivity.EXTRAS_DEVICE_NAME, "Demo");
                startActivity(intent);
            }
        });

        // When granted, onRequestPermissionsResult starts the scan.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, scanPermissions(), MY_PERMISSIONS_REQUEST_SCAN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current one in the shared state on every return to it.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        if (hasPermissions()) {
            startScan();
        }
    }

    // Android 12 and later need the scan and connect permissions at run time, older versions the
    // location permission
    private String[] scanPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasPermissions() {
        // Every listed permission must be granted; one missing is enough to skip scanning.
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, and then nothing starts.
        if (requestCode == MY_PERMISSIONS_REQUEST_SCAN && grantResults.length > 0) {
            // A single denial among the results leaves scanning off.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startScan();
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // A null scanner covers both a missing adapter and Bluetooth switched off, since the LE
        // scanner is only available while Bluetooth is on.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Toast.makeText(this, "Bluetooth ist ausgeschaltet", Toast.LENGTH_SHORT).show();
            return;
        }
        // No filter is given, so every advertising device is reported to scanCallback.
        scanner.startScan(scanCallback);
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Duplicates are dropped by address, by a linear check against every device found so
            // far.
            for (BluetoothDevice known : devices) {
                if (known.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(device);
            // A device without a known name shows as "null" above its address.
            listAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    };
}
