/*
 * Maps each order-booking field constant to its string name. After the five shared entries and the
 * top-level market and rejection fields, the OpenedOrder_ entries repeat FieldOrder suffixes under
 * the "oo." prefix. For example, Quantity "q" becomes "oo.q".
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldOrderBooking implements Keyed {
	ItemKey                                 ("key"                                     ),
	Command                                 ("command"                                 ),
	SequenceNumber_Era                      ("sequencenumber.era"                      ),
	SequenceNumber_Number                   ("sequencenumber.number"                   ),
	UpdateType                              ("updatetype"                              ),
	/**
	 * Key maps to "rid", separate from ItemKey's "key". FieldTradeBooking, FieldOrderEditing and
	 * FieldOrderCancelling use "rid" the same way.
	 */
	Key                                     ("rid"                                     ),
	/**
	 * MarketKey and MarketName sit at top level, not under "oo.". The nested order has no "mid",
	 * "mn", "aid", "taid" or "bd".
	 */
	MarketKey                               ("mid"                                     ),
	MarketName                              ("mn"                                      ),
	RejectionReason                         ("rr"                                      ),
	OpenedOrder_InstructionIdentifier_Key   ("oo.iid.sid"                              ),
	OpenedOrder_OrderType                   ("oo.ot"                                   ),
	OpenedOrder_Quantity                    ("oo.q"                                    ),
	OpenedOrder_TriggerPrice                ("oo.tp"                                   ),
	OpenedOrder_Status                      ("oo.s"                                    ),
	/**
	 * The name wraps onto the next line but is one constant with argument "oo.ltiid.sid".
	 */
	OpenedOrder_LinkedTradeInstructionIdentifier_Key
		                                      ("oo.ltiid.sid"                            ),
	OpenedOrder_CurrencyId                  ("oo.cid"                                  ),
	OpenedOrder_Level                       ("oo.l"                                    ),
	OpenedOrder_ContingentStopDistance      ("oo.csd"                                  ),
	OpenedOrder_ContingentLimitDistance     ("oo.cld"                                  ),
	OpenedOrder_TrailingStep                ("oo.ts"                                   ),
	OpenedOrder_TriggeringTime              ("oo.tt"                                   ),
	OpenedOrder_IsGuaranteed                ("oo.ig"                                   ),
	OpenedOrder_ContingentIsGuaranteedStop  ("oo.cigs"                                 ),
	OpenedOrder_Reference                   ("oo.r"                                    ),
	OpenedOrder_ExpiryDateTime              ("oo.edt"                                  ),
	/**
	 * "oo.d" has no matching "d" in FieldOrder, while FieldOrderEditing and FieldOrderCancelling
	 * carry it as "eo.d" and "co.d".
	 */
	OpenedOrder_Distance                    ("oo.d"                                    ),
	;

	private String field;

	private FieldOrderBooking(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
