/*
 * Keeps one shared nameplate map that fill rebuilds from an answer's key=value lines; getTD
 * returns that same map, so its contents change on the next fill.
 */
package com.jalvovia.premioconnectapp.DataFromBle;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;

import java.util.HashMap;

/**
 * The actuator's nameplate ("0"): key -> value as TypenschildActivity.setLabels reads them.
 */
public class TypenschildData {
    private static TypenschildData _instance;
    private final HashMap<String, String> td = new HashMap<>();

    public static synchronized TypenschildData getInstance() {
        if (_instance == null) {
            _instance = new TypenschildData();
        }
        return _instance;
    }

    public HashMap<String, String> getTD() {
        return td;
    }

    public void fill(String answer) {
        // Cleared first, so keys missing from the new answer do not survive; a repeated key keeps
        // its last value.
        td.clear();
        for (String[] keyValue : BluetoothCommunication.keyValueLines(answer)) {
            td.put(keyValue[0], keyValue[1]);
        }
    }
}
