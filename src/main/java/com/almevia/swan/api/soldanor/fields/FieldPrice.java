/*
 * Maps each market and price field constant to its string name through getField. After the five
 * shared entries come market attributes at top level, then the quote fields under the "p." prefix
 * and the two Accepts_ flags under "a.". The string is the only data each constant carries.
 */
package com.almevia.swan.api.soldanor.fields;

import unnamed.Keyed;

public enum FieldPrice implements Keyed {
	ItemKey                                  ("key"                                     ),
	Command                                  ("command"                                 ),
	SequenceNumber_Era                       ("sequencenumber.era"                      ),
	SequenceNumber_Number                    ("sequencenumber.number"                   ),
	UpdateType                               ("updatetype"                              ),
	/**
	 * Key is "id", while ItemKey keeps "key". Price_Key below is "p.id", a different string.
	 */
	Key                                      ("id"                                      ),
	Name                                     ("n"                                       ),
	MarketType                               ("mt"                                      ),
	LifecycleType                            ("lt"                                      ),
	UnderlyingType                           ("ut"                                      ),
	/**
	 * "cid" is the same name FieldOrder and FieldTrades use for CurrencyId.
	 */
	CurrencyId                               ("cid"                                     ),
	DecimalPlaces                            ("dp"                                      ),
	MaxStake                                 ("mxs"                                     ),
	MinStake                                 ("mns"                                     ),
	/**
	 * "bp" is BetPer here but BookingPrice in FieldTrades, so one string names different fields in
	 * different enums.
	 */
	BetPer                                   ("bp"                                      ),
	TradeViaApi                              ("tva"                                     ),
	AllowSimpleOrders                        ("aso"                                     ),
	AllowContingentOrders                    ("aco"                                     ),
	AllowTrailingOrders                      ("ato"                                     ),
	BasisOfExpiry                            ("boe"                                     ),
	BasisOfLastTrading                       ("bolt"                                    ),
	RolloverDate                             ("rd"                                      ),
	LastTradingDate                          ("ltd"                                     ),
	/**
	 * IsTwentyFourHours "itfh" sits beside MarketOpenTime "mot" and MarketCloseTime "mct". This
	 * enum only names these fields and applies no rule between them.
	 */
	IsTwentyFourHours                        ("itfh"                                    ),
	MarketOpenTime                           ("mot"                                     ),
	MarketCloseTime                          ("mct"                                     ),
	GuaranteedMinDistance                    ("gmd"                                     ),
	GuaranteedMinDistanceType                ("gmdt"                                    ),
	ExchangeKey                              ("eid"                                     ),
	SettlementType                           ("st"                                      ),
	UnderlyingBreaks                         ("ubs"                                     ),
	/**
	 * The Price_ entries put "id" and "mid" under "p.", and this enum has no top-level "mid", so
	 * "p.mid" is the only market key here.
	 */
	Price_Key                                ("p.id"                                    ),
	Price_MarketKey                          ("p.mid"                                   ),
	Price_Bid                                ("p.b"                                     ),
	Price_Ask                                ("p.a"                                     ),
	Price_High                               ("p.h"                                     ),
	Price_Low                                ("p.l"                                     ),
	Price_ChangeOnDay                        ("p.cod"                                   ),
	Price_ChangeOnDayPercentage              ("p.codp"                                  ),
	/**
	 * "ed" is ExpiryDate here, a different string from FieldOrder's ExpiryDateTime "edt".
	 */
	ExpiryDate                               ("ed"                                      ),
	/**
	 * "a.t" and "a.o" are the only entries under the "a." prefix.
	 */
	Accepts_Trades                           ("a.t"                                     ),
	Accepts_Orders                           ("a.o"                                     ),
	;

	private String field;

	private FieldPrice(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
