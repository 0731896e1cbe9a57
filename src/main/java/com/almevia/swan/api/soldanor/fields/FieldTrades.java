/*
 * Maps each trade field constant to its string name through getField. Beyond the five shared
 * entries it keeps trade fields at top level. Several names, such as "iid.sid", "aid", "taid",
 * "mid", "q", "cid", "r" and "s", match FieldOrder's strings.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldTrades implements Keyed {
	ItemKey                   ( "key"                                      ),
	Command                   ( "command"                                  ),
	SequenceNumber_Era        ( "sequencenumber.era"                       ),
	SequenceNumber_Number     ( "sequencenumber.number"                    ),
	UpdateType                ( "updatetype"                               ),
	/**
	 * Apart from the two sequence-number entries, "iid.sid" is the only dotted name here.
	 */
	InstructionIdentifier_Key ( "iid.sid"                                  ),
	AccountKey                ( "aid"                                      ),
	TradingAccountKey         ( "taid"                                     ),
	MarketKey                 ( "mid"                                      ),
	MarketName                ( "mn"                                       ),
	Quantity                  ( "q"                                        ),
	BookingTime               ( "bt"                                       ),
	CurrentPrice              ( "cp"                                       ),
	/**
	 * "op" and "mr" are the same strings FieldAccountRs uses for OpenPnl and MarginRequirement.
	 */
	OpenPnl                   ( "op"                                       ),
	CurrencyId                ( "cid"                                      ),
	MarginRequirement         ( "mr"                                       ),
	/**
	 * "bp" is BookingPrice here but BetPer in FieldPrice.
	 */
	BookingPrice              ( "bp"                                       ),
	HasLinkedOrders           ( "hlo"                                      ),
	Reference                 ( "r"                                        ),
	Status                    ( "s"                                        ),
	;

	private String field;

	private FieldTrades(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
