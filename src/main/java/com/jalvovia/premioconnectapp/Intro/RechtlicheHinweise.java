/*
 * Shows the legal notices: a switch stored as "RechtlicheIsChecked" in the shared "MyPreferences"
 * file, a continue button, and two buttons that open the privacy and terms PDFs. The continue
 * button only moves on once that flag is set, and it skips the intro screen when Einfuehrung's
 * "EinfIsChecked" is set as well. Each PDF button checks the write-storage permission and either
 * opens its document through openPdf or requests the permission with its own request code.
 * onRequestPermissionsResult uses that code to open the right document after a grant. openPdf
 * builds a language-specific file name, copies the asset to external storage and offers it to
 * viewers through a FileProvider chooser.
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

public class RechtlicheHinweise extends AppCompatActivity {

    public static final String TAG = RechtlicheHinweise.class.getSimpleName();

    /**
     * Request code for the privacy document; onRequestPermissionsResult maps it back to
     * "datenschutz".
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 20;
    /**
     * Request code for the terms document, distinct from 20 so the callback knows which PDF the
     * grant was for.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_NUTZUNGSBEDINGUNGEN = 30;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechtlichehinweise);

        final Switch giveONOFF = findViewById(R.id.switchRechtliche);
        // Shared with Einfuehrung, which writes "EinfIsChecked" into the same file.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        giveONOFF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("Rechtliche Hinweise", isChecked + "");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("RechtlicheIsChecked", isChecked);
                editor.apply();
            }
        });

        // Restores the stored state; if this changes the switch the listener above fires and
        // writes the same value back.
        giveONOFF.setChecked(preferences.getBoolean("RechtlicheIsChecked", false));

        final Button btnWeiterRechtliche = findViewById(R.id.RechtlichesWeiterButton);
        btnWeiterRechtliche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Read on each tap so a value stored since onCreate is used.
                SharedPreferences checkedPreferences = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                // There is no else branch: with the switch off, or never stored (default false),
                // the tap does nothing and the user stays here.
                if(checkedPreferences.getBoolean("RechtlicheIsChecked", false)){

                    // Example: both flags true go straight to scanning; legal confirmed but intro
                    // not confirmed goes to Einfuehrung first.
                    if(checkedPreferences.getBoolean("EinfIsChecked", false)){
                        intent = showScanBLE();

                    }
                    else{
                        intent = showEinführung();
                    }
                    startActivity(intent);
                }

            }
        });

        final Button buttonRechtlicheHinweise = findViewById(R.id.buttonRechtliche);
        buttonRechtlicheHinweise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on each tap, since it can be revoked while the screen
                // is open.
                int permissionCheck = ContextCompat.checkSelfPermission(RechtlicheHinweise.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    // Asked on every tap without the grant, also after a denial. The PDF opens
                    // from onRequestPermissionsResult once access is granted.
                    ActivityCompat.requestPermissions(RechtlicheHinweise.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE);
                }
                else {
                    openPdf("datenschutz");
                }
            }
        });

        final Button buttonNutzungsbedingungen = findViewById(R.id.buttonNutzungsbedingungen);
        buttonNutzungsbedingungen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(RechtlicheHinweise.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Same flow as the privacy button, but the request code 30 makes the callback open
                // the terms document.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(RechtlicheHinweise.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_NUTZUNGSBEDINGUNGEN);
                }
                else {
                    openPdf("nutzungsbedingungen");
                }
            }
        });
    }

    public Intent showEinführung(){
        return new Intent(this, Einfuehrung.class);
    }

    public Intent showScanBLE(){
        return new Intent(this, ScanbleActivity.class);
    }

    /**
     * file is a base name such as "datenschutz"; the language suffix and extension are appended
     * here.
     */
    private void openPdf(String file) {
        AssetManager assetManager = getAssets();
        InputStream in;
        OutputStream out;
        File f;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String state = Environment.getExternalStorageState();


        if(!Environment.MEDIA_MOUNTED.equals(state)){
            Toast.makeText(this, "External Storage is not Available", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(root+"/PDFs");

        if(!dir.exists()){
            dir.mkdir();
        }

        // The target name is the base name, then the languageDoc string resource, then ".pdf",
        // placed in the PDFs folder at the root of external storage; each open overwrites the
        // earlier copy.
        f = new File(dir +"/"+file+getResources().getString(R.string.languageDoc)+".pdf");
        try {
            // The asset is looked up under an "assets/" subfolder with the same language-specific
            // name; a missing asset throws, and the catch deletes f.
            in= assetManager.open("assets/"+file+getResources().getString(R.string.languageDoc)+".pdf", AssetManager.ACCESS_BUFFER);
            out = new BufferedOutputStream(new FileOutputStream(f));
            copyFile(in,out);
            in.close();
            out.flush();
            out.close();
        }catch (Exception e){
            Log.e("tag", e.getMessage());
            f.delete();
        }
        // A failed copy was removed above, so neither a partial copy nor one from an earlier run
        // opens.
        if(f.exists()){

            Uri pdfUri = FileProvider.getUriForFile(this, "com.jalvovia.premioconnectapp.provider", f);
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(pdfUri, "application/pdf");
            // setFlags replaces all flags added above, leaving only CLEAR_TOP, so viewer access
            // depends on the explicit grants below.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Grants read and write access to every app that can show the PDF, since the chooser's
            // pick is not known beforehand.
            List<ResolveInfo> resInfoList=pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, pdfUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The chooser lets the user pick a viewer; with none installed, startActivity's
            // ActivityNotFoundException leads to a toast instead of a crash.
            Intent pdfOpenintent = Intent.createChooser(intent, "Open PDF with..");
            try{
                startActivity(pdfOpenintent);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(this, "Activity Not Found Exception ", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; only the bytes actually read are written, so a
        // 1500-byte asset is copied as 1024 then 476 bytes.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request codes other than 20 and 30 match no case and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE: {
                // An empty grantResults, as on a cancelled dialog, opens nothing, just like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdf("datenschutz");
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_NUTZUNGSBEDINGUNGEN: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdf("nutzungsbedingungen");
                }
                return;
            }
        }
    }

}
