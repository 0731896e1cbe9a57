/*
 * Holds one text message with its routing metadata and converts it between three forms: an
 * IMessage of tagged values (fill and toMessage), a tab-separated line whose head is
 * semicolon-separated (parse), and a copy of another instance (fill(DasMessage)). The body in
 * msMsg is a semicolon-separated record whose first token names an object type. Body-derived
 * getters call prepareFields, which walks that record once with the nextToken cursor and picks the
 * action, object ID, account ID and offer ID by token position for that type. setMessage and the
 * other setters clear the cached parse and integer-code state, so any derived value is rebuilt
 * from the newest strings.
 */
package com.pridaria.fix.custom.zdas;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.util.DateTimeFormatter;

import java.util.Date;
import java.util.StringTokenizer;

public class DasMessage implements ITransportable, IFixDefs {
	/**
	 * Its code is the type passed to the message factory in toMessage and returned by getType.
	 */
	public static final ICode OBJ_TYPE = new DasMessageType();
	/**
	 * getActionI produces these values from the position of the action letter in "UID", plus one.
	 */
	public static final int ACTION_DELETE = 3;
	public static final int ACTION_INSERT = 2;
	public static final int ACTION_UNKNOWN = 0;
	public static final int ACTION_UPDATE = 1;
	/**
	 * getCodeI maps the code strings "OK", "The End", "Error" and "Timeout" to these values; any
	 * other string gives CODE_UNKNOWN.
	 */
	public static final int CODE_END = 2;
	public static final int CODE_ERROR = 3;
	public static final int CODE_OK = 1;
	public static final int CODE_TIMEOUT = 4;
	public static final int CODE_UNKNOWN = 0;
	/**
	 * getKindI maps the kind strings "Regular", "Broadcast", "Object" and "Debug" to these values.
	 */
	public static final int KIND_BROADCAST = 2;
	public static final int KIND_DEBUG = 4;
	public static final int KIND_OBJECT = 3;
	public static final int KIND_REGULAR = 1;
	public static final int KIND_UNKNOWN = 0;
	/**
	 * setObjectType maps the first body token to one of these values, and prepareFields uses it to
	 * decide which token positions to read.
	 */
	public static final int OBJTYPE_ACCT = 3;
	public static final int OBJTYPE_CLSDOPTIONE = 12;
	public static final int OBJTYPE_CLSDOPTIONV = 14;
	public static final int OBJTYPE_CLSDTRADE = 7;
	public static final int OBJTYPE_COMMIT = 15;
	public static final int OBJTYPE_INSTRMT = 10;
	public static final int OBJTYPE_LOGON = 8;
	public static final int OBJTYPE_MAIL = 2;
	public static final int OBJTYPE_OFFER = 1;
	public static final int OBJTYPE_OPNOPTIONE = 11;
	public static final int OBJTYPE_OPNOPTIONV = 13;
	public static final int OBJTYPE_ORDER = 4;
	public static final int OBJTYPE_ORDERE = 16;
	public static final int OBJTYPE_PARAM = 9;
	public static final int OBJTYPE_RFQ = 5;
	public static final int OBJTYPE_TRADE = 6;
	public static final int OBJTYPE_UNKNOWN = 0;
	/**
	 * These are bit flags for toMessage and may be combined; for example 3 writes both the
	 * semicolon-joined tag and the separate server tags.
	 */
	public static final int OPTION_CLIENTEXTRA = 1;
	public static final int OPTION_SERVEREXTRA = 2;
	/**
	 * Of these values, only SERVICEKIND_SERVICE is checked here, by isService.
	 */
	public static final String SERVICEKIND_DELIVERED = "X";
	public static final String SERVICEKIND_DUMMY = "D";
	public static final String SERVICEKIND_SERVICE = "S";
	public static final String SERVICEKIND_TRADING = "T";

	/**
	 * The int fields beside the string fields cache the parsed form of those strings; 0 means not
	 * yet derived, and each setter resets it.
	 */
	private int miAction;
	private int miCode;
	private int miKind;
	/**
	 * miPosition is the nextToken cursor into msMsg, and miMaxPosition is the body length; both
	 * are 0 when there is no body.
	 */
	private int miMaxPosition;
	private int miObjectType;
	private int miPosition;
	private String msAcctID;
	private String msAction;
	private String msCode;
	private String msKind;
	private String msMsg;
	private String msObjectID;
	private String msObjectType;
	private String msOfferID;
	private String msSess;
	private String mDt;
	private String mTradingSessionID;
	private String mTradingSessionSubID;
	/**
	 * Set once in the constructor to the creation time in milliseconds; reset and fill leave it
	 * unchanged.
	 */
	private long mMakingTime;
	private String mServiceKind;
	private Long mMsgID;
	private Long mMsgIDExternal;
	private String mLocatorID1;
	private String mLocatorID2;
	private String mPriceStream;
	private long mObjectCode;

	/**
	 * Returns false only for a null message; otherwise it clears all state and rebuilds it from
	 * the message's tags.
	 */
	public boolean fill(IMessage message) {
		if (message == null) {
			return false;
		}
		reset();
		String temp = message.getValueString("58");
		// The text tag has the form prefix, date, newline, body, which matches what toMessage
		// writes ("0;" + date + "\n" + body); the first two characters are skipped as the prefix.
		int index = temp == null ? -1 : temp.indexOf('\n');
		if (index < 0) {
			setMessage(temp);
		} else if (index > 2) {
			setDate(temp.substring(2, index));
			setMessage(temp.substring(index + 1));
		} else {
			int next = temp.indexOf("\n", 2);
			setDate(temp.substring(2, next));
			setMessage(temp.substring(next + 1));
		}

		// When tag 9063 is present, the message uses the server-extra layout with one tag per
		// field; otherwise only the semicolon-joined tag 9027 is read.
		String version = message.getValueString("9063");
		if (version != null) {
			setKind(version);
			
			setSession(message.getValueString("9062"));
			setCode(message.getValueString("9064"));
			setAction(message.getValueString("9065"));
			setObjectID(message.getValueString("9066"));
			setObjectType(message.getValueString("9067"));
			setOfferID(message.getValueString("9000"));
			setAcctID(message.getValueString("9068"));

			setServiceKind(message.getValueString("9069"));
			// 9039 may be absent; when present it must be numeric, or new Long throws
			// NumberFormatException.
			if (message.getValueString("9039") != null) {
				setMsgID(new Long(message.getValueString("9039")));
			}

			setLocatorID1(message.getValueString("9070"));
			setLocatorID2(message.getValueString("9071"));
			setPriceStream(message.getValueString("9072"));
			
			if (message.getValueString("9097") != null) {
				setMsgIDExternal(new Long(message.getValueString("9097")));
			}
		} else {
			// This reads the layout written by OPTION_CLIENTEXTRA: "session;kind;code;". Blank
			// parts are trimmed to empty and stored as null, so " ; ;OK;" yields session null,
			// kind null and code "OK".
			temp = message.getValueString("9027");
			if (temp != null) {
				StringTokenizer stringtokenizer = new StringTokenizer(temp, ";");
				// Only the first three tokens are used; any extra tokens are ignored.
				for (int i = 0; stringtokenizer.hasMoreTokens() && i < 3; i++) {
					String s = stringtokenizer.nextToken().trim();
					if (s.length() == 0) {
						s = null;
					}
					switch (i) {
					case 0:
						setSession(s);
						break;

					case 1:
						setKind(s);
						break;

					case 2:
						setCode(s);
						break;
					}
				}

			}
		}
		return true;
	}

	/**
	 * This is the default form, which writes only the separate server-extra tags.
	 */
	public IMessage toMessage(String messageType, IMessageFactory factory) {
		return toMessage(messageType, null, null, null, OPTION_SERVEREXTRA, factory);
	}

	/**
	 * A null tradingSessionID or tradingSessionSubID falls back to the value stored on this
	 * object; tags whose value is null are left out of the message.
	 */
	public IMessage toMessage(String messageType, String tradingSessionID, String tradingSessionSubID, String requestID, int options, IMessageFactory factory) {
		if (tradingSessionID == null) {
			tradingSessionID = this.mTradingSessionID;
		}
		if (tradingSessionSubID == null) {
			tradingSessionSubID = this.mTradingSessionSubID;
		}

		IMessage message = factory.createMessage(messageType, OBJ_TYPE.getCode());
		if (tradingSessionID != null) {
			message.setValue("336", tradingSessionID);
		}
		if (tradingSessionSubID != null) {
			message.setValue("625", tradingSessionSubID);
		}
		
		// The date is written after a two-character prefix so that fill(IMessage) can cut it back
		// out.
		if (msMsg != null) {
			String s = "0;" + getDate() + "\n";
			message.setValue("58", s + msMsg);
		}
		// Each null part is written as a single space, which keeps the three positions in place;
		// fill trims the space back to null.
		if ((options & OPTION_CLIENTEXTRA) > 0) {
			String s = "";
			if (getSession() == null) {
				s = s + " ;";
			} else {
				s = s + getSession() + ";";
			}
			if (getKind() == null) {
				s = s + " ;";
			} else {
				s = s + getKind() + ";";
			}
			if (getCode() == null) {
				s = s + " ;";
			} else {
				s = s + getCode() + ";";
			}
			message.setValue("9027", s);
		}
		// Calling getAction, getObjectID, getObjectType, getOfferID or getAcctID here first runs
		// prepareFields, so values parsed from the body are sent even if they were never set
		// directly.
		if ((options & OPTION_SERVEREXTRA) > 0) {
			if (getSession() != null) {
				message.setValue("9062", getSession());
			}
			if (getKind() != null) {
				message.setValue("9063", getKind());
			}
			if (getCode() != null) {
				message.setValue("9064", getCode());
			}
			if (getAction() != null) {
				message.setValue("9065", getAction());
			}
			if (getObjectID() != null) {
				message.setValue("9066", getObjectID());
			}
			if (getObjectType() != null) {
				message.setValue("9067", getObjectType());
			}
			if (getOfferID() != null) {
				message.setValue("9000", getOfferID());
			}
			if (getAcctID() != null) {
				message.setValue("9068", getAcctID());
			}

			if (getServiceKind() != null) {
				message.setValue("9069", getServiceKind());
			}
			if (getMsgID() != null) {
				message.setValue("9039", getMsgID().longValue());
			}

			if (getLocatorID1() != null) {
				message.setValue("9070", getLocatorID1());
			}
			if (getLocatorID2() != null) {
				message.setValue("9071", getLocatorID2());
			}
			if (getPriceStream() != null) {
				message.setValue("9072", getPriceStream());
			}
			
			if (getMsgIDExternal() != null) {
				message.setValue("9097", getMsgIDExternal().longValue());
			}
		}
		return message;
	}

	/**
	 * Copies every field except the trading session IDs, which reset leaves null, and the creation
	 * time, which keeps this object's own value.
	 */
	public boolean fill(DasMessage dasMessage) {
		reset();
		setDate(dasMessage.getDate());
		// setMessage clears the action, object and account fields, so those fields must be copied
		// after it or they would be erased.
		setMessage(dasMessage.getMessage());
		setKind(dasMessage.getKind());
		setSession(dasMessage.getSession());
		setCode(dasMessage.getCode());
		setAction(dasMessage.getAction());
		setObjectID(dasMessage.getObjectID());
		// Once the object type is set, msObjectType is non-null, so prepareFields on this copy
		// returns at once and keeps the values copied from the source.
		setObjectType(dasMessage.getObjectType());
		setOfferID(dasMessage.getOfferID());
		setAcctID(dasMessage.getAcctID());

		setServiceKind(dasMessage.getServiceKind());
		setMsgID(dasMessage.getMsgID());
		setMsgIDExternal(dasMessage.getMsgIDExternal());

		setLocatorID1(dasMessage.getLocatorID1());
		setLocatorID2(dasMessage.getLocatorID2());
		setPriceStream(dasMessage.getPriceStream());
		return true;
	}

	public DasMessage() {
		mMakingTime = System.currentTimeMillis();
		mServiceKind = null;
		mMsgID = null;
		mMsgIDExternal = null;
		mLocatorID1 = null;
		mLocatorID2 = null;
		mPriceStream = null;
		// -1 marks the object code as not yet computed. setMessage sets it back to -1, so it is
		// computed again for each new body.
		mObjectCode = -1L;
		reset();
	}

	private String formatDASDate(Date date) {
		return DateTimeFormatter.formatDASDate(date);
	}

	public String getAcctID() {
		prepareFields();
		return msAcctID;
	}

	public String getAction() {
		prepareFields();
		return msAction;
	}

	/**
	 * The result is cached in miAction until setAction or setMessage resets it to 0.
	 */
	public int getActionI() {
		prepareFields();
		if (miAction == 0 && msAction != null && msAction.length() > 0) {
			// "U" gives 1 (update), "I" gives 2 (insert), "D" gives 3 (delete), and a string not
			// found in "UID" gives 0; a substring such as "ID" gives 2.
			miAction = "UID".indexOf(msAction) + 1;
		}
		return miAction;
	}

	public String getCode() {
		return msCode;
	}

	/**
	 * A code string that is not recognised leaves miCode at 0, so the comparison is repeated on
	 * every call.
	 */
	public int getCodeI() {
		if (miCode == 0) {
			if ("OK".equals(msCode)) {
				miCode = CODE_OK;
			} else if ("Error".equals(msCode)) {
				miCode = CODE_ERROR;
			} else if ("Timeout".equals(msCode)) {
				miCode = CODE_TIMEOUT;
			} else if ("The End".equals(msCode)) {
				miCode = CODE_END;
			}
		}
		return miCode;
	}

	public String getDate() {
		return mDt;
	}

	public String getKind() {
		return msKind;
	}

	/**
	 * As with getCodeI, an unrecognised or null kind stays 0 and is checked again on each call.
	 */
	public int getKindI() {
		if (miKind == 0) {
			if ("Regular".equals(msKind)) {
				miKind = KIND_REGULAR;
			} else if ("Object".equals(msKind)) {
				miKind = KIND_OBJECT;
			} else if ("Broadcast".equals(msKind)) {
				miKind = KIND_BROADCAST;
			} else if ("Debug".equals(msKind)) {
				miKind = KIND_DEBUG;
			}
		}
		return miKind;
	}

	public String getLocatorID1() {
		return mLocatorID1;
	}

	public String getLocatorID2() {
		return mLocatorID2;
	}
	
	public long getMakingTime() {
		return mMakingTime;
	}

	public String getMessage() {
		return msMsg;
	}
	
	public Long getMsgID() {
		return mMsgID;
	}

	public Long getMsgIDExternal() {
		return mMsgIDExternal;
	}
	
	/**
	 * prepareFields usually computes the value already; this covers the case where it returned
	 * early, for example with an empty body, and then the channel for type 0 is looked up.
	 */
	public long getObjectCode() {
		prepareFields();
		if (mObjectCode < 0L) {
			mObjectCode = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(miObjectType));
		}
		return mObjectCode;
	}

	public String getObjectID() {
		prepareFields();
		return msObjectID;
	}

	public String getObjectType() {
		prepareFields();
		return msObjectType;
	}

	public int getObjectTypeI() {
		prepareFields();
		return miObjectType;
	}

	public String getOfferID() {
		prepareFields();
		return msOfferID;
	}

	public String getPriceStream() {
		return mPriceStream;
	}
	
	public String getRequestID() {
		return null;
	}

	public String getServiceKind() {
		return mServiceKind;
	}
	
	public String getSession() {
		return msSess;
	}

	public String getTradingSessionID() {
		return mTradingSessionID;
	}
	
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}
	
	public ICode getType() {
		return OBJ_TYPE;
	}
	
	/**
	 * This is true while the cursor has not reached the body length; with a null or empty body it
	 * is false from the start.
	 */
	public boolean hasMoreTokens() {
		return miPosition < miMaxPosition;
	}

	public boolean isService() {
		return SERVICEKIND_SERVICE.equals(getServiceKind());
	}
	
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Returns the text up to the next ';' and moves the cursor past it. For "ORDER;U;42" the calls
	 * give "ORDER", "U", "42" and then "". A trailing ';' produces no empty last token, because
	 * the cursor then equals the length.
	 */
	public String nextToken() {
		String s = "";
		if (hasMoreTokens()) {
			int i = msMsg.indexOf(';', miPosition);
			if (i < 0) {
				s = msMsg.substring(miPosition);
				miPosition = miMaxPosition;
			} else {
				s = msMsg.substring(miPosition, i);
				miPosition = i + 1;
			}
		}
		return s;
	}

	/**
	 * Expects
	 * "kind;serviceKind;date;msgID[;locator1[;locator2[;session[;offerID[;priceStream[;msgIDExternal]]]]]]"
	 * then a tab and the body; text after a second tab is ignored. It does not call reset, so
	 * fields this line does not supply keep their earlier values.
	 */
	public boolean parse(String s) {
		String[] fields = s.split("\t");
		if (fields.length >= 2) {
			setMessage(fields[1]);
			String[] args = fields[0].split(";");
			// String.split drops trailing empty parts, so "R;S;D;5;;" has length 4 and the
			// optional fields are skipped. The body is already set even when this check fails and
			// false is returned.
			if (args.length >= 4) {
				setKind(args[0]);
				setServiceKind(args[1]);
				setDate(args[2]);
				
				try {
					setMsgID(Long.valueOf(args[3]));
				} catch (NumberFormatException e) {
					return false;
				}

				if (args.length > 4) {
					setLocatorID1(args[4]);
				}

				if (args.length > 5) {
					setLocatorID2(args[5]);
				}

				if (args.length > 6) {
					setSession(args[6]);
				}
				
				// An offer ID set here can be replaced later by prepareFields, which rewrites
				// msOfferID from the body for the object types that carry it.
				if (args.length > 7 && args[7].length() > 0) {
					setOfferID(args[7]);
				}
				if (args.length > 8 && args[8].length() > 0) {
					setPriceStream(args[8]);
				}
				if (args.length > 9 && args[9].length() > 0) {
					try {
						setMsgIDExternal(Long.valueOf(args[9]));
					} catch (NumberFormatException e) {
						return false;
					}
				}
									
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs at most once for each body. It stops as soon as msObjectType is set, either by an
	 * earlier parse (the trimmed token is never null) or by setObjectType, or when the body has no
	 * tokens.
	 */
	public void prepareFields() {
		if (msObjectType != null || !hasMoreTokens()) {
			return;
		}
		// The check is repeated under the lock so that two threads cannot both walk the body and
		// move the shared cursor.
		synchronized (this) {
			if (msObjectType != null || !hasMoreTokens()) {
				return;
			}

			// The cursor is rewound because nextToken calls made elsewhere may have moved it.
			miPosition = 0;
			setObjectType(nextToken().trim());
			if (mObjectCode < 0L) {
				mObjectCode = FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(miObjectType));
			}
			// i is the 1-based token position; setting it to -1 ends the scan after the increment
			int i = 1;
			switch (miObjectType) {
			case DasMessage.OBJTYPE_OFFER:
				while (i > 0 && hasMoreTokens()) {
					String s = nextToken();
					switch (i) {
					case 1:
						msAction = s;
						break;

					case 2:
						msObjectID = s;
						msOfferID = s;
						i = -1;
						break;
					}
					i++;
				}
				break;

			case DasMessage.OBJTYPE_ACCT:
				while (i > 0 && hasMoreTokens()) {
					String s = nextToken();
					switch (i) {
					case 1:
						msAction = s;
						break;

					case 2:
						msObjectID = s;
						msAcctID = s;
						i = -1;
						break;
					}
					i++;
				}
				break;

			// For an order, token 1 is the action, 2 the object ID, 12 the account and 14 the
			// offer. Tokens in between are read and skipped, and any not present leave their
			// fields null.
			case DasMessage.OBJTYPE_ORDER:
				while (i > 0 && hasMoreTokens()) {
					String s = nextToken();
					switch (i) {
					case 1:
						msAction = s;
						break;

					case 2:
						msObjectID = s;
						break;

					case 12:
						msAcctID = s;
						break;

					case 14:
						msOfferID = s;
						i = -1;
						break;
					}
					i++;
				}
				break;

			// These types share one layout: action at 1, object ID at 2, account at 6 and offer at
			// 8, after which setting i to -1 ends the scan.
			case DasMessage.OBJTYPE_RFQ:
			case DasMessage.OBJTYPE_TRADE:
			case DasMessage.OBJTYPE_CLSDTRADE:
			case DasMessage.OBJTYPE_OPNOPTIONE:
			case DasMessage.OBJTYPE_CLSDOPTIONE:
			case DasMessage.OBJTYPE_OPNOPTIONV:
			case DasMessage.OBJTYPE_CLSDOPTIONV:
				while (i > 0 && hasMoreTokens()) {
					String s1 = nextToken();
					switch (i) {
					case 1:
						msAction = s1;
						break;

					case 2:
						msObjectID = s1;
						break;

					case 6:
						msAcctID = s1;
						break;

					case 8:
						msOfferID = s1;
						i = -1;
						break;
					}
					i++;
				}
				break;

			// LOGON bodies give nothing beyond the type. MAIL, ORDERE and unrecognised types (0)
			// have no case, so their derived fields stay null.
			case DasMessage.OBJTYPE_LOGON:
				break;
			case DasMessage.OBJTYPE_PARAM:
				while (i > 0 && hasMoreTokens()) {
					String s2 = nextToken();
					switch (i) {
					case 1:
						msAction = s2;
						i = -1;
						break;
					}
					i++;
				}
				break;

			case DasMessage.OBJTYPE_INSTRMT:
				while (i > 0 && hasMoreTokens()) {
					String s3 = nextToken();
					switch (i) {
					case 1:
						msAction = s3;
						break;

					case 2:
						msObjectID = s3;
						msOfferID = s3;
						i = -1;
						break;
					}
					i++;
				}
				break;

			case DasMessage.OBJTYPE_COMMIT:
				while (i > 0 && hasMoreTokens()) {
					String s4 = nextToken();
					switch (i) {
					case 1:
						msAction = s4;
						break;

					case 2:
						msObjectID = s4;
						break;

					case 3:
						msAcctID = s4;
						i = -1;
						break;
					}
					i++;
				}
				break;
			}
		}
	}

	/**
	 * Clears every field except mMakingTime and mObjectCode; setMessage clears the object code
	 * when a new body is stored.
	 */
	public void reset() {
		msMsg = null;
		mDt = null;
		msSess = null;
		msKind = null;
		msCode = null;
		msAction = null;
		miKind = 0;
		miCode = 0;
		miAction = 0;
		miObjectType = 0;
		msObjectID = null;
		msObjectType = null;
		msOfferID = null;
		msAcctID = null;
		miPosition = 0;
		miMaxPosition = 0;
		mTradingSessionID = null;
		mTradingSessionSubID = null;
		mServiceKind = null;
		mMsgID = null;
		mMsgIDExternal = null;
		mLocatorID1 = null;
		mLocatorID2 = null;
		mPriceStream = null;
	}

	public void setAcctID(String accountID) {
		msAcctID = accountID;
	}

	public void setAction(String action) {
		msAction = action;
		miAction = 0;
	}

	public void setCode(String code) {
		msCode = code;
		miCode = 0;
	}

	public void setDate(String date) {
		mDt = date;
	}

	public void setKind(String kind) {
		msKind = kind;
		miKind = 0;
	}

	public void setLocatorID1(String s) {
		mLocatorID1 = s;
	}
	
	public void setLocatorID2(String s) {
		mLocatorID2 = s;
	}

	/**
	 * Storing a new body clears everything derived from the previous one, including the cursor and
	 * the cached codes, so the next body-derived getter parses it fresh.
	 */
	public void setMessage(String message) {
		msMsg = message;
		msAction = null;
		msObjectID = null;
		msObjectType = null;
		msOfferID = null;
		msAcctID = null;
		miPosition = 0;
		miMaxPosition = 0;
		miKind = 0;
		miCode = 0;
		miAction = 0;
		miObjectType = 0;
		mObjectCode = -1L;
		// A null body leaves miMaxPosition at 0, so hasMoreTokens is false and prepareFields does
		// nothing.
		if (msMsg != null) {
			miMaxPosition = msMsg.length();
		}
	}

	public void setMsgID(Long msgID) {
		mMsgID = msgID;
	}
	
	public void setMsgIDExternal(Long msgIDExternal) {
		mMsgIDExternal = msgIDExternal;
	}

	public void setObjectID(String objectID) {
		msObjectID = objectID;
	}

	/**
	 * Besides mapping the name to its integer type, setting a non-null value here stops
	 * prepareFields from parsing the body. Note that "OPTIONV" maps to OBJTYPE_OPNOPTIONV and
	 * "OPTIONE" to OBJTYPE_OPNOPTIONE.
	 */
	public void setObjectType(String objectType) {
		msObjectType = objectType;
		miObjectType = 0;
		if ("OFFER".equals(msObjectType)) {
			miObjectType = OBJTYPE_OFFER;
		} else if ("MAIL".equals(msObjectType)) {
			miObjectType = OBJTYPE_MAIL;
		} else if ("ACCT".equals(msObjectType)) {
			miObjectType = OBJTYPE_ACCT;
		} else if ("ORDER".equals(msObjectType)) {
			miObjectType = OBJTYPE_ORDER;
		} else if ("RFQ".equals(msObjectType)) {
			miObjectType = OBJTYPE_RFQ;
		} else if ("OPTIONV".equals(msObjectType)) {
			miObjectType = OBJTYPE_OPNOPTIONV;
		} else if ("CLSDOPTIONV".equals(msObjectType)) {
			miObjectType = OBJTYPE_CLSDOPTIONV;
		} else if ("OPTIONE".equals(msObjectType)) {
			miObjectType = OBJTYPE_OPNOPTIONE;
		} else if ("CLSDOPTIONE".equals(msObjectType)) {
			miObjectType = OBJTYPE_CLSDOPTIONE;
		} else if ("TRADE".equals(msObjectType)) {
			miObjectType = OBJTYPE_TRADE;
		} else if ("CLSDTRADE".equals(msObjectType)) {
			miObjectType = OBJTYPE_CLSDTRADE;
		} else if ("LOGON".equals(msObjectType)) {
			miObjectType = OBJTYPE_LOGON;
		} else if ("PARAM".equals(msObjectType)) {
			miObjectType = OBJTYPE_PARAM;
		} else if ("INSTRMT".equals(msObjectType)) {
			miObjectType = OBJTYPE_INSTRMT;
		} else if ("COMMIT".equals(msObjectType)) {
			miObjectType = OBJTYPE_COMMIT;
		} else if ("ARDER".equals(msObjectType)) {
			miObjectType = OBJTYPE_ORDERE;
		}
	}

	public void setOfferID(String offerID) {
		msOfferID = offerID;
	}
	
	/**
	 * The value is stored in lower case, so "ABC" from parse or fill is read back and sent on as
	 * "abc".
	 */
	public void setPriceStream(String s) {
		mPriceStream = s;
		if (mPriceStream != null) {
			mPriceStream = mPriceStream.toLowerCase();
		}
	}
	
	public void setServiceKind(String s) {
		mServiceKind = s;
	}

	public void setSession(String session) {
		msSess = session;
	}

	public void setTradingSessionID(String tradingSessionID) {
		mTradingSessionID = tradingSessionID;
	}
	
	public void setTradingSessionSubID(String tradingSessionSubID) {
		mTradingSessionSubID = tradingSessionSubID;
	}
	
	/**
	 * This uses only the plain getters, so printing the object never triggers prepareFields or
	 * moves the cursor.
	 */
	public String toString() {
		String s = "==========";
		s = s + "\nMsg: " + getMessage();
		s = s + "\nDt: " + getDate();
		s = s + "\nSess: " + getSession();
		s = s + "\nKind: " + getKind();
		s = s + "\nCode: " + getCode();
				
		s = s + "\nTreadingSessionID: " + getTradingSessionID();
		s = s + "\nTreadingSessionSubID: " + getTradingSessionSubID();
		
		s = s + "\nServiceKind: " + getServiceKind();
		s = s + "\nMsgID: " + getMsgID();
		s = s + "\nMsgIDExt: " + getMsgIDExternal();
		
		s = s + "\nLocatorID1: " + getLocatorID1();
		s = s + "\nLocatorID2: " + getLocatorID2();
		
		s = s + "\nStream: " + getPriceStream();
		
		s = s + "\n==========\n";
		return s;
	}

	public boolean update(IMessage message) {
		return fill(message);
	}
	
	/**
	 * Gives the fixed code, name and empty third argument that OBJ_TYPE passes to ACode.
	 */
	public static class DasMessageType extends ACode {
		public DasMessageType() {
			super("U60", "DasMessage", "");
		}
	}
}
