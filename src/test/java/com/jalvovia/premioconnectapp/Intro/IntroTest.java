package com.jalvovia.premioconnectapp.Intro;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvovia.premioconnectapp.AppTestBase;
import com.jalvovia.premioconnectapp.ScanBle.ScanbleActivity;

import org.junit.Test;

public class IntroTest extends AppTestBase {

    @Test
    public void legalNoticesMustBeAcceptedBeforeWeiterLeadsOn() {
        phone.click("RechtlichesWeiterButton");
        assertScreen(RechtlicheHinweise.class);
        phone.click("switchRechtliche");
        assertTrue(screen().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getBoolean("RechtlicheIsChecked", false));
        phone.click("RechtlichesWeiterButton");
        assertScreen(Einfufchrung.class);
        phone.click("einführungSwitch");
        phone.click("EinführungWeiterButton");
        assertScreen(ScanbleActivity.class);
    }
}
