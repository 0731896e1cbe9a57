package com.veldefen.ui.trading.views;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

import unnamed.Quote2;
import unnamed.SideQuotes;
import unnamed.TradingAccountService;

/**
 * An order ticket with buy and sell rate buttons: tapping one picks the order side, and every
 * quote set on the ticket refreshes the buttons.
 */
public abstract class AbstractTicketView extends BaseOrderView implements BuySellAbstractView.OrderSideListener {

    public BuySellAbstractView view;
    public OrderSide side;

    public AbstractTicketView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, instrument, account, settings);
        view = new BuySellSlippageView(context);
        view.setSideListener(this);
    }

    @Override
    public boolean onSideSelected(OrderSide side) {
        return validateSide(side);
    }

    /**
     * Takes a side tapped on the rate buttons; a null side is refused and leaves the ticket as it
     * was.
     */
    public boolean validateSide(OrderSide side) {
        if (side == null) {
            return false;
        }
        selectSide(side);
        return true;
    }

    public void selectSide(OrderSide side) {
        this.side = side;
        view.setSide(side);
    }

    @Override
    public void setSeries(Quote2 series) {
        super.setSeries(series);
        if (series != null) {
            view.updateState(series, true, true, series.getSource() instanceof SideQuotes);
        }
    }
}
