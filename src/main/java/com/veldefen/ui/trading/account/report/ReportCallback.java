/*
 * Receives the finished full-report path from the trading service and hands it to the main
 * handler. It carries the account, format and period the request was made with, so the fragment
 * can check that the result still matches its current selection.
 */
package com.veldefen.ui.trading.account.report;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ReportPeriod;

public class ReportCallback
        implements FullReportCallbackListener {

    public final ReportFragment reportFragment;
    public final VeldeFenTradingAccount account;
    public final FullReportPreferences.Format format;
    public final ReportPeriod range;

    public ReportCallback(ReportFragment reportFragment,
                   VeldeFenTradingAccount account,
                   FullReportPreferences.Format format,
                   ReportPeriod range) {

        this.reportFragment = reportFragment;
        this.account = account;
        this.format = format;
        this.range = range;
    }

    @Override
    public void fullReportReceived(String reportPath) {
        // Delivery is posted rather than run here, so showReport runs on the main handler's thread
        // instead of the caller's thread.
        AbstractBaseApplication.mainHandler.post(new ReportDelivery(this, reportPath));
    }
}
