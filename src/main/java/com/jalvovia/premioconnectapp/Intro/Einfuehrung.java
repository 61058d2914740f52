/*
 * Shows the intro screen: a switch whose state is stored as "EinfIsChecked" in the shared
 * "MyPreferences" file, a continue button, and a button that opens a connection guide as a PDF.
 * The continue button reads "RechtlicheIsChecked", which RechtlicheHinweise writes, and goes to
 * the scan screen or to the legal notices. The guide path runs from openEinführung, which sets
 * fileName and checks the write-storage permission, to openPdf, either directly or later through
 * onRequestPermissionsResult. openPdf copies the asset to a PDFs folder on external storage and
 * offers it to PDF viewers through a FileProvider URI.
 */
package com.jalvovia.premioconnectapp.Intro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalvovia.premioconnectapp.R;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Einfuehrung extends AppCompatActivity {

    public static final String TAG = Einfuehrung.class.getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the guide
     * request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 20;

    /**
     * Set by openEinführung and read by openPdf, also when openPdf runs later from the permission
     * callback; it stays null until the guide button is tapped.
     */
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einfuehrung);


        final Switch giveONOFF = findViewById(R.id.einführungSwitch);
        // The same preferences file RechtlicheHinweise writes "RechtlicheIsChecked" into, so both
        // screens see each other's flags.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        giveONOFF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("Einführung", isChecked + "");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EinfIsChecked", isChecked);
                editor.apply();
            }
        });

        // Runs after the listener is registered, so if restoring changes the switch state the
        // listener fires and stores the same value again.
        giveONOFF.setChecked(preferences.getBoolean("EinfIsChecked", false));

        final Button btnWeiter = findViewById(R.id.EinführungWeiterButton);
        btnWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Read again on each tap rather than reusing the value from onCreate, so a flag
                // set on the legal screen in the meantime counts.
                SharedPreferences checkedPreferences = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                // Example: with "RechtlicheIsChecked" true the tap goes to the scan screen; with
                // it false or never stored (default false) the legal notices come first.
                if(checkedPreferences.getBoolean("RechtlicheIsChecked", false)){
                    intent = showScanBLE();

                }
                else{
                    intent = showRechtliche();
                }
                startActivity(intent);
            }
        });

        final Button verbindungButton = findViewById(R.id.einfuhrung_verbindung_button);
        verbindungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEinführung();
            }
        });

    }


    public Intent showRechtliche(){
        return new Intent(this, RechtlicheHinweise.class);

    }
    public Intent showScanBLE(){
        return new Intent(this, ScanbleActivity.class);

    }

    /**
     * Copies the connection guide out of the assets and opens it. Without storage permission it
     * asks for it, and onRequestPermissionsResult opens the guide once access is granted.
     */
    public void openEinführung(){
        fileName = getResources().getString(R.string.verbindungsdokumentfile);

        //check permission at runtime
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // asked on every tap without the grant, also after a denial
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE);
        }else {
            openPdf();
        }
    }


    private void openPdf() {
        AssetManager assetManager = getAssets();
        InputStream in;
        OutputStream out;
        File file;
        // The copy goes to the PDFs folder at the root of shared external storage, not into
        // app-private storage.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String state = Environment.getExternalStorageState();


        if(!Environment.MEDIA_MOUNTED.equals(state)){
            Toast.makeText(this, "External Storage is not Available", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(root+"/PDFs");

        if(!dir.exists()){
            // The result of mkdir is not checked; if the folder is still missing, FileOutputStream
            // throws below, the catch deletes the file and the toast at the end appears.
            dir.mkdir();
        }

        // The same path is used on each open, so the copy overwrites the previous one; for a
        // fileName of "a" it is root + "/PDFs/a.pdf".
        file = new File(dir +"/"+fileName+".pdf");
        try {
            // The asset name carries an "assets/" prefix, so the PDF must sit in an assets
            // subfolder of the asset root, named after the string resource plus ".pdf".
            in= assetManager.open("assets/"+fileName+".pdf", AssetManager.ACCESS_BUFFER);
            out = new BufferedOutputStream(new FileOutputStream(file));
            copyFile(in,out);
            in.close();
            out.flush();
            out.close();
        }catch (Exception e){
            Log.e("tag", e.getMessage());
            file.delete();
        }
        // A failed copy was removed above, so only a complete copy opens.
        if(file.exists()){

            // The authority string must equal the one the app's FileProvider is registered under,
            // or getUriForFile throws.
            Uri pdfUri = FileProvider.getUriForFile(this, "com.jalvovia.premioconnectapp.provider", file);
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(pdfUri, "application/pdf");
            // setFlags replaces the flags added above, so only CLEAR_TOP stays on the intent;
            // viewers get access through the explicit grants below instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Each app that can show the PDF gets read and write access to the URI, since it is
            // not known in advance which one the user picks in the chooser.
            List<ResolveInfo> resInfoList=pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, pdfUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Intent pdfOpenintent = Intent.createChooser(intent, "Open PDF with..");
            try{
                startActivity(pdfOpenintent);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(this, "Activity Not Found Exception ", Toast.LENGTH_SHORT).show();
            }
        }else
            Toast.makeText(this, "The file not exists! ", Toast.LENGTH_SHORT).show();
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the bytes read, so the last chunk is not
        // padded; a 2500-byte asset is written as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Opens the guide once the permission asked for in openEinführung is granted; a denial opens
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, which the length check treats like
        // a denial.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPdf();
        }
    }
}
