package com.jalvovia.premioconnectapp.Helper;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DeviceControlTabActivity;

/**
 * Process-wide state shared by the screens and BluetoothCommunication: the current screen, the
 * connected device, the values a command takes along, and the last position and mode reported.
 */
public class BluetoothCommunicationHelper {
    private static BluetoothCommunicationHelper _instance;

    public static synchronized BluetoothCommunicationHelper getInstance() {
        if (_instance == null) {
            _instance = new BluetoothCommunicationHelper();
        }
        return _instance;
    }

    public String aktuelleActivity = "";
    public Activity aktuelleActivityInstance;
    public boolean isDemoMode = false;
    public BluetoothDevice mConnectedBluetoothDevice;
    public DeviceControlTabActivity deviceControlTabActivity;
    // values sent with "p", "t", "r", "f" and "k"
    public String password = "";
    public String percent = "";
    public String obererWert = "";
    public String untererWert = "";
    public String failSafePosition = "";
    public int sonderfunktionInt = 0;
    public String lastControll = "";
    // the "." poll is only sent while this is true
    public boolean canAskPosition = false;

    private boolean connected = false;
    private boolean newConnection = false;
    private boolean automaticManuell = false;
    // a number, since the demo runner parses it
    private String position = "100";

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * True from a device picked on the scan screen until BluetoothCommunication.createNewInstance
     * takes it.
     */
    public boolean isNewConnection() {
        return newConnection;
    }

    public void setNewConnection(boolean newConnection) {
        this.newConnection = newConnection;
    }

    // true: moved by the app (manual), false: automatic
    public boolean isAutomaticManuell() {
        return automaticManuell;
    }

    public void setAutomaticManuell(boolean automaticManuell) {
        this.automaticManuell = automaticManuell;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
