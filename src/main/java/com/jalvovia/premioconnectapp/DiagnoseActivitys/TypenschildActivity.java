/*
 * Shows a device's rating-plate data (versions, voltage, test details, serial and project numbers,
 * actuator settings) in a screen of labels. On creation it records itself in the shared
 * BluetoothCommunicationHelper singleton. Outside demo mode it asks BluetoothCommunication for
 * data via makeChange and shows a progress spinner. It then waits for the "Typenschilddaten
 * anzeigen" notification, whose handler hides the spinner and fills the labels from the
 * TypenschildData singleton. In demo mode the labels get fixed sample values instead and no
 * request is made.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.TypenschildData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;

public class TypenschildActivity extends AppCompatActivity {

    //region declaration

    public static final String TAG = TypenschildActivity.class.getSimpleName();

    /**
     * Detail labels for the general plate data; setLabels and setLabelsDemo write the same eight
     * in both modes.
     */
    TextView softwareTextView;
    TextView harwareTextView;
    TextView spannungTextView;
    TextView projektnummerTextView;
    TextView pruefdatumTextView;
    TextView pruefzeitTextView;
    TextView pruefnameTextView;
    TextView seriennummerTextView;

    /**
     * Detail labels for the actuator settings; the two closing-force labels get a "kN" suffix when
     * filled from live data.
     */
    TextView adveinfahrendTextView;
    TextView advausfahrendTextView;
    TextView dichtschließschritteTextView;
    TextView schließkrafteinfahrendTextView;
    TextView schließkraftausfahrendTextView;
    TextView failsafepositionTextView;
    TextView splitrangelowTextView;
    TextView splitrangehighTextView;
    TextView maxmotorstromTextView;

    /**
     * Stays hidden unless a live request is pending; the notification handler hides it again once
     * the data has arrived.
     */
    private ProgressBar spinner;

    /**
     * Exposes the spinner so other code holding this activity can show or hide it.
     */
    public ProgressBar getSpinner() {
        return spinner;
    }

    /**
     * Shared Bluetooth access, fetched with the application context rather than this activity.
     */
    private BluetoothCommunication bCom;


    //endregion



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Stores this screen's tag in the shared helper, so code reading the helper can tell which
        // screen is in front.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TypenschildActivity.TAG;

        // Inflate the layout
        setContentView(R.layout.diagnose_typenschild_activity);

        // Taken before the demo-mode check below, which sends the request through this object.
        bCom = BluetoothCommunication.getInstance(getApplicationContext());

        getSupportActionBar().setTitle(getResources().getString(R.string.typenschild));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hidden at first so demo mode never shows it; the live branch makes it visible only after
        // sending the request.
        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);

        // find GUI objects
        this.softwareTextView = findViewById(R.id.softwareversionDetailLabel);
        this.harwareTextView = findViewById(R.id.hardwareversionDetailLabel);
        this.spannungTextView = findViewById(R.id.spannungDetailLabel);
        this.pruefnameTextView = findViewById(R.id.pruefernameDetailLabel);
        this.pruefdatumTextView = findViewById(R.id.pruefdatumDetailLabel);
        this.pruefzeitTextView = findViewById(R.id.pruefzeitDetailLabel);
        this.seriennummerTextView = findViewById(R.id.seriennummerDetailLabel);
        this.projektnummerTextView = findViewById(R.id.projektnummerDetailLabel);

        this.adveinfahrendTextView = findViewById(R.id.adveinDetailLabel);
        this.advausfahrendTextView = findViewById(R.id.advausDetailLabel);
        this.dichtschließschritteTextView = findViewById(R.id.dichtschließschritteDetailLabel);
        this.schließkrafteinfahrendTextView = findViewById(R.id.schließkrafteinDetailLabel);
        this.schließkraftausfahrendTextView = findViewById(R.id.schließkraftausDetailLabel);
        this.failsafepositionTextView = findViewById(R.id.failsafepositionDetailLabel);
        this.splitrangelowTextView = findViewById(R.id.splitrangelowDetailLabel);
        this.splitrangehighTextView = findViewById(R.id.splitrangehighDetailLabel);
        this.maxmotorstromTextView = findViewById(R.id.maxmotorstromDetailLabel);



        // Stores this activity in the helper before the Bluetooth request below is sent.
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;

        // The demo flag is read from the helper once, at creation, to pick live data or sample
        // values.
        if(!BluetoothCommunicationHelper.getInstance().isDemoMode)
        {
            bCom.makeChange("0",this);
            spinner.setVisibility(View.VISIBLE);
        }
        else setLabelsDemo();


        // The handler is registered under this exact string, so the label refresh runs only when a
        // notification with the same name is posted.
        NotificationCenter.defaultCenter().addFucntionForNotification("Typenschilddaten anzeigen",
            new Runnable() {
                @Override
                public void run() {
                    // A Handler on the main looper lets the view changes run on the UI thread even
                    // if the notification arrives on another thread.
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            // Clears the not-touchable flag so the window takes touch input again
                            // after loading.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            spinner.setVisibility(View.GONE);
                        }
                    });

                    // Reads the TypenschildData singleton and writes every label. This call is not
                    // inside the posted Runnable, so it runs on whichever thread runs the
                    // notification.
                    setLabels();
                }
            }
        );

    }

    /**
     * Fixed sample values, written as display text with units already attached, so no kN suffix is
     * added here.
     */
    private void setLabelsDemo()
    {
        softwareTextView.setText("03.04.00");
        harwareTextView.setText("2.0");
        spannungTextView.setText("24V AC/DC");
        pruefnameTextView.setText("default");
        pruefdatumTextView.setText("0.1.00");
        pruefzeitTextView.setText("00:00:00");
        seriennummerTextView.setText("0");
        projektnummerTextView.setText("COMMON");

        adveinfahrendTextView.setText("0");
        advausfahrendTextView.setText("12");
        dichtschließschritteTextView.setText("106");
        schließkrafteinfahrendTextView.setText("-5,5kN");
        schließkraftausfahrendTextView.setText("+5,5kN");
        failsafepositionTextView.setText("102");
        splitrangelowTextView.setText("0");
        splitrangehighTextView.setText("100");
        maxmotorstromTextView.setText("0");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar up arrow, enabled in onCreate, acts like the back button. The item is
        // still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }


    /**
     * fill the labels with the values from TypenschildData
     */
    public void setLabels() {

        // Each label reads one key from the map returned by getTD(). The empty-string prefix turns
        // any value into text, so a missing key shows as "null".
        TypenschildData data = TypenschildData.getInstance();

        softwareTextView.setText(""+data.getTD().get("software"));
        harwareTextView.setText(""+data.getTD().get("hardware"));
        spannungTextView.setText(""+data.getTD().get("spannung"));
        pruefnameTextView.setText(""+data.getTD().get("pruefname"));
        pruefdatumTextView.setText(""+data.getTD().get("pruefdatum"));
        pruefzeitTextView.setText(""+data.getTD().get("pruefzeit"));
        seriennummerTextView.setText(""+data.getTD().get("seriennummer"));
        projektnummerTextView.setText(""+data.getTD().get("projektnummer"));

        adveinfahrendTextView.setText(""+data.getTD().get("adveinfahrend"));
        advausfahrendTextView.setText(""+data.getTD().get("advausfahrend"));
        dichtschließschritteTextView.setText(""+data.getTD().get("dichtschließschritte"));
        // Only the two closing-force values get a unit: a stored value of 5.5 is shown as "5.5kN".
        schließkrafteinfahrendTextView.setText( data.getTD().get("schließkrafteinfahrend")+"kN");
        schließkraftausfahrendTextView.setText(data.getTD().get("schließkraftausfahrend")+"kN");
        failsafepositionTextView.setText(""+data.getTD().get("failsafeposition"));
        splitrangelowTextView.setText(""+data.getTD().get("splitrangelow"));
        splitrangehighTextView.setText(""+data.getTD().get("splitrangehigh"));
        maxmotorstromTextView.setText(""+data.getTD().get("maxmotorstrom"));

    }



}
