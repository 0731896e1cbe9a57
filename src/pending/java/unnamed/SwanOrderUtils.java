/*
 * Converts broker order beans into trading API Order objects and builds JSON order payloads from
 * Orders. Incoming updates go through handleOrderUpdate. It resolves the instrument from the
 * market id and builds an Order with createOrder. It then matches that order against cached
 * orders, position-related orders and pending orders, and fires a DONE, PLACED, CANCELED or
 * CHANGED event. Date strings are parsed in one of two patterns and moved between UTC and local
 * time using the default zone's current offset. Stop and limit distances are converted between
 * pips and price by the instrument's ten-power-of-pip-decimals value.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;
import com.almevia.swan.SwanTrading;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public abstract class SwanOrderUtils {
	/**
	 * Sets 23:59:59 on the calendar's current day and leaves milliseconds unchanged; the later
	 * HOUR_OF_DAY set takes precedence over AM_PM.
	 */
	public static void setEndOfDay(Calendar calendar) {
		calendar.set(Calendar.AM_PM, Calendar.PM);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
	}

	public static Date localToUtc(Date date) {
		// Subtracts the offset in effect now, not at the given date; with a +2h offset, 12:00
		// becomes 10:00. The passed Date is modified and returned, so callers pass a copy.
		Date mDate = new Date(System.currentTimeMillis());
		long mTZOffset = TimeZone.getDefault().getOffset(mDate.getTime());
		date.setTime(date.getTime() - mTZOffset);
		return date;
	}

	/**
	 * Trade orders use the bean's level and date string; all others use its price and booking
	 * date, and may add contingent stop and limit distances.
	 */
	public static Order createOrder(OrderBean swanOrder, InstrumentInformation instrument) {
		if (swanOrder.isTradeOrder()) {
			return SwanOrderUtils.buildTradeOrder(swanOrder, instrument);
		}
		return SwanOrderUtils.buildOrderWithContingents(swanOrder, instrument);
	}

	public static Order buildTradeOrder(OrderBean swanOrder, InstrumentInformation instrument) {
		// Side comes from the quantity's sign and size from its absolute value: -5 gives SELL 5,
		// while 0 or a positive amount gives BUY.
		Order order = Order.createOrder(instrument, swanOrder.getQuantity()
				.doubleValue() < 0d ? OrderSide.SELL : OrderSide.BUY, OrderType.MARKET, Math.abs(swanOrder
				.getQuantity().doubleValue()), swanOrder.getTracker());
		order.setPrice(swanOrder.getLevel());
		if (isStopOrder(swanOrder)) {
			// Type code "0" means stop and "1" means limit. Each becomes STOP_LOSS or LIMIT_TP
			// only if the new order already has a parent order or position; any other code keeps
			// MARKET.
			order.setOrderType(order.getParentOrder() == null && order.getParentPosition() == null ? OrderType.STOP : OrderType.STOP_LOSS);
		}
		if (isLimitOrder(swanOrder)) {
			order.setOrderType(order.getParentOrder() == null && order.getParentPosition() == null ? OrderType.LIMIT : OrderType.LIMIT_TP);
		}
		order.setTrack(swanOrder.getParentId());
		if (swanOrder.getTrailingStep() != null && swanOrder.getTrailingStep() > 0d) {
			order.setTrailingType(TrailingType.FIXED);
			order.setFluctuatePoints(swanOrder.getTrailingStep());
		}
		order.setExtClientID(swanOrder.getTracker());
		order.setOrderID(swanOrder.getTracker());
		// An empty string leaves the transaction time unset. If both patterns fail, the stack
		// trace is printed and the time also stays unset.
		if (!"".equals(swanOrder.getDateString())) {
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
			try {
				order.setTransactionTime(SwanOrderUtils.utcToLocal(dayFormat.parse(swanOrder.getDateString())));
			}
			catch (ParseException e) {
				dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.ENGLISH);
				try {
					order.setTransactionTime(SwanOrderUtils.utcToLocal(dayFormat.parse(swanOrder.getDateString())));
				}
				catch (ParseException ex) {
					ex.printStackTrace();
				}
			}
		}
		applyDuration(swanOrder.getExpiryDateTime(), order);
		return order;
	}

	public static Order buildOrderWithContingents(OrderBean swanOrder, InstrumentInformation instrument) {
		Order order = Order.createOrder(instrument, swanOrder.getQuantity()
				.doubleValue() < 0d ? OrderSide.SELL : OrderSide.BUY, OrderType.MARKET, Math.abs(swanOrder
				.getQuantity().doubleValue()), swanOrder.getTracker());
		order.setPrice(swanOrder.getPrice());
		if (isStopOrder(swanOrder)) {
			order.setOrderType(order.getParentOrder() == null && order.getParentPosition() == null ? OrderType.STOP : OrderType.STOP_LOSS);
		}
		if (isLimitOrder(swanOrder)) {
			order.setOrderType(order.getParentOrder() == null && order.getParentPosition() == null ? OrderType.LIMIT : OrderType.LIMIT_TP);
		}
		order.setOrderID(swanOrder.getTracker());
		if (swanOrder.getTrailingStep() != null && swanOrder.getTrailingStep() > 0d) {
			order.setTrailingType(TrailingType.FIXED);
			order.setFluctuatePoints(swanOrder.getTrailingStep());
		}
		if (!"".equals(swanOrder.getBookingDate())) {
			// parseDate returns null when neither pattern matches, so the transaction time can be
			// set to null here.
			order.setTransactionTime(SwanOrderUtils.parseDate(swanOrder.getBookingDate()));
		}
		if (swanOrder.getContingentStopDistance() != null && !"".equals(swanOrder.getContingentStopDistance())) {
			// Contingent distances arrive in pips and are divided into a price distance; with a
			// divisor of 10000, "25" becomes 0.0025. Non-numeric text throws
			// NumberFormatException.
			Double stopPriceDistance = new Double(swanOrder.getContingentStopDistance())
					/ instrument.getTenPowerOfPipDecimals();
			order.setStopPriceDistance(stopPriceDistance);
			if (swanOrder.getTrailingStep() != null && swanOrder.getTrailingStep() > 0d) {
				// The trailing step is applied to the stop order only after the stop distance has
				// been set above.
				final Order trackedOrder = order.getStopOrder();
				trackedOrder.setTrailingType(TrailingType.FIXED);
				trackedOrder.setFluctuatePoints(swanOrder.getTrailingStep());
			}
		}
		if (swanOrder.getContingentLimitDistance() != null && !"".equals(swanOrder.getContingentLimitDistance())) {
			Double limitPriceDistance = new Double(swanOrder.getContingentLimitDistance())
					/ instrument.getTenPowerOfPipDecimals();
			order.setLimitPriceDistance(limitPriceDistance);
		}
		applyDuration(swanOrder.getExpiryDateTime(), order);
		return order;
	}

	/**
	 * Searches the order list first, then each position's related orders. If the first loop
	 * already matched, the first position's related orders are still scanned, and a match there
	 * replaces the earlier one before the loop stops. Returns null when nothing matches; ID must
	 * be non-null.
	 */
	public static Order findOrderById(String ID, VeldeFenTradingLink trading) {
		Order orderToUpdate = null;
		final List<Order> orders = trading.getOrdersCache().getAllOrders();
		final List<PositionWrapper> positions = trading.getOrdersCache().getAllPositions();
		for (Order order : orders) {
			if (ID.equals(order.getOrderID())) {
				orderToUpdate = order;
				break;
			}
		}
		for (PositionWrapper position : positions) {
			Iterator iterator = position.getRelatedOrders();
			while (iterator.hasNext()) {
				Order order = (Order) iterator.next();
				if (ID.equals(order.getOrderID())) {
					orderToUpdate = order;
					break;
				}
			}
			if (orderToUpdate != null) {
				break;
			}
		}
		return orderToUpdate;
	}

	public static Date utcToLocal(Date utcDate) {
		// Reverse of localToUtc, but returns a new Date and passes null through; with a +2h
		// offset, 10:00 becomes 12:00.
		if (utcDate == null) {
			return null;
		}
		Date mDate = new Date(System.currentTimeMillis());
		long mTZOffset = TimeZone.getDefault().getOffset(mDate.getTime());
		return new Date(utcDate.getTime() + mTZOffset);
	}

	public static String formatUtcDate(Date date) {
		// Formats in the default zone with a literal Z, so callers shift to UTC first with
		// localToUtc.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'").format(date);
	}

	public static boolean isLimitOrder(OrderBean order) {
		return "1".equals(order.getOrderType());
	}

	public static boolean isStopOrder(OrderBean order) {
		return "0".equals(order.getOrderType());
	}

    public static JSONObject toJsonPayload(final Order order, final TradingContext tradingContext,
												final InstrumentQuote lastQuote, final String fallbackCurrencySymbol) {
		final InstrumentInformation instrument = order.getInstrumentInformation();
		JSONObject orderJSON = new JSONObject();
		orderJSON.put("MarketKey", instrument.getId() + "");
		orderJSON.put("TrailingStep", null);
		if (instrument.getBaseCurrency() != null) {
			// The currency is looked up by base currency, or by the fallback symbol when the
			// instrument has none; a symbol absent from the map makes getId throw
			// NullPointerException.
			orderJSON.put("CurrencyId", tradingContext.currencies.get(instrument.getBaseCurrency()).getId());
		} else {
			orderJSON.put("CurrencyId", tradingContext.currencies.get(fallbackCurrencySymbol).getId());
		}
		if (order.getOrderSide() == OrderSide.BUY) {
			// Sells are sent as a negative string, so a sell of 3.0 gives "-3.0".
			orderJSON.put("Quantity", order.getAmount() + "");
		} else {
			orderJSON.put("Quantity", "-" + order.getAmount());
		}
		// Works on a clone so the returned format is left unchanged. US symbols force '.' as the
		// decimal separator, and FLOOR rounding truncates extra digits downward.
		final DecimalFormat priceFormat = (DecimalFormat) TradingUtilities.getPriceDecimalFormat(instrument.getAllDecimals()).clone();
		priceFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		priceFormat.setRoundingMode(RoundingMode.FLOOR);
		if (order.getOrderType() == OrderType.MARKET) {
			if (order.hasStop()) {
				// Market orders send stop and limit as pip distances, the price distance
				// multiplied back up; for example, 0.0025 * 10000 is formatted as "25".
				orderJSON.put("StopDistance", priceFormat.format(order.getStopOrder().getPriceDistance()
						* instrument.getTenPowerOfPipDecimals()));
				if (order.getStopOrder().getTrailingType() != null) {
					orderJSON.put("TrailingStep", order.getStopOrder().getFluctuatePoints());
				}
			}
			if (order.hasLimit()) {
				orderJSON.put("LimitDistance", priceFormat.format(order.getLimitOrder().getPriceDistance()
						* instrument.getTenPowerOfPipDecimals()));
			}
		} else {
			// Entry orders start with null contingent fields and expiry, which are overwritten
			// below when the order has them.
			orderJSON.put("ContingentStopDistance", null);
			orderJSON.put("ContingentLimitDistance", null);
			orderJSON.put("ExpiryDateTime", null);
			// GTC leaves the expiry null. GTT sends a copy of the stored expiry shifted to UTC.
			// DAY sends 23:59:59 of the UTC-shifted current day: with a +2h offset, local 01:00
			// shifts to 23:00 of the previous day, giving 23:59:59 of that day.
			if (order.getOrderDuration() != OrderTimeInForceType.GTC) {
				if (order.getOrderDuration() == OrderTimeInForceType.GTT) {
					final Date expiryDate = order.getExpiryDate();
					if (expiryDate != null) {
						orderJSON.put("ExpiryDateTime", SwanOrderUtils.formatUtcDate(SwanOrderUtils.localToUtc(new Date(expiryDate.getTime()))));
					}
				} else if (order.getOrderDuration() == OrderTimeInForceType.DAY) {
					final Date date = SwanOrderUtils.localToUtc(new Date());
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					SwanOrderUtils.setEndOfDay(calendar);
					orderJSON.put("ExpiryDateTime", SwanOrderUtils.formatUtcDate(new Date(calendar.getTimeInMillis())));
				}
			}
			// For a child stop or limit, the payload describes its parent order.
			final Order mainOrder = order.getParentOrder() != null ? order.getParentOrder() : order;
			// A zero price or a position-linked order also sends its track key as
			// LinkedTradeInstructionIdentifier; Level is sent in both branches.
			if (mainOrder.getPrice() == 0d || mainOrder.isRelatedToPosition()) {
				JSONObject linkedTrade = new JSONObject();
				linkedTrade.put("Key", mainOrder.getTrack());
				orderJSON.put("LinkedTradeInstructionIdentifier", linkedTrade);
				orderJSON.put("Level", priceFormat.format(mainOrder.getPrice()));
			} else {
				orderJSON.put("Level", priceFormat.format(mainOrder.getPrice()));
			}
			if (mainOrder.hasStop()) {
				orderJSON.put("ContingentStopDistance", priceFormat.format(mainOrder.getStopPriceDistance()
						* instrument.getTenPowerOfPipDecimals()));
				if (mainOrder.getStopOrder().getTrailingType() != null) {
					orderJSON.put("TrailingStep", mainOrder.getStopOrder().getFluctuatePoints());
				}
			} else if (mainOrder.getTrailingType() == TrailingType.FIXED) {
				orderJSON.put("TrailingStep", mainOrder.getFluctuatePoints());
			}
			if (mainOrder.hasLimit()) {
				orderJSON.put("ContingentLimitDistance", priceFormat.format(mainOrder.getLimitPriceDistance()
						* instrument.getTenPowerOfPipDecimals()));
			}
		}
		// The three flags are always false; quote id, bid and ask come from lastQuote, which must
		// not be null.
		orderJSON.put("ForceOpen", false);
		orderJSON.put("IsGuaranteedStop", false);
		orderJSON.put("ContingentIsGuaranteedStop", false);
		final InstrumentPrice orderPrice = lastQuote.getPrice();
		orderJSON.put("PriceKey", orderPrice.getQuoteId());
		orderJSON.put("BookingBid", orderPrice.getBid());
		orderJSON.put("BookingOffer", orderPrice.getAsk());
		return orderJSON;
	}

	public static Date parseDate(String date) {
		// Null gives null; text matching neither pattern also gives null through parseDateTime.
		if (date == null) {
			return null;
		}
		return SwanOrderUtils.utcToLocal(parseDateTime(date));
	}

	public static void applyDuration(String expiryDateTime, Order order) {
		if (expiryDateTime == null || order == null) {
			return;
		}
		// Both calls parse the same text, so expiryDate is null exactly when rawExpiryDate is.
		Date expiryDate = parseDate(expiryDateTime);
		Date rawExpiryDate = parseDateTime(expiryDateTime);
		if (expiryDate != null) {
			Calendar cal = Calendar.getInstance();
			setEndOfDay(cal);
			// Compares the unshifted parsed expiry with today's 23:59:59 at whole-second
			// precision. A match means DAY; any other time means GTT with the local-shifted
			// expiry; unparseable text means GTC.
			if (rawExpiryDate.getTime() / 1000 == cal.getTimeInMillis() / 1000) {
				order.setOrderDuration(OrderTimeInForceType.DAY);
			} else {
				order.setOrderDuration(OrderTimeInForceType.GTT); // GoodTillTime
				order.setExpiryDate(expiryDate);
			}
		} else {
			order.setOrderDuration(OrderTimeInForceType.GTC); // GoodTillCancelled
		}
	}

	public static Date parseDateTime(String expiryDateTime) {
		// Tries the 'T' pattern, then the space-separated pattern with a literal Z, both in the
		// default zone. Parsing reads from the start of the string, so text after the seconds is
		// ignored. If both fail, the stack trace is printed and null is returned.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		Date expiryDate;
		try {
			expiryDate = dayFormat.parse(expiryDateTime);
		} catch (ParseException e) {
			dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.ENGLISH);
			try {
				expiryDate = dayFormat.parse(expiryDateTime);
			} catch (ParseException ex) {
				ex.printStackTrace();
				expiryDate = null;
			}
		}
		return expiryDate;
	}

	public static void handleOrderUpdate(final SwanTrading swanAdapter, final OrderBean swanOrder) {
		// While not internally connected, the update goes to the update cache; if the cache
		// accepts it, processing stops here, otherwise it continues.
		if (!swanAdapter.isInternalConnected()) {
			if (swanAdapter.getUpdateCache().addOrderUpdate(swanOrder)) {
				return;
			}
		}
		final VeldeFenTradingLink trading = swanAdapter.getVeldeFenLink();
		// Maps market id to symbol and symbol to instrument; an unknown market is logged at FINE
		// and the update is dropped.
		final String symbol = (String) swanAdapter.getSymbolByMarketId().get(swanOrder.getMarketId() + "");
		final InstrumentInformation instrument = symbol != null ? trading.getInstrumentInformation(symbol) : null;
		if (instrument == null) {
			TradingUtilities.LOGGER.log(Level.FINE, "Could not find instrument for market " + swanOrder.getMarketId());
			return;
		}
		if (!swanAdapter.isInstrumentLoaded(instrument)) {
			// Requests the instrument's data but carries on without waiting for it.
			swanAdapter.loadInstrument(swanOrder.getMarketId() + "", instrument.getSymbol());
		}
		final Order order = createOrder(swanOrder, instrument);
		final Order rawOrder = findOrderById(swanOrder.getTracker(), trading);
		final PendingOrdersManager pendingOrdersManager = swanAdapter.getPendingOrdersManager();
		// Whether the order is new depends only on the trading cache lookup, not on the pending
		// manager.
		boolean newOrder = rawOrder == null;
		Order pendingOrder;
		// A cached match only has its tracker removed from its group. Otherwise the pending order
		// with the same tracker is removed, or failing that the pending order matching the built
		// order, which may be null.
		if (rawOrder != null) {
			pendingOrder = rawOrder;
			pendingOrdersManager.removeOrderFromGroup(swanOrder.getTracker(), swanOrder.getMarketId());
		} else {
			pendingOrder = pendingOrdersManager.findOrderById(swanOrder.getTracker());
			if (pendingOrder != null) {
				pendingOrdersManager.removeOrder(pendingOrder);
			} else {
				pendingOrder = pendingOrdersManager.findMatchingOrder(order);
				pendingOrdersManager.removeOrder(pendingOrder);
			}
		}
		if (pendingOrder != null) {
			final PositionWrapper relatedPosition = pendingOrder.getParentPosition();
			if (relatedPosition != null) {
				order.setParentPosition(relatedPosition);
				// For a position-linked match, STOP becomes STOP_LOSS and every other type becomes
				// LIMIT_TP.
				final OrderType orderType = order.getOrderType() == OrderType.STOP ? OrderType.STOP_LOSS : OrderType.LIMIT_TP;
				order.setOrderType(orderType);
			}
			if (pendingOrder.getParentOrder() != null) {
				pendingOrder.getParentOrder().setRelatedOrder(order);
			}
			order.setClientOrderID(pendingOrder.getClientOrderID());
		}
		// A position whose track equals the bean's parent id replaces any position taken from the
		// pending order.
		for (final PositionWrapper positionWrapper : trading.getOrdersCache().getAllPositions()) {
			if (positionWrapper.getTrack().equals(swanOrder.getParentId())) {
				order.setParentPosition(positionWrapper);
				break;
			}
		}
		String command = swanOrder.getCommand();
		final String updateType = swanOrder.getUpdateType();
		final Long status = swanOrder.getStatus();
		// Update type "1" or status 2 turns the command into DELETE; status is a Long, so a null
		// status throws on unboxing.
		if ("1".equals(updateType) || status == 2) {
			command = "DELETE";
		}
		// Status 1 or 3 fires DONE whatever the command. A new non-delete order fires PLACED,
		// after being reset to STOP or LIMIT if it has no parent. A delete fires CANCELED only
		// when a pending order was matched. Anything else fires CHANGED.
		if (status == 1 || status == 3) {
			trading.fireOrderOccurred(new OrderEvent(OrderStatus.DONE, order));
		} else if (newOrder && !"DELETE".equals(command)) {
			if (order.getParentPosition() == null && order.getParentOrder() == null) {
				if (isStopOrder(swanOrder)) {
					order.setOrderType(OrderType.STOP);
				} else if (isLimitOrder(swanOrder)) {
					order.setOrderType(OrderType.LIMIT);
				}
			}
			trading.fireOrderOccurred(new OrderEvent(OrderStatus.PLACED, order));
		} else if ("DELETE".equals(command)) {
			if (pendingOrder != null) {
				trading.fireOrderOccurred(new OrderEvent(OrderStatus.CANCELED, order));
			}
		} else {
			trading.fireOrderOccurred(new OrderEvent(OrderStatus.CHANGED, order));
		}
	}
}
