/*
 * Process-wide timer that, about six seconds after run(), makes the current activity touchable
 * again and hides its loading spinner. It polls every 500 ms on a Handler, working out the elapsed
 * seconds from the time run() was called. It finds the activity through the current activity
 * instance and name held by BluetoothCommunicationHelper.
 */
package com.jalvovia.premioconnectapp.Helper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.AnalyseActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.ProtokollActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.StatistikActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinausgaengeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinstellungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.StatusmeldungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.TypenschildActivity;

public class TimerClass {
    private static TimerClass _instance;
    long startTime = 0;
    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized TimerClass getDefault() {
        if (_instance == null) {
            _instance = new TimerClass();
        }
        return _instance;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getDefault, and
     * the runnable runs on that thread.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed seconds are taken modulo 60, so the value 6 appears again at 66 s, 126 s and
            // so on.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            seconds = seconds % 60;
            // With 500 ms ticks, the seconds value stays 6 for about two ticks, so endTimer can
            // run more than once per minute.
            if (seconds == 6){
                endTimer();
            }
            Log.i("test",""+seconds);
            // The runnable reposts itself after every tick, including after endTimer; only stop()
            // ends the loop.
            timerHandler.postDelayed(this, 500);
        }
    };

    /**
     * Resets the start time and posts the first tick at once.
     */
    public void run(){
        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunnable, 0);
        }
    public void stop(){
        timerHandler.removeCallbacks(timerRunnable);
    }
    /**
     * stop() first removes any pending tick, so restarting never leaves two loops running.
     */
    public void restart(){
        stop();
        run();
    }
    // makes the current activity touchable again and hides its loading spinner
    public void endTimer(){
        Activity instance = BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance;
        instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The name must match the class of the stored instance or the cast fails. An unlisted name
        // only restores touch, and a null name throws NullPointerException in the switch.
        switch (BluetoothCommunicationHelper.getInstance().aktuelleActivity){
            case "AnalyseActivity":
                ((AnalyseActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "ProtokollActivity":
                ((ProtokollActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "StatistikActivity":
                ((StatistikActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "EinausgaengeActivity":
                ((EinausgaengeActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "EinstellungenActivity":
                ((EinstellungenActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "StatusmeldungenActivity":
                ((StatusmeldungenActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
            case "TypenschildActivity":
                ((TypenschildActivity)instance).getSpinner().setVisibility(View.GONE);
                break;
        }
    }
}
