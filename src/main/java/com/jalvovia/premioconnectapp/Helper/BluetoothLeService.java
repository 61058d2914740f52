/*
 * Keeps one GATT connection at a time behind a local binder. A bound caller must call initialize
 * with its BluetoothCommunication before connect, since every callback posts to that object.
 * connect drops any earlier connection, the connected state starts service discovery, and
 * onServicesDiscovered fills mCharacteristic and turns on notifications. writeCommand succeeds
 * only after that step, so a command sent right after the connected report is refused and returns
 * false. Callbacks arrive off the main thread and are all posted through mainHandler, so
 * BluetoothCommunication runs on the main thread.
 */
package com.jalvovia.premioconnectapp.Helper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keeps the GATT connection to the actuator: connects to an address, discovers the serial service,
 * enables notifications on HM_RX_TX and writes commands to it. Connection changes and every
 * received notification are handed on to BluetoothCommunication on the main thread.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();
    private final IBinder mBinder = new LocalBinder();
    /**
     * Posting through the main looper keeps connection changes and received data in arrival order
     * and on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothCommunication communication;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only once discovery found the serial characteristic; it is null before then and after a
     * disconnect or close, and writeCommand checks exactly this.
     */
    private BluetoothGattCharacteristic mCharacteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT connection when the client unbinds, so the device link does not
        // outlive the binding.
        close();
        return super.onUnbind(intent);
    }

    private void connectionChanged(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                communication.connectionChanged(connected);
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionChanged(true);
                // The connected report goes out before discovery finishes, so writes are still
                // refused at this point.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared before the report is posted, so writeCommand refuses from here on.
                mCharacteristic = null;
                connectionChanged(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(SampleGattAttributes.HM_10_SERVICE));
            // Without the service nothing is enabled and mCharacteristic stays null, so every
            // later write returns false.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w(TAG, "serial service not found: " + status);
                return;
            }
            mCharacteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.HM_RX_TX));
            // Local routing alone is not enough; the device sends notifications only once the
            // client configuration descriptor below is written.
            gatt.setCharacteristicNotification(mCharacteristic, true);
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Android 13 and later call this through the three-argument form
            final byte[] value = characteristic.getValue().clone();
            // The copy above matters because this runs later on the main thread, when the
            // characteristic may already hold the next notification.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    communication.received(value);
                }
            });
        }
    };

    public boolean initialize(BluetoothCommunication communication) {
        this.communication = communication;
        // The adapter is looked up once; later calls only replace the communication target.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        // False when there is no Bluetooth manager or adapter, and connect then refuses every
        // address.
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "not initialized or no address");
            return false;
        }
        // Drops any earlier GATT first, so only one connection is kept.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct attempt; the outcome arrives through mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    // sends one command, ASCII followed by "\r"
    public boolean writeCommand(String command) {
        if (mBluetoothGatt == null || mCharacteristic == null) {
            Log.w(TAG, "not connected, not sent: " + command);
            return false;
        }
        // The "." poll goes out as the two bytes 0x2E 0x0D.
        mCharacteristic.setValue((command + "\r").getBytes(StandardCharsets.US_ASCII));
        // True only means the write was started; the device's answer comes back as a notification
        // through onCharacteristicChanged.
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps the GATT object, so the disconnected state still reaches communication through
            // the callback.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Nulling both makes writeCommand refuse and lets connect start from nothing.
            mBluetoothGatt = null;
            mCharacteristic = null;
        }
    }
}
