/*
 * An order ticket view that hands order state to an AbstractOrderPanel controller and shows buy
 * and sell quotes in a BuySellSlippageView. Each constructor creates the controller as an
 * anonymous subclass whose callbacks push side changes back into the view, then attaches the
 * ticket to it. Quotes come either from the session's price book in updateDepth or from a
 * SideQuotes series source in setSeries. Both paths clamp the volume up to the instrument's
 * minimum order size, and they show trading as allowed only when the entitlement resolves to TRUE.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.views.AbstractTicketView;
import com.veldefen.ui.trading.views.BuySellSlippageView;

import java.util.List;

/**
 * <p>
 * View of an order ticket showing the buy and sell rates.
 * </p>
 */
public class OrderTicketView extends AbstractTicketView {

	/**
	 * Assigned only after super(...) returns, so any overridden method run during the superclass
	 * constructor sees it as null; setSeries, updateQuote and setLevels check for that.
	 */
	public final AbstractOrderPanel controller;

	/**
	 * The last series passed to setSeries; updateDepth uses it to look up a workspace entitlement
	 * that overrides the global trading flag.
	 */
	public Quote2 series;

	public OrderTicketView(final Context context, final InstrumentInformation instrument, VeldeFenTradingAccount account, OrderType type, TradingAccountService accountService) {
		super(context, instrument, account, accountService);
		this.controller = new AbstractOrderPanel(context, instrument, account, type, accountService) {

			@Override
			public void onLegSideChanged(OrderSide side, boolean isMainSide) {
				super.onLegSideChanged(side, isMainSide);
				// Only the main leg's side is reflected on the buy/sell view; other leg changes
				// stay in the controller.
				if (isMainSide) {
					OrderTicketView.this.view.setSide(side);
				}
			}

			@Override
			public void onPriceChanged(ItemSelector.SelectorItem priceInfo) {
				super.onPriceChanged(priceInfo);
				final OrderSide side = priceInfo.getInstrument().getSide();
				// A price with no side leaves both the controller and the view unchanged;
				// otherwise both are set so they agree.
				if (side != null) {
					OrderTicketView.getController(OrderTicketView.this).setSide(side);
					OrderTicketView.this.view.setSide(priceInfo.getInstrument().getSide());
				}
			}

			@Override
			public void onValueChanged2(double value) {
				super.onValueChanged2(value);

				// Depth is refreshed only when the controller reports the order executable,
				// checked without showing info.
				if (canExecute(false)) {
					OrderTicketView.refreshQuotes(OrderTicketView.this);
				}
			}
		};
		this.controller.attachTicket(this);
	}

	/**
	 * Builds the ticket from an existing order request; this controller has no onValueChanged2
	 * override, so value changes do not refresh depth.
	 */
	public OrderTicketView(Context context, OrderRequest job, VeldeFenTradingAccount account, TradingAccountService accountService) {
		super(context, job.getInstrument(), account, accountService);
		this.controller = new AbstractOrderPanel(context, job, account, accountService) {

			@Override
			public void onLegSideChanged(OrderSide side, boolean isMainSide) {
				super.onLegSideChanged(side, isMainSide);
				if (isMainSide) {
					OrderTicketView.this.view.setSide(side);
				}
			}

			@Override
			public void onPriceChanged(ItemSelector.SelectorItem priceInfo) {
				super.onPriceChanged(priceInfo);
				OrderSide s = priceInfo.getInstrument().getSide();
				if (s != null) {
					OrderTicketView.getController(OrderTicketView.this).setSide(s);
					OrderTicketView.this.view.setSide(s);
				}
			}
		};
		this.controller.attachTicket(this);
	}

	/**
	 * Get controller
	 */
	public static AbstractOrderPanel getController(OrderTicketView ticket) {
		return ticket.controller;
	}

	/**
	 * Refresh depth information
	 */
	public static void refreshQuotes(OrderTicketView ticket) {
		ticket.updateDepth();
	}

	public void setSide(OrderSide side) {
		this.controller.setSide(side);
		selectSide(side);
	}

	public void resetController() {
		controller.showPriceSelector();
	}

	/**
	 * Update depth information
	 */
	public final void updateDepth() {
		// settings and account come from the superclass. With no account session or price book, or
		// a view that is not a BuySellSlippageView, nothing is updated.
		AccountTradingSession sessionManager = settings.getAccountSession(account);
		if (sessionManager != null) {
			PriceBook pb = sessionManager.getBridge().getPriceBook(instrument.getSymbol());
			if (pb != null && view instanceof BuySellSlippageView) {

				final double value = controller.getMainPrice();
				// The volume is clamped up to the minimum order size; for example, a main value of
				// 0.5 with a minimum of 1 is quoted for 1.
				double actualVolume = value < instrument.getMinOrderSize() ? instrument.getMinOrderSize() : value;

				Boolean tradingAllowed = EntitlementChecker.getTradingAllowed();
				if (series != null) {
					Boolean tmp = ((BaseApplication) (context.getApplicationContext())).getCurrentSession().getMarketData().getWorkspaceEntitlement(series.getBasicQuote());
					// A null workspace entitlement keeps the global flag, and the Boolean.TRUE ==
					// tradingAllowed tests below make a null flag count as not allowed.
					tradingAllowed = tmp == null ? tradingAllowed : tmp;
				}
				((BuySellSlippageView) view).updateQuote(TradingOrderUtils.createPriceBookEntry(actualVolume, instrument, pb, OrderSide.BUY), OrderSide.BUY, instrument, Boolean.TRUE == tradingAllowed);
				((BuySellSlippageView) view).updateQuote(TradingOrderUtils.createPriceBookEntry(actualVolume, instrument, pb, OrderSide.SELL), OrderSide.SELL, instrument, Boolean.TRUE == tradingAllowed);
			}
		}
	}

	@Override
	public boolean validateSide(OrderSide side) {
		// The controller's side is set before validation, so it follows the side being validated
		// even when validation fails.
		this.controller.setSide(side);
		return super.validateSide(side);
	}

	/**
	 * Assign the quote series to the panel.
	 */
	@Override
	public void setSeries(Quote2 series) {
		this.series = series;
		super.setSeries(series);
		if (controller != null) {
			this.controller.setQuote(series);
			// series is dereferenced here, so it must be non-null once the controller exists.
			if (series.getSource() instanceof SideQuotes && view instanceof BuySellSlippageView) {

				final double value = controller.getMainPrice();
				double actualVolume = value < instrument.getMinOrderSize() ? instrument.getMinOrderSize() : value;

				Boolean tradingAllowed = EntitlementChecker.getTradingAllowed();
				Boolean tmp2 = ((BaseApplication) (context.getApplicationContext())).getCurrentSession().getMarketData().getWorkspaceEntitlement(this.series.getBasicQuote());
				tradingAllowed = tmp2 == null ? tradingAllowed : tmp2;

				((BuySellSlippageView) view).updateQuote(TradingOrderUtils.createQuoteOrderBookEntry(actualVolume, instrument, (SideQuotes) series.getSource(), OrderSide.BUY), OrderSide.BUY, instrument, Boolean.TRUE == tradingAllowed);
				((BuySellSlippageView) view).updateQuote(TradingOrderUtils.createQuoteOrderBookEntry(actualVolume, instrument, (SideQuotes) series.getSource(), OrderSide.SELL), OrderSide.SELL, instrument, Boolean.TRUE == tradingAllowed);

			}
		}
	}

	@Override
	public OrderRequest getParams() {
		return controller.buildOrder();
	}

	@Override
	public OrderType getOrderType() {
		return controller.getOrderType();
	}

	@Override
	public View getView() {
		return controller.createView();
	}

	@Override
	public boolean canSubmit(boolean withInfo) {
		return controller.canExecute(withInfo);
	}

	public List getItems() {
		return controller.getLegOrders();
	}

	public void updateQuote(ItemSelector.SelectorItem item) {
		if (controller != null) {
			controller.setPriceInfo(item);
		}
	}

	public void applyQuote(ItemSelector.SelectorItem item) {
		this.controller.updatePriceInfo(item);
	}

	public void setLevels(List levels) {
		if (controller != null) {
			controller.setTrailingTypes(levels);
		}
	}

}
