/*
 * Help screen whose no-argument constructor passes the Blockade title and hilfe_blockade text
 * upward.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import com.jalvovia.premioconnectapp.R;

public class BlockadeActivity extends StoermeldungHilfeActivity {
    public BlockadeActivity() {
        super(R.string.Blockade, R.string.hilfe_blockade);
    }
}
