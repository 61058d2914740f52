/*
 * Shows the event log of the connected device in a list and refreshes it when the device's answer
 * arrives. onCreate records this screen in the BluetoothCommunicationHelper singleton. In live
 * mode it then sends the command "h" and shows a spinner. In demo mode it fills the adapter with
 * fixed entries instead. When the "Protokoll anzeigen" notification fires, the spinner is hidden
 * and the window touch flag is cleared on the main thread, and updateList reloads the rows from
 * ConditionMonitoringData. The bottom bar switches to Statistik or Analyse, and the up button
 * returns to DiagnoseTabActivity.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.CustomListVIewAdapterPrtokoll;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DiagnoseTabActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Date;

public class ProtokollActivity extends AppCompatActivity {
    public static final String TAG = ProtokollActivity.class.getSimpleName();
    ListView listView;
    private ProgressBar spinner;
    /**
     * Returns the progress bar found in onCreate; it is null until onCreate has run.
     */
    public ProgressBar getSpinner() {
        return spinner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_monitoring_protokoll_activity);
        // Stores this screen's tag and instance in the shared helper singleton before any request
        // is sent at the lines below.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;
        // The list starts with one empty string, so the adapter shows a single row until data
        // arrives; both the demo path and updateList clear it before adding real rows.
        ArrayList<String> dataSource = new ArrayList<String>();
        dataSource.add("");
        listView = findViewById(R.id.eventListView);
        CustomListVIewAdapterPrtokoll adapter = new CustomListVIewAdapterPrtokoll(this, dataSource);
        listView.setAdapter(adapter);


        getSupportActionBar().setTitle("Protokoll");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.progressBar);
        // The spinner is hidden by default and shown only in live mode; the notification callback
        // below hides it again.
        spinner.setVisibility(View.GONE);
        if (!BluetoothCommunicationHelper.getInstance().isDemoMode) {
            spinner.setVisibility(View.VISIBLE);
            // Sends the command string "h"; the list is only refilled once the "Protokoll
            // anzeigen" notification fires.
            BluetoothCommunication.getInstance(this).makeChange("h", this);
        }
        else {
            String[] demoArray = new String[]{"9906283,34","9906282,43", "9906281,3", "9736655,34", "9736654,43", "9736653,3", "9724275,34",
                    "9724274,43", "9724273,3", "9596216,43", "9596215,3", "9577225,43", "9141059,10", "8960742,34", "8960741,43" };

            // The adapter gets the current date before the rows are replaced, in the same order
            // updateList uses.
            adapter.setToday(new Date());
            adapter.clear();
            adapter.addAll(demoArray);
            adapter.notifyDataSetChanged();
        }
        BottomNavigationView navView = findViewById(R.id.bottom_navigation_protokoll);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //mark the current tab as selected
        Menu menu = navView.getMenu();
        // Index 1 checks the second bottom tab, so this depends on the item order in the menu
        // resource.
        MenuItem menuItem = menu.getItem(1);
        menuItem.setChecked(true);

        // The callback may run off the main thread, so the window and spinner changes are posted
        // to the main looper; updateList posts its own work as well.
        NotificationCenter.defaultCenter().addFucntionForNotification("Protokoll anzeigen", new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        // Nothing in this file sets FLAG_NOT_TOUCHABLE; clearing it here
                        // re-enables touch if it was set elsewhere while waiting.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);
                    }
                });
                updateList();
            }
        });
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new  BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.navigation_statistik:
                    intent = new Intent(ProtokollActivity.this, StatistikActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    break;
                case R.id.navigation_analyse:
                    intent = new Intent(ProtokollActivity.this, AnalyseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    break;

            }
            // Returning false keeps the tapped item from being shown as selected, so the Protokoll
            // tab stays checked.
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(ProtokollActivity.this, DiagnoseTabActivity.class);
                // With CLEAR_TOP, if DiagnoseTabActivity is already in the back stack, the
                // activities above it are finished instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs on the main looper. It stamps the adapter with today's date, then replaces all rows
     * with the event data currently held by the ConditionMonitoringData singleton.
     */
    private void updateList() {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                CustomListVIewAdapterPrtokoll adapter = (CustomListVIewAdapterPrtokoll)listView.getAdapter();
                adapter.setToday(new Date());
                adapter.clear();
                adapter.addAll(ConditionMonitoringData.getInstance().getEventData());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
