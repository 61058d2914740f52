/*
 * Shows a help screen where three buttons copy a PDF from the app's assets to a PDFs folder on
 * external storage and hand it to a PDF viewer, one button opens a video playlist and one opens a
 * web page. Each PDF button writes its document name into the shared fileName field before
 * checking the write-storage permission. openPdf reads that field, either at once when the
 * permission is held or later from onRequestPermissionsResult after a grant. The field holds only
 * the last tapped name, so the document opened after a grant belongs to the button tapped last.
 */
package com.jalvovia.premioconnectapp.DatenaustauschActivitys;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalvovia.premioconnectapp.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Hilfedokumente extends AppCompatActivity {

    /**
     * All three PDF buttons use this one request code, so the permission result cannot tell which
     * button asked; the document comes from fileName instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datanaustausch_hilfedokumente);
        // Listeners can only be attached after setContentView, because each button lookup needs
        // the inflated layout.
        setButtons();
    }

    public void setButtons() {
        setButtonVerbindungsHilfe();
        setButtonKurzanleitung();
        setButtonDatenblatt();
        setButtonYoutubeVideo();
        setButtonARIInternetseite();
    }

    private void setButtonVerbindungsHilfe() {
        Button verbindungButton = findViewById(R.id.verbindungbutton);
        verbindungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so that both paths open this document: the
                // direct openPdf call below and the later call from the permission callback.
                fileName = getResources().getString(R.string.verbindungsdokumentfile);
                if(ContextCompat.checkSelfPermission(Hilfedokumente.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Asked on every tap without the grant, also after a denial. The document is
                    // opened later from onRequestPermissionsResult, not from this click.
                    ActivityCompat.requestPermissions(Hilfedokumente.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE);
                }
                else {
                    openPdf();
                }
            }
        });

    }

    public void setButtonKurzanleitung() {
        Button kurzanleitungButton = findViewById(R.id.kurzanleitungButton);
        kurzanleitungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the other PDF buttons, with the name taken from hilfedokumenteFile.
                fileName = getResources().getString(R.string.hilfedokumenteFile);
                if(ContextCompat.checkSelfPermission(Hilfedokumente.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Hilfedokumente.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE);
                }
                else {
                    openPdf();
                }
            }
        });
    }

    /**
     * Copies assets/<fileName>.pdf to <external storage>/PDFs/<fileName>.pdf and then offers that
     * copy through the FileProvider in a chooser. fileName must be set before the call, because it
     * is the only input that picks the document.
     */
    private void openPdf() {
        AssetManager assetManager = getAssets();

        String state = Environment.getExternalStorageState();
        // Returns with a toast before any folder or file is touched when external storage is not
        // mounted.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(Hilfedokumente.this,
                    "External Storage is not Available",
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDFs");
        // The result of mkdir is not checked. If the folder cannot be made, the FileOutputStream
        // below throws, the catch deletes the file, and the not-exists toast follows.
        if (!folder.exists())
            folder.mkdir();

        // File.toString gives the folder path, so a fileName of x becomes <storage>/PDFs/x.pdf.
        File file = new File(folder + "/" + fileName +".pdf");
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = assetManager.open("assets/" + fileName +".pdf", AssetManager.ACCESS_BUFFER);
            // FileOutputStream truncates an existing file, so each tap writes a fresh copy over an
            // earlier one.
            out = new BufferedOutputStream(new FileOutputStream(file));
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        }
        catch(Exception e) {
            // A failed copy is removed, so the exists check below shows the message instead of a
            // partial copy or one left from an earlier run.
            Log.e("tag", e.getMessage());
            file.delete();
        }

        if(file.exists()) {
            // getUriForFile throws IllegalArgumentException unless this authority names a
            // registered FileProvider whose configured paths cover the PDFs folder.
            Uri target = FileProvider.getUriForFile(Hilfedokumente.this, "com.jalvovia.premioconnectapp.provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(target, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // MATCH_DEFAULT_ONLY only returns activities that accept CATEGORY_DEFAULT, which is
            // added to the intent above.
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                // Grants read and write access on the content URI to every package that can view
                // it, so whichever viewer is picked in the chooser can open the file.
                grantUriPermission(packageName, target, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The chooser lets the user pick a viewer. If no activity can handle it, the catch
            // below shows a toast.
            Intent intent1 = Intent.createChooser(intent, "Open PDF with..");
            try {

                startActivity(intent1);
            }

            catch (ActivityNotFoundException e)
            {
                Toast.makeText(Hilfedokumente.this,
                        "Activity Not Found Exception ", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        else {
            Toast.makeText(Hilfedokumente.this,
                    "The file not exists! ", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Copies in 1 KB chunks and writes only the bytes actually read, so a 2500-byte file goes out
     * as 1024, 1024 and 452 bytes. It leaves flushing and closing to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public void setButtonDatenblatt() {
        Button datenblattButton = findViewById(R.id.datenblattButton);
        datenblattButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileName = getResources().getString(R.string.datenblattFile);
                if(ContextCompat.checkSelfPermission(Hilfedokumente.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Hilfedokumente.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE);
                }
                else {
                    openPdf();
                }
            }
        });
    }

    public void setButtonYoutubeVideo() {
        Button youtubeVideoButton = findViewById(R.id.youtubevideoButton);
        youtubeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two intents for the same playlist. The web one is started first, and the
                // vnd.youtube one is tried only when nothing handles the web intent.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:https://www.youtube.com/playlist?list=PLNS_u47lHD4UB7Ft9v1_LtoOSRN2RpCBc"));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLNS_u47lHD4UB7Ft9v1_LtoOSRN2RpCBc"));
                try {
                    startActivity(webIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(appIntent);
                }
            }
        });
    }

    public void setButtonARIInternetseite() {
        Button ariInternetseiteButton = findViewById(R.id.ariinternetseiteButton);
        ariInternetseiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.valve-maker.example"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Shared between the PDF click handlers, which write it, and openPdf, which reads it. Its
     * value survives from one tap to the next.
     */
    String fileName;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission callback has no document of its own, so it opens whatever
                    // name the last tapped PDF button stored in fileName. After a denial nothing
                    // happens until the next tap.
                    openPdf();
                }
            }
            break;
        }
    }
}
