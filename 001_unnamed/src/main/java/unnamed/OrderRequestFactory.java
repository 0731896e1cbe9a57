package unnamed;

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
}
