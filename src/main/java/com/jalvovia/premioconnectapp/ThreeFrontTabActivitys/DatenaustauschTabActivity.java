/*
 * Runs the data-exchange screen, a bottom-navigation tab whose buttons open dialogs to log in,
 * rename the Bluetooth device, change its PIN, send feedback, open help documents or a bundled
 * PDF, and mail a diagnostic report. On creation the activity records itself on the shared
 * BluetoothCommunicationHelper and maps NotificationCenter names to Runnables, so Bluetooth-side
 * events can raise confirmation or login dialogs here. Device commands go out through the
 * BluetoothCommunication singleton's makeChange. The report path runs writeFiles, which first asks
 * the device for missing condition or diagnose data, then checks the storage permission, then
 * writes two text files to external storage and hands them to a mail chooser through FileProvider.
 * Dialogs fill the shared fields fileName, email, comments and seriennummer before the PDF copy or
 * the file writing reads them.
 */
package com.jalvovia.premioconnectapp.ThreeFrontTabActivitys;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalvovia.premioconnectapp.DataFromBle.ConditionMonitoringData;
import com.jalvovia.premioconnectapp.DataFromBle.DiagnoseData;
import com.jalvovia.premioconnectapp.DatenaustauschActivitys.Hilfedokumente;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunication;
import com.jalvovia.premioconnectapp.Helper.BluetoothCommunicationHelper;
import com.jalvovia.premioconnectapp.Helper.NotificationCenter;
import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatenaustauschTabActivity extends AppCompatActivity {
    public static final String TAG = DatenaustauschTabActivity.class.getSimpleName();
    /**
     * Report inputs are copied in by the report dialog's OK handler and read later by
     * createDiagnoseFile; fileName is set by that dialog's PDF link and read by openPdf. Until
     * they are set they are null, and null concatenated into a string becomes the text "null".
     */
    String comments, seriennummer, email, fileName;
    String result;
    /**
     * Request codes that tell onRequestPermissionsResult which action to resume once storage
     * access is granted: 20 resumes sendMail for the report, 21 resumes openPdf.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_FILES=20;
    private static final int MY_PERMISSIONS_REQUEST_WRITE=21;
    /**
     * Shared command channel used by the login, rename and PIN dialogs; it is fetched during field
     * initialisation, before onCreate runs.
     */
    BluetoothCommunication bCom    = BluetoothCommunication.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_datenaustausch);

        // Records this screen's tag and instance on the shared helper first, so the helper holds
        // them for as long as this screen is shown.
        BluetoothCommunicationHelper.getInstance().aktuelleActivity=TAG;
        BluetoothCommunicationHelper.getInstance().aktuelleActivityInstance=this;
       //MENU
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Setup Buttons
        setUpButtons();

        //DatenaustauschTab in der BottomNavigation aktivieren
        navigation.getMenu().getItem(2).setChecked(true);

        // Each NotificationCenter entry maps a notification name to a Runnable. The two
        // confirmation entries post infoPopUp to the main looper, so the dialog is built on the UI
        // thread whichever thread posts the notification; 0 selects the diagnose text and 1 the
        // remote-control text.
        NotificationCenter.defaultCenter().addFucntionForNotification("Diagnose eingeschaltet", new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        infoPopUp(0);
                    }
                });
            }
        });

        NotificationCenter.defaultCenter().addFucntionForNotification("Remote Controll eingeschaltet", new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        infoPopUp(1);
                    }
                });
            }
        });

        // Unlike the other entries, this one calls writeFiles directly on the posting thread with
        // no Handler. Each time the notification fires, the whole check sequence of writeFiles
        // runs again: it requests more data and returns while data is missing, otherwise it goes
        // on to the permission check and the mail.
        NotificationCenter.defaultCenter().addFucntionForNotification("WriteFiles", new Runnable() {
            @Override
            public void run() {
                writeFiles();
            }
        });

        // The name carries TAG as a suffix, which gives this screen its own login-prompt key,
        // separate from other screens.
        NotificationCenter.defaultCenter().addFucntionForNotification("PleaseLogin" + TAG, new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Clearing FLAG_NOT_TOUCHABLE restores touch input so the user can press
                        // OK in the alert; clearing it does nothing when the flag was not set.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        pleaseLoginAlert();
                    }
                });
            }
        });

    }
    /**
     * Attaches a click listener to each of the six buttons. It must run after setContentView,
     * because each setter looks its button up with findViewById.
     */
    private void setUpButtons (){
        setUpButtonAnmelden();
        setUpButtonBericht();
        setUpButtonUmbennen();
        setUpButtonPinÄndern();
        setUpButtonHilfedokuemnte();
        setUpButtonFeedback();
    }
    /**
     * Shows a dialog that only OK closes. i picks the message, 0 for diagnose and 1 for remote
     * control; any other value leaves the text defined in the custom_erfolgreich layout.
     */
    public void infoPopUp(int i) {

        //TextView Infotext Diagnose Plus eingeschalten
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.custom_erfolgreich, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogLayout);
        TextView infoText = dialogLayout.findViewById(R.id.erfolgreichInfoTextView);
        if (i == 0)
            infoText.setText("Diagnose wurde erfolgreich eingeschaltet");
        else if (i == 1)
            infoText.setText("Remotecontroll wurde erfolgreich eingeschaltet");


        dialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }
    /**
     * Home opens DeviceControlTabActivity and dashboard opens DiagnoseTabActivity, both without a
     * transition animation; any other item, including this screen's own tab, does nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    Intent intent = new Intent(DatenaustauschTabActivity.this, DeviceControlTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Outside demo mode the connected device must be non-null here, because its
                    // name is read directly for the DEVICE_NAME extra.
                    intent.putExtra("DEVICE_NAME", BluetoothCommunicationHelper.getInstance().isDemoMode ? "Demo" : BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getName());
                    startActivity(intent);
                    break;

                case R.id.navigation_dashboard:
                    Intent intent1 = new Intent(DatenaustauschTabActivity.this, DiagnoseTabActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent1);
                    break;
            }
            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so the data-exchange item checked in onCreate stays highlighted.
            return false;
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.datenaustausch_info_menu, menu );
        menu.findItem(R.id.menu_info_datenaustausch).setVisible(true);
        // The Bluetooth status item is given the connected icon, shown and disabled only while a
        // connection exists; otherwise it keeps its state from the menu resource.
        if(BluetoothCommunicationHelper.getInstance().isConnected())
        {
            menu.findItem(R.id.menu_info_status).setIcon(getApplicationContext().getDrawable(R.drawable.icon_bluetoothconnected_kopie));
            menu.findItem(R.id.menu_info_status).setVisible(true);
            menu.findItem(R.id.menu_info_status).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_info_datenaustausch:

                showInfoDiagnose();
                return true;
            case android.R.id.home:
                Intent intent = new Intent(this, ScanbleActivity.class);//setz alle activities auf die Hauptactivity-instance zurück,
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     //heißt die callsteackhistory wird gelöscht, aber die mainActivity erhält
                // Same DEVICE_NAME rule as in the bottom navigation: "Demo" in demo mode,
                // otherwise the connected device's name, which requires that device to be
                // non-null.
                if(!(BluetoothCommunicationHelper.getInstance().isDemoMode)){
                    intent.putExtra("DEVICE_NAME", BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getName());
                } else {
                    intent.putExtra("DEVICE_NAME", "Demo");
                }
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the static info layout in a dialog that only the OK button closes.
     */
    private void showInfoDiagnose() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.custom_datenaustausch_info, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogLayout);

        dialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Collects free text in a dialog. On OK the text is read at that moment and handed to an email
     * chooser as the body, with a fixed recipient and subject; Cancel closes without sending.
     */
    public void setUpButtonFeedback() {
        Button feedback = findViewById(R.id.feedbackButton);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogLayout = LayoutInflater.from(DatenaustauschTabActivity.this).inflate(R.layout.custom_feedback, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DatenaustauschTabActivity.this);
                dialog.setView(dialogLayout);

                final TextView userInput = dialogLayout.findViewById(R.id.erfolgreichInfoTextView);

                dialog.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("vnd.android.cursor.dir/email");
                                String to[] = {"feedback@vendor.example"};
                                i.putExtra(Intent.EXTRA_EMAIL, to);
                                i.putExtra(Intent.EXTRA_TEXT, userInput.getText().toString());
                                i.putExtra(Intent.EXTRA_SUBJECT, "Feedback myPREMIO-App:");
                                // Wrapping the intent in createChooser makes the user pick the
                                // mail app each time instead of using a default.
                                startActivity(Intent.createChooser(i, "Send email..."));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }
    /**
     * Login dialog. The typed password is written to the shared helper's password field before
     * makeChange("p") is called, because makeChange receives no password argument, so this order
     * must be kept. Empty input is passed on as an empty string.
     */
    public void setUpButtonAnmelden(){
        Button anmelden = findViewById(R.id.anmeldenButton);
        anmelden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogLayout = LayoutInflater.from(DatenaustauschTabActivity.this).inflate(R.layout.custom, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DatenaustauschTabActivity.this);
                dialog.setView(dialogLayout);

                final EditText userInput = dialogLayout.findViewById(R.id.editTextDialogUserInput);

                dialog.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                BluetoothCommunicationHelper.getInstance().password = userInput.getText().toString();

                                bCom.makeChange("p", DatenaustauschTabActivity.this);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }
    /**
     * Report dialog: gathers a comment, an email and a serial number, and offers a link that opens
     * a bundled PDF. OK copies the three inputs into the fields first and only then calls
     * writeFiles, because createDiagnoseFile reads those fields when it writes the file.
     */
    public void setUpButtonBericht(){
        final Button bericht = findViewById(R.id.berichtButton);
        bericht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View dialogLayout = LayoutInflater.from(DatenaustauschTabActivity.this).inflate(R.layout.custombericht, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DatenaustauschTabActivity.this);
                dialog.setView(dialogLayout);

                final EditText commentsTextView = dialogLayout.findViewById(R.id.editTextKommentar);
                commentsTextView.setHint(getResources().getString(R.string.kommentar));
                final EditText emailTextView = dialogLayout.findViewById(R.id.editTextEmail);
                emailTextView.setHint(getResources().getString(R.string.email));
                final EditText seriennummerTextView = dialogLayout.findViewById(R.id.editTextSeriennummer);
                seriennummerTextView.setHint(getResources().getString(R.string.seriennummer));
                // Adds UNDERLINE_TEXT_FLAG to the existing paint flags with a bitwise OR, so any
                // flags already set are kept.
                Button pdfButton = dialogLayout.findViewById(R.id.woseriennummer);

                pdfButton.setPaintFlags(pdfButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                pdfButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // fileName is stored in the field before the permission check. If a
                        // request is needed, onRequestPermissionsResult can then call openPdf
                        // later with the same name.
                        fileName = getResources().getString(R.string.seriennummerFile);
                        if (ContextCompat.checkSelfPermission(DatenaustauschTabActivity.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // asked on every tap without the grant, also after a denial
                            ActivityCompat.requestPermissions(DatenaustauschTabActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE);

                        } else {
                            openPdf();
                        }

                    }
                });

                dialog.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                seriennummer = seriennummerTextView.getText().toString();
                                email = emailTextView.getText().toString();
                                comments = commentsTextView.getText().toString();
                                writeFiles();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
    }
    /**
     * Copies the bundled PDF named by fileName from the app assets into a PDFs folder on external
     * storage and opens it through a viewer chooser. Precondition: fileName has been set by the
     * report dialog's PDF link.
     */
    private void openPdf() {
        AssetManager assetManager = getAssets();

        // getExternalStorageState must report MEDIA_MOUNTED; any other state ends the method with
        // a toast before any file is touched.
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "External Storage is not Available", Toast.LENGTH_SHORT).show();
            return;
        }

        File pdfFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDFs");
        if(!pdfFolder.exists()) {
            // The result of mkdir is not checked. If the folder cannot be created, opening the
            // output stream below throws, and the catch deletes the file.
            pdfFolder.mkdir();
        }
        File file = new File(pdfFolder + "/" + fileName + ".pdf");
        try {
            // The asset is opened with ACCESS_BUFFER and copied through a buffered stream. An
            // existing file of the same name is overwritten, since FileOutputStream truncates by
            // default.
            InputStream in = assetManager.open("assets/" + fileName + ".pdf",
                    AssetManager.ACCESS_BUFFER);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            copyFile(in,out);
            in.close();
            out.flush();
            out.close();
        } catch(Exception e) {
            Log.e("tag", e.getMessage());
            file.delete();
        }

        // A failed copy was removed above, so only a complete copy opens.
        if(file.exists()) {
            // The content URI comes from FileProvider with a fixed authority string. getUriForFile
            // throws IllegalArgumentException if the file lies outside the paths that provider is
            // configured to share.
            Uri path = FileProvider.getUriForFile(this, "com.jalvovia.premioconnectapp.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Flag to write to a URI
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Flag to read from a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(path, "application/pdf");

            // setFlags replaces every flag added above with FLAG_ACTIVITY_CLEAR_TOP alone. The
            // viewer's access to the URI therefore comes from the grantUriPermission loop below,
            // which grants read and write to each package that can handle the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                final String pkg = resolveInfo.activityInfo.packageName;
                grantUriPermission(pkg, path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The chooser lets the user pick a PDF viewer; if none can start, the
            // ActivityNotFoundException is caught and shown as a toast instead of crashing.
            Intent intent1 = Intent.createChooser(intent, "Open PDF with..");

            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Activity Not Found Exception ",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(this, "The file not exists! ",
                    Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Streams everything from input to output in 1024-byte chunks and writes only the count each
     * read returns. Example: a 2500-byte asset is read as 1024, 1024 and 452 bytes, then read
     * returns -1 and the loop ends. Neither stream is closed here; the caller closes both.
     */
    private void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length=0;
        while ((length=inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    /**
     * Builds the report in stages. If the condition-monitoring event list is empty, it sends
     * makeChange("h") and stops. Otherwise, if the diagnose map is empty, it sends makeChange("i")
     * and stops. Only when both hold data does it check the storage permission. Example: a first
     * OK with both empty sends "h" only, and a later call with events present but no diagnose data
     * sends "i".
     */
    private void writeFiles(){
        if(ConditionMonitoringData.getInstance().getEventData().size()==0){
            BluetoothCommunication.getInstance(this).makeChange("h", this);//Daten holen
            return;
        }
        else if((DiagnoseData.getInstance().getDD().size()==0)){
            BluetoothCommunication.getInstance(this).makeChange("i", this);//Daten holen
            return;
        }
        // Without the grant, sendMail is deferred to onRequestPermissionsResult under request code
        // 20.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // asked on every OK without the grant, also after a denial
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_FILES);

        } else {
            // Permission has already been granted
            sendMail();
        }

    }
    /**
     * Writes both data files and sends them as two attachments in one ACTION_SEND_MULTIPLE mail to
     * a fixed support address, but only if both were written. If either write returned null,
     * nothing is sent and no message is shown.
     */
    private void sendMail() {
        File filecond = createContidionFile();
        File filediag = createDiagnoseFile();
        if((filecond!=null)&&(filediag!=null)){
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("vnd.android.cursor.dir/email");
            String to[] = {"support@vendor.example"};
            i.putExtra(Intent.EXTRA_EMAIL, to);

            ArrayList<Uri> uris = new ArrayList<Uri>();

            //convert from paths to Android friendly Parcelable Uri's
            File internalFilesDir = getExternalCacheDir();
            // Both URIs use the authority formed from the package name plus ".provider". The list
            // puts the condition file first and the diagnose file second.
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", filecond);

            Uri fileUri2 = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", filediag);
            uris.add(fileUri);


            uris.add(fileUri2);

            // An ArrayList of URIs under EXTRA_STREAM is how ACTION_SEND_MULTIPLE carries several
            // attachments.
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            i.putExtra(Intent.EXTRA_SUBJECT, "Diagnosedaten:");
            startActivity(Intent.createChooser(i, "Send email..."));
        }
    }
    /**
     * Builds diagnose.txt in the root of external storage, overwriting any earlier copy, as one
     * '#'-separated line: date, time, email, a fixed device label, the diagnose values sorted by
     * key, then the comment and the serial number. Returns the file, or null after an IOException.
     */
    private File createDiagnoseFile() {
        String input,csvStr;
        File fd;
        try {
            csvStr = "";
            // A File with an empty child name resolves to the external storage directory itself,
            // so mkdirs only acts if that directory is missing.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator, "");
            if(!f.exists())
            {
                f.mkdirs();
            }
            fd =  new File(f,"diagnose.txt");
            input = DiagnoseData.getInstance().getIncmongDataString();
            input=input.replace("\n","");
            // Precondition: the incoming diagnose string must have at least 51 characters.
            // Otherwise substring(51) throws StringIndexOutOfBoundsException, which the
            // IOException handler does not catch.
            input=input.substring(51);
            input=input.replace("--- ===========================================","");
            String myresult[] = input.split("\\r");
            String eingang="";
            for(int i=0;i<myresult.length;i++)
            {
                eingang=eingang+ myresult[i]+"#";
            }
            Map<String, String> unsortMap = DiagnoseData.getDD();

            // Copying into a TreeMap orders the entries by the natural String order of their keys,
            // so keys "2", "10" and "9" come out as "10", "2", "9", not in numeric order.
            Map<String, String> tree = new TreeMap<String, String>(unsortMap);

            // Get an iterator
            Iterator i = tree.entrySet().iterator();

            // Collect the values sorted by key
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry)i.next();
                // Each value gets a trailing '#', so the values "a" and "b" yield "a#b#".
                csvStr = csvStr + me.getValue()+ "#";
            }
            // Date and time use the device's default locale with the patterns dd.MM.yyyy and
            // HH:mm:ss, and each is followed by '#'.
            String myformat        = "dd.MM.yyyy";
            SimpleDateFormat dataformat = new SimpleDateFormat(myformat, Locale.getDefault());
            String header = dataformat.format(new Date())+ "#";
            myformat        = "HH:mm:ss";
            dataformat = new SimpleDateFormat(myformat, Locale.getDefault());
            header=header+dataformat.format(new Date()) + "#";
            header=header+email + "#";
            header=header+"PREMIO-Plus2G 24V AC/DC"+ "#";
            // The extra '#' after the values' own trailing '#' leaves an empty field before the
            // comment. With the values "a" and "b" the line ends "...#a#b##<comment>#<serial>";
            // fields the report dialog never filled appear as the text "null".
            csvStr=header+ csvStr + "#" +comments+ "#"+ seriennummer;
            // FileWriter with append set to false truncates any earlier file. The whole string is
            // written once, and the writer is flushed and closed before the file is returned.
            FileWriter mFileWriter = new FileWriter(fd, false);
            mFileWriter.append(csvStr);
            mFileWriter.flush();
            mFileWriter.close();
            return fd;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Writes condition_monitoring_data.txt next to the diagnose file in the external storage root,
     * overwriting any earlier copy, and returns it, or null after an IOException.
     */
    private File createContidionFile() {
        String input;
        File fd;
        try {
            File f = new File(Environment.getExternalStorageDirectory() + File.separator, "");
            if(!f.exists())
            {
                f.mkdirs();
            }

            fd =  new File(f,"condition_monitoring_data.txt");
            String incmongDataString = ConditionMonitoringData.getInstance().getIncmongDataString();
            input=incmongDataString.replace("\n","");
            // As in createDiagnoseFile, substring(51) requires the incoming string to have at
            // least 51 characters; otherwise a StringIndexOutOfBoundsException escapes the
            // IOException handler.
            input=input.substring(51);
            input=input.replace("--- ===========================================","");
            String myresult[] = input.split("\\r");
            String eingang="";

            for(int i=0;i<myresult.length;i++)
            {
                eingang=eingang+ myresult[i]+"#";
            }
            String myformat        = "dd.MM.yyyy";
            SimpleDateFormat dataformat = new SimpleDateFormat(myformat, Locale.getDefault());
            myformat        = "HH:mm:ss";
            dataformat = new SimpleDateFormat(myformat, Locale.getDefault());

            // The raw data string is written unchanged
            FileWriter mFileWriter = new FileWriter(fd, false);
            mFileWriter.append(incmongDataString);
            mFileWriter.flush();
            mFileWriter.close();
            return fd;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Rename dialog. The hint shows the current device name when a device object exists. OK sends
     * "AT+NAME" followed by the typed text, but only while connected; otherwise the input is
     * dropped silently. An empty entry sends just "AT+NAME".
     */
    public void setUpButtonUmbennen(){
        final Button umbennen = findViewById(R.id.umbenennenButton);
        umbennen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogLayout = LayoutInflater.from(DatenaustauschTabActivity.this).inflate(R.layout.customumbennen, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DatenaustauschTabActivity.this);
                dialog.setView(dialogLayout);
                final EditText userInput = dialogLayout.findViewById(R.id.editTextDialogUserInput_umbenennen);
                if(BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice!=null)
                {
                    userInput.setHint(BluetoothCommunicationHelper.getInstance().mConnectedBluetoothDevice.getName());
                }
                dialog.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String result=userInput.getText().toString();

                                if(BluetoothCommunicationHelper.getInstance().isConnected())
                                    bCom.makeChange("AT+NAME"+result, DatenaustauschTabActivity.this);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            }
        });
    }
    /**
     * PIN dialog, built the same way: OK sends "AT+PASS" plus the typed text, unchecked, when
     * connected, and drops it otherwise.
     */
    public void setUpButtonPinÄndern(){
        final Button pinAendern = findViewById(R.id.changePinButton);
        pinAendern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogLayout = LayoutInflater.from(DatenaustauschTabActivity.this).inflate(R.layout.custompinaendern, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(DatenaustauschTabActivity.this);
                dialog.setView(dialogLayout);

                final EditText userInput = dialogLayout.findViewById(R.id.editTextDialogUserInput);

                dialog.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String result=userInput.getText().toString();
                                if(BluetoothCommunicationHelper.getInstance().isConnected())
                                    bCom.makeChange("AT+PASS"+result,DatenaustauschTabActivity.this);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            }
        });
    }
    /**
     * Opens the Hilfedokumente activity with no extras.
     */
    public void setUpButtonHilfedokuemnte(){
        final Button hilfedokumente = findViewById(R.id.hilfedokumenteButton);
        hilfedokumente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(DatenaustauschTabActivity.this, Hilfedokumente.class);
                startActivity(intent2);
            }
        });
    }
    /**
     * Resumes the action that was waiting for storage access: code 20 runs sendMail, and code 21
     * runs openPdf with the stored fileName. An empty grantResults array (a cancelled request) or
     * a denial does nothing, so the user has to tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_FILES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendMail();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdf();
                }
                return;
            }
        }
    }
    /**
     * Shows a dialog with the custompleaselogin layout that only OK closes; the PleaseLogin
     * notification shows it after restoring touch input.
     */
    public void pleaseLoginAlert() {

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.custompleaselogin, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogLayout);

        dialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }
}
