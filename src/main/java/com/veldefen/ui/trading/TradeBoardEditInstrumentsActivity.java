/*
 * Edits a trade board's instruments, taking the workspace from the app config entry keyed by the
 * quoteListCode extra.
 */
package com.veldefen.ui.trading;

import android.content.Intent;

import unnamed.AccountRecord;

public class TradeBoardEditInstrumentsActivity extends TradingEditInstrumentsActivity {

    @Override
    public AccountRecord createWorkspace(Intent intent) {
        String listCode = intent.getStringExtra("quoteListCode");
        return getUserSession().getAppConfig().getDrawingByIndex(listCode);
    }
}
