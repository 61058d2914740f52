package com.jalvovia.premioconnectapp.Helper;

/**
 * One statistics row: a name and its value as shown.
 */
public class HelperCustomHashMap {
    private final String name;
    private final String value;

    public HelperCustomHashMap(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
