/*
 * Base of the fault help screens: each subclass's no-argument constructor fixes a title and a text
 * string resource. onCreate shows the title in the action bar and the layout heading, with the
 * text below it.
 */
package com.jalvovia.premioconnectapp.DiagnoseActivitys.Stuf6rmeldungActivitys;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvovia.premioconnectapp.R;

/**
 * Help screen for one fault of the status screen: its title and what to do about it.
 */
public abstract class StoermeldungHilfeActivity extends AppCompatActivity {
    private final int titleId;
    private final int textId;

    protected StoermeldungHilfeActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stoermeldung_hilfe);
        // getSupportActionBar returns null when the theme has no action bar, so this line needs
        // one.
        getSupportActionBar().setTitle(getResources().getString(titleId));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.hilfeTitelTextView)).setText(titleId);
        ((TextView) findViewById(R.id.hilfeTextView)).setText(textId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks home as handled, so super is not asked.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
