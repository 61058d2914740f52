package com.jalvovia.premioconnectapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.DataFromBle.TypenschildData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.Helper.TimerClass;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.Actuator;
import standin.Phone;

/**
 * Runs the app from its launcher on the phone stand-in, next to the actuator stand-in. The app's
 * singletons and its background work are reset between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Phone phone;
    protected Actuator actuator;
    private ExecutorService background;

    @Before
    public void startApp() {
        for (Class<?> singleton : new Class<?>[]{BluetoothCommunication.class, BluetoothCommunicationHelper.class,
                NotificationCenter.class, DiagnoseData.class, TypenschildData.class, ConditionMonitoringData.class,
                TimerClass.class}) {
            ReflectionHelpers.setStaticField(singleton, "_instance", null);
        }
        DiagnoseData.getDD().clear();
        // file links are cached per storage root, and each test has a new external storage
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // the position poll runs until it is interrupted
        background = Executors.newSingleThreadExecutor();
        AsyncTask.setDefaultExecutor(background);
        phone = new Phone();
        actuator = phone.actuator();
        phone.start();
    }

    @After
    public void stopBackgroundWork() {
        background.shutdownNow();
    }

    /** Legal notices and intro accepted, scanning allowed: the scan screen. */
    protected void toScan() {
        phone.click("switchRechtliche");
        phone.click("RechtlichesWeiterButton");
        phone.click("einführungSwitch");
        phone.click("EinführungWeiterButton");
        phone.allow();
    }

    /** Connected to the actuator stand-in: the control tab. */
    protected void connect() {
        toScan();
        phone.click(actuator.get("name"));
        phone.waitSeconds(1);
    }

    /** The control tab in demo mode. */
    protected void demo() {
        toScan();
        phone.click("scanDemoButton");
    }

    /** Logged in with a PIN on the data-exchange tab; the success popup is closed. */
    protected void login(String pin) {
        phone.click("navigation_notifications");
        phone.click("anmeldenButton");
        phone.type("editTextDialogUserInput", pin);
        phone.ok();
        phone.ok();
    }

    protected Activity screen() {
        return phone.current();
    }

    protected <V extends View> V view(int id) {
        return screen().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A condition-monitoring screen, opened from the statistics screen's bottom navigation. */
    protected void openFromStatistics(String tab, Class<? extends Activity> expected) {
        phone.click("navigation_dashboard");
        phone.click("statistikButton");
        phone.click(tab);
        phone.ok();
        assertScreen(expected);
    }

    /** Waiting for an answer: the window ignores touches exactly while the spinner shows. */
    protected boolean busy() {
        boolean untouchable = (screen().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
        assertEquals(phone.screen(), untouchable, view(R.id.progressBar).isShown());
        return untouchable;
    }

    protected String string(int id) {
        return screen().getString(id);
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        assertEquals(phone.screen(), expected, screen().getClass());
    }
}
