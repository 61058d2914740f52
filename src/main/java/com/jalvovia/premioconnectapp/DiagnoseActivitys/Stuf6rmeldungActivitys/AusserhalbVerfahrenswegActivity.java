/*
 * Help screen whose no-argument constructor hands StoermeldungHilfeActivity the
 * AußerhalbVerfahrensweges title and hilfe_ausserhalb text.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import com.jalvovia.premioconnectapp.R;

public class AusserhalbVerfahrenswegActivity extends StoermeldungHilfeActivity {
    public AusserhalbVerfahrenswegActivity() {
        super(R.string.AußerhalbVerfahrensweges, R.string.hilfe_ausserhalb);
    }
}
