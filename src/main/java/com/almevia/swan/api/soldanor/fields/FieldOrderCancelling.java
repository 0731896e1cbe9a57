/*
 * Maps each order-cancelling field constant to its string name. It matches FieldOrderBooking entry
 * for entry, with the CancelledOrder_ constants and "co." in place of "oo.". It adds one extra
 * grouping entry at the end.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldOrderCancelling implements Keyed {
	ItemKey                                  ("key"                                     ),
	Command                                  ("command"                                 ),
	SequenceNumber_Era                       ("sequencenumber.era"                      ),
	SequenceNumber_Number                    ("sequencenumber.number"                   ),
	UpdateType                               ("updatetype"                              ),
	/**
	 * Key is "rid", not "key"; ItemKey holds "key".
	 */
	Key                                      ("rid"                                     ),
	MarketKey                                ("mid"                                     ),
	MarketName                               ("mn"                                      ),
	RejectionReason                          ("rr"                                      ),
	/**
	 * All CancelledOrder_ names are "co." followed by a suffix from FieldOrder, so Quantity "q"
	 * becomes "co.q". Only "co.d" and "co.g.os" use suffixes FieldOrder lacks.
	 */
	CancelledOrder_InstructionIdentifier_Key ("co.iid.sid"                              ),
	CancelledOrder_OrderType                 ("co.ot"                                   ),
	CancelledOrder_Quantity                  ("co.q"                                    ),
	CancelledOrder_TriggerPrice              ("co.tp"                                   ),
	CancelledOrder_Status                    ("co.s"                                    ),
	/**
	 * The name wraps onto the next line but is one constant with argument "co.ltiid.sid".
	 */
	CancelledOrder_LinkedTradeInstructionIdentifier_Key
		                                       ("co.ltiid.sid"                            ),
	CancelledOrder_CurrencyId                ("co.cid"                                  ),
	CancelledOrder_Level                     ("co.l"                                    ),
	CancelledOrder_ContingentStopDistance    ("co.csd"                                  ),
	CancelledOrder_ContingentLimitDistance   ("co.cld"                                  ),
	CancelledOrder_TrailingStep              ("co.ts"                                   ),
	CancelledOrder_TriggeringTime            ("co.tt"                                   ),
	CancelledOrder_IsGuaranteed              ("co.ig"                                   ),
	CancelledOrder_ContingentIsGuaranteedStop("co.cigs"                                 ),
	CancelledOrder_Reference                 ("co.r"                                    ),
	CancelledOrder_ExpiryDateTime            ("co.edt"                                  ),
	CancelledOrder_Distance                  ("co.d"                                    ),
	/**
	 * "co.g.os" holds two dots and has no counterpart in FieldOrderBooking; FieldOrderEditing has
	 * the same entry as "eo.g.os".
	 */
	CancelledOrder_Grouping_Orders           ("co.g.os"                                 ),
	;

	private String field;

	/**
	 * Each constant passes its name here, and nothing in this enum reassigns the field afterwards.
	 */
	private FieldOrderCancelling(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
