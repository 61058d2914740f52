/*
 * Shows device statistics as an expandable list, where each group title maps to a list of
 * HelperCustomHashMap rows. onCreate records this screen in BluetoothCommunicationHelper. In live
 * mode it sends the command "i" with a spinner visible and takes its initial data from
 * ExpandableListDataPump. In demo mode it builds fixed data in getDataDemo. Two notifications
 * drive later updates. "Statistik anzeigen" hides the spinner and reloads the data through
 * updateList. "PleaseLoginStatistikActivity" hides the spinner and shows a login alert. The
 * Protokoll and Analyse tabs open their screens only after the user confirms a dialog.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.CustomExpandableListAdapter;
import com.jalvovia.premioconnectapp.Helper.ExpandableListDataPump;
import com.jalvovia.premioconnectapp.Helper.HelperCustomHashMap;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ThreeFrontTabActivitys.DiagnoseTabActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatistikActivity extends AppCompatActivity {
    public static final String TAG = StatistikActivity.class.getSimpleName();
    CustomExpandableListAdapter expandableListAdapter;
    HashMap<String, List<HelperCustomHashMap>> expandableListDetail;
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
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
        setContentView(R.layout.diagnose_statistik_activity);
        // Stores this screen's tag and instance in the shared helper singleton before the request
        // below is sent.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;

        getSupportActionBar().setTitle(getResources().getString(R.string.statistik));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);

        // In live mode the "i" request is sent and the spinner stays visible until one of the two
        // notifications below hides it.
        if (!BluetoothCommunicationHelper.getInstance().isDemoMode) {
            BluetoothCommunication.getInstance(this).makeChange("i", this);
            spinner.setVisibility(View.VISIBLE);
        }


        BottomNavigationView navView = findViewById(R.id.bottom_navigation_statistik);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //mark the current tab as selected
        Menu menu = navView.getMenu();
        // Index 0 checks the first bottom tab, so this depends on the item order in the menu
        // resource.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);


        expandableListView = findViewById(R.id.expandableListView);
        // In live mode this reads whatever data ExpandableListDataPump holds at creation time; the
        // values that arrive later replace it through updateList.
        if (!BluetoothCommunicationHelper.getInstance().isDemoMode) {
            expandableListDetail = ExpandableListDataPump.getData(getBaseContext());
        }
        else {
            expandableListDetail = getDataDemo();
        }

        // Group titles come from the HashMap key set, so their order follows HashMap iteration
        // order rather than the put order in getDataDemo. This title list is built once here, and
        // updateList passes the adapter only a new detail map.
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        // On expand the list refreshes its drawable state and writes a debug log line.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                expandableListView.refreshDrawableState();
                Log.d("df", "df");
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                Log.d("df", "df");
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unhandled, so the list's default behaviour
                // applies.
                return false;
            }
        });
        // The callback may run off the main thread, so the window and spinner changes are posted
        // to the main looper; updateList posts its own work too.
        NotificationCenter.defaultCenter().addFucntionForNotification("Statistik anzeigen", new java.lang.Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        // Nothing in this file sets FLAG_NOT_TOUCHABLE; clearing it re-enables
                        // touch if it was set elsewhere.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);
                    }
                });

                updateList();

            }
        });

        // The alert is built inside the posted runnable, so the dialog is created on the main
        // thread after the spinner is hidden.
        NotificationCenter.defaultCenter().addFucntionForNotification("PleaseLoginStatistikActivity", new java.lang.Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);
                        pleaseLoginAlert();
                    }
                });
            }
        });

    }

    /**
     * Builds three groups of rows from string resources, each row made by
     * ExpandableListDataPump.createHashMap with a label and a fixed value. Armaturendaten gets 5
     * rows of "00", Zeiten gets 5 rows of "0y 1d 0h 0m", and Zähler gets 8 rows of "00". Labels
     * and group keys are localized resource strings.
     */
    public HashMap<String, List<HelperCustomHashMap>>  getDataDemo() {
        HashMap<String, List<HelperCustomHashMap>> expandableListDetail = new HashMap<String, List<HelperCustomHashMap>>();
        List<HelperCustomHashMap> Armaturendaten = new ArrayList<HelperCustomHashMap>();
        Armaturendaten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.ArmaturenHub)),  "00"));
        Armaturendaten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Stellzeit)),  "00"));
        Armaturendaten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Stellgeschwindigkeit)),  "00"));
        Armaturendaten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Vollhübe)),  "00"));
        Armaturendaten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Summe_Verfahrweg)),  "00"));

        List<HelperCustomHashMap> Zeiten = new ArrayList<HelperCustomHashMap>();

        Zeiten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Betriebszeit)),  "0y 1d 0h 0m"));
        Zeiten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Motorlaufzeit)),  "0y 1d 0h 0m"));
        Zeiten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zeit_Handmodus)),  "0y 1d 0h 0m"));
        Zeiten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Heizdauer)),  "0y 1d 0h 0m"));
        Zeiten.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Durchschnittliche_ED)),  "0y 1d 0h 0m"));



        List<HelperCustomHashMap> Zähler = new ArrayList<HelperCustomHashMap>();
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Power_On)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Warmstarts)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Initläufe)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Motorstarts)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Richtungswechsel)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Kraftschalter_einfahrend)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Kraftschalter_ausfahrend)),  "00"));
        Zähler.add(ExpandableListDataPump.createHashMap((getResources().getString(R.string.Zähler_Heizung_ein)),  "00"));

        // Groups are keyed by their resource text; if two group strings resolved to the same text,
        // the later put would replace the earlier group.
        expandableListDetail.put(getResources().getString(R.string.Armaturendaten), Armaturendaten);
        expandableListDetail.put(getResources().getString(R.string.Zeiten), Zeiten);
        expandableListDetail.put(getResources().getString(R.string.Zähler), Zähler);

        return expandableListDetail;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(StatistikActivity.this, DiagnoseTabActivity.class);
                // With CLEAR_TOP, if DiagnoseTabActivity is already in the back stack, the
                // activities above it are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region Navigation Listener
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new  BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_analyse:
                    analyseCall();
                    break;
                case R.id.navigation_protokoll:
                    protokollCall();
                    break;
            }
            // Returning false leaves Statistik shown as selected; the target screen is opened only
            // from the dialog's OK button.
            return false;
        }
    };

    //endregion

    //region call other Activities
    private void protokollCall() {
        // Inflates custom_protokoll_analyse into a confirmation dialog; OK starts
        // ProtokollActivity without animation, and Cancel closes the dialog and stays here.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.custom_protokoll_analyse, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final TextView infoTextView = promptsView.findViewById(R.id.erfolgreichInfoTextView);

        // With setCancelable(false), neither the back key nor an outside tap closes the dialog, so
        // the user must press one of the two buttons.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(StatistikActivity.this, ProtokollActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Same confirmation flow as protokollCall, but OK starts AnalyseActivity.
     */
    private void analyseCall() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.custom_protokoll_analyse, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final TextView infoTextView = promptsView.findViewById(R.id.erfolgreichInfoTextView);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(StatistikActivity.this, AnalyseActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    //endregion
    public void updateList() {
        // Posts to the main looper, fetches fresh data from ExpandableListDataPump, hands the new
        // map to the adapter, and then notifies the adapter so the view redraws. It reads pump
        // data even in demo mode if the notification fires.
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                expandableListAdapter.setExpandableListDetail(ExpandableListDataPump.getData(getBaseContext()));
                expandableListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog built from the custompleaselogin layout; its only button, OK,
     * just dismisses it. It is called from the login notification on the main thread.
     */
    public void pleaseLoginAlert() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.custompleaselogin, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
