/*
 * Holds what an order operation needs: the Android context, the instrument, the trading account,
 * the account service and an optional state listener. It is built either from an OrderRequest,
 * which supplies the instrument and is kept as instrumentSource, or from an instrument directly.
 * In the second case instrumentSource stays null.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;

public abstract class OrderContext {
    public Context context;
    public TradingAccountService settings;
    public InstrumentInformation instrument;
    public OrderRequest instrumentSource;
    public OrderStateListener listener;
    public VeldeFenTradingAccount account;

    public OrderContext(Context context2, OrderRequest orderRequest, VeldeFenTradingAccount veldeFenTradingAccount, TradingAccountService tradingAccountService) {
        this.context = context2;
        this.instrumentSource = orderRequest;
        this.instrument = orderRequest.getInstrument();
        this.account = veldeFenTradingAccount;
        this.settings = tradingAccountService;
    }

    public OrderContext(Context context2, InstrumentInformation instrumentInformation, VeldeFenTradingAccount veldeFenTradingAccount, TradingAccountService tradingAccountService) {
        this.context = context2;
        this.instrument = instrumentInformation;
        this.account = veldeFenTradingAccount;
        this.settings = tradingAccountService;
    }

    /**
     * Always allows execution here, whatever the argument; subclasses can override this.
     */
    public boolean canExecute(boolean z) {
        return true;
    }

    public void setListener(OrderStateListener orderStateListener) {
        this.listener = orderStateListener;
    }
}
