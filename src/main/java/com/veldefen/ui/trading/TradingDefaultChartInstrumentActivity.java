/*
 * Base chart screen for trading instruments, serving as its own DetailProvider. Both fragment
 * factories first call prepareChartData, which picks the details workspace and the trading session
 * for the quote's account. They then return either an orders chart or a workspace adapter.
 * getDetails and getTradingSession only return what the most recent prepareChartData stored, so
 * they reflect whichever fragment was created last.
 */
package com.veldefen.ui.trading;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.chart.AbstractChartInstrumentActivity;
import com.veldefen.ui.chart.ChartFragment;

import unnamed.AccountRecord;
import unnamed.ChartOrdersFragment;
import unnamed.DetailProvider;
import unnamed.Quote2;
import unnamed.TradingAccountService;
import unnamed.AccountTradingSession;
import unnamed.WorkspaceAdapter;
import unnamed.WorkspaceTagItem;

public class TradingDefaultChartInstrumentActivity
        extends AbstractChartInstrumentActivity
        implements DetailProvider {

    /**
     * The trading session for the quote's account, refreshed on every prepareChartData call.
     */
    public AccountTradingSession chartInstrument2;
    /**
     * Returned by getDetails. It holds the passed workspace when that is an AccountRecord,
     * otherwise the service's trade connection.
     */
    public AccountRecord chartWorkspace;

    @Override
    public AccountRecord getDetails() {
        return chartWorkspace;
    }

    @Override
    public ChartFragment createDefaultFragment(Quote2 quote, Workspace ws) {
        prepareChartData(quote, ws);
        return new ChartOrdersFragment();
    }

    @Override
    public WorkspaceTagItem createAlternateFragment(Quote2 quote, Workspace ws) {
        prepareChartData(quote, ws);
        return new WorkspaceAdapter(ws);
    }

    @Override
    public AccountTradingSession getTradingSession() {
        return chartInstrument2;
    }

    /**
     * Subclasses extend this and call super first, so both fields are set before their own lookups
     * run.
     */
    public void prepareChartData(Quote2 quote, Workspace workspace) {
        TradingAccountService tas = getUserSession().getTradingClientOf();

        // Any workspace that is not an AccountRecord is replaced by the trade connection rather
        // than stored.
        if (workspace instanceof AccountRecord) {
            this.chartWorkspace = (AccountRecord)workspace;
        } else {
            this.chartWorkspace = tas.getTradeConnection();
        }

        WorkspaceInstrument instrument = quote.getBasicQuote();

        VeldeFenTradingAccount acc = tas.findAccount(
                instrument.getAccountId(), instrument.getUsername()
        );
        // The account is found by the instrument's account id and username, and its session comes
        // from the same service.
        this.chartInstrument2 = tas.getAccountSession(acc);
    }
}
