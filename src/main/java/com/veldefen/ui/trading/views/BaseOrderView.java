package com.veldefen.ui.trading.views;

import android.content.Context;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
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
    /**
     * True when the view sits inside another screen (an order or position detail) as the editor of
     * an order tied to that order or position.
     */
    public boolean embedded;
    /**
     * True when the view is shown inside a screen rather than as a dialog (the dialog brings its
     * own send and cancel buttons).
     */
    public boolean dialogMode;
    /**
     * Whether the account may trade the instrument now.
     */
    public boolean tradable = true;
    /**
     * Whether analysis price presets are offered for the account's provider.
     */
    public boolean available;
    /**
     * The position the order protects or closes, null for other orders.
     */
    public PositionInfoWrapper position;
    /**
     * The order the edited order is tied to, null for other orders.
     */
    public OrderRequest relatedOrder;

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

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setTradable(boolean tradable) {
        this.tradable = tradable;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Binds the position the order belongs to, with its account.
     */
    public void updatePosition(PositionInfoWrapper position, VeldeFenTradingAccount account, boolean refresh) {
        this.position = position;
        this.account = account;
    }

    /**
     * Binds the order the edited order is tied to, with its account.
     */
    public void setRelated(OrderRequest relatedOrder, VeldeFenTradingAccount account, boolean refresh) {
        this.relatedOrder = relatedOrder;
        this.account = account;
    }

    public abstract View getView();

    public abstract OrderRequest getParams();

    public abstract OrderType getOrderType();

    public abstract boolean canSubmit(boolean withInfo);
}
