/*
 * Shows an actuator's diagnostic status screen, filled either from values read over Bluetooth or
 * from fixed demo texts. In live mode, onCreate sends the request "i" through
 * BluetoothCommunication and shows the spinner. When the "Statusmeldungen anzeigen" notification
 * fires, the observer hides the spinner and calls setLabels. setLabels reads hex strings from the
 * DiagnoseData map and decodes each one into bit positions, which pick a label text and may switch
 * on a fault LED. The field akutelleStörmeldung is shared between the fault decoder, the demo
 * cycle button and showHelpActivity, and it selects which help screen the info button opens.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.AusserhalbVerfahrenswegActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.BlockadeActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.KeinInitlaufActivity;
import com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys.UeberhuberkanntActivity;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Statusmeldungen
 */
public class StatusmeldungenActivity extends AppCompatActivity {

    /**
     * Simple class name; onCreate writes it into BluetoothCommunicationHelper.aktuelleActivity to
     * mark this screen as the current one.
     */
    public static final String TAG = StatusmeldungenActivity.class.getSimpleName();

    //UI
    TextView statusStörmeldung;
    TextView statusFunktionskontrolle;
    TextView statusAußerhalbDerSpez;
    TextView statusWartung;
    TextView statusIntern;
    TextView heizung;
    TextView module;
    TextView aktuellesHystereseband;

    /**
     * statusONLED is made visible in onCreate, and the four fault LEDs start invisible there. The
     * decoders only ever set a fault LED to VISIBLE, when their value has a bit set, and nothing
     * in this class hides one again.
     */
    ImageView statusONLED;
    ImageView statusStörmeldungLED;
    ImageView statusFunktionskontrolleLED;
    ImageView statusAußerhalbDerSpezLED;
    ImageView statusWartungLED;


    /**
     * Shown only in demo mode, where each click steps akutelleStörmeldung through the five demo
     * fault texts.
     */
    Button switchStörmeldungButton;
    /**
     * Opens the help screen that matches akutelleStörmeldung; setStatusStörmeldung shows or hides
     * it depending on which fault bit was decoded last.
     */
    ImageButton infoStörmeldungButton;

    /**
     * Shared Bluetooth singleton; onCreate uses it to send the status request.
     */
    private BluetoothCommunication bCom;
    private ProgressBar spinner;

    /**
     * Fault index read by showHelpActivity: 1 is overstroke, 2 is outside the travel range, 3 is
     * blockade, 4 is no initialisation run, and 0 means no help page. As an int field it starts at
     * 0.
     */
    int akutelleStörmeldung;

    // Getter for showing wait to complete and block the window
    public ProgressBar getSpinner() {

        // Returns the wait indicator of this instance, which onCreate also publishes as
        // aktuelleActivityInstance in BluetoothCommunicationHelper.
        return spinner;
    }

    /**
     * Create the Activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the current activity in the helper singleton before the layout
        // is set.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;


        setContentView(R.layout.diagnose_statusmeldungen_activity);
        // The singleton is obtained with the application context rather than the activity itself.
        bCom = BluetoothCommunication.getInstance(this.getApplicationContext());
        // Publishes this instance so the helper singleton can reach the active screen.
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;

        this.getSupportActionBar().setTitle(StatusmeldungenActivity.this.getResources().getString(R.string.statusmeldung));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.progressBar);
        // Hidden until a Bluetooth request is actually sent in live mode.
        spinner.setVisibility(View.GONE);

        //Button
        switchStörmeldungButton = findViewById(R.id.switchStörmeldungButton);
        infoStörmeldungButton = findViewById(R.id.infoStörmeldungButton);

        // Demo-only cycling through fault indices 0 to 4.
        switchStörmeldungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 4 the index is reset to -1, so the pre-increment below wraps it to 0. For
                // example 3 becomes 4, and 4 becomes 0 instead of 5.
                if(akutelleStörmeldung==4) { akutelleStörmeldung=-1;}
                setDemoStatusStoermeldung(++akutelleStörmeldung);
            }
        });

        // Whether a help screen opens depends on akutelleStörmeldung at the moment of the click.
        infoStörmeldungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpActivity();
            }
        });



        // TextViews
        statusStörmeldung = findViewById(R.id.statusstörmeldung);
        statusFunktionskontrolle = findViewById(R.id.statusfunktionkontrolle);
        statusAußerhalbDerSpez = findViewById(R.id.statusaußerhalbderspez);
        statusWartung = findViewById(R.id.statuswartung);
        statusIntern = findViewById(R.id.statusintern);
        heizung = findViewById(R.id.heizung);
        module = findViewById(R.id.module);
        aktuellesHystereseband = findViewById(R.id.akthysterese);

        //Image part
        statusONLED = findViewById(R.id.statusONLED);
        statusStörmeldungLED = findViewById(R.id.statusstörmeldungLED);
        statusFunktionskontrolleLED = findViewById(R.id.statusFunktionskontrolleLED);
        statusAußerhalbDerSpezLED = findViewById(R.id.statusaußerhalbderspezLEd);
        statusWartungLED = findViewById(R.id.statusWartungLED);
        // Initial LED state: power LED on, all four fault LEDs off until decoded values say
        // otherwise.
        statusONLED.setVisibility(View.VISIBLE);
        statusStörmeldungLED.setVisibility(View.INVISIBLE);
        statusFunktionskontrolleLED.setVisibility(View.INVISIBLE);
        statusAußerhalbDerSpezLED.setVisibility(View.INVISIBLE);
        statusWartungLED.setVisibility(View.INVISIBLE);


        //values from ble, or fixed values in demomode
        if(!BluetoothCommunicationHelper.getInstance().isDemoMode == true) {
            switchStörmeldungButton.setVisibility(View.GONE);
            // Sends the request "i". The spinner stays visible until one of the two observers
            // below hides it on the main looper.
            bCom.makeChange("i", this);
            spinner.setVisibility(View.VISIBLE);
        } else {
            switchStörmeldungButton.setVisibility(View.VISIBLE);
            // Demo mode starts at fault index 0 ("no fault") and fills the other labels with fixed
            // texts. The heating label is not set here.
            setDemoStatusStoermeldung(0);
            aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.nullfünf));
            module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.ohne));
            statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.DSPaktiv));
            statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keinWartungErforderlich));
            statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.allesimgültigenbereich));
            statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keineFunktionskontrolleErforderlich));
        }

        //Observer
        NotificationCenter.defaultCenter().addFucntionForNotification("Statusmeldungen anzeigen", new Runnable() {
            @Override
            public void run() {
                // The runnable may be called off the UI thread, so the spinner and window flag are
                // changed through a Handler on the main looper.
                Handler h = new Handler(getApplicationContext().getMainLooper());
                h.post(new Runnable() {

                    public void run()
                    {
                        // Removes FLAG_NOT_TOUCHABLE so the window accepts touches again once data
                        // has arrived.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);

                    }
                });
                // Runs directly on the thread that delivered the notification, independently of
                // the posted runnable above.
                setLabels();
            }
        });


        // Observer for a login-required answer: it unblocks the window, hides the spinner and
        // shows the modal login dialog on the main looper.
        NotificationCenter.defaultCenter().addFucntionForNotification("PleaseLoginStatusmeldungenActivity", new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler(getApplicationContext().getMainLooper());
                h.post(new Runnable() {

                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);
                        pleaseLoginAlert();

                    }
                });
            }

        });
    }

    /**
     * Maps akutelleStörmeldung 1 to 4 to a help activity and writes the matching fault text back
     * into the label first. For 0 or any other value the intent stays null and nothing starts.
     */
    private void showHelpActivity() {
        Intent hilfeStoerungAnzeigen = null;
        switch (akutelleStörmeldung) {

            case 1:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Überhuberkannt));
                hilfeStoerungAnzeigen = new Intent(this, UeberhuberkanntActivity.class);
                break;

            case 2:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.AußerhalbVerfahrensweges));
                hilfeStoerungAnzeigen = new Intent(this, AusserhalbVerfahrenswegActivity.class);
                break;

            case 3:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Blockade));
                hilfeStoerungAnzeigen = new Intent(this, BlockadeActivity.class);
                break;

            case 4:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keinInitlauf));
                hilfeStoerungAnzeigen = new Intent(this, KeinInitlaufActivity.class);
                break;
        }

        if (hilfeStoerungAnzeigen !=null) {
            startActivity(hilfeStoerungAnzeigen);
        }
    }

    /**
     * Demo helper: it stores the index first, so showHelpActivity later opens the matching help
     * page, then shows that index's text. The index-to-text mapping for 1 to 4 is the same one
     * showHelpActivity uses; values outside 0 to 4 are stored but change no text.
     */
    private void setDemoStatusStoermeldung(int indexShow) {

        akutelleStörmeldung = indexShow;
        switch (indexShow) {

            case 0:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keineStörungErkannt));
                break;

            case 1:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Überhuberkannt));
                break;

            case 2:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.AußerhalbVerfahrensweges));
                break;

            case 3:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Blockade));
                break;

            case 4:
                statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keinInitlauf));
                break;

            default:
                break;
        }
    }

    /**
     * OptionItemSelected(MenuItem)
     * handle the backbutton in Toolbar
     * @param item MuneItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow acts like the system back button; the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Updates only the labels whose key is present in DiagnoseData.getDD(). A missing key leaves
     * that label's previous or demo text unchanged. Every setter reads its value again from
     * getDD() by key.
     */
    public void setLabels() {

        //get values
        DiagnoseData dd = DiagnoseData.getInstance();

        //102=Störmeldung anstehend
        /*
         * no bit set= Keine störung erkannt
         * bit 1=Kein initlauf erkannt
         * bit 2= Y-Signal ungültig
         * bit 3= Blockade erkannt
         * bit 4=Außerhalb des Verfahrnsweges
         * bit 5=Motorfehler
         * bit 6=Potifehler
         * bit 7= Überhub erkannt
         * bit 8=Vollhub zu Gering
         */

        if(DiagnoseData.getDD().get("102") !=null) {
            // Key 102 drives the fault label, the info button, akutelleStörmeldung and the fault
            // LED.
            setStatusStörmeldung(dd);

        }

        /*106=Funktionskontrolle anstehend
         */
        if(DiagnoseData.getDD().get("106") !=null) {
            // Key 106 drives the function-check label and LED.
            setStatusFunktionskontrolle(dd);
        }


        /*103=Außhalb der Spez: Anstehender Fehler
         */
        if(DiagnoseData.getDD().get("103") !=null) {
            // Key 103 drives the out-of-specification label and LED.
            setStatusaußerhalbDerSpez(dd);
        }

                /*104=Wartung anstehend
         */
        if(DiagnoseData.getDD().get("104") !=null) {
            // Key 104 drives the maintenance label and LED.
            setStatusWartung(dd);
        }

                /*107=STatus Interne diagnostic
         */
        if(DiagnoseData.getDD().get("107") !=null) {
            // Key 107 drives the internal diagnosis label; it has no LED.
            setStatusIntern(dd);
        }

                /*98=Modulbelegung lesen
         */
        if(DiagnoseData.getDD().get("98") !=null) {
            // Key 98 is decoded as a hex bit field into the module label.
            setModule(dd);
        }


        //101=Akt. Hystereseband z.B. 05,10,...
        if(DiagnoseData.getDD().get("101") !=null) {
            // Key 101 is a plain step number, not a bit field.
            setHysterese(dd);
        }

                /*96=Heizung: 0=off, otherwise on
         */
        if(DiagnoseData.getDD().get("96") !=null) {
            // Key 96 only distinguishes off from on.
            setHeizung(dd);
        }

    }

    /**
     * Compares the stored text to exactly "0": "0" shows off, and any other text, such as "1" or
     * "00", shows on.
     */
    private void setHeizung(DiagnoseData dd) {

        String hexValue = DiagnoseData.getDD().get("96").toString();

        if(hexValue.equals("0")) {
            heizung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.off));
        } else {
            heizung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.on));
        }
    }

    /**
     * Parses the value as a decimal step number 0 to 5 and maps it to a band label. For example
     * "4" shows the sechs string. Other numbers leave the label unchanged, and non-numeric text
     * makes parseInt throw NumberFormatException.
     */
    private void setHysterese(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("101").toString();
        int steps = Integer.parseInt(hexValue);

        switch(steps) {
            case 0:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.nullfünf));
                break;

            case 1:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.eins));
                break;

            case 2:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.zwei));
                break;

            case 3:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.drei));
                break;

            case 4:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.sechs));
                break;

            case 5:
                aktuellesHystereseband.setText(StatusmeldungenActivity.this.getResources().getString(R.string.zehn));
                break;

            default:
                break;
        }
    }

    /**
     * Decodes key 98 as a hex bit field. The "H" suffix is stripped, the rest is parsed base 16
     * and converted to binary, and the digits are reversed so index 0 is the least significant
     * bit. Each '1' at index p records position p+1. Example: "0AH" gives "0A", which is 10,
     * binary "1010", reversed "0101", so positions 2 and 4. The label is set once per position, so
     * it ends on the highest one (busmodule).
     */
    private void setModule(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("98").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        // An empty or non-hex remainder makes parseInt throw NumberFormatException, which this
        // method does not catch.
        int dezimalValue = Integer.parseInt(newValue,16);
        // toBinaryString has no leading zeros, so the array holds only as many digits as the
        // highest set bit needs.
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        // For a value of 0 the binary string is "0", no position is collected, and the 0 marker
        // selects the "none" text.
        if(failureBit.size()==0) { failureBit.add(0);}

        // Positions are visited in ascending order and each one overwrites the label. Only the
        // highest listed position stays visible; positions above 8 hit default and keep the
        // earlier text.
        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {
                case 0:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.ohne));
                    break;
                case 1:
                    // Position 1, the lowest bit, is labelled "bit 8", and positions 2 and 3 count
                    // down to "bit 7" and "bit 6".
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.bit) + " 8");
                    break;
                case 2:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.bit) +" 7");
                    break;
                case 3:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.bit) +" 6");
                    break;
                case 4:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.busmodule));
                    break;
                case 5:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.rs232interface));
                    break;
                case 6:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.signal));
                    break;
                case 7:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.yout));
                    break;
                case 8:
                    module.setText(StatusmeldungenActivity.this.getResources().getString(R.string.relais));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same hex-to-bit-position decoding as setModule, for key 107. The 0 marker means no bit is
     * set and shows the DSP-active text. Example: "05H" is 5, binary "101", so positions 1 and 3,
     * and the label ends on the watchdog text.
     */
    private void setStatusIntern(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("107").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        int dezimalValue = Integer.parseInt(newValue,16);
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        // Ensures the switch runs at least once so a zero value still resets the label to its
        // default text.
        if(failureBit.size()==0) { failureBit.add(0);}

        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {
                case 0:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.DSPaktiv));
                    break;
                case 1:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.DSPMittelwertbildungAktiv));
                    break;
                case 2:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.großeSchwankungen));
                    break;
                case 3:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.watchdogGekommen));
                    break;
                case 4:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 5:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.EEPROMSektion0));
                    break;
                case 6:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.EEPROMSektion1));
                    break;
                case 7:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.EEPROMSektion2));
                    break;
                case 8:
                    statusIntern.setText(StatusmeldungenActivity.this.getResources().getString(R.string.EEPROMSektion5));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes key 104 the same way as setModule. Positions 1 to 3 name maintenance causes and 4 to
     * 8 set the empty string. Example: "06H" is 6, binary "110", so positions 2 and 3, and the
     * label ends on the encoder-slide text.
     */
    private void setStatusWartung(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("104").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        int dezimalValue = Integer.parseInt(newValue,16);
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        if(failureBit.size()==0) { failureBit.add(0);}

        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {
                case 0:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keinWartungErforderlich));
                    break;
                case 1:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.MotortLaufzeitüberschritten));
                    break;
                case 2:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.ElkoLebenszeitÜberschritten));
                    break;
                case 3:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.KodierschlittenVerdreckt));
                    break;
                case 4:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 5:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 6:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 7:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 8:
                    statusWartung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                default:
                    break;
            }
        }

        // The first entry is 0 only when the value had no bit set, so the LED is switched on for
        // any set bit. The change is posted to the main looper.
        if((Integer) failureBit.get(0) != 0) {
            Handler h = new Handler(getApplicationContext().getMainLooper());
            h.post(new Runnable() {

                public void run()
                {
                    statusWartungLED.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Decodes key 103 the same way as setModule into an out-of-specification text. Example: "18H"
     * is 24, binary "11000", so positions 4 and 5, and the label ends on the creep-speed text.
     */
    private void setStatusaußerhalbDerSpez(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("103").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        int dezimalValue = Integer.parseInt(newValue,16);
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        if(failureBit.size()==0) { failureBit.add(0);}

        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {
                case 0:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.allesimgültigenbereich));
                    break;
                case 1:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.beidekraftschalterbetätigt));
                    break;
                case 2:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.youteingefroren));
                    break;
                case 3:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.betriebsspannungzuhoch));
                    break;
                case 4:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.interneTemptZuHoch));
                    break;
                case 5:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.schleichfahrt));
                    break;
                case 6:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.edManagement));
                    break;
                case 7:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Überhuberkannt));
                    break;
                case 8:
                    statusAußerhalbDerSpez.setText(StatusmeldungenActivity.this.getResources().getString(R.string.eepromlesefehler));
                    break;
                default:
                    break;
            }
        }

        // Any set bit turns the LED on; a zero value leaves it as it was.
        if((Integer) failureBit.get(0) != 0) {
            Handler h = new Handler(getApplicationContext().getMainLooper());
            h.post(new Runnable() {

                public void run()
                {
                    statusAußerhalbDerSpezLED.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Decodes key 106 the same way as setModule. Only positions 2 to 4 have their own texts, and
     * the other positions set the empty string. Example: "02H" is 2, so position 2 shows the
     * blockade text.
     */
    private void setStatusFunktionskontrolle(DiagnoseData dd) {
        String hexValue = DiagnoseData.getDD().get("106").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        int dezimalValue = Integer.parseInt(newValue,16);
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        if(failureBit.size()==0) { failureBit.add(0);}

        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {
                case 0:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keineFunktionskontrolleErforderlich));
                    break;
                case 1:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 2:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Blockade));
                    break;
                case 3:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Handradbetätigungerkannt));
                    break;
                case 4:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Vorortsteuerungaktiviert));
                    break;
                case 5:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 6:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 7:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                case 8:
                    statusFunktionskontrolle.setText(StatusmeldungenActivity.this.getResources().getString(R.string.empty));
                    break;
                default:
                    break;
            }
        }

        // The LED is turned on for any set bit, including bits whose label text is empty.
        if((Integer) failureBit.get(0) != 0) {
            Handler h = new Handler(getApplicationContext().getMainLooper());
            h.post(new Runnable() {

                public void run()
                {
                    statusFunktionskontrolleLED.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    // reverse the order of the first n chars
    static char[] reverse(char[] a, int n)
    {
        // Copies a[i] to b[n-1-i], so the last character of the input becomes the first. Example:
        // "1011" becomes "1101". n must not exceed a.length, or a[i] goes out of bounds.
        char[] b = new char[n];

        int j = n;
        for (int i = 0; i < n; i++) {
            b[j - 1] = a[i];
            j = j - 1;
        }
        return b;
    }

    /**
     * Decodes key 102 the same way as setModule. Each position also sets the info button and the
     * help index: position 1 gives 4, 3 gives 3, 4 gives 2 and 7 gives 1, and all others give 0
     * with the button hidden. Only the highest set bit's choice survives. Example: "49H" is 73,
     * binary "1001001", so positions 1, 4 and 7, and the label ends as overstroke with index 1 and
     * the button visible.
     */
    private void setStatusStörmeldung(DiagnoseData dd) {
        // First get binary value of hex
        String hexValue = DiagnoseData.getDD().get("102").toString();
        String newValue = hexValue.replace("H","");

        ArrayList failureBit;
        failureBit = new ArrayList();

        int dezimalValue = Integer.parseInt(newValue,16);
        String binary = Integer.toBinaryString(dezimalValue);

        char[] binaryChar = binary.toCharArray();
        char[] revers;
        revers = reverse(binaryChar, binaryChar.length);
        for(int p = 0; p < revers.length; p++) {
            if(revers[p] == '1') {
                failureBit.add(p+1);
            }
        }

        // With no bit set, position 0 shows "no fault", hides the info button and resets the help
        // index to 0.
        if(failureBit.size()==0) { failureBit.add(0);}

        for(Iterator iterator = failureBit.iterator();iterator.hasNext();) {
            int nextFailure = (int) iterator.next();

            switch(nextFailure) {

                case 0:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keineStörungErkannt));
                    infoStörmeldungButton.setVisibility(View.INVISIBLE);
                    akutelleStörmeldung = 0;
                    break;
                case 1:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.keinInitlauf));
                    infoStörmeldungButton.setVisibility(View.VISIBLE);
                    akutelleStörmeldung = 4;
                    break;
                case 2:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Yinungültig));
                    infoStörmeldungButton.setVisibility(View.INVISIBLE);
                    akutelleStörmeldung = 0;
                    break;
                case 3:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Blockade));
                    infoStörmeldungButton.setVisibility(View.VISIBLE);
                    akutelleStörmeldung = 3;
                    break;
                case 4:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.AußerhalbVerfahrensweges));
                    infoStörmeldungButton.setVisibility(View.VISIBLE);
                    akutelleStörmeldung = 2;
                    break;
                case 5:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Motorfehler));
                    infoStörmeldungButton.setVisibility(View.INVISIBLE);
                    akutelleStörmeldung = 0;
                    break;
                case 6:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Potifehler));
                    infoStörmeldungButton.setVisibility(View.INVISIBLE);
                    akutelleStörmeldung = 0;
                    break;
                case 7:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Überhuberkannt));
                    infoStörmeldungButton.setVisibility(View.VISIBLE);
                    akutelleStörmeldung = 1;
                    break;
                case 8:
                    statusStörmeldung.setText(StatusmeldungenActivity.this.getResources().getString(R.string.Vollhubzugering));
                    infoStörmeldungButton.setVisibility(View.INVISIBLE);
                    akutelleStörmeldung = 0;
                    break;
                default:
                    break;
            }
        }

        // Any set bit turns the fault LED on through the main looper, including faults that have
        // no help page.
        if((Integer) failureBit.get(0) != 0) {
            Handler h = new Handler(getApplicationContext().getMainLooper());
            h.post(new Runnable() {

                public void run()
                {
                    statusStörmeldungLED.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    //Method to show please login alert
    public void pleaseLoginAlert() {

        //get alert view
        View pleaseLoginDialogView = LayoutInflater.from(this).inflate(R.layout.custompleaselogin, null);

        //init Alert
        AlertDialog.Builder pleaseLoginAlert = new AlertDialog.Builder(this);

        //set view to Alert
        pleaseLoginAlert.setView(pleaseLoginDialogView);

        //set Button to dismiss alert
        //set Button to Alert
        pleaseLoginAlert.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        //create and show Alert
        AlertDialog alertDialog = pleaseLoginAlert.create();
        // The builder was made non-cancelable, so back presses and outside taps do not close the
        // dialog; only the OK button's dismiss does. It is shown from the main-looper post in the
        // login observer.
        alertDialog.show();
    }

}
