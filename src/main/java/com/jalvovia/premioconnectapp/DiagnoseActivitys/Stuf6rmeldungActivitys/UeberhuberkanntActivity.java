/*
 * Help screen whose no-argument constructor passes the Überhuberkannt title and hilfe_ueberhub
 * text upward.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import com.jalvovia.premioconnectapp.R;

public class UeberhuberkanntActivity extends StoermeldungHilfeActivity {
    public UeberhuberkanntActivity() {
        super(R.string.Überhuberkannt, R.string.hilfe_ueberhub);
    }
}
