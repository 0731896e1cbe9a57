package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Async task that starts monitor trading for an account in the background.
 */
public class TradeMonitorTask extends AbstractAsyncTask {

    public final VeldeFenTradingAccount account;
    public final InstrumentInformation instrument;
    public final PriceBookListener callback;
    public final TradeListenerAdapter request;
    public final TradingAccountService tradingService;
    public final boolean requestEnabled;

    public TradeMonitorTask(InstrumentInformation instrument, VeldeFenTradingAccount account,
            PriceBookListener callback, TradeListenerAdapter request, boolean requestEnabled,
            TradingAccountService tradingService) {
        this.tradingService = tradingService;
        this.account = account;
        this.callback = callback;
        this.instrument = instrument;
        this.request = request;
        this.requestEnabled = requestEnabled;
    }

    @Override
    public String getLogTag() {
        // This text is the log tag for failures while this task runs.
        return "Exception while starting monitor trading.";
    }

    @Override
    public Void runInBackground(Startable starter) {
        // The two steps are independent. The option is set only with an instrument, and the listener is
        // added only when requestEnabled is true, so either, both or neither may run.
        if (instrument != null) {
            tradingService.setAccountOption(account, instrument.getSymbol(),
                    callback);
        }
        if (requestEnabled) {
            tradingService.setAccountListener(account, request);
        }
        // The result is always null whichever steps ran.
        return null;
    }

}
