/*
 * Chart screen for a trading instrument. Each time chart data is prepared, it looks up the trading
 * account and subscribes this screen to account access updates. It also builds a quote chart whose
 * trading is enabled only when AppUtils allows trading for the details and chartSaved is set. The
 * subscription is dropped in onPause and renewed in onResume with the last account found; the
 * access callbacks themselves have empty bodies.
 */
package com.veldefen.ui.trading;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.nfta.NftaAccessController;

import java.util.List;

import unnamed.AppUtils;
import unnamed.ChartQuoteController;
import unnamed.Quote2;

public class TradingChartInstrumentActivity
        extends TradingDefaultChartInstrumentActivity
        implements NftaAccessController.AccessListener {

    /**
     * Set by prepareChartData and reused by onResume to subscribe again.
     */
    public VeldeFenTradingAccount tradingAccount;

    @Override
    public void prepareChartData(Quote2 quote, Workspace workspace) {
        super.prepareChartData(quote, workspace);

        WorkspaceInstrument instrument = quote.getBasicQuote();

        tradingAccount = getUserSession().getTradingClientOf().findAccount(
                instrument.getAccountId(), instrument.getUsername()
        );

        // The parent's prepareChartData runs first, so getDetails already returns the chart
        // workspace used in createDefaultFragment.
        getUserSession().getNftaAccess().subscribeAccount(this, tradingAccount);
    }

    @Override
    public ChartQuoteController createDefaultFragment(Quote2 quote, Workspace workspace) {
        prepareChartData(quote, workspace);

        var frag = new ChartQuoteController(quote, getDetails());
        // Trading needs both conditions: AppUtils must allow it for the current details and
        // session, and chartSaved must be true.
        frag.setTradingEnabled(AppUtils.isTradingEnabled(getDetails(), getUserSession()) && chartSaved);

        return frag;
    }

    @Override
    public void onAccessChanged(String s, boolean b) { }

    @Override
    public void onSymbolsChanged(String s, List list) { }

    @Override
    public void onPause() {
        super.onPause();
        // The access controller lives as long as the session; the screen leaves it while paused.
        getUserSession().getNftaAccess().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes again with the account from the last prepareChartData call, matching the
        // removal in onPause.
        getUserSession().getNftaAccess().subscribeAccount(this, tradingAccount);
    }
}
