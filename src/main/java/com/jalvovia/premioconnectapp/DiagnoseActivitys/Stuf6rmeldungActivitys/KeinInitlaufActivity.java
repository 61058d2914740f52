/*
 * Help screen whose no-argument constructor passes the keinInitlauf title and hilfe_keininitlauf
 * text upward.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import com.jalvovia.premioconnectapp.R;

public class KeinInitlaufActivity extends StoermeldungHilfeActivity {
    public KeinInitlaufActivity() {
        super(R.string.keinInitlauf, R.string.hilfe_keininitlauf);
    }
}
