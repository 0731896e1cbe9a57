package unnamed;

import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderSingle;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.Order;

import java.util.HashMap;

public abstract class OrderRequestFactory {

	public static HashMap<String, String> buildRequest(String userToken,
			String accountId, String accountToConnect, String orderType) {
		return null;
	}

	public static String getPlaceOrderAction() {
		return "place_order";
	}

	/**
	 * Every value is sent as a string. The account, the order, its side and its trailing type must
	 * be non-null, or this throws a NullPointerException.
	 */
	public static HashMap<String, String> buildOrderParams(String orderType,
			VeldeFenTradingAccount veldeFenTradingAccount, Order order,
			String instrumentId, String instrumentName, String market) {

		final HashMap<String, String> requestParams = new HashMap<String, String>();

		requestParams.put("order_type", orderType);
		requestParams.put("account_id", veldeFenTradingAccount.getTradingUsername());
		requestParams.put("subaccountID", veldeFenTradingAccount.getAccountToConnect());
		// account_type is only ever "Live" or "Demo".
		requestParams.put("account_type", veldeFenTradingAccount.isLiveAccount() ? "Live"
				: "Demo");
		requestParams.put("broker", veldeFenTradingAccount.getProviderName());
		requestParams.put("side", order.getOrderSide().toString());
		// Double.toString turns 1000 into "1000.0" and 10,000,000 into "1.0E7", so values of 10^7
		// and above use exponent notation.
		requestParams.put("amount", Double.toString(order.getAmount()));
		requestParams.put("instrument", instrumentId);
		requestParams.put("instrument_name", instrumentName);
		requestParams.put("market", market);
		requestParams.put("limit",
				Double.toString(order.getLimitPipsDistance()));
		requestParams.put("stop",
				Double.toString(order.getStopPipsDistance()));
		requestParams.put("trailingStop", order.getTrailingType().toString());
		requestParams.put("price", Double.toString(order.getPrice()));

		return requestParams;
	}

	public static String getCancelOrderAction() {
		return null;
	}

	public static HashMap<String, String> buildCancelParams(String orderId) {
		return null;
	}

	public static String getAccountId() {
		return null;
	}

	/**
	 * FIX order requests for the FXCM session. The caller's client order id travels as the
	 * SecondaryClOrdID (the user's request text); the ClOrdID is the request id the session gives
	 * each message, so the legs of one order stay apart. Stop orders carry their price as StopPx,
	 * the others as Price, as the session's request processors read them.
	 */
	public static OrderSingle createMarketOrder(String account, double amount, ISide side,
			String symbol, String clientOrderId) {
		return createOrderSingle(OrdTypeFactory.MARKET, 0, account, amount, side, symbol, clientOrderId);
	}

	/**
	 * An entry order waits in the market: it is good till cancelled unless the caller sets another
	 * time in force.
	 */
	public static OrderSingle createEntryOrder(double price, IOrdType ordType, String account,
			double amount, ISide side, String symbol, String clientOrderId) {
		OrderSingle order = createOrderSingle(ordType, price, account, amount, side, symbol, clientOrderId);
		order.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
		return order;
	}

	/**
	 * A stop or limit on the position positionId (the FXCM position id).
	 */
	public static OrderSingle createPositionOrder(double price, String positionId, IOrdType ordType,
			String account, double amount, ISide side, String symbol, String clientOrderId) {
		OrderSingle order = createEntryOrder(price, ordType, account, amount, side, symbol, clientOrderId);
		order.setFXCMPosID(positionId);
		return order;
	}

	/**
	 * Replaces the order orderId; the caller sets the instrument and the peg.
	 */
	public static OrderCancelReplaceRequest createReplaceRequest(String clientOrderId, String orderId,
			ISide side, IOrdType ordType, double price, String account) {
		OrderCancelReplaceRequest request = new OrderCancelReplaceRequest();
		request.setSecondaryClOrdID(clientOrderId);
		request.setOrderID(orderId);
		request.setSide(side);
		request.setOrdType(ordType);
		if (isStopType(ordType)) {
			request.setStopPx(price);
		} else {
			request.setPrice(price);
		}
		request.setAccount(account);
		return request;
	}

	private static OrderSingle createOrderSingle(IOrdType ordType, double price, String account,
			double amount, ISide side, String symbol, String clientOrderId) {
		OrderSingle order = new OrderSingle();
		order.setOrdType(ordType);
		if (isStopType(ordType)) {
			order.setStopPx(price);
		} else {
			order.setPrice(price);
		}
		order.setAccount(account);
		order.setOrderQty(amount);
		order.setSide(side);
		order.setInstrument(new Instrument(symbol));
		order.setSecondaryClOrdID(clientOrderId);
		return order;
	}

	private static boolean isStopType(IOrdType ordType) {
		return ordType == OrdTypeFactory.STOP || ordType == OrdTypeFactory.STOP_LIMIT;
	}
}
