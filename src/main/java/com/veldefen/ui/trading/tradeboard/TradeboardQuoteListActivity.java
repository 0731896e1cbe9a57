/*
 * Trade-board variant of the trading quote list. It builds a TradeBoardFragment as its list
 * fragment and takes its workspace only from the intent's quoteListCode, with no fallback and no
 * call to the parent's readIntent.
 */
package com.veldefen.ui.trading.tradeboard;

import android.content.Intent;

import com.veldefen.ui.ExpandState;
import com.veldefen.ui.trading.TradingQuoteListActivity;

import unnamed.TradeBoardFragment;
import unnamed.TradeboardFragment;

public class TradeboardQuoteListActivity extends TradingQuoteListActivity {

    @Override
    public TradeboardFragment createListFragment(int accountRank, ExpandState expandState) {
        return new TradeBoardFragment(accountRank, expandState);
    }

    @Override
    public void readIntent(Intent intent) {
        String quoteList = intent.getStringExtra("quoteListCode");
        this.workspace = getUserSession().getAppConfig().findWorkspace(quoteList);
    }

}
