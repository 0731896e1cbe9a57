/*
 * Callback invoked with the full path of a received report.
 */
package com.veldefen.trade.api.util;

public interface FullReportCallbackListener{
    void fullReportReceived(String fullpath);
}
