/*
 * Runnable posted to the main handler that passes the report path and the callback's captured
 * account, format and period to ReportFragment.showReport.
 */
package com.veldefen.ui.trading.account.report;

public class ReportDelivery
        implements Runnable {

    public final ReportCallback callback;
    public final String reportPath;

    public ReportDelivery(ReportCallback callback, String reportPath) {
        this.callback = callback;
        this.reportPath = reportPath;
    }

    @Override
    public void run() {
        callback.reportFragment.showReport(
                callback.account, callback.format, callback.range, reportPath);
    }
}
