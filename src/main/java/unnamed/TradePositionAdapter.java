/*
 * Binds positions to list rows that show direction, amount with the instrument's symbol or name,
 * open profit or loss, the related stop and limit orders, and a price summary. Rows are recycled
 * through a ViewHolder kept as the view's tag. Views are looked up and the click handler attached
 * only when a row is first inflated, and every field is rewritten on each bind. The action button
 * carries the bound position as its tag and passes it to the listener set through setListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.TradingUtilities;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TradePositionAdapter extends BaseOrderRow {

	// when false, the action button is hidden for closed positions
	public boolean hideCloseButton;

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {

		public TextView							sideText;
		public TextView							amountText;
		public TextView							profitText;
		public TextView							summaryText;

		public LinearLayout						ordersLayout;
		public HoloButton							actionButton;

	}

	public Object					lock	= new Object();

	public PositionsView.ActionListener	listener;

	public TradePositionAdapter(Context context, TradingAccountService service) {
		super(context, service);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VeldeFenTradingSettings mySettings = calculator.getTradingSettings(this.account);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.positionRow, null);
			holder = new ViewHolder();

			holder.sideText = (TextView) convertView.findViewById(ViewIds.sideText);
			holder.amountText = (TextView) convertView.findViewById(ViewIds.amountText);
			holder.profitText = (TextView) convertView.findViewById(ViewIds.profitText);

			holder.summaryText = (TextView) convertView.findViewById(ViewIds.summaryText);

			holder.ordersLayout = (LinearLayout) convertView.findViewById(ViewIds.ordersLayout);
			holder.actionButton = (HoloButton) convertView.findViewById(ViewIds.actionButton);
			// The action button is optional in the layout, so every use of it checks for null.
			if (holder.actionButton != null) {
				holder.actionButton.setText(AbstractBaseApplication.resources.getString(StringRes.positionActionLabel));
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener set, the click does nothing. If the instrument is unknown
						// or not visible, a toast is shown instead of the action.
						if (getListener(TradePositionAdapter.this) != null) {
							// The position is read from the button's tag, which is set on every
							// bind, so a recycled row acts on the position it now shows.
							if (((PositionInfoWrapper) v.getTag()).getInstrumentInformation() == null || !((PositionInfoWrapper) v.getTag()).getInstrumentInformation().isVisible()) {
								Toast.makeText(AbstractBaseApplication.appContext, "Instrument is not tradable", Toast.LENGTH_LONG).show();
							} else {
								getListener(TradePositionAdapter.this).onPositionAction((PositionInfoWrapper) v.getTag());
							}
						}
					}
				});
			}
			styleText(holder.sideText, true);
			styleText(holder.profitText, true);
			styleText(holder.amountText, true);
			styleText(holder.summaryText, false);
			// Stored as the tag so the else branch below can reuse the holder when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PositionInfoWrapper pos = (PositionInfoWrapper) getItem(position);
		if (holder.actionButton != null) {
			holder.actionButton.setTag(pos);
		}
		// A direction other than BUY or SELL keeps the plain text color and leaves the side text
		// null.
		int scolor = AppNavigation.getAppState().getTextColor();
		String sidetxt = null;
		if (pos.getDirection() == OrderSide.BUY) {
			scolor = AppNavigation.getAppState().getCurrentUpColor();
			sidetxt = context.getResources().getString(StringRes.buyLabel);
		} else if (pos.getDirection() == OrderSide.SELL) {
			scolor = AppNavigation.getAppState().getCurrentDownColor();
			sidetxt = context.getResources().getString(StringRes.sellLabel);
		}
		holder.sideText.setText(sidetxt);
		holder.sideText.setTextColor(scolor);

		String amountTxt = TradingUtils.formatVolume(pos.getAmount());
		if (pos.getInstrumentInformation() != null) {
			BaseTradingSession tsession = ((BaseApplication) getContext().getApplicationContext()).getCurrentSession();
			if (tsession != null) {
				AccountPreferences prefs = new AccountPreferences(getContext(), tsession.getSettings());
				String symbolText = "";
				// A preference value of 1 shows the instrument's symbol and any other value shows
				// its name; the amount then reads as the volume, three spaces and that text.
				String show = prefs.getPrefs().getString("show_instrument_as", getContext().getString(StringRes.showInstrumentAsDefault));
				if (show.equals("1")) {
					symbolText = pos.getInstrumentInformation().getSymbol();
				} else {
					symbolText = pos.getInstrumentInformation().getName();
				}
				amountTxt += "   " + symbolText;
			}
		}

		holder.amountText.setText(amountTxt);
		holder.profitText.setText(numberFormat.format(pos.getOpenProfitLoss()) + " " + label);

		// Zero counts as a gain and takes the up color; only a negative result takes the down
		// color.
		holder.profitText.setTextColor((pos.getOpenProfitLoss() < 0 ? AppNavigation.getAppState().getCurrentDownColor() : AppNavigation.getAppState().getCurrentUpColor()));

		// Order rows from the row's previous use are removed before the current position's orders
		// are added.
		holder.ordersLayout.removeAllViews();
		Iterator<Order> iter = pos.getRelatedOrders();

		List<Order> stops = new ArrayList<Order>();
		List<Order> limits = new ArrayList<Order>();
		List<Order> allOrders = new ArrayList<Order>();

		// The two checks are independent, so an order that is both a stop and a limit lands in
		// both lists and gets two rows.
		while (iter.hasNext()) {
			Order order = iter.next();
			if (order.isStop()) {
				stops.add(order);
			}
			if (order.isLimit()) {
				limits.add(order);
			}
		}

		// Each list is sorted by price with the position's direction as the flag, and stops are
		// listed before limits.
		TradingOrderUtils.sortOrdersByPrice(stops, pos.getDirection() == OrderSide.BUY);
		TradingOrderUtils.sortOrdersByPrice(limits, pos.getDirection() == OrderSide.BUY);
		allOrders.addAll(stops);
		allOrders.addAll(limits);

		String hedgeText = "";
		for (Order order : allOrders) {
			holder.ordersLayout.addView(buildRow(order));
		}
		// Without trading settings the hedge text stays empty, so the summary ends with a trailing
		// comma and space.
		if (mySettings != null) {
			hedgeText = (mySettings.isHedgingControllable() ? context.getResources().getString(StringRes.hedgingLabel) : context.getResources().getString(StringRes.trackLabel));
			hedgeText = hedgeText + ": " + pos.getTrack();
		}

		// Without instrument information, 0 gives the prices the general format (up to five decimals).
		int decimals = pos.getInstrumentInformation() != null ? pos.getInstrumentInformation().getAllDecimals() : 0;
		// A position counts as closed when it is flagged closed or when its amount equals zero by
		// TradingUtilities.areEqual.
		if (pos.isClosed() || TradingUtilities.areEqual(pos.getAmount(), 0.0)) {
			if (null != holder.actionButton && !hideCloseButton) {
				holder.actionButton.setVisibility(View.GONE);
			}

			holder.summaryText.setText(AbstractBaseApplication.resources.getString(StringRes.openPriceLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getOpenPrice()) + ", "
					+ AbstractBaseApplication.resources.getString(StringRes.closedAtLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getCloseMarket()) + ", " + hedgeText);

		} else {
			if (null != holder.actionButton) {
				holder.actionButton.setVisibility(View.VISIBLE);
			}
			// More than one trade swaps the open price label for the multi-trade label; the rest
			// of the summary is the same.
			if (pos.getTrades().size() > 1) {
				holder.summaryText.setText(AbstractBaseApplication.resources.getString(StringRes.multiTradeOpenLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getOpenPrice()) + ", "
						+ AbstractBaseApplication.resources.getString(StringRes.closeMarketLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getCloseMarket()) + ", " + hedgeText);
			} else {
				holder.summaryText.setText(AbstractBaseApplication.resources.getString(StringRes.openPriceLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getOpenPrice()) + ", "
						+ AbstractBaseApplication.resources.getString(StringRes.closeMarketLabel) + ": " + TradingUtils.getDecimalFormat(decimals).format(pos.getCloseMarket()) + ", " + hedgeText);
			}
		}

		highlightRow(position, convertView);
		return convertView;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(PositionsView.ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The click handler calls this static accessor when it runs, so a listener set after the row
	 * was built still takes effect.
	 */
	public static PositionsView.ActionListener getListener(TradePositionAdapter adapter) {
		return adapter.listener;
	}

	public void setHideCloseButton(boolean hideCloseButton) {
		this.hideCloseButton = hideCloseButton;
	}

}
