package com.veldefen.trade.commons.util;

/**
 * security type of an instrument
 */
public enum InstrumentType {
	/**
	 * FOREX and FOREX_NO_LEVERAGE measure nominal volume in currency. The other types use the
	 * symbol.
	 */
	FOREX, CFD, FUTURE, STOCK, CFD_INDEX, CFD_LEVERAGE, FOREX_NO_LEVERAGE, EXCHANGE_FUTURES, CRYPTO;
}
