/*
 * Maps each trade-booking field constant to its string name. After the five shared entries and the
 * top-level market and rejection fields, the OpenedTrade_ entries sit under the "ot." prefix. They
 * are followed by three undotted names for opened orders, closed trades and the requested
 * quantity.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldTradeBooking implements Keyed {
	ItemKey                               ("key"                                     ),
	Command                               ("command"                                 ),
	SequenceNumber_Era                    ("sequencenumber.era"                      ),
	SequenceNumber_Number                 ("sequencenumber.number"                   ),
	UpdateType                            ("updatetype"                              ),
	/**
	 * Key is "rid", as in the order-booking, editing and cancelling enums.
	 */
	Key                                   ("rid"                                     ),
	MarketKey                             ("mid"                                     ),
	MarketName                            ("mn"                                      ),
	RejectionReason                       ("rr"                                      ),
	/**
	 * "ot." marks the opened trade here, while in FieldOrder "ot" alone is OrderType, so the
	 * strings overlap across enums.
	 */
	OpenedTrade_InstructionIdentifier_Key ("ot.iid.sid"                              ),
	OpenedTrade_Quantity                  ("ot.q"                                    ),
	OpenedTrade_NewOpenQuantity           ("ot.noq"                                  ),
	OpenedTrade_CurrencyId                ("ot.cid"                                  ),
	OpenedTrade_TradePrice                ("ot.tp"                                   ),
	OpenedTrade_RequestedPrice            ("ot.rp"                                   ),
	OpenedTrade_Reference                 ("ot.r"                                    ),
	OpenedTrade_MarketExpiry              ("ot.me"                                   ),
	/**
	 * Slippage is "ot.s", whereas plain "s" is Status in FieldOrder and FieldTrades.
	 */
	OpenedTrade_Slippage                  ("ot.s"                                    ),
	OpenedOrders                          ("oos"                                     ),
	ClosedTrades                          ("cts"                                     ),
	/**
	 * "rq" is distinct from "ot.q" for Quantity and "ot.noq" for NewOpenQuantity.
	 */
	RequestedQuantity                     ("rq"                                      ),
	;

	private String field;

	private FieldTradeBooking(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
