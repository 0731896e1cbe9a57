/*
 * Maps each order field constant to its string name through getField. Besides the five shared
 * entries, it keeps the order's own fields at top level. The booking, editing and cancelling enums
 * instead nest most of the same suffixes under a prefix.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldOrder implements Keyed {
	ItemKey                                   ("key"                        ),
	Command                                   ("command"                    ),
	SequenceNumber_Era                        ("sequencenumber.era"         ),
	SequenceNumber_Number                     ("sequencenumber.number"      ),
	UpdateType                                ("updatetype"                 ),
	/**
	 * Names with dots, such as "iid.sid" and "ltiid.sid", are kept as one string, and getField
	 * returns them unchanged.
	 */
	InstructionIdentifier_Key                 ("iid.sid"                    ),
	AccountKey                                ("aid"                        ),
	TradingAccountKey                         ("taid"                       ),
	MarketKey                                 ("mid"                        ),
	MarketName                                ("mn"                         ),
	OrderType                                 ("ot"                         ),
	Quantity                                  ("q"                          ),
	/**
	 * "tp" is TriggerPrice here, whereas FieldAccountRs uses "tp" for TotalPosition.
	 */
	TriggerPrice                              ("tp"                         ),
	Status                                    ("s"                          ),
	LinkedTradeInstructionIdentifier_Key      ("ltiid.sid"                  ),
	CurrencyId                                ("cid"                        ),
	Level                                     ("l"                          ),
	ContingentStopDistance                    ("csd"                        ),
	ContingentLimitDistance                   ("cld"                        ),
	TrailingStep                              ("ts"                         ),
	TriggeringTime                            ("tt"                         ),
	IsGuaranteed                              ("ig"                         ),
	ContingentIsGuaranteedStop                ("cigs"                       ),
	Reference                                 ("r"                          ),
	ExpiryDateTime                            ("edt"                        ),
	/**
	 * BookingDate "bd" has no counterpart in FieldOrderBooking, FieldOrderEditing or
	 * FieldOrderCancelling. Their nested orders also lack "aid" and "taid".
	 */
	BookingDate                               ("bd"                         ),
	;

	/**
	 * Set once from each constant's argument in the constructor; getField is its only reader in
	 * this enum.
	 */
	private String field;

	private FieldOrder(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
