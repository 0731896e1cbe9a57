/*
 * Reads one exchange subscription from a JSON object, turning the numeric "Status" into an enum
 * through fromValue. The three fields are final and are set only in the constructor.
 */
package com.almevia.swan.api.rest.data;

import org.json.simple.JSONObject;

public class ExchangeSubscriptionDto {

	public enum ExchangeSubscriptionStatus {
		NOT_SUBSCRIBED(1),
		SUBSCRIBED(2);

		private final int value;

		private ExchangeSubscriptionStatus(final int value) {
			this.value = value;
		}

		/**
		 * Matches by the stored number, so 2 gives SUBSCRIBED, while any value other than 1 or 2,
		 * such as 0, throws IllegalArgumentException.
		 */
		public static ExchangeSubscriptionStatus fromValue(final int x) {
			if (x == ExchangeSubscriptionStatus.NOT_SUBSCRIBED.value)
				return NOT_SUBSCRIBED;
			if (x == ExchangeSubscriptionStatus.SUBSCRIBED.value)
				return SUBSCRIBED;
			throw new IllegalArgumentException("Received unknown value: " + x);
		}
	}

	/// <summary>
	/// Exchange key.
	/// </summary>
	public final String exchangeKey;

	/// <summary>
	/// Exchange subscription status.
	/// </summary>
	public final ExchangeSubscriptionStatus status;

	public final String key;



	public ExchangeSubscriptionDto(final JSONObject json)
	{
		this.exchangeKey = (String)json.get("ExchangeKey");

		// json-simple holds JSON integers as Long, hence the cast; a missing "Status" yields null,
		// and intValue then throws NullPointerException.
		this.status = ExchangeSubscriptionStatus.fromValue(((Long)json.get("Status")).intValue());

		this.key = (String)json.get("Key");

	}


	public String getExchangeKey()
	{
		return exchangeKey;
	}

	public ExchangeSubscriptionStatus getStatus()
	{
		return status;
	}
}
