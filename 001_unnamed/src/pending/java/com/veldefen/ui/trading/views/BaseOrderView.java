package com.veldefen.ui.trading.views;

import android.content.Context;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.trading.OrderType;

import unnamed.OrderDialogHost;
import unnamed.OrderRequest;
import unnamed.OrderStateListener;
import unnamed.Quote2;
import unnamed.TradingAccountService;

/**
 * An order view shown by the order dialog: it builds the order request from its fields and tells
 * the dialog (its host) whether those fields allow the order to be sent.
 */
public abstract class BaseOrderView implements OrderStateListener {

    public Context context;
    public InstrumentInformation instrument;
    public VeldeFenTradingAccount account;
    public TradingAccountService settings;
    public OrderDialogHost host;
    /**
     * The latest quote of the instrument, null until setSeries is called.
     */
    public Quote2 series;

    public BaseOrderView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService settings) {
        this.context = context;
        this.instrument = instrument;
        this.account = account;
        this.settings = settings;
    }

    public void attachHost(OrderDialogHost host) {
        this.host = host;
    }

    /**
     * The view's panels report here whether their values are valid; the host's submit action
     * follows. Without a host the state is dropped.
     */
    @Override
    public void setOrderEnabled(boolean enabled) {
        if (host != null) {
            host.setOrderEnabled(enabled);
        }
    }

    public void setInstrument(InstrumentInformation instrument) {
        this.instrument = instrument;
    }

    public void setSeries(Quote2 series) {
        this.series = series;
    }

    public abstract View getView();

    public abstract OrderRequest getParams();

    public abstract OrderType getOrderType();

    public abstract boolean canSubmit(boolean withInfo);
}
