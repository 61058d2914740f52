package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import com.jalvovia.premioconnectapp.R;

public class AuudferhalbVerfahrenswegActivity extends StoermeldungHilfeActivity {
    public AuudferhalbVerfahrenswegActivity() {
        super(R.string.AußerhalbVerfahrensweges, R.string.hilfe_ausserhalb);
    }
}
