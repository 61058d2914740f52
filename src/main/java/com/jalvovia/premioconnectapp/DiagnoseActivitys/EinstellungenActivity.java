/*
 * Shows and edits device settings held in the shared DiagnoseData map: percent values, indicator
 * LEDs, groups of selector buttons and eight special-function switches, with info dialogs for each
 * row. Most map values are hex text ending in "H", and their set bits are read least significant
 * first. onCreate wires the views and registers NotificationCenter handlers. Outside demo mode it
 * then sends "i" through BluetoothCommunication.makeChange and shows the spinner until the
 * "Einstellungen anzeigen" handler applies the data. Edits store their values in
 * BluetoothCommunicationHelper fields and then send a one-letter command ("r", "f" or "k").
 * stateAskedForSonderfunc decides whether switch changes made in code also send the
 * special-function byte.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;

import java.util.ArrayList;

public class EinstellungenActivity extends AppCompatActivity {

    /**
     * Also written to aktuelleActivity in onCreate; the handlers later write the literal
     * "EinstellungenActivity", which equals this value because getSimpleName returns the class
     * name.
     */
    public static final String TAG = EinstellungenActivity.class.getSimpleName();
    /**
     * switchList, textList, buttonsist and layoutList are filled by createArrays in the same row
     * order, so index i is the same special-function row in each list and in infoTextArray. Index
     * i also stands for bit value 1 << i of the special-function byte, so index 0 is 1 and index 7
     * is 128.
     */
    ArrayList<Switch>   switchList;
    ArrayList<TextView> textList;
    ArrayList<ImageButton> buttonsist;
    ArrayList<LinearLayout> layoutList;
    /**
     * Seven info buttons, aligned by index with bedienfeldInfoTextArray; they start invisible and
     * disabled until the menu item toggles them.
     */
    ArrayList<ImageButton> bedienfeldInfoButtonArray;

    /**
     * Selector groups of 4, 4, 2, 2, 3, 3, 2 and 2 entries. setButtonsToPosition marks one entry
     * of a group as on, and getCodeForAll is called with the matching group size.
     */
    TextView [] resetLeftButtonArr;
    TextView [] resetRightButtonArr;
    TextView [] YLeftButtonArr;
    TextView [] YMiddleButtonArr;
    TextView [] YRightButtonArr;
    TextView [] MLeftButtonArr;
    TextView [] MMiddleButtonArr;
    TextView [] MRightButtonArr;

    TextView dreiPMod;
    TextView ledthreePointView;
    TextView ResetLeftButton1, ResetLeftButton2, ResetLeftButton3, ResetLeftButton4;
    TextView ResetRightButton1, ResetRightButton2, ResetRightButton3, ResetRightButton4;
    TextView YLeftButton1, YLeftButton2;
    TextView YMiddleButton1, YMiddleButton2;
    TextView YRightButton1, YRightButton2, YRightButton3;
    TextView MLeftButton1, MLeftButton2, MLeftButton3;
    TextView MMiddleButton1, MMiddleButton2;
    TextView MRightButton1, MRightButton2;
    ImageView ledView1, ledView2, ledView3, ledView4, ledView5;

    /**
     * Visible while a request is waiting for its reply; the notification handlers and
     * showFailSafeInfor hide it again.
     */
    private ProgressBar spinner;

    public ProgressBar getSpinner() {
        return spinner;
    }

    TextView topvaluepercent, lowervaluepercent, failsafepercent;
    LinearLayout splitRange, failSafePosition;
    /**
     * String resource ids indexed like the rows of switchList; bedienfeldInfoTextArray below is
     * indexed like bedienfeldInfoButtonArray.
     */
    int[] infoTextArray;
    int[] bedienfeldInfoTextArray;

    /**
     * Gates switchOnCheckedChanged: while false, that listener sends no checked change. It starts
     * false; until the first settings have been applied only a row click sends the byte itself.
     */
    private boolean stateAskedForSonderfunc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diagnose_einstellungen_activity);
        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);
        // The lists must exist before createArrays adds to them.
        switchList = new ArrayList<>();
        textList = new ArrayList<>();
        buttonsist = new ArrayList<>();
        layoutList = new ArrayList<>();
        bedienfeldInfoButtonArray = new ArrayList<>();
        // Registers this instance with the helper singleton, together with the aktuelleActivity
        // name set further down.
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance = EinstellungenActivity.this;
        topvaluepercent = findViewById(R.id.topvaluepercent);
        lowervaluepercent = findViewById(R.id.lowervaluepercent);
        failsafepercent = findViewById(R.id.failsafepercent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run before the demo branch below, which reads ledView1 to ledView5 and the selector
        // arrays assigned in createArrays; called earlier, those fields would be null and throw a
        // NullPointerException.
        createArrays();
        setFailSafeLayoutOnClick();
        setSplitRangeLayoutOnClick();
        // The handlers are registered before the "i" request goes out in the branch below.
        setNotifications();
        BluetoothCommunicationHelper.getInstance().aktuelleActivity = TAG;
        //If Demo mode is on
        if(BluetoothCommunicationHelper.getInstance().isDemoMode){
            // Demo mode fills fixed panel and percent values, sends nothing and leaves the spinner
            // hidden.
            setBedienfeldBUttonsDemo();
            updateEinstellungenDemo();
        }else{
            // The spinner stays visible until a handler hides it: "Einstellungen anzeigen", "Nicht
            // angemeldet" or "PleaseLoginEinstellungenActivity", or showFailSafeInfor.
            BluetoothCommunication.getInstance(getBaseContext()).makeChange("i", this);
            spinner.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "onCreate: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bedienfeld_info_menu, menu);
        // In this screen the item does not disconnect; onOptionsItemSelected uses it to toggle the
        // info buttons.
        menu.findItem(R.id.menu_disconnect).setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow enabled in onCreate behaves like the back key.
                onBackPressed();
                return true;
            case R.id.menu_disconnect:
                swichBedienfeldInfoButtos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips each info button on its own: an enabled button becomes invisible and disabled, a
     * disabled one becomes visible and enabled, and a second press restores the first state. The
     * buttons stay in step only because createArrays starts all of them disabled.
     */
    private void swichBedienfeldInfoButtos() {
        for (ImageButton imageButton : bedienfeldInfoButtonArray) {
            if (imageButton.isEnabled()){
                imageButton.setAlpha(0f);
            }else{
                imageButton.setAlpha(1f);
            }
            imageButton.setEnabled(!imageButton.isEnabled());
        }
    }

    /**
     * Fixed demo state of the panel: the three-point LED green, every selector group on its first
     * entry, and LEDs 2 to 5 cleared.
     */
    private void setBedienfeldBUttonsDemo() {
        ledthreePointView = findViewById(R.id.ledThreePointView);

        ledthreePointView.setEnabled(true);
        ledthreePointView.setBackgroundColor(Color.GREEN);
        dreiPMod = findViewById(R.id.dreiPmod);
        dreiPMod.setText(getResources().getText(R.string.Ansteuerungüberanalogeingestelllt));

        // The second setText replaces the first, so in demo mode dreiPMod always shows the
        // dreiPMod string.
        ledthreePointView.setBackgroundColor(Color.GREEN);
        dreiPMod.setText(getResources().getText(R.string.dreiPMod));

        // ledView1 turns green only when connected; otherwise it keeps its layout background.
        if(BluetoothCommunicationHelper.getInstance().isConnected()){
            ledView1.setBackgroundColor(Color.GREEN);
        }

        setButtonsToPosition(resetLeftButtonArr, 0);
        setButtonsToPosition(resetRightButtonArr, 0);
        setButtonsToPosition(YLeftButtonArr, 0);
        setButtonsToPosition(YMiddleButtonArr, 0);
        setButtonsToPosition(MMiddleButtonArr, 0);
        setButtonsToPosition(MRightButtonArr, 0);
        setButtonsToPosition(YRightButtonArr, 0);
        setButtonsToPosition(MLeftButtonArr, 0);
        ledView2.setBackgroundColor(Color.TRANSPARENT);
        ledView3.setBackgroundColor(Color.TRANSPARENT);
        ledView4.setBackgroundColor(Color.TRANSPARENT);
        ledView5.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds the panel from the received data: the three-point LED and its text from bit 3 of key
     * "100", the eight selector groups from their keys, then LEDs 2 to 5 through setLEDs.
     */
    private void setBedienfeldBUttons() {
        ledthreePointView = findViewById(R.id.ledThreePointView);
        ledthreePointView.setEnabled(true);
        // Gray is the default; only bit 3 of key "100" below turns it green.
        ledthreePointView.setBackgroundColor(Color.GRAY);
        dreiPMod = findViewById(R.id.dreiPmod);
        dreiPMod.setText(getResources().getText(R.string.Ansteuerungüberanalogeingestelllt));

        DiagnoseData.getInstance();
        DiagnoseData.getInstance();
        // A missing key gives the text "null", which fails parseInt; the catch below logs it,
        // zahlenListe stays empty and the LED stays gray.
        String zuEntschlesseln = String.valueOf(DiagnoseData.getDD().get("100")).replace("H", "");

        ArrayList<Integer> zahlenListe = new ArrayList<>();
        try {
            // Worked example: "6H" becomes "6", then 6, then "110", reversed to "011", giving
            // positions 2 and 3. Position 3 is present, so the LED turns green. "3H" gives
            // positions 1 and 2 and leaves it gray.
            char[] ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();
            // Least significant bit first
            char[] c = reverse(ca, ca.length);
                    // Beginning with 1
            for(int i = 0; i< c.length; i++){
                if(c[i] == '1'){
                    zahlenListe.add(i+1);
                }
            }
        }catch (Exception e){
            Log.i("e", e.toString());
        }

        for(Integer i :zahlenListe) {
            // Only position 3 (bit value 4) has a case; other set bits are ignored.
            switch (i) {
                case 3:
                    ledthreePointView.setBackgroundColor(Color.GREEN);
                    dreiPMod.setText(getResources().getText(R.string.dreiPMod));
                    break;
            }
        }


        if(BluetoothCommunicationHelper.getInstance().isConnected()){
            ledView1.setBackgroundColor(Color.GREEN);
        }

        // Each group is read from its own numeric key with its own size: 27 and 28 for the
        // four-entry reset groups, 23 to 26 for the two-entry groups, and 29 and 30 for the
        // three-entry groups.
        int codeOfResetLeftButtonArr = getCodeForAll(27, 4);
        setButtonsToPosition(resetLeftButtonArr, codeOfResetLeftButtonArr);

        int codeOfResetRightButtonArr = getCodeForAll(28, 4);
        setButtonsToPosition(resetRightButtonArr, codeOfResetRightButtonArr);

        int codeOfYLeftButtonArr = getCodeForAll(26, 2);
        setButtonsToPosition(YLeftButtonArr, codeOfYLeftButtonArr);

        int codeOfYMiddleButtonArr = getCodeForAll(23, 2);
        setButtonsToPosition(YMiddleButtonArr, codeOfYMiddleButtonArr);

        int codeOfMMiddleButtonArr = getCodeForAll(25, 2);
        setButtonsToPosition(MMiddleButtonArr, codeOfMMiddleButtonArr);

        int codeOfMRightButtonArr = getCodeForAll(24, 2);
        setButtonsToPosition(MRightButtonArr, codeOfMRightButtonArr);

        int codeOfYRightButtonArr = getCodeForAll(30, 3);
        setButtonsToPosition(YRightButtonArr, codeOfYRightButtonArr);

        int codeOfMLeftButtonArr = getCodeForAll(29, 3);
        setButtonsToPosition(MLeftButtonArr, codeOfMLeftButtonArr);

        //Set LED

        setLEDs();

        if(zahlenListe.size() != 0 && zahlenListe.get(0) != 0) {
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Colors LED 2 to LED 5 from keys "102", "106", "103" and "104", in that order, in red,
     * orange, yellow and blue. An LED is colored when its value has any bit set and transparent
     * when the value is zero.
     */
    private void setLEDs() {
        DiagnoseData.getInstance();
        String zuEntschlesseln = "" +  DiagnoseData.getDD().get("102");
        zuEntschlesseln = zuEntschlesseln.replace("H", "");

        ArrayList<Integer> zahlenListe = new ArrayList<>();
        int ledColor2 = Color.TRANSPARENT;
        int ledColor3 = Color.TRANSPARENT;
        int ledColor4 = Color.TRANSPARENT;
        int ledColor5 = Color.TRANSPARENT;

        // A missing key "102" gives the text "null", and then nothing is posted, so all four LEDs
        // keep their current colors. Only key 102 is tested this way; once it is present, keys
        // 106, 103 and 104 must each hold hex text, because their parse errors are not caught
        // here.
        if(!zuEntschlesseln.equals("null")) {
            char[] ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();

            // Least significant bit first
            char[] c = reverse(ca, ca.length);
            // Beginning with 1
            for(int i = 0; i< c.length; i++){
                if(c[i] == '1'){
                    zahlenListe.add(i+1);
                }
            }
            // The 0 entry makes the test below mean "at least one bit set". For example, "0H"
            // gives "0", with no '1', so the list is [0] and the LED stays transparent; "8H" gives
            // "1000", reversed "0001", so the list is [4] and the LED turns red.
            if(zahlenListe.size() == 0){
                zahlenListe.add(0);
            }
            if(zahlenListe.get(0) != 0){
                ledColor2 = Color.RED;
            }

            zuEntschlesseln = "" + DiagnoseData.getDD().get("106");
            zuEntschlesseln = zuEntschlesseln.replace("H", "");

            zahlenListe = new ArrayList<>();
            ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();

            // Least significant bit first
            c = reverse(ca, ca.length);
            // Beginning with 1
            for(int i = 0; i< c.length; i++){
                if(c[i] == '1'){
                    zahlenListe.add(i+1);
                }
            }
            if(zahlenListe.size() == 0){
                zahlenListe.add(0);
            }
            if(zahlenListe.get(0) != 0){
                // rgb(255,165,0) is orange, for LED 3, driven by key "106".
                ledColor3 = Color.rgb(255,165,0);
            }

            zuEntschlesseln = "" +  DiagnoseData.getDD().get("103");
            zuEntschlesseln = zuEntschlesseln.replace("H", "");

            zahlenListe = new ArrayList<>();
            ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();

            // Least significant bit first
            c = reverse(ca, ca.length);
            // Beginning with 1
            for(int i = 0; i< c.length; i++){
                if(c[i] == '1'){
                    zahlenListe.add(i+1);
                }
            }
            if(zahlenListe.size() == 0){
                zahlenListe.add(0);
            }
            if(zahlenListe.get(0) != 0){
                ledColor4 = Color.YELLOW;
            }

            zuEntschlesseln = "" +  DiagnoseData.getDD().get("104");
            zuEntschlesseln = zuEntschlesseln.replace("H", "");

            zahlenListe = new ArrayList<>();
            ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();

            // Least significant bit first
            c = reverse(ca, ca.length);
            // Beginning with 1
            for(int i = 0; i< c.length; i++){
                if(c[i] == '1'){
                    zahlenListe.add(i+1);
                }
            }
            if(zahlenListe.size() == 0){
                zahlenListe.add(0);
            }
            if(zahlenListe.get(0) != 0){
                ledColor5 = Color.BLUE;
            }


            // Copied to effectively final locals so the anonymous Runnable can capture them.
            int finalLedColor2 = ledColor2;
            int finalLedColor3 = ledColor3;
            int finalLedColor4 = ledColor4;
            int finalLedColor5 = ledColor5;
            // The four colors are applied in one Runnable on the main looper.
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ledView2.setBackgroundColor(finalLedColor2);
                    ledView3.setBackgroundColor(finalLedColor3);
                    ledView4.setBackgroundColor(finalLedColor4);
                    ledView5.setBackgroundColor(finalLedColor5);
                }
            });

        }

    }

    /**
     * Runs on the main looper. The entry whose index equals code gets onicon, and every other
     * entry gets officon. A code outside 0 to length-1 would leave all entries off, but
     * getCodeForAll only returns indexes within the group size it is given.
     */
    private void setButtonsToPosition(TextView [] buttonArray, int code) {
        new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i< buttonArray.length ; i++){
                    if(i == code){
                        buttonArray[i].setBackgroundResource(R.drawable.onicon);
                        continue;
                    }
                    buttonArray[i].setBackgroundResource(R.drawable.officon);
                }
            }
        });
    }

    /**
     * Maps the stored value of key to the index of the entry that should be on. "" + null gives
     * "null", so a missing key ends up in the default case and returns 0.
     */
    private int getCodeForAll(int key, int maxButtons) {
        DiagnoseData.getInstance();
        String value = "" + DiagnoseData.getDD().get(""+key);
        // Four entries: "0" gives 3, "2" gives 1, "4" gives 2, and "1" or any other value gives 0.
        // "1" sets intValue 3, which the second switch has no case for, so it falls through to
        // return 0 like an unknown value.
        if(maxButtons == 4){
            int intValue= -1;
            switch (value) {
                case "0":
                    intValue= 0;
                    break;
                case "1":
                    intValue= 3;
                    break;
                case "2":
                    intValue= 1;
                    break;
                case "4":
                    intValue= 2;
                    break;
            }
            switch (intValue){
                case 0:
                    return 3;
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
            return 0;
        }
        // Three entries: "0" gives 2, "1" gives 0, "2" gives 1, and any other value gives 0.
        if(maxButtons == 3){
            int intValue= -1;
            switch (value) {
                case "0":
                    intValue= 0;
                    break;
                case "1":
                    intValue= 1;
                    break;
                case "2":
                    intValue= 2;
                    break;
            }
                switch (intValue){
                    case 0:
                        return 2;
                    case 1:
                        return 0;
                    case 2:
                        return 1;
                }
            return 0;
        }
        // Two entries, also used for any size other than 3 or 4: "0" gives 1, "1" gives 0, and
        // anything else gives 0.
        switch (value){
            case "0":
                return 1;
            case "1":
                return 0;
        }
        return 0;
    }

    /**
     * Looks up every view once and attaches the listeners. The order of ids in each key array sets
     * the row index used by all the listeners. The loops use fixed counts of 8 and 7, so each key
     * array must hold exactly that many ids.
     */
    private void createArrays() {
        int[] switchKeys = new int[]{R.id.alternativesEdManagementSwitch,
                R.id.EinAusgangWahlschalterObenSwitch,
                R.id.EinAusgangWahlschalterUntenSwitch,
                R.id.stellkraftschalteRelais3u4Switch,
                R.id.huberfassungüberpotentiometerSwitch,
                R.id.hystereseEinHalbSwitch,
                R.id.bindestrich1Switch,
                R.id.bindestrich2Switch};

        for(int i = 0; i< 8 ; i++) {
            switchList.add(findViewById(switchKeys[i]));
            // The same listener serves all eight switches. It fires both when the user flips a
            // switch and when setSonderButtonToState changes one in code.
            switchList.get(i).setOnCheckedChangeListener(switchOnCheckedChanged);
        }

        int[] textKeys = new int[]{R.id.alternativesEdManagement,
                R.id.EinAusgangWahlschalterOben,
                R.id.EinAusgangWahlschalterUnten,
                R.id.stellkraftschalteRelais3u4,
                R.id.huberfassungüberpotentiometer,
                R.id.hystereseEinHalbSwitch,
                R.id.bindestrich1,
                R.id.bindestrich2};
        for(int i = 0; i< 8 ; i++) {
            textList.add(findViewById(textKeys[i]));
        }

        int[] buttonKeys = new int[]{R.id.alternativesEdManagementbutton,
                R.id.EinAusgangWahlschalterObenButton,
                R.id.EinAusgangWahlschalterUntenButton,
                R.id.stellkraftschalteRelais3u4Buttom,
                R.id.huberfassungüberpotentiometerButton,
                R.id.hystereseEinHalbButton,
                R.id.bindestrich1Button,
                R.id.bindestrich2Button
        };
        for(int i = 0; i< 8 ; i++) {
            ImageButton imageButton = findViewById(buttonKeys[i]);
            imageButton.setOnClickListener(buttonOnClickListener);
            buttonsist.add(imageButton);
        }

        int[] layoutKeys = new int[]{R.id.alternativesEdManagementLayout,
                R.id.EinAusgangWahlschalterObenLayout,
                R.id.EinAusgangWahlschalterUntenLayout,
                R.id.stellkraftschalteRelais3u4Layout,
                R.id.huberfassungüberpotentiometerLayout,
                R.id.hystereseEinHalbLayout,
                R.id.bindestrich1Layout,
                R.id.bindestrich2Layout
        };

        for(int i = 0; i< 8 ; i++) {
            LinearLayout linearLayout = findViewById(layoutKeys[i]);
            linearLayout.setOnClickListener(layoutOnClickListener);
            layoutList.add(linearLayout);
        }

        // Bedienfeld Info Buttons
        int[] bedienfeldInfoButtonKeys = new int[]{R.id.bedienfeldInfoButton1,
                R.id.bedienfeldInfoButton2,
                R.id.bedienfeldInfoButton3,
                R.id.bedienfeldInfoButton4,
                R.id.bedienfeldInfoButton5,
                R.id.bedienfeldInfoButton6,
                R.id.bedienfeldInfoButton7,
        };

        for(int i = 0; i< 7 ; i++) {
            ImageButton imageButton = findViewById(bedienfeldInfoButtonKeys[i]);
            // The info buttons start invisible and disabled, so they can't be tapped until the
            // menu item turns them on.
            imageButton.setAlpha(0f);
            imageButton.setEnabled(false);
            imageButton.setOnClickListener(bedienfeldInfoButtonOnClick);
            bedienfeldInfoButtonArray.add(imageButton);
        }

        //Info Textes
        infoTextArray = new int[]{R.string.alternativesEdManagementinfoText,
                R.string.EinAusgangWahlschalterObeninfoText,
                R.string.EinAusgangWahlschalterUnteninfoText,
                R.string.stellkraftschalteRelais3u4infoText,
                R.string.huberfassungüberpotentiometerinfoText,
                R.string.hystereseEinHalbinfoText,
                R.string.bindestrich1infoText,
                R.string.bindestrich2infoText
        };

        //Bedienfeld Info Textes
        bedienfeldInfoTextArray = new int[]{R.string.bedienfeldInfoText1,
                R.string.bedienfeldInfoText2,
                R.string.bedienfeldInfoText3,
                R.string.bedienfeldInfoText4,
                R.string.bedienfeldInfoText5,
                R.string.bedienfeldInfoText6,
                R.string.bedienfeldInfoText7,
        };

        //Buttons
        int [] resetButtonKeys = new int[]{R.id.ResetLeftButton1, R.id.ResetLeftButton2, R.id.ResetLeftButton3, R.id.ResetLeftButton4};
        // Each selector group is an array of the views in their visual order. An array's length
        // must match the size passed to getCodeForAll for its key.
        resetLeftButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1]),
                createTextView(resetButtonKeys[2]),
                createTextView(resetButtonKeys[3])
        };
        resetButtonKeys = new int[]{R.id.ResetRightButton1, R.id.ResetRightButton2, R.id.ResetRightButton3, R.id.ResetRightButton4};
        resetRightButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1]),
                createTextView(resetButtonKeys[2]),
                createTextView(resetButtonKeys[3])
        };
        resetButtonKeys = new int[]{R.id.YLeftButton1, R.id.YLeftButton2};
        YLeftButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1])
        };
        resetButtonKeys = new int[]{R.id.YMiddleButton1, R.id.YMiddleButton2};
        YMiddleButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1])
        };
        resetButtonKeys = new int[]{R.id.YRightButton1, R.id.YRightButton2, R.id.YRightButton3};
        YRightButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1]),
                createTextView(resetButtonKeys[2])
        };
        resetButtonKeys = new int[]{R.id.MLeftButton1, R.id.MLeftButton2, R.id.MLeftButton3};
        MLeftButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1]),
                createTextView(resetButtonKeys[2])
        };
        resetButtonKeys = new int[]{R.id.MMiddleButton1, R.id.MMiddleButton2};
        MMiddleButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1])
        };
        resetButtonKeys = new int[]{R.id.MRightButton1, R.id.MRightButton2};
        MRightButtonArr = new TextView[]{
                createTextView(resetButtonKeys[0]),
                createTextView(resetButtonKeys[1])
        };

        //LED
        ledView1 = findViewById(R.id.ledView1);
        ledView2 = findViewById(R.id.ledView2);
        ledView3 = findViewById(R.id.ledView3);
        ledView4 = findViewById(R.id.ledView4);
        ledView5 = findViewById(R.id.ledView5);

    }

    /**
     * Thin wrapper over findViewById; it returns null when the id is not in the current layout.
     */
    public TextView createTextView(int Id){
        return findViewById(Id);
    }

    /**
     * Returns a new array holding the first n characters in reverse order; n must not be larger
     * than charArray.length. Example: ['1','1','0'] becomes ['0','1','1'], so index 0 holds the
     * least significant bit of the binary string.
     */
    static char[] reverse(char[] charArray, int n){
        char[] reversedCharArray = new char[n];

        for (int i = 0; i < n; i++) {
            reversedCharArray[n-i-1] = charArray[i];
        }

        return reversedCharArray;
    }

    /**
     * Sets the eight switches from the hex byte in key "33" without sending anything while they
     * change, then opens the gate so later checked changes send "k".
     */
    private void setSonderFuncButtons() {
        DiagnoseData.getInstance();
        // With key "33" missing, the switches are left as they are, but the gate is still opened
        // at the end.
        if(DiagnoseData.getDD().get("33") != null) {
            DiagnoseData.getInstance();
            String zuEntschlesseln = DiagnoseData.getDD().get("33").toString().replace("H", "");
            ArrayList<Integer> zahlenListe = new ArrayList<>();
            char[] ca = Integer.toBinaryString(Integer.parseInt(zuEntschlesseln, 16)).toCharArray();

            // Least significant bit first
            char[] c = reverse(ca, ca.length);
            // Beginning with 1
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '1') {
                    zahlenListe.add(i + 1);
                }
            }
            if (zahlenListe.size() == 0) {
                zahlenListe.add(0);
            }
            // Closed before any setChecked call, so the listener does not send each intermediate
            // switch state to the device.
            stateAskedForSonderfunc = false;
            //Set all to False
            setSonderButtonToState(0, false);
            setSonderButtonToState(1, false);
            setSonderButtonToState(2, false);
            setSonderButtonToState(3, false);
            setSonderButtonToState(4, false);
            setSonderButtonToState(5, false);
            setSonderButtonToState(6, false);
            setSonderButtonToState(7, false);
            // Positions 1 to 8 map to switches 0 to 7; positions above 8 (bit values of 256 and
            // more) have no case. Example: "A5H" is 165, binary "10100101", reversed "10100101",
            // giving positions 1, 3, 6 and 8 and so switches 0, 2, 5 and 7.
            for (Integer i : zahlenListe) {
                switch (i) {
                    case 1:
                        setSonderButtonToState(0, true);
                        break;
                    case 2:
                        setSonderButtonToState(1, true);
                        break;
                    case 3:
                        setSonderButtonToState(2, true);
                        break;
                    case 4:
                        setSonderButtonToState(3, true);
                        break;
                    case 5:
                        setSonderButtonToState(4, true);
                        break;
                    case 6:
                        setSonderButtonToState(5, true);
                        break;
                    case 7:
                        setSonderButtonToState(6, true);
                        break;
                    case 8:
                        setSonderButtonToState(7, true);
                        break;
                }
            }
        }
        Log.d(TAG, "setSonderFuncButton");
        // From here on, every checked change of a switch, from the user or from code, goes to
        // sonderfunButton and sends "k".
        stateAskedForSonderfunc = true;
    }

    private void setSonderButtonToState(int index, boolean checked) {
        // CompoundButton.setChecked calls the listener only when the state actually changes, so
        // setting a switch to its current state sends nothing.
        switchList.get(index).setChecked(checked);
    }

    /**
     * Registers five named notifications. Each handler posts its work to the main looper, so the
     * view changes run on the UI thread whatever thread raises the notification.
     */
    private void setNotifications() {
        NotificationCenter.defaultCenter().addFucntionForNotification("showFailSafeInfo", new Runnable() {
            @Override
            public void run() {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFailSafeInfor(true);
                    }
                });
            }
        });
        NotificationCenter.defaultCenter().addFucntionForNotification("showFailSafeInfoSet", new Runnable() {
            @Override
            public void run() {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFailSafeInfor(false);
                    }
                });
            }
        });
        NotificationCenter.defaultCenter().addFucntionForNotification("Einstellungen anzeigen", new Runnable() {
            @Override
            public void run() {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Percent texts first, then the panel, then the switches last, so the gate
                        // opens only after the rest of the screen is filled. Touch input is
                        // re-enabled by clearing FLAG_NOT_TOUCHABLE, and the spinner is hidden.
                        updateEinstellungen();
                        setBedienfeldBUttons();
                        setSonderFuncButtons();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);

                    }
                });
            }
        });
        // Shown when the device refuses the change. It hides the spinner, refreshes the percent
        // texts and shows a dialog that cannot be cancelled. Its OK button re-applies key "33" to
        // the switches, putting them back to the stored byte without sending.
        NotificationCenter.defaultCenter().addFucntionForNotification("Nicht angemeldet", new Runnable() {
            @Override
            public void run() {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(spinner.getVisibility() == View.VISIBLE){
                            spinner.setVisibility(View.GONE);
                        }
                        BluetoothCommunicationHelper.getInstance().aktuelleActivity = "EinstellungenActivity";
                        updateEinstellungen();
                        View customLayout = LayoutInflater.from(EinstellungenActivity.this).inflate(R.layout.achtung_bitte_anmelden, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(EinstellungenActivity.this);
                        builder.setView(customLayout);
                        builder.setCancelable(false)
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                setSonderFuncButtons();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        });
        NotificationCenter.defaultCenter().addFucntionForNotification("PleaseLoginEinstellungenActivity", new Runnable() {
            @Override
            public void run() {
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables touch input and hides the spinner before asking the user to
                        // log in.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        spinner.setVisibility(View.GONE);
                        pleaseLoginAlert();
                    }
                });
            }
        });
    }

    /**
     * Key "16" fills the upper value, "15" the lower value and "13" the fail-safe value. A missing
     * key shows "null %".
     */
    private void updateEinstellungen() {
        DiagnoseData.getInstance();
        String top = String.valueOf(DiagnoseData.getDD().get("16"));
        topvaluepercent.setText(top + " %");
        String lower = String.valueOf(DiagnoseData.getDD().get("15"));
        DiagnoseData.getInstance();
        lowervaluepercent.setText(lower +" %");
        DiagnoseData.getInstance();
        String fail = String.valueOf(DiagnoseData.getDD().get("13"));
        failsafepercent.setText(fail+" %");

    }

    /**
     * Fixed demo values; unlike updateEinstellungen, there is no space before the percent sign.
     */
    private void updateEinstellungenDemo() {

        topvaluepercent.setText( 0+ "%");

        lowervaluepercent.setText(100 +"%");

        failsafepercent.setText(102+"%");

    }

    /**
     * Opens a split-range dialog. OK stores both typed texts as they are, with no parsing or range
     * check in this code, so empty fields store empty strings. It then sends "r" and shows the
     * typed values right away, without waiting for a reply.
     */
    private void setSplitRangeLayoutOnClick() {
        splitRange = findViewById(R.id.linearLayoutSplitRange);
        splitRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View customLayout = LayoutInflater.from(EinstellungenActivity.this).inflate(R.layout.custom_splitrange, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(EinstellungenActivity.this);
                builder.setView(customLayout);
                final EditText userInputObererWert = customLayout.findViewById(R.id.userInputObererWert);
                final EditText userInputUntererWert = customLayout.findViewById(R.id.userInputUntererWert);
                builder.setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        spinner.setVisibility(View.VISIBLE);

                                        //Values are still as Strings in BluetoothCommunicationHelper
                                        BluetoothCommunicationHelper.getInstance().obererWert = userInputObererWert.getText().toString();
                                        // Both helper fields are assigned before makeChange("r")
                                        // is called.
                                        BluetoothCommunicationHelper.getInstance().untererWert = userInputUntererWert.getText().toString();

                                        BluetoothCommunication.getInstance(getBaseContext()).makeChange("r", EinstellungenActivity.this);

                                        topvaluepercent.setText(userInputObererWert.getText().toString() + "%");
                                        lowervaluepercent.setText(userInputUntererWert.getText().toString() + "%");

                                    }
                                })
                        .setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * The row click switches aktuelleActivity to "EinstellungenFailSafeActivity" before the dialog
     * opens. OK stores the typed text, sends "f", and then sets the name back to
     * "EinstellungenActivity".
     */
    private void setFailSafeLayoutOnClick() {
        failSafePosition = findViewById(R.id.linearLayoutFailSafePosition);

        failSafePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothCommunicationHelper.getInstance().aktuelleActivity = "EinstellungenFailSafeActivity";
                View customLayout = LayoutInflater.from(EinstellungenActivity.this).inflate(R.layout.custom_failsafe, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(EinstellungenActivity.this);
                builder.setView(customLayout);
                final EditText userInputFailSafe = customLayout.findViewById(R.id.userInputFailSafe);
                builder.setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        spinner.setVisibility(View.VISIBLE);

                                        BluetoothCommunicationHelper.getInstance().failSafePosition = userInputFailSafe.getText().toString();
                                        BluetoothCommunication.getInstance(getBaseContext()).makeChange("f", EinstellungenActivity.this);
                                        // Set back only after the send call has returned.
                                        BluetoothCommunicationHelper.getInstance().aktuelleActivity = "EinstellungenActivity";

                                        // Shows the typed value at once, without waiting for a
                                        // reply.
                                        failsafepercent.setText(userInputFailSafe.getText().toString() + "%");

                                    }
                                })
                        .setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Hides the spinner and shows one of two dialogs that cannot be cancelled: custom_failsafeinfo
     * when beforeSet is true (raised by "showFailSafeInfo"), otherwise custom_failsafeinfoset. In
     * both, OK only closes the dialog. Showing is skipped while the activity is finishing, and any
     * exception from show is logged.
     */
    public void showFailSafeInfor(boolean beforeSet){
        spinner.setVisibility(View.GONE);
        if(beforeSet) {
            View customLayout = LayoutInflater.from(this).inflate(R.layout.custom_failsafeinfo, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customLayout);
            builder.setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

            AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        }else{
            View customLayout = LayoutInflater.from(this).inflate(R.layout.custom_failsafeinfoset, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customLayout);
            builder.setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

            AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        }
    }

    /**
     * A dialog that cannot be cancelled; OK only dismisses it.
     */
    public void pleaseLoginAlert(){
        View customLayout = LayoutInflater.from(this).inflate(R.layout.custompleaselogin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customLayout);
        builder.setCancelable(false)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    //OnClickListener
    private View.OnClickListener bedienfeldInfoButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton currentButton = (ImageButton) v;
            for (int i = 0; i < bedienfeldInfoButtonArray.size(); i++) {
                if (bedienfeldInfoButtonArray.get(i) == currentButton){
                    View customLayout = LayoutInflater.from(EinstellungenActivity.this).inflate(R.layout.custom_bedienfeldinfo, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(EinstellungenActivity.this);
                    TextView bedienfeldInfoTextView = customLayout.findViewById(R.id.bedienfeldInfoTextView);
                    bedienfeldInfoTextView.setText(getResources().getText(bedienfeldInfoTextArray[i]));
                    builder.setView(customLayout);

                    builder.setCancelable(false)
                            .setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    };

    /**
     * Finds the tapped row's info button by reference and shows infoTextArray at that index.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton currentButton = (ImageButton) v;
            for (int i = 0; i < buttonsist.size(); i++) {
                if (buttonsist.get(i) == currentButton){
                    View customLayout = LayoutInflater.from(EinstellungenActivity.this).inflate(R.layout.custom_sonderfuncinfo, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(EinstellungenActivity.this);
                    TextView sonderfuncInforTextView = customLayout.findViewById(R.id.sonderfuncinfotextview);
                    TextView einAusgangInfoText = customLayout.findViewById(R.id.einausgangInfotext);
                    // The extra text is shown only for rows 1 and 2. For other rows it is hidden
                    // by alpha 0, so it still takes up space in the dialog.
                    if(i == 1 || i == 2){
                        einAusgangInfoText.setAlpha(1);
                    } else {
                        einAusgangInfoText.setAlpha(0);
                    }
                    sonderfuncInforTextView.setText(getResources().getText(infoTextArray[i]));
                    builder.setView(customLayout);

                    builder.setCancelable(false)
                            .setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    };

    /**
     * Toggles the switch of the clicked row, then rebuilds the whole byte from all eight switches.
     * Example: with switches 0 and 3 checked, the byte is 1 + 8 = 9. The "k" sent from this method
     * shows no spinner.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("sjidj", v.toString());
            LinearLayout currentLayout = (LinearLayout) v;
            //For SonderFunction Byte
            int [] sonderfuncCodes = new int[]{1,2,4,8,16,32,64,128};
            for (int i = 0; i < layoutList.size(); i++) {

                if (layoutList.get(i) == currentLayout){
                    // The toggle goes through setChecked, so switchOnCheckedChanged also fires.
                    // Once stateAskedForSonderfunc is true, that listener sends the change, so it
                    // is sent below only while the settings are not applied.
                    setSonderButtonToState(i, !switchList.get(i).isChecked());
                }
            }
            //Set variable sonderfunktionInt with Bitpattern as recommended
            int sonderfunktionInt = 0;
            for(int i = 0; i < switchList.size(); i++){
                if(switchList.get(i).isChecked()){
                    sonderfunktionInt += sonderfuncCodes[i];
                }
            }
            BluetoothCommunicationHelper.getInstance().sonderfunktionInt = sonderfunktionInt;
            if(!stateAskedForSonderfunc) {
                BluetoothCommunication.getInstance(getBaseContext()).makeChange("k", EinstellungenActivity.this);
            }
        }
    };

    /**
     * Also fires for the setChecked calls in setSonderFuncButtons, but they fall inside the window
     * where the gate is closed.
     */
    CompoundButton.OnCheckedChangeListener switchOnCheckedChanged = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Log.i("sdsd", ""+isChecked);
            if(stateAskedForSonderfunc) {
                sonderfunButton(compoundButton);
            }
        }
    };

    /**
     * Rebuilds the byte from all eight switches, not just the one that changed, stores it in the
     * helper, and outside demo mode shows the spinner and sends "k".
     */
    public void sonderfunButton(CompoundButton view){
        //For SonderFunction Byte
        int [] sonderfuncCodes = new int[]{1,2,4,8,16,32,64,128};
        int sonderfunktionInt = 0;
        //Set variable sonderfunktionInt with Bitpattern as recommended
        for(int i = 0; i < switchList.size(); i++){
            if(switchList.get(i).isChecked()){
                sonderfunktionInt += sonderfuncCodes[i];
            }
        }
        BluetoothCommunicationHelper.getInstance().sonderfunktionInt = sonderfunktionInt;

        // In demo mode the byte is only stored; nothing is sent and the spinner stays hidden.
        if(!BluetoothCommunicationHelper.getInstance().isDemoMode){
            spinner.setVisibility(View.VISIBLE);
            BluetoothCommunication.getInstance(getBaseContext()).makeChange("k", EinstellungenActivity.this);
        }
    }
}
