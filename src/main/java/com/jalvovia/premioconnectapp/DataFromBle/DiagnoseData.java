package com.jalvovia.premioconnectapp.DataFromBle;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;

import java.util.HashMap;

/**
 * The actuator's diagnose data ("i"): key -> value, e.g. "102" -> "41H", and the raw answer.
 * Empty until the first answer.
 */
public class DiagnoseData {
    private static DiagnoseData _instance;
    private static final HashMap<String, String> dd = new HashMap<>();
    private String incmongDataString = "";

    public static synchronized DiagnoseData getInstance() {
        if (_instance == null) {
            _instance = new DiagnoseData();
        }
        return _instance;
    }

    public static HashMap<String, String> getDD() {
        return dd;
    }

    public String getIncmongDataString() {
        return incmongDataString;
    }

    // replaces the data with the NN=value lines of an answer
    public void fill(String answer) {
        incmongDataString = answer;
        dd.clear();
        for (String[] keyValue : BluetoothCommunication.keyValueLines(answer)) {
            dd.put(keyValue[0], keyValue[1]);
        }
    }
}
