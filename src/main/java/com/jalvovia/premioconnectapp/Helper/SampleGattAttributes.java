package com.jalvovia.premioconnectapp.Helper;

/**
 * UUIDs of the actuator's serial link: one service with one characteristic used both ways.
 */
public class SampleGattAttributes {
    public static final String HM_10_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String HM_RX_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
