/*
 * Defines a fixed registry of numeric command codes, each a singleton instance, plus string tags
 * used as parameter keys. Each constant's private constructor stores its code and adds itself to a
 * static map as the class initializes. Callers then turn a code back into the shared instance with
 * either lookup method, getting null for unknown codes. The instance gives its code back as a
 * string, through getType or toString, or as an int through getTypeCode. The tag constants are
 * plain strings with no link to the registry.
 */
package com.pridaria.messaging.util.fix;

import java.util.HashMap;
import java.util.Map;

public class FXCMCommandType {
	// parameter tags
	public final static String PARAMTAG_ACCTID = "AcctID"; // Account ID

	public final static String PARAMTAG_ATMARKET = "AtMarket";

	public final static String PARAMTAG_BATCHSIZE = "BatchSize"; // Batch size
																	// for
																	// batch
																	// orders

	public final static String PARAMTAG_BUYSELL = "BuySell";
	public final static String PARAMTAG_CHANGENO = "CHANGE_NO";
	public final static String PARAMTAG_CLIENTRATE = "CLIENTRATE";
	public final static String PARAMTAG_CLIENTTRANSPORT = "aClientTransport";
	public final static String PARAMTAG_CONTINGENCYID = "CONTINGENCY_ID";
	public final static String PARAMTAG_CONTINGENCYTYPE = "CONTINGENCY_TYPE";
	public final static String PARAMTAG_EXECINSTR = "EXEC_INSTR";
	public final static String PARAMTAG_EXPIREDATE = "EXPIRE_DT";
	public final static String PARAMTAG_FXCMENDDATE = "DtTo"; // End date
	public final static String PARAMTAG_FXCMSTARTDATE = "DtFrom"; // Start date
	public final static String PARAMTAG_GTC = "GTC";
	public final static String PARAMTAG_INSTRUMENTID = "INSTRUMENTID"; // Instrument
																		// Identifier
	public final static String PARAMTAG_LISTID = "LIST_ID";

	public final static String PARAMTAG_LOGINID = "LoginID"; // Login ID
	public final static String PARAMTAG_NETQTYFLG = "NET_QTY_FLG";
	public final static String PARAMTAG_OFFERID = "OfferID"; // Offer ID
	public final static String PARAMTAG_ORDERID = "OrderID"; // Order ID
	public final static String PARAMTAG_ORDERREQUESTID = "OrderQID"; // Order
																		// Q-ID
	public final static String PARAMTAG_ORDERREQUESTTXT = "OrderQTXT"; // Order
																		// Q-Text
	public final static String PARAMTAG_ORDERTYPE = "OrderType"; // Order
																	// Type
	public final static String PARAMTAG_ORDR_QTY = "ORDR_QTY";
	public final static String PARAMTAG_ORIGINREQUESTID = "OriginQID"; // Origin
																		// Q-ID
	public final static String PARAMTAG_ORIGINREQUESTTXT = "OriginQTXT"; // Origin
																			// Q-Text
	public final static String PARAMTAG_PARTIES = "PARTIES";

	public final static String PARAMTAG_PASSWORD = "Psw"; // Password

	public final static String PARAMTAG_PEGTYPE = "PEG_TYPE";
	/**
	 * PARAMTAG_PEGTYPE_L and PARAMTAG_PEGTYPE_S are keys separate from PARAMTAG_PEGTYPE, differing
	 * only by the trailing letter; the price offset and trail update groups below follow the same
	 * pattern.
	 */
	public final static String PARAMTAG_PEGTYPE_L = "PEG_TYPEL";
	public final static String PARAMTAG_PEGTYPE_S = "PEG_TYPES";

	public final static String PARAMTAG_PRICEOFFSETPIPS = "PRICE_OFFSET_PIPS";
	public final static String PARAMTAG_PRICEOFFSETPIPS_L = "PRICE_OFFSET_PIPS_L";
	public final static String PARAMTAG_PRICEOFFSETPIPS_S = "PRICE_OFFSET_PIPS_S";
	// primary request ID tag for contingent orders
	public final static String PARAMTAG_PRIMARY_QID = "PRIMARY_QID";
	public final static String PARAMTAG_QUANTITY = "Quantity";

	public final static String PARAMTAG_RATE = "Rate"; // Rate
	public final static String PARAMTAG_RATE2 = "Rate2";

	public final static String PARAMTAG_RATE3 = "Rate3";
	public final static String PARAMTAG_RATEID = "RateID"; // Rate ID
	public final static String PARAMTAG_RATELIMIT = "RateL"; // Limit Rate
	public final static String PARAMTAG_RATESTOP = "RateS"; // Stop Rate

	public final static String PARAMTAG_REMOTEADDRESS = "aRemoteAddress";
	public final static String PARAMTAG_REMOTEAPPCODE = "aRemoteAppCode";
	public final static String PARAMTAG_REMOTEAPPNAME = "aRemoteAppName";

	public final static String PARAMTAG_REPORTID = "AcctReportID"; // Account
																	// Report ID
	public final static String PARAMTAG_REQUESTID = "QID"; // Q-ID
	public final static String PARAMTAG_REQUESTTEXT = "QTXT"; // Q-Text

	public final static String PARAMTAG_SID = "SID"; // Session ID

	public final static String PARAMTAG_SID2 = "aSession";

	public final static String PARAMTAG_SIDE = "SIDE";
	public final static String PARAMTAG_STAGE = "Stage"; // Stage
	public final static String PARAMTAG_STATUS = "Status"; // Status
	public final static String PARAMTAG_SYMBOL = "CCY1CCY2"; // Symbol
	public final static String PARAMTAG_TRADEID = "TradeID"; // Trade ID
	// trader ID
	public final static String PARAMTAG_TRADERID = "TraderID";
	public final static String PARAMTAG_TRAILDISTANCE = "TrailDistance";
	public final static String PARAMTAG_TRAILSTEP = "TrailStep";

	public final static String PARAMTAG_TRAILUPDATEPIPS = "TrailUpdatePips";
	public final static String PARAMTAG_TRAILUPDATEPIPS_L = "TrailUpdatePipsL";
	public final static String PARAMTAG_TRAILUPDATEPIPS_S = "TrailUpdatePipsS";

	public final static String REQUOTE_PREFIX = "Requote-";
	/**
	 * Must stay declared above every command constant. Static fields initialize in textual order,
	 * so the constructors below need this map to exist already; moved lower, the first put would
	 * throw a NullPointerException and class initialization would fail. Keys are code strings and
	 * values are the instances.
	 */
	private final static Map COMMANDS = new HashMap();
	/**
	 * Each constant registers itself under its code as it is built, in declaration order. The
	 * codes are decimal strings with gaps (3, 5, 8, 9, 10, ...), so they cannot serve as array
	 * indices.
	 */
	public static final FXCMCommandType GET_SYSTEM_PARAMETERS = new FXCMCommandType(
			"3");
	public final static FXCMCommandType GET_TRADER_ACCOUNTS = new FXCMCommandType(
			"5");
	public final static FXCMCommandType GET_TRADER_ORDERS = new FXCMCommandType(
			"8");
	public final static FXCMCommandType GET_OFFERS = new FXCMCommandType("9");
	public final static FXCMCommandType GET_TRADER_OPENPOSITIONS = new FXCMCommandType(
			"10");
	public final static FXCMCommandType CREATE_CLOSE_ORDER = new FXCMCommandType(
			"12");

	public final static FXCMCommandType REJECT_REQUOTE = new FXCMCommandType(
			"15");

	public final static FXCMCommandType RFQ = new FXCMCommandType("16");

	public final static FXCMCommandType ACCEPT_QUOTE = new FXCMCommandType("17");
	public final static FXCMCommandType DELETE_QUOTE = new FXCMCommandType("18");
	public final static FXCMCommandType DELETE_ORDER = new FXCMCommandType("19");
	public final static FXCMCommandType CHANGE_ORDER_RATE = new FXCMCommandType(
			"20");
	public final static FXCMCommandType SET_INSTRUMENTS = new FXCMCommandType(
			"24");

	public final static FXCMCommandType GET_INSTRUMENTS = new FXCMCommandType(
			"25");

	public final static FXCMCommandType GET_DEALER_ORDERS = new FXCMCommandType(
			"27");
	public final static FXCMCommandType GET_DEALER_OPENPOSITIONS = new FXCMCommandType(
			"28");
	public final static FXCMCommandType ACCEPT_ORDER = new FXCMCommandType("31");

	public final static FXCMCommandType CREATE_ORDER = new FXCMCommandType("34");

	public final static FXCMCommandType IM_ALIVE = new FXCMCommandType("37");

	public final static FXCMCommandType CHANGE_PASSWORD = new FXCMCommandType(
			"39");

	public final static FXCMCommandType GET_LOGIN_OPENPOSITIONS = new FXCMCommandType(
			"43");
	public final static FXCMCommandType GET_ACCT_OPENPOSITIONS = new FXCMCommandType(
			"44");
	public final static FXCMCommandType GET_LOGIN_ORDERS = new FXCMCommandType(
			"45");
	public final static FXCMCommandType GET_ACCT_ORDERS = new FXCMCommandType(
			"46");

	public final static FXCMCommandType GET_TRADER_CLOSEDPOSITIONS = new FXCMCommandType(
			"67");
	public final static FXCMCommandType GET_DEALER_CLOSEDPOSITIONS = new FXCMCommandType(
			"68");
	public final static FXCMCommandType GET_LOGIN_CLOSEDPOSITIONS = new FXCMCommandType(
			"69");
	public final static FXCMCommandType GET_ACCT_CLOSEDPOSITIONS = new FXCMCommandType(
			"70");

	public final static FXCMCommandType GET_CHECK_SESSION = new FXCMCommandType(
			"71");

	public final static FXCMCommandType GET_ACCT_ACCOUNTS = new FXCMCommandType(
			"79");

	public final static FXCMCommandType GET_LOGIN_ACCOUNTS = new FXCMCommandType(
			"80");

	public final static FXCMCommandType GET_POSID_OPENPOSITIONS = new FXCMCommandType(
			"81");

	public final static FXCMCommandType GET_ORDERID_OPENPOSITIONS = new FXCMCommandType(
			"82");

	public final static FXCMCommandType GET_QID_OPENPOSITIONS = new FXCMCommandType(
			"83");

	public final static FXCMCommandType GET_QTXT_OPENPOSITIONS = new FXCMCommandType(
			"84");

	public final static FXCMCommandType GET_POSID_CLOSEDPOSITIONS = new FXCMCommandType(
			"85");

	public final static FXCMCommandType GET_ORDERID_CLOSEDPOSITIONS = new FXCMCommandType(
			"86");

	public final static FXCMCommandType GET_QID_CLOSEDPOSITIONS = new FXCMCommandType(
			"87");

	public final static FXCMCommandType GET_QTXT_CLOSEDPOSITIONS = new FXCMCommandType(
			"88");

	public final static FXCMCommandType GET_DEALER_ACCOUNTS = new FXCMCommandType(
			"89");

	public final static FXCMCommandType GET_ORDER_STATUS = new FXCMCommandType(
			"117");
	public final static FXCMCommandType GET_SNAPSHOT_CLOSEDPOSITIONS = new FXCMCommandType(
			"118");

	public final static FXCMCommandType GET_SELECTED_OFFERS = new FXCMCommandType(
			"123");
	public final static FXCMCommandType GET_SESSION_SUBSCRIPTION = new FXCMCommandType(
			"125");
	public static final FXCMCommandType GET_SESSION_LID = new FXCMCommandType(
			"126");
	public final static FXCMCommandType CONTINGENCY_BULK = new FXCMCommandType(
			"131");

	public final static FXCMCommandType GET_ORDER_HISTORY = new FXCMCommandType(
			"132");

	public final static FXCMCommandType GET_PRICESTREAMS = new FXCMCommandType(
			"133");

	public final static FXCMCommandType GET_TPROFILES = new FXCMCommandType(
			"136");
	public final static FXCMCommandType GET_INSTRUMENTS_EX = new FXCMCommandType(
			"139");

	/**
	 * Accepts a code, returns the registered FXCMCommandType or null.
	 * 
	 * @param pType
	 *            - the command code string
	 * @return {@link FXCMCommandType}
	 */
	public static FXCMCommandType getCommandType(String pType) {
		// Exact string match against the registered keys: "3" returns GET_SYSTEM_PARAMETERS, while
		// "03", " 3" or null return null. Callers must handle the null for any unregistered code.
		return (FXCMCommandType) COMMANDS.get(pType);
	}

	/**
	 * Accepts a numeric command code, returns the registered FXCMCommandType or null.
	 * 
	 * @param pType
	 *            the numeric command code
	 * @return {@link FXCMCommandType}
	 */
	public static FXCMCommandType getCommandType(int pType) {
		// The int is turned into its decimal string before lookup, so 117 becomes "117" and
		// returns GET_ORDER_STATUS; 0, negative numbers or unused values such as 4 return null.
		return (FXCMCommandType) COMMANDS.get(String.valueOf(pType));
	}

	/**
	 * Assigned only in the constructor and never changed afterwards, so an instance's code matches
	 * the key it was registered under.
	 */
	private String mType;

	private FXCMCommandType(String pType) {
		// Stored before registration so the instance placed in the map already carries its code.
		mType = pType;
		// Because the constructor is private and only the static fields call it, the map is
		// written only during class initialization. Class initialization finishes before any other
		// thread can use the class, so later lookups see every entry. A repeated code would
		// silently replace the earlier instance in the map, leaving that earlier constant
		// unreachable by lookup.
		COMMANDS.put(pType, this);
	}

	/**
	 * Accessor method for the '{@link FXCMCommandType#mType}' member.
	 * 
	 * @return '{@link FXCMCommandType#mType}'
	 */
	public String getType() {
		// Returns the same string used as the registry key, so getCommandType(x.getType()) yields
		// x for every constant.
		return mType;
	}

	/**
	 * Get the int representation of this command type
	 * 
	 * @return int
	 */
	public int getTypeCode() {
		// Parses on each call. Every registered code is a plain decimal string, so parsing
		// succeeds, for example "139" gives 139, and getCommandType(x.getTypeCode()) returns x.
		return Integer.parseInt(mType);
	}

	/**
	 * toString method: returns the command code
	 * 
	 * @return the String representation
	 * 
	 */
	public String toString() {
		// Gives the bare code, the same as getType, so string concatenation or logging of a
		// command shows just "34" rather than a class name.
		return mType;
	}
}
