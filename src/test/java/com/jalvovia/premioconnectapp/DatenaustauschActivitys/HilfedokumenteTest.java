/*
 * Drives the help-documents screen in demo mode. It checks that each of its three PDF buttons
 * copies a bundled asset to external storage and offers it through a chooser, and that its two
 * link buttons send a view intent for a web address. Storage permission is refused first, which
 * must send nothing, and then granted on a second press. assertPdfOpened checks both the intent
 * and the copied file, comparing the file against the asset.
 */
package com.jalvovia.premioconnectapp.DatenaustauschActivitys;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;


import com.jalvovia.premioconnectapp.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class HilfedokumenteTest extends AppTestBase {

    /**
     * Expects the last outgoing intent to be a chooser wrapping an ACTION_VIEW of type
     * application/pdf whose URI ends in the file name. It then requires the file under PDFs/ on
     * external storage to hold the same text as the asset, so a truncated or stale copy fails. The
     * phone's screen text is the message of the first assertion.
     */
    private void assertPdfOpened(String name) throws IOException {
        Intent chooser = phone.outgoing();
        assertEquals(phone.screen(), Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(name + ".pdf", view.getData().getLastPathSegment());
        assertEquals(new String(screen().getAssets().open("assets/" + name + ".pdf").readAllBytes(), UTF_8),
                Files.readString(new File(Environment.getExternalStorageDirectory(), "PDFs/" + name + ".pdf").toPath(), UTF_8));
    }

    @Test
    public void threePdfsAndTwoWebLinks() throws IOException {
        demo();
        phone.click("navigation_notifications");
        phone.click("hilfedokumenteButton");
        assertScreen(Hilfedokumente.class);
        phone.click("verbindungbutton");
        // While the permission request is unanswered no intent may have gone out yet.
        assertNull(phone.outgoing());
        phone.deny();
        // After the refusal the button is pressed again, so only the granted request leads to a
        // chooser.
        phone.click("verbindungbutton");
        phone.allow();
        assertPdfOpened("verbindungsanleitung");
        phone.click("kurzanleitungButton");
        assertPdfOpened("kurzanleitung");
        phone.click("datenblattButton");
        assertPdfOpened("datenblatt");

        // The link buttons are checked only for action and data string, not for a chooser.
        phone.click("youtubevideoButton");
        assertEquals(Intent.ACTION_VIEW, phone.outgoing().getAction());
        assertEquals("https://www.youtube.com/playlist?list=PLNS_u47lHD4UB7Ft9v1_LtoOSRN2RpCBc",
                phone.outgoing().getDataString());
        phone.click("ariinternetseiteButton");
        assertEquals(Intent.ACTION_VIEW, phone.outgoing().getAction());
        assertEquals("https://www.valve-maker.example", phone.outgoing().getDataString());
    }
}
