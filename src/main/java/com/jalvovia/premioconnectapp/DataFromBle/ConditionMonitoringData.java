/*
 * Keeps one shared copy of the actuator's condition monitoring answer, split into status values,
 * event entries, trend series and ten-bin histograms. fill rebuilds all of it from the key=value
 * lines that BluetoothCommunication.keyValueLines returns and sorts each line by its key. The
 * getters hand out the live map and list, so callers see the next fill's contents.
 */
package com.jalvovia.premioconnectapp.DataFromBle;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The actuator's condition monitoring data ("h"): readout time, event log, trends (raw values
 * x100) and histograms of 10 bins, and the raw answer. Until the first answer the lists and trends
 * are empty and the histograms hold zeros.
 */
public class ConditionMonitoringData {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one object.
     */
    private static ConditionMonitoringData _instance;
    private final HashMap<String, String> statusData = new HashMap<>();
    // "offset,code" entries; the first entry stands for the header row of the event log
    private final ArrayList<String> eventData = new ArrayList<>();
    private final HashMap<String, double[]> trends = new HashMap<>();
    private final HashMap<String, Double[]> histos = new HashMap<>();
    /**
     * Holds the whole answer, including any lines before the divider that fill skips.
     */
    private String incmongDataString = "";

    public static synchronized ConditionMonitoringData getInstance() {
        if (_instance == null) {
            _instance = new ConditionMonitoringData();
        }
        return _instance;
    }

    public void fill(String answer) {
        incmongDataString = answer;
        statusData.clear();
        eventData.clear();
        // Re-added on every fill, so index 0 is the header slot even when the answer has no event
        // lines.
        eventData.add("");
        trends.clear();
        histos.clear();
        for (String[] keyValue : BluetoothCommunication.keyValueLines(answer)) {
            String key = keyValue[0];
            if (key.equals("event")) {
                // Repeated event lines are all kept, in answer order.
                eventData.add(keyValue[1]);
            } else if (key.startsWith("histo")) {
                // Always exactly 10 bins: "3;5" gives 3.0, 5.0 and eight zeros, and values past
                // the tenth are dropped.
                Double[] bins = new Double[10];
                double[] values = numbers(keyValue[1]);
                for (int i = 0; i < bins.length; i++) {
                    bins[i] = i < values.length ? values[i] : 0.0;
                }
                histos.put(key, bins);
            } else if (key.startsWith("hub") || key.startsWith("yin") || key.startsWith("temp")) {
                trends.put(key, numbers(keyValue[1]));
            } else {
                // A repeated status key keeps its last value.
                statusData.put(key, keyValue[1]);
            }
        }
    }

    // ";"-separated numbers
    private static double[] numbers(String list) {
        // An empty list yields no numbers, because splitting "" would give one empty part that
        // fails to parse. A trailing ";" is ignored by split, but "1;;2" makes parseDouble throw
        // NumberFormatException out of fill after the earlier keys were stored.
        String[] parts = list.isEmpty() ? new String[0] : list.split(";");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return values;
    }

    private double[] trend(String key) {
        double[] values = trends.get(key);
        // A new empty array per call; nothing is stored for the missing key.
        return values != null ? values : new double[0];
    }

    private Double[] histo(String key) {
        Double[] bins = histos.get(key);
        if (bins == null) {
            // Ten zero bins, built anew per call and not kept in histos.
            bins = new Double[10];
            Arrays.fill(bins, 0.0);
        }
        return bins;
    }

    public HashMap<String, String> getStatusData() {
        return statusData;
    }

    public ArrayList<String> getEventData() {
        return eventData;
    }

    public String getIncmongDataString() {
        return incmongDataString;
    }

    /**
     * Each getter reads one fixed key; other hub, yin or temp keys are stored but not reachable
     * here.
     */
    public double[] getHubShort() { return trend("hubShort"); }
    public double[] getHubMid() { return trend("hubMid"); }
    public double[] getHubLong() { return trend("hubLong"); }
    public double[] getYinShort() { return trend("yinShort"); }
    public double[] getYinMid() { return trend("yinMid"); }
    public double[] getYinLong() { return trend("yinLong"); }
    public double[] getTempShort() { return trend("tempShort"); }
    public double[] getTempMid() { return trend("tempMid"); }
    public double[] getTempLong() { return trend("tempLong"); }
    public Double[] getHistoHub() { return histo("histoHub"); }
    public Double[] getHistoYin() { return histo("histoYin"); }
    public Double[] getHistoTemp() { return histo("histoTemp"); }
}
