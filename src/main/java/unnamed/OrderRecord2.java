package unnamed;

/**
 * A plain mutable record with no validation. Fields start null and the timestamp starts at 0.
 * Currency, exchange and account id have setters but no getters here.
 */
public final class OrderRecord2 {
	
	public String symbol;	
	public String exchange;
	public String orderId;
	public String currency;
	public String accountId;
	public long timestamp;
	
	/**
	 * @return the uid
	 */
	public final String getOrderId() {
		return orderId;
	}
	
	/**
	 * @return the ticker
	 */
	public final String getSymbol() {
		return this.symbol;
	}
	
	/**
	 * @return the timestamp
	 */
	public final long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * @param timestamp the timestamp to set
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * @param uid the uid to set
	 */
	public final void setOrderId(String uid) {
		this.orderId = uid;
	}
	
	/**
	 * @param exchange the exchange to set
	 */
	public final void setExchange(String exchange) {
		this.exchange = exchange;
	}	
	
	/**
	 * @param ticker the ticker to set
	 */
	public final void setSymbol(String ticker) {
		this.symbol = ticker;
	}
	
	/**
	 * @param accountId the accountId to set
	 */
	public final void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	/**
	 * @param currency the currency to set
	 */
	public final void setCurrency(String currency) {
		this.currency = currency;
	}	
	
}
