/*
 * Shows the diagnose tab screen. On creation it registers itself with the shared Bluetooth helper
 * singleton as the current activity. It then wires five buttons that each start a diagnostic
 * detail screen. A bottom navigation bar switches to the other two tab screens without animation.
 * The action bar's up arrow returns to the scan screen, an info item opens a modal dialog, and
 * while connected the options menu shows a disabled status icon.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DiagnoseActivitys.ConditionMonitoringActivitys.StatistikActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinausgaengeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.EinstellungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.StatusmeldungenActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.TypenschildActivity;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DiagnoseTabActivity extends AppCompatActivity {


    /**
     * The simple class name, stored in the helper singleton as the name of the screen currently in
     * front.
     */
    public static final String TAG = DiagnoseTabActivity.class.getSimpleName();
    private BluetoothCommunication bCom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the application context rather than this activity.
        bCom = BluetoothCommunication.getInstance(getApplicationContext());
        // Each new instance overwrites the name and instance recorded by whichever screen
        // registered last, so other code reading these fields sees this screen after it is
        // created.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;
        // Enables the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        // This relies on the theme providing a support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.tab_activity_diagnose);

        // The button with id testdiagnose starts TypenschildActivity.
        Button typenschildButton = findViewById(R.id.testdiagnose);
        typenschildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starten Sie die TypenschildActivity
                Intent intent = new Intent(DiagnoseTabActivity.this, TypenschildActivity.class);
                startActivity(intent);
            }
        });

        Button einausgängeButton = findViewById(R.id.einausgängeButton);
        einausgängeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starten Sie die EinausgaengeActivity
                Intent intent = new Intent(DiagnoseTabActivity.this, EinausgaengeActivity.class);
                startActivity(intent);
            }
        });

        Button einstellungenButton = findViewById(R.id.einstellungenButton);
        einstellungenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starten Sie die EinstellungenActivity
                Intent intent = new Intent(DiagnoseTabActivity.this, EinstellungenActivity.class);
                startActivity(intent);
            }
        });

        Button statusmeldungenButton = findViewById(R.id.statusmeldungenButton);
        statusmeldungenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starten Sie die StatusmeldungenActivity
                Intent intent = new Intent(DiagnoseTabActivity.this, StatusmeldungenActivity.class);
                startActivity(intent);
            }
        });

        Button statistikButton = findViewById(R.id.statistikButton);
        statistikButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starten Sie die StatistikActivity
                Intent intent = new Intent(DiagnoseTabActivity.this, StatistikActivity.class);
                startActivity(intent);
            }
        });

        // The listener is attached before the tab is marked, and selection is by index, so it
        // depends on the menu's item order.
        BottomNavigationView navView = findViewById(R.id.bottom_navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Index 1 is the second item of the bar's menu, marked checked so the bar shows this tab
        // as active.
        navView.getMenu().getItem(1).setChecked(true);
    }


    /**
     * Every branch returns false, so the bar does not move its own selection; this tab stays
     * checked while the other screen is started. The diagnose item itself falls through to default
     * and does nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    intent = new Intent(DiagnoseTabActivity.this, DeviceControlTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // In demo mode there is no connected device to read, so the fixed name "Demo"
                    // is passed instead. Outside demo mode mConnectedBluetoothDevice must be
                    // non-null here.
                    if (!BluetoothCommunicationHelper.getInstance().isDemoMode) {
                        intent.putExtra("DEVICE_NAME", BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getName());
                    } else {intent.putExtra("DEVICE_NAME", "Demo");}

                    startActivity(intent);
                    break;
                case R.id.navigation_notifications:

                    // Unlike the home branch, no DEVICE_NAME extra is added for this tab.
                    intent = new Intent(DiagnoseTabActivity.this, DatenaustauschTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    return false;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true below makes the menu show. The connection state is read only when the
        // menu is built, so the status icon reflects the state at that moment.
        getMenuInflater().inflate(R.menu.diagnose_info_menu, menu);
        menu.findItem(R.id.menu_info_diagnose).setVisible(true);
        // While connected, the status icon changes; it stays visible but cannot be tapped.
        if (BluetoothCommunicationHelper.getInstance().isConnected()) {
            MenuItem item = menu.findItem(R.id.menu_info_status);
            item.setIcon(getApplicationContext().getDrawable(R.drawable.icon_bluetoothconnected_kopie));
            menu.findItem(R.id.menu_info_status).setVisible(true);
            menu.findItem(R.id.menu_info_status).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // With FLAG_ACTIVITY_CLEAR_TOP, if ScanbleActivity is already in the task, the
                // activities above it, including this one, are finished instead of a second copy
                // being stacked.
                Intent intent = new Intent(this, ScanbleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.menu_info_diagnose:
                showInfoDiagnose();
                return true;
        }
        // Every other id, such as the disabled status item, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showInfoDiagnose() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies the container.
        View alertdialogview = inflater.inflate(R.layout.custom_diagnose_info, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(alertdialogview);
        // With cancelable false, back presses and outside taps do not close the dialog; only the
        // OK button does, by cancelling it.
        dialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }


}
