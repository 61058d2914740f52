package com.jalvovia.premioconnectapp.Helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.DataFromBle.TypenschildData;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.AnalyseActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.ProtokollActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.StatistikActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinausgaengeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinstellungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.StatusmeldungenActivity;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DatenaustauschTabActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The app's side of the serial link to the actuator. makeChange turns a change into a command,
 * sends one command at a time through BluetoothLeService, joins the answer, fills DiagnoseData,
 * ConditionMonitoringData, TypenschildData or the helper, and posts the notifications the screens
 * wait for. In demo mode nothing is sent.
 */
public class BluetoothCommunication {
    private static final String TAG = BluetoothCommunication.class.getSimpleName();
    private static final String DIVIDER = "--- ===========================================";
    // a request without an answer after this long, as TimerClass counts it, is given up
    private static final long ANSWER_TIMEOUT = 6000;
    private static final HashMap<String, String> DIAGNOSE_NOTIFICATION = new HashMap<>();
    private static final HashMap<String, String> CONDITION_NOTIFICATION = new HashMap<>();
    static {
        DIAGNOSE_NOTIFICATION.put(EinausgaengeActivity.TAG, "Ein und Ausgänge anzeigen");
        DIAGNOSE_NOTIFICATION.put(StatistikActivity.TAG, "Statistik anzeigen");
        DIAGNOSE_NOTIFICATION.put(StatusmeldungenActivity.TAG, "Statusmeldungen anzeigen");
        DIAGNOSE_NOTIFICATION.put(EinstellungenActivity.TAG, "Einstellungen anzeigen");
        // EinstellungenActivity's name while its fail-safe dialog is open (Cancel keeps it)
        DIAGNOSE_NOTIFICATION.put("EinstellungenFailSafeActivity", "Einstellungen anzeigen");
        DIAGNOSE_NOTIFICATION.put(DatenaustauschTabActivity.TAG, "WriteFiles");
        CONDITION_NOTIFICATION.put(ProtokollActivity.TAG, "Protokoll anzeigen");
        CONDITION_NOTIFICATION.put(AnalyseActivity.TAG, "Analyse anzeigen");
        CONDITION_NOTIFICATION.put(DatenaustauschTabActivity.TAG, "WriteFiles");
    }
    private static BluetoothCommunication _instance;

    public String mDeviceName;
    public String mDeviceAddress;
    public BluetoothLeService mBluetoothLeService;

    // may be an activity whose context is not attached yet: used only once a connection is made
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Request> queue = new ArrayDeque<>();
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    private Request waiting;
    private long waitingSince;
    private boolean bound;

    private static class Request {
        final String change;
        final String command;
        final Activity activity;

        Request(String change, String command, Activity activity) {
            this.change = change;
            this.command = command;
            this.activity = activity;
        }
    }

    private BluetoothCommunication(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothCommunication getInstance(Context context) {
        if (_instance == null) {
            _instance = new BluetoothCommunication(context);
        }
        return _instance;
    }

    /**
     * A new connection: the old one is let go, the state starts fresh and the service is bound.
     * The instance stays the same, since a control tab's position poll keeps the one it got.
     */
    public static synchronized BluetoothCommunication createNewInstance(Context context) {
        getInstance(context).release();
        _instance.context = context;
        _instance.bind();
        BluetoothCommunicationHelper.getInstance().setNewConnection(false);
        return _instance;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (mBluetoothLeService.initialize(BluetoothCommunication.this)) {
                NotificationCenter.defaultCenter().postNotification("Initialize");
            } else {
                Log.e(TAG, "Bluetooth not available");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    private void bind() {
        Context app = context.getApplicationContext();
        bound = app.bindService(new Intent(app, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void release() {
        if (bound) {
            context.getApplicationContext().unbindService(serviceConnection);
            bound = false;
        }
        mBluetoothLeService = null;
        queue.clear();
        waiting = null;
        answer.reset();
        BluetoothCommunicationHelper.getInstance().setConnected(false);
    }

    /**
     * Sends the command for change. The "." poll is skipped unless canAskPosition allows it and
     * no answer is awaited; any other change waits for the answer before it and makes the calling
     * window ignore touches, with TimerClass running, until its own answer comes.
     */
    public void makeChange(String change, Activity activity) {
        BluetoothCommunicationHelper helper = BluetoothCommunicationHelper.getInstance();
        if (helper.isDemoMode) {
            return;
        }
        synchronized (this) {
            if (change.equals(".") && (!helper.canAskPosition || isWaiting())) {
                return;
            }
            queue.add(new Request(change, command(change, helper), activity));
        }
        sendNext();
    }

    private static String command(String change, BluetoothCommunicationHelper helper) {
        switch (change) {
            case "t":
                return "t" + helper.percent;
            case "p":
                return "p" + helper.password;
            case "r":
                return "r" + helper.obererWert + "," + helper.untererWert;
            case "f":
                return "f" + helper.failSafePosition;
            case "k":
                return "k" + helper.sonderfunktionInt;
            default:
                return change;
        }
    }

    private boolean isWaiting() {
        return waiting != null && SystemClock.uptimeMillis() - waitingSince < ANSWER_TIMEOUT;
    }

    private synchronized void sendNext() {
        if (isWaiting() || queue.isEmpty()) {
            return;
        }
        waiting = queue.poll();
        waitingSince = SystemClock.uptimeMillis();
        answer.reset();
        if (!waiting.change.equals(".")) {
            final Activity activity = waiting.activity;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    TimerClass.getDefault().restart();
                }
            });
        }
        // without a connection no answer comes, and TimerClass gives the window back
        if (mBluetoothLeService == null || !mBluetoothLeService.writeCommand(waiting.command)) {
            Log.w(TAG, "not sent: " + waiting.command);
        }
    }

    void connectionChanged(boolean connected) {
        BluetoothCommunicationHelper.getInstance().setConnected(connected);
        NotificationCenter.defaultCenter().postNotification(connected ? "Connected" : "Disconnected");
    }

    // joins the notifications until the line END, then hands the UTF-8 answer on; runs on the main thread
    void received(byte[] chunk) {
        Request request;
        String text;
        synchronized (this) {
            answer.write(chunk, 0, chunk.length);
            text = new String(answer.toByteArray(), StandardCharsets.UTF_8);
            if (!("\r\n" + text).endsWith("\r\nEND\r\n")) {
                return;
            }
            answer.reset();
            request = waiting;
            waiting = null;
        }
        if (request != null) {
            if (!request.change.equals(".")) {
                TimerClass.getDefault().stop();
                request.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            handle(request.change, text);
        }
        sendNext();
    }

    private void handle(String change, String text) {
        final BluetoothCommunicationHelper helper = BluetoothCommunicationHelper.getInstance();
        NotificationCenter center = NotificationCenter.defaultCenter();
        String first = text.split("\r\n")[0];
        if (first.equals("LOGIN")) {
            if (change.equals("i")) {
                center.postNotification("PleaseLogin" + helper.aktuelleActivity);
            } else if (change.equals("r") || change.equals("f") || change.equals("k")) {
                center.postNotification("Nicht angemeldet");
            } else {
                center.postNotification("PleaseLogin");
            }
            return;
        }
        // an ERR answer fills no data: the screen is notified and shows the values it had
        boolean error = first.equals("ERR");
        switch (change) {
            case "0":
                if (!error) {
                    TypenschildData.getInstance().fill(text);
                }
                center.postNotification("Typenschilddaten anzeigen");
                break;
            case "i":
            case "r":
            case "k":
                if (!error) {
                    DiagnoseData.getInstance().fill(text);
                }
                center.postNotification(DIAGNOSE_NOTIFICATION.get(helper.aktuelleActivity));
                break;
            case "h":
                if (!error) {
                    ConditionMonitoringData.getInstance().fill(text);
                }
                center.postNotification(CONDITION_NOTIFICATION.get(helper.aktuelleActivity));
                break;
            case ".":
            case "c":
                for (String[] keyValue : keyValueLines(text)) {
                    if (keyValue[0].equals("P")) {
                        helper.setPosition(keyValue[1]);
                        center.postNotification("setPosition");
                    } else if (keyValue[0].equals("M")) {
                        boolean manuell = keyValue[1].equals("1");
                        if (change.equals("c") || manuell != helper.isAutomaticManuell()) {
                            helper.deviceControlTabActivity.switchButtonState(manuell);
                        }
                    }
                }
                break;
            case "p":
                if (first.equals("DIAG")) {
                    center.postNotification("Diagnose eingeschaltet");
                } else if (first.equals("REMOTE")) {
                    center.postNotification("Remote Controll eingeschaltet");
                } else if (first.equals("FAIL")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            helper.deviceControlTabActivity.showAlertLoginFailed();
                        }
                    });
                }
                break;
            case "t":
            case "z":
                // the dialog that sent it switched the poll off; the answer switches it on again,
                // as switchButtonState does for "c"
                helper.canAskPosition = true;
                break;
            case "f":
                center.postNotification(first.equals("OK") ? "showFailSafeInfoSet" : "showFailSafeInfo");
                break;
        }
    }

    /**
     * The key=value lines of an answer, after the divider where it has one.
     */
    public static List<String[]> keyValueLines(String answer) {
        List<String[]> pairs = new ArrayList<>();
        String[] lines = answer.split("\r\n");
        for (int i = Arrays.asList(lines).indexOf(DIVIDER) + 1; i < lines.length; i++) {
            int equals = lines[i].indexOf('=');
            if (equals > 0) {
                pairs.add(new String[]{lines[i].substring(0, equals), lines[i].substring(equals + 1)});
            }
        }
        return pairs;
    }
}
