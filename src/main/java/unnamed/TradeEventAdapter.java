/*
 * Gives empty bodies for the seventeen trading listener callbacks below, so a subclass overrides
 * only the events it handles. The events it does not override are dropped with their arguments,
 * null lists included.
 */
package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Abstract although it declares no abstract methods of its own, so it can be used only through a
 * subclass.
 */
public abstract class TradeEventAdapter implements TradingEventListener {
	
	@Override
	public void onAccountData(AccountData event) {
		
	}
	
	@Override
	public void onEntitlementUpdate(OrderEntitlement entitlement, String status) {
		
	}
	
	@Override
	public void onTrade(TradeData tradeData) {
		
	}
	
	@Override
	public void onOrderList(List orders) {
		
	}
	
	@Override
	public void onPositionEvent(PositionEvent positionEvent) {
		
	}
	
	@Override
	public void onPositionsClosedBatch(List positions, String reason) {
		
	}
	
	@Override
	public void onBalances(List balances) {
		
	}
	
	@Override
	public void onInstrumentInfo(InstrumentInformation information) {
		
	}
	
	@Override
	public void onOrderEvent(OrderEvent orderEvent) {
		
	}
	
	@Override
	public void onPositionsLoaded(List positions) {
		
	}
	
	@Override
	public void onOrdersCancelled(List orderIds) {
		
	}
	
	@Override
	public void onHistoryLoaded(List namedValues) {
		
	}
	
	@Override
	public void onSubscriptionEvent(InstrumentSubscriptionEvent subscriptionEvent) {
		
	}
	
	@Override
	public void onInstrumentUpdate(InstrumentInformation information) {
		
	}
	
	@Override
	public void onQuotesLoaded(List quotes) {
		
	}
	
	@Override
	public void onMessageReceived(String message, List formatted) {
		
	}
	
	@Override
	public void onPricesUpdated(List namedValues) {
		
	}
}
