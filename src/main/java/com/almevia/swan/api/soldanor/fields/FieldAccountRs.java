/*
 * Maps each account field constant to the string name returned by getField, so callers refer to a
 * constant rather than a raw string. The first five entries recur in every field enum here.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldAccountRs implements Keyed {
	ItemKey                      ("key"                         ),
	Command                      ("command"                     ),
	SequenceNumber_Era           ("sequencenumber.era"          ),
	SequenceNumber_Number        ("sequencenumber.number"       ),
	UpdateType                   ("updatetype"                  ),
	/**
	 * Key maps to "caid", not "key"; the "key" string belongs to ItemKey.
	 */
	Key                          ("caid"                        ),
	CashBalance                  ("cb"                          ),
	OpenPnl                      ("op"                          ),
	NetEquity                    ("ne"                          ),
	MarginRequirement            ("mr"                          ),
	AvailableBalance             ("ab"                          ),
	Credit                       ("ct"                          ),
	WaivedDeposit                ("wd"                          ),
	/**
	 * "tp" is TotalPosition here, but FieldOrder uses "tp" for TriggerPrice, so names are unique
	 * only within one enum.
	 */
	TotalPosition                ("tp"                          ),
	;

	private String field;

	private FieldAccountRs(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
