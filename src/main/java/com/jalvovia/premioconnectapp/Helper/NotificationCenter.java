package com.jalvovia.premioconnectapp.Helper;

import java.util.HashMap;

/**
 * Process-wide register of named functions. Screens register one function per name on every
 * create, so a name registered again replaces the earlier function. postNotification runs the
 * function on the calling thread; the screens post their own view work to the main looper.
 */
public class NotificationCenter {
    private static NotificationCenter _instance;
    private final HashMap<String, Runnable> functions = new HashMap<>();

    public static synchronized NotificationCenter defaultCenter() {
        if (_instance == null) {
            _instance = new NotificationCenter();
        }
        return _instance;
    }

    public synchronized void addFucntionForNotification(String name, Runnable function) {
        functions.put(name, function);
    }

    // an unknown name does nothing
    public void postNotification(String name) {
        Runnable function;
        synchronized (this) {
            function = functions.get(name);
        }
        if (function != null) {
            function.run();
        }
    }
}
