/*
 * Lists ledger process types, maps one-based numeric codes to them and gives each a human-readable
 * label. The static block fills BY_VALUE once at class load, fromCode reads it, and getDisplayName
 * switches over the constant itself. Because codes come from declaration order, inserting,
 * removing or reordering constants changes which code maps to which type.
 */
package com.almevia.swan.api.rest.data;

import java.util.HashMap;
import java.util.Map;

public enum LedgerProcessType {
	COMMISSION,
	COMMISSION_ADJUSTMENT,
	DIVIDENDS,
	DIVIDENDS_ADJUSTMENT,
	TRADE,
	TRADE_ADJUSTMENT,
	EFT,
	EFT_OVERRIDE,
	FINANCING,
	FINANCING_ADJUSTMENT,
	GUARANTEED_ORDER_CHARGE,
	GUARANTEED_ORDER_CHARGE_ADJUSTMENT,
	CASH_BALANCE_INTEREST,
	MARKETING_CHARGE,
	BACS,
	CHEQUE,
	TRADING_WRITE_OFF,
	DEBT_WRITE_OFF,
	GOOD_WILL_GESTURE,
	MISCELLANEOUS_ADJUSTMENT,
	FUNDS_TRANSFER_CHARGE,
	FX_CONVERSION_CHARGE,
	EFT_CHARGE,
	BALANCE_BROUGHT_FORWARD,
	INTER_ACCOUNT_TRANSFERS,
	ROLLING_CHARGE,
	FX_SWEEP,
	ROLLOVER_CHARGE,
	META_TRADER_TRANSFER,
	E_WALLET,
	EXCHANGE_PERMISSIONS,
	EXCHANGE_PERMISSIONS_ADJUSTMENT;

	/**
	 * Sized to the 32 constants, it ends up holding codes 1 to 32: COMMISSION is 1 and
	 * EXCHANGE_PERMISSIONS_ADJUSTMENT is 32.
	 */
	public static final Map<Integer, LedgerProcessType> BY_VALUE = new HashMap<>(values().length);

	// codes are one-based, in declaration order
	static {
		// Java initialises statics in textual order, after the constants, so BY_VALUE already
		// exists when this loop fills it.
		for(LedgerProcessType subReason: LedgerProcessType.values()){
			BY_VALUE.put(subReason.ordinal() + 1, subReason);
		}
	}

	/**
	 * Returns null both for a null code and for any code outside 1 to 32, such as 0 or 33. The
	 * long is narrowed with intValue, so 4294967297 wraps to 1 and yields COMMISSION.
	 */
	public static LedgerProcessType fromCode(final Long code){
		return code == null ? null : BY_VALUE.get(code.intValue());
	}

	/**
	 * Every constant has a case below, so the empty starting value is returned only if a constant
	 * is added without its own case.
	 */
	public String getDisplayName() {
		String displayName = "";

		switch (this) {
		case COMMISSION:
			displayName = "Commision";
			break;
		case COMMISSION_ADJUSTMENT:
			displayName = "Commission Adjustment";
			break;
		case DIVIDENDS:
			displayName = "Dividends";
			break;
		case DIVIDENDS_ADJUSTMENT:
			displayName = "Dividends Adjustment";
			break;
		case TRADE:
			displayName = "Trade";
			break;
		case TRADE_ADJUSTMENT:
			displayName = "Trade Adjustment";
			break;
		case EFT:
			displayName = "EFT";
			break;
		case EFT_OVERRIDE:
			displayName = "EFT Override";
			break;
		case FINANCING:
			displayName = "Financing";
			break;
		case FINANCING_ADJUSTMENT:
			displayName = "Financing Adjustment";
			break;
		case GUARANTEED_ORDER_CHARGE:
			displayName = "Guaranteed Order Charge";
			break;
		case GUARANTEED_ORDER_CHARGE_ADJUSTMENT:
			displayName = "Guaranteed Order Charge Adjustment";
			break;
		case CASH_BALANCE_INTEREST:
			displayName = "Cash Balance Interest";
			break;
		case MARKETING_CHARGE:
			displayName = "Marketing Charge";
			break;
		case BACS:
			displayName = "Bacs";
			break;
		case CHEQUE:
			displayName = "Cheque";
			break;
		case TRADING_WRITE_OFF:
			displayName = "Trading Write Off";
			break;
		case DEBT_WRITE_OFF:
			displayName = "Debt Write Off";
			break;
		case GOOD_WILL_GESTURE:
			displayName = "Good Will Gesture";
			break;
		case MISCELLANEOUS_ADJUSTMENT:
			displayName = "Miscellaneous Adjustment";
			break;
		case FUNDS_TRANSFER_CHARGE:
			displayName = "Funds Transfer Charge";
			break;
		case FX_CONVERSION_CHARGE:
			displayName = "FX Conversion Charge";
			break;
		case EFT_CHARGE:
			displayName = "EFT Charge";
			break;
		case BALANCE_BROUGHT_FORWARD:
			displayName = "Balance Brought Forward";
			break;
		case INTER_ACCOUNT_TRANSFERS:
			displayName = "Inter Account Transfers";
			break;
		case ROLLING_CHARGE:
			displayName = "Rolling Charge";
			break;
		case FX_SWEEP:
			displayName = "FX Sweep";
			break;
		case ROLLOVER_CHARGE:
			displayName = "Rollover Charge";
			break;
		case META_TRADER_TRANSFER:
			displayName = "Meta Trader Transfer";
			break;
		case E_WALLET:
			displayName = "E-Wallet";
			break;
		case EXCHANGE_PERMISSIONS:
			displayName = "Exchange Permissions";
			break;
		case EXCHANGE_PERMISSIONS_ADJUSTMENT:
			displayName = "Exchange Permissions Adjustment";
			break;
		}

		return displayName;
	}
}
