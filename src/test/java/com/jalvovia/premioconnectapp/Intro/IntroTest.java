/*
 * Walks the intro flow: the legal-notices screen, the introduction screen and their Weiter
 * buttons, plus the buttons that open bundled PDFs. Acceptance of the notices is read back from
 * the "MyPreferences" shared preferences under "RechtlicheIsChecked". The intro switch lets a
 * later Weiter go straight to the scan screen. Each PDF button asks for storage permission first,
 * and assertPdfOpened then checks the chooser, the view intent and the copied file.
 */
package com.jalvovia.premioconnectapp.Intro;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class IntroTest extends AppTestBase {

    private SharedPreferences preferences() {
        return screen().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Expects a chooser wrapping an ACTION_VIEW intent of type application/pdf. Its content URI
     * must end with the file name, and the file itself must exist under PDFs/ on external storage.
     */
    private void assertPdfOpened(String file) {
        assertEquals(Intent.ACTION_CHOOSER, phone.outgoing().getAction());
        Intent view = phone.outgoing().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        String uri = view.getData().toString();
        assertTrue(uri, uri.startsWith("content://com.jalvovia.premioconnectapp.provider/") && uri.endsWith("/" + file));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PDFs/" + file).exists());
    }

    @Test
    public void legalNoticesMustBeAcceptedBeforeWeiterLeadsOn() {
        // Weiter without the switch keeps the notices screen in front.
        phone.click("RechtlichesWeiterButton");
        assertScreen(RechtlicheHinweise.class);
        phone.click("switchRechtliche");
        assertTrue(preferences().getBoolean("RechtlicheIsChecked", false));
        phone.click("RechtlichesWeiterButton");
        assertScreen(Einfuehrung.class);
        phone.click("einführungSwitch");
        phone.click("EinführungWeiterButton");
        assertScreen(ScanbleActivity.class);
    }

    @Test
    public void introWeiterNeedsAcceptedNoticesAndItsSwitchSkipsTheIntro() {
        phone.click("switchRechtliche");
        phone.click("RechtlichesWeiterButton");
        phone.click("einführungSwitch");
        // Clearing the flag before Weiter sends the user back to the notices, so acceptance is
        // checked on each Weiter and not only once.
        preferences().edit().putBoolean("RechtlicheIsChecked", false).commit();
        phone.click("EinführungWeiterButton");
        assertScreen(RechtlicheHinweise.class);
        phone.click("switchRechtliche");
        phone.click("RechtlichesWeiterButton");
        // Because einführungSwitch was set earlier, Weiter on the notices now skips the intro and
        // lands on the scan screen.
        assertScreen(ScanbleActivity.class);
    }

    @Test
    public void pdfButtonsAskForStorageAccessThenOpenTheDocument() {
        phone.click("buttonRechtliche");
        // The first click only raises the permission request; no intent leaves until access is
        // granted.
        assertNull(phone.outgoing());
        phone.deny();
        phone.click("buttonRechtliche");
        phone.allow();
        assertPdfOpened("datenschutz_de.pdf");
        // Revoking the permission makes the next button ask again. Once access is granted, the
        // last click opens its PDF without a new request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        phone.click("buttonNutzungsbedingungen");
        phone.allow();
        assertPdfOpened("nutzungsbedingungen_de.pdf");
        phone.click("buttonRechtliche");
        assertPdfOpened("datenschutz_de.pdf");
    }

    @Test
    public void connectionGuideAsksForStorageAccessAndOpensItsPdf() {
        phone.click("switchRechtliche");
        phone.click("RechtlichesWeiterButton");
        phone.click("einfuhrung_verbindung_button");
        phone.deny();
        phone.click("einfuhrung_verbindung_button");
        phone.allow();
        // Here a further click after granting is what opens the guide.
        phone.click("einfuhrung_verbindung_button");
        assertPdfOpened("verbindungsanleitung.pdf");
    }
}
