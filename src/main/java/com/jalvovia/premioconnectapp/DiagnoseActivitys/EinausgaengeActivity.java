/*
 * Shows the state of a device's analog input and output, two three-point inputs, four relay views,
 * inner temperature and supply voltage. onCreate registers the screen with
 * BluetoothCommunicationHelper and binds the text views. It then either sends the request "i"
 * through the shared BluetoothCommunication and shows the spinner, or fills fixed demo values in
 * demo mode. Two named NotificationCenter callbacks complete the request on the main thread: one
 * hides the spinner and fills the labels from the DiagnoseData map, and the other hides it and
 * shows a login dialog. Relay and three-point texts come from hex bitmasks whose set bits decide
 * the text each view gets.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;

import java.util.ArrayList;
import java.util.Objects;

public class EinausgaengeActivity extends AppCompatActivity {

    /**
     * Tag für die Klasse.
     */
    public static final String TAG = EinausgaengeActivity.class.getSimpleName();

    /**
     * Ladeanzeige.
     */
    private ProgressBar spinner;

    /**
     * Shared instance obtained with the application context, so it does not hold on to this
     * activity.
     */
    private BluetoothCommunication bCom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this screen's tag in the shared helper singleton. The activity instance itself is
        // stored there a few lines below.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        setContentView(R.layout.diagnose_einausgaenge_activity);
        bCom = BluetoothCommunication.getInstance(getApplicationContext());
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = this;

        ActionBar actionBar = getSupportActionBar();

        /*set actionbar title*/
        actionBar.setTitle(getResources().getString(R.string.einausgaenge));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);

        // The views must be bound before the branch below, because setLabelsDemo writes them at
        // once and the notification callbacks write them later.
        analogEin = findViewById(R.id.analogeingangDetailLabel);
        analogAus = findViewById(R.id.analogausgangDetailLabel);
        dreiPunktEingang1 = findViewById(R.id.dreipunkteingangDetailLabel1);
        dreiPunktEingang2 = findViewById(R.id.dreipunkteingangDetailLabel2);
        relai1 = findViewById(R.id.relaiskarteDetailLabel1);
        relai2 = findViewById(R.id.relaiskarteDetailLabel2);
        relai3 = findViewById(R.id.relaiskarteDetailLabel3);
        relai4 = findViewById(R.id.relaiskarteDetailLabel4);
        temperaturInnen = findViewById(R.id.temperaturinnen);
        Versorgungsspannung = findViewById(R.id.versorgungsspannung);

        if(!BluetoothCommunicationHelper.getInstance().isDemoMode) {
            // Passes this activity along with the request. The spinner stays visible until one of
            // the two callbacks below hides it.
            bCom.makeChange("i", this);
            spinner.setVisibility(View.VISIBLE);
        }
        else {
            setLabelsDemo();
        }

        // The callbacks are registered by name string after the request is sent. The label
        // callback fills the views from DiagnoseData.
        NotificationCenter.defaultCenter()
                .addFucntionForNotification(
                        "Ein und Ausgänge anzeigen",
                        new Runnable() {

                            @Override
                            public void run() {

                                // Posts to the main looper so that the view changes run on the UI
                                // thread, whichever thread raises the notification.
                                android.os.Handler handler = new android.os.Handler(getApplicationContext().getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        // Clearing FLAG_NOT_TOUCHABLE lets the window take touches
                                        // again; clearing a flag that is not set changes nothing.
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        spinner.setVisibility(View.GONE);
                                        setLabels();
                                    }
                                });
                            }
                        });

        NotificationCenter.defaultCenter()
                .addFucntionForNotification(
                        "PleaseLoginEinausgaengeActivity",
                        new Runnable() {

                            @Override
                            public void run() {

                                // Same main-thread hand-off as above, ending in the login dialog
                                // instead of the labels.
                                android.os.Handler handler = new android.os.Handler(getApplicationContext().getMainLooper());
                                handler.post(new Runnable() {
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
     * View für den Analogeingang.
     */
    TextView analogEin;

    /**
     * View für den Analogausgang.
     */
    TextView analogAus;

    /**
     * View für den 3PunktEingang1.
     */
    TextView dreiPunktEingang1;

    /**
     * View für den 3PunktEingang2.
     */
    TextView dreiPunktEingang2;

    /**
     * View für den Relais 1.
     */
    TextView relai1;

    /**
     * View für den Relais 2.
     */
    TextView relai2;

    /**
     * View für den Relais 3.
     */
    TextView relai3;

    /**
     * View für den Relais 4.
     */
    TextView relai4;

    /**
     * View für die Temperatur innen.
     */
    TextView temperaturInnen;

    /**
     * View für die Versorgungsspannung.
     */
    TextView Versorgungsspannung;

    /**
     * Fixed sample values for demo mode. The second three-point view is left empty and no
     * Bluetooth request is sent.
     */
    private void setLabelsDemo() {
        analogEin.setText("Yin = 7,04V");
        analogAus.setText("Yout = 7,26V");
        dreiPunktEingang1.setText("Up = off");
        dreiPunktEingang2.setText("");
        relai1.setText("R1 = off");
        relai2.setText("R2 = off");
        relai3.setText("R3 = off");
        relai4.setText("R4 = off");
        temperaturInnen.setText("35 °C");
        Versorgungsspannung.setText("24,6V");
    }

    // Zurück zur vorherigen Activity.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) arrow goes back like the back button. The super result is still returned
        // for every item.
        switch(item.getItemId()) {
            case android.R.id.home:
                // back button
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setzt die Information aus der DD in den Views.
     */
    public void setLabels() {

        // The helper methods below take this instance as a parameter, but every value is read
        // through the static getDD map.
        DiagnoseData diagnoseData = DiagnoseData.getInstance();

        // Um Fehler zu vermeiden:
        if(DiagnoseData.getDD().get("92") != null){
            analogEin.setText(DiagnoseData.getDD().get("92").toString());
        }

        if(DiagnoseData.getDD().get("93") != null){
            analogAus.setText(Objects.requireNonNull(DiagnoseData.getDD().get("93")).toString());
        }

        if(DiagnoseData.getDD().get("90") != null){
            // The unit suffix is appended to whatever text the map holds for this key.
            temperaturInnen.setText(DiagnoseData.getDD().get("90").toString() + "C°");
        }

        if(DiagnoseData.getDD().get("95") != null){
            Versorgungsspannung.setText(DiagnoseData.getDD().get("95").toString());
        }

        setRelaisTextView(diagnoseData);
        setdreiPunkt(diagnoseData);
    }

    /**
     * Reversiert das Array von Chars.
     * @param a Array, welches revesiert werden soll.
     * @param n Länge des Arrays.
     * @return Das revertierte Array.
     */
    static char[] reverse(char[] a, int n)
    {
        // Writes a[i] to b[n-1-i], so "1011" becomes "1101". n must not exceed a.length, and n = 0
        // returns an empty array.
        char[] b = new char[n];
        int j = n;
        for (int i = 0; i < n; i++) {
            b[j - 1] = a[i];
            j = j - 1;
        }
        return b;
    }

    /**
     * Setzt die Texte für die Relais.
     * @param diagnoseData Die Diagnosedaten.
     */
    private void setRelaisTextView(DiagnoseData diagnoseData){
        // Defaults to "0" when key 76 is missing. That gives no set bits, so the first view shows
        // the norelaiset text.
        String relaisSetDesDD = "0";
        if(DiagnoseData.getDD().get("76") != null) {
            relaisSetDesDD = DiagnoseData.getDD().get("76").toString();
            // The H suffix is removed so that the value can be parsed as plain hex.
            relaisSetDesDD = relaisSetDesDD.replace("H", "");
        }


        ArrayList<Integer> relaisEingesetzte = new ArrayList<Integer>();
        TextView[] Relais = {
                relai1, relai2, relai3, relai4,
        };

        // Parses the mask as hex: "0BH" → "0B" → 11 → "1011". Input that is not hex, or that is
        // above 7FFFFFFF, throws NumberFormatException out of setLabels.
        int decimal = Integer.parseInt(relaisSetDesDD,16);
        // Die Relais werden in Binärzahlen dargestellt
        String binary = Integer.toBinaryString(decimal);

        char[] binaryChar = binary.toCharArray();
        // After the reversal, index i holds bit i with the lowest bit first, so position i+1 means
        // bit i is set. For 11 that gives positions 1, 2 and 4.
        binaryChar = reverse(binaryChar, binaryChar.length);
        for(int i = 0; i < binaryChar.length; i++){
            if(binaryChar[i] == '1'){
                relaisEingesetzte.add(i+1);
            }
        }
        // 0 marks the case where no bit is set and is handled by case 0 below.
        if(relaisEingesetzte.size() == 0){
            relaisEingesetzte.add(0);
        }

        // counter is the next free view. Each matched position from 1 to 8 fills one view in
        // order, so for 1, 2, 4 the views relai1..relai3 get the Relais 1, 2 and 4 texts and
        // relai4 keeps its text. Positions above 8 are skipped by continue without using a view,
        // and positions left once all four views are used are not shown.
        int counter = 0;
        for(int i : relaisEingesetzte){
            if(counter == Relais.length){
                break;
            }
            switch (i){
                case 0:
                    Relais[counter].setText(getResources().getString(R.string.norelaiset));
                    break;
                case 1:
                    Relais[counter].setText("Relais " + i + " (Position)");
                    break;
                case 2:
                    Relais[counter].setText("Relais " + i + " (Position)");
                    break;
                case 3:
                    Relais[counter].setText("Relais " + i + " (Warnung)");
                    break;
                case 4:
                    Relais[counter].setText("Relais " + i + " (keine Störung)");
                    break;
                case 5:
                    Relais[counter].setText("LED 1");
                    break;
                case 6:
                    Relais[counter].setText("LED 2");
                    break;
                case 7:
                    Relais[counter].setText("");
                    break;
                case 8:
                    Relais[counter].setText("");
                    break;
                default:
                    continue;
            }
            counter++;
        }
    }

    /**
     * Setzt die Texte für die 3-Punkt-Eingänge.
     * @param diagnoseData Die Diagnosedaten.
     */
    private void setdreiPunkt(DiagnoseData diagnoseData){
        // Defaults to "0" when key 99 is missing, which leads to the keinbinärgesetzt text on the
        // first view.
        String dreiPunktEingesetztDesDD = "0";

        if(DiagnoseData.getDD().get("99") != null) {
            dreiPunktEingesetztDesDD = DiagnoseData.getDD().get("99").toString();
            dreiPunktEingesetztDesDD = dreiPunktEingesetztDesDD.replace("H", "");
        }

        ArrayList<Integer> dreiPunktEingang = new ArrayList<>();

        TextView[] dreipunktEingangArray = {
                dreiPunktEingang1, dreiPunktEingang2
        };

        // The same hex-to-bit-position decoding as for the relays, including the
        // NumberFormatException on input that is not hex.
        int decimal = Integer.parseInt(dreiPunktEingesetztDesDD,16);
        // Die Eingänge werden in Binärzahlen dargestellt
        String binary = Integer.toBinaryString(decimal);
        char[] binaryChar = binary.toCharArray();
        binaryChar = reverse(binaryChar, binaryChar.length);
        for(int i = 0; i < binaryChar.length; i++){
            if(binaryChar[i] == '1'){
                dreiPunktEingang.add(i+1);
            }
        }
        if(dreiPunktEingang.size() == 0){
            dreiPunktEingang.add(0);
        }
        // Position 1 takes a view without setting text. Positions 2–6 clear theirs, and 7 and 8
        // get dreipunktab and dreipunktauf. Example: "C0H" → 192 → "11000000" → positions 7 and 8
        // → input 1 shows dreipunktab, input 2 shows dreipunktauf. Positions left once both views
        // are used are not shown.
        int counter = 0;
        for(int i : dreiPunktEingang){
            if(counter == dreipunktEingangArray.length){
                break;
            }
            switch (i){
                case 1:
                    break;
                case 2:
                    dreipunktEingangArray[counter].setText("");
                    break;
                case 3:
                    dreipunktEingangArray[counter].setText("");
                    break;
                case 4:
                    dreipunktEingangArray[counter].setText("");
                    break;
                case 5:
                    dreipunktEingangArray[counter].setText("");
                    break;
                case 6:
                    dreipunktEingangArray[counter].setText("");
                    break;
                case 7:
                    dreipunktEingangArray[counter].setText(getResources().getString(R.string.dreipunktab));
                    break;
                case 8:
                    dreipunktEingangArray[counter].setText(getResources().getString(R.string.dreipunktauf));
                    break;
                case 0:
                    // Only the first view gets this text. The second view keeps whatever it showed
                    // before.
                    dreipunktEingangArray[counter].setText(getResources().getString(R.string.keinbinärgesetzt));
                    break;
                default:
                    continue;
            }
            counter++;
        }
    }

    /**
     * Returns null if called before onCreate has bound the view.
     */
    public ProgressBar getSpinner() {
        return spinner;
    }

    /**
     * Inflates custompleaselogin as the whole dialog content, with no parent view.
     * setCancelable(false) means back presses and outside taps do not close it, so only OK
     * dismisses it.
     */
    public void pleaseLoginAlert() {

        LayoutInflater inflaterCustomTitle = LayoutInflater.from(this);
        View layoutCustomTitle = inflaterCustomTitle.inflate(R.layout.custompleaselogin, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(layoutCustomTitle);
        dialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

}
