package com.veldefen.ui.trading.views;

import android.content.Context;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;

import unnamed.OrderRequest;
import unnamed.TradingAccountService;

/**
 * An order view made of form panels. The form's view is created once, on the first getView; the
 * order request and the submit check come from the form.
 */
public abstract class OrderFormView extends BaseOrderView {

    /**
     * The edited order, null for a new order.
     */
    public OrderRequest orderRequest;
    /**
     * True when the form edits several linked orders at once.
     */
    public boolean multiOrder;
    public View formView;

    public OrderFormView(Context context, OrderRequest orderRequest, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, orderRequest.getInstrument(), account, settings);
        this.orderRequest = orderRequest;
    }

    public OrderFormView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService settings) {
        super(context, instrument, account, settings);
    }

    public abstract OrderRequest getOrderRequest();

    public abstract boolean validate(boolean showErrors);

    public abstract View createView();

    @Override
    public View getView() {
        if (formView == null) {
            formView = createView();
        }
        return formView;
    }

    @Override
    public OrderRequest getParams() {
        return getOrderRequest();
    }

    @Override
    public boolean canSubmit(boolean withInfo) {
        return validate(withInfo);
    }
}
