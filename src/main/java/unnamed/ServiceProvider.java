/*
 * Declares six getters, each returning one service object supplied by whoever implements the
 * provider.
 */
package unnamed;

public interface ServiceProvider {
    QuoteService getQuoteService();
    WorkspaceService getWorkspaceService();
    StateHolder getSettingsService();
    PairedSettings getHistoryService();
    ChartOptions getOrderService();
    ChartSeriesGroup getAccountService();
}
