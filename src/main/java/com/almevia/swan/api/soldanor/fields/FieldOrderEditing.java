/*
 * Maps each order-editing field constant to its string name. Its entries line up one for one with
 * FieldOrderCancelling, using the EditedOrder_ constants and the "eo." prefix instead of "co.". It
 * also shares every entry but the last with FieldOrderBooking.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldOrderEditing implements Keyed {
	ItemKey                                ("key"                                     ),
	Command                                ("command"                                 ),
	SequenceNumber_Era                     ("sequencenumber.era"                      ),
	SequenceNumber_Number                  ("sequencenumber.number"                   ),
	UpdateType                             ("updatetype"                              ),
	/**
	 * Key is "rid", kept apart from ItemKey's "key".
	 */
	Key                                    ("rid"                                     ),
	MarketKey                              ("mid"                                     ),
	MarketName                             ("mn"                                      ),
	RejectionReason                        ("rr"                                      ),
	/**
	 * Nested names are "eo." plus a suffix, so TriggerPrice "tp" becomes "eo.tp". Only "eo.d" and
	 * "eo.g.os" use suffixes absent from FieldOrder.
	 */
	EditedOrder_InstructionIdentifier_Key  ("eo.iid.sid"                              ),
	EditedOrder_OrderType                  ("eo.ot"                                   ),
	EditedOrder_Quantity                   ("eo.q"                                    ),
	EditedOrder_TriggerPrice               ("eo.tp"                                   ),
	EditedOrder_Status                     ("eo.s"                                    ),
	/**
	 * The name wraps onto the next line but is one constant with argument "eo.ltiid.sid".
	 */
	EditedOrder_LinkedTradeInstructionIdentifier_Key
		                                     ("eo.ltiid.sid"                            ),
	EditedOrder_CurrencyId                 ("eo.cid"                                  ),
	EditedOrder_Level                      ("eo.l"                                    ),
	EditedOrder_ContingentStopDistance     ("eo.csd"                                  ),
	EditedOrder_ContingentLimitDistance    ("eo.cld"                                  ),
	EditedOrder_TrailingStep               ("eo.ts"                                   ),
	EditedOrder_TriggeringTime             ("eo.tt"                                   ),
	EditedOrder_IsGuaranteed               ("eo.ig"                                   ),
	EditedOrder_ContingentIsGuaranteedStop ("eo.cigs"                                 ),
	EditedOrder_Reference                  ("eo.r"                                    ),
	EditedOrder_ExpiryDateTime             ("eo.edt"                                  ),
	EditedOrder_Distance                   ("eo.d"                                    ),
	/**
	 * "eo.g.os" is the last entry, has two dots and does not appear in FieldOrderBooking.
	 */
	EditedOrder_Grouping_Orders            ("eo.g.os"                                 ),
	;

	private String field;

	/**
	 * Stores the name given by each constant; getField hands back exactly this string.
	 */
	private FieldOrderEditing(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
