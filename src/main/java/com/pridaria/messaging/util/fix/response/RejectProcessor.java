/*
 * Turns a rejected request into a reply shaped for the kind of request that failed, and sends that
 * reply back through the session strategy. The top-level process reads the command ID and
 * referenced message type from the reject. When the referenced type is absent or "U54", it looks
 * up a handler in a table filled by the constructor; for any other type it forwards the reject
 * unchanged. Most handlers extend AProcessor, which first strips line breaks from the reject
 * texts, then calls the subclass's onProcess to build the reply, substitutes a
 * BusinessMessageReject if that returns null, and finally sends the result. All handlers are inner
 * classes that share the enclosing logger and session.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.FXCMRequestReject;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.FixFXMsgParser;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.logging.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Routes reject messages by command type; every reply leaves through mSession.sendBackToUser.
 */
public class RejectProcessor implements IProcessor {

	/**
	 * Maps FXCMCommandType keys to IProcessor values; filled only in the constructor. It is a raw
	 * table, so lookups must cast, and one handler instance is shared by many commands.
	 */
	private Hashtable mProcessors;
	private Log mLogger;
	/**
	 * Supplies the trading session IDs, the lots parser, security lookup and the outbound channel;
	 * every path in this class ends in a call on it.
	 */
	private ISessionStrategy mSession;

	/**
	 * The reference message type given to each handler decides its branches and the RefMsgType of
	 * its fallback reject. For example, p2 ("AF") serves the order-list queries, and p6 ("D")
	 * serves create and accept.
	 */
	public RejectProcessor(ISessionStrategy session) {
		super();
		this.mSession = session;
		this.mLogger = Utils.getLog(RejectProcessor.class);
		mProcessors = new Hashtable();
		IProcessor p1 = new CollateralInquiryAckProcessor();
		IProcessor p2 = new ExecutionReportProcessor("AF");
		IProcessor p6 = new ExecutionReportProcessor("D");
		IProcessor p3 = new RequestForPositionsAckProcessor();
		IProcessor p4 = new OrderCancelRejectProcessor("F");
		IProcessor p5 = new OrderCancelRejectProcessor("G");
		IProcessor p7 = new OrderStatusRequestProcessor();
		IProcessor p8 = new UserResponseProcessor();
		mProcessors.put(FXCMCommandType.GET_TRADER_ACCOUNTS, p1);
		mProcessors.put(FXCMCommandType.GET_TRADER_ORDERS, p2);
		mProcessors.put(FXCMCommandType.GET_TRADER_OPENPOSITIONS, p3);
		// Requote rejects go to DummyProcessor, so they are only logged and no reply is sent.
		mProcessors.put(FXCMCommandType.REJECT_REQUOTE, new DummyProcessor());
		mProcessors.put(FXCMCommandType.DELETE_ORDER, p4);
		mProcessors.put(FXCMCommandType.CHANGE_ORDER_RATE, p5);
		mProcessors.put(FXCMCommandType.GET_DEALER_ORDERS, p2);
		mProcessors.put(FXCMCommandType.GET_DEALER_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.ACCEPT_ORDER, p6);
		mProcessors.put(FXCMCommandType.CREATE_ORDER, p6);
		mProcessors.put(FXCMCommandType.GET_LOGIN_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_ACCT_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_LOGIN_ORDERS, p2);
		mProcessors.put(FXCMCommandType.GET_ACCT_ORDERS, p2);
		mProcessors.put(FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS, p3);
		// A rejected session check is answered with a UserResponse rather than a trade message.
		mProcessors.put(FXCMCommandType.GET_CHECK_SESSION, p8);
		mProcessors.put(FXCMCommandType.GET_ACCT_ACCOUNTS, p1);
		mProcessors.put(FXCMCommandType.GET_LOGIN_ACCOUNTS, p1);
		mProcessors.put(FXCMCommandType.GET_POSID_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_ORDERID_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_QID_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_QTXT_OPENPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_POSID_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_ORDERID_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_QID_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_QTXT_CLOSEDPOSITIONS, p3);
		mProcessors.put(FXCMCommandType.GET_DEALER_ACCOUNTS, p1);
		// Order status and order history share one handler, so both get the same order-status
		// ExecutionReport.
		mProcessors.put(FXCMCommandType.GET_ORDER_STATUS, p7);
		mProcessors.put(FXCMCommandType.GET_ORDER_HISTORY, p7);
		mProcessors.put(FXCMCommandType.GET_SNAPSHOT_CLOSEDPOSITIONS, p3);
	}

	/**
	 * Uses the no-argument AProcessor constructor, so its fallback reject carries reference type
	 * "j". It ignores the reject's own reason code and always reports a lost session, using fixed
	 * status and reason numbers.
	 */
	public class UserResponseProcessor extends AProcessor {
		/**
		 * Private, so instances come only from the enclosing constructor.
		 */
		private UserResponseProcessor() {
			super();
		}
		
		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			UserResponse ur = new UserResponse();
			ur.setUsername("[N/A]");
			ur.setUserRequestID(ifr.getRequestID());
			ur.setUserStatusText("Trading session lost, please reconnect.");
			ur.setUserStatus(6);
			ur.setFXCMRequestRejectReason(3);
			ur.setFXCMErrorDetails(ifr.getErrorDetails());
			return ur;
		}
	}
	
	/**
	 * Answers a failed order status or history query with an ExecutionReport whose ExecType is
	 * ORDER_STATUS and whose order status is rejected.
	 */
	public class OrderStatusRequestProcessor extends AProcessor {
		public OrderStatusRequestProcessor() {
			super("H");
		}

		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			if (RejectProcessor.this.mLogger.isDebugEnabled()) {
				RejectProcessor.this.mLogger.debug("processing: " + tradingSessionID + "=" + tradingSessionSubID + " " + ifr);
			}
			ExecutionReport report = new ExecutionReport();
			report.setAccount(ifr.getParam("AcctReportID"));
			fillParties(ifr.getParams(), report.getParties());
			report.setOrdRejReason(OrdRejReasonFactory.UNKNOWN_ORDER);
			report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
			report.setFXCMErrorDetails(ifr.getErrorDetails());
			report.setFXCMRequestRejectReason(ifr.getRequestReject());
			report.setText(ifr.getErrorDetails());
			report.setTradingSessionID(tradingSessionID);
			report.setTradingSessionSubID(tradingSessionSubID);
			report.setOrdStatusReqID(ifr.getRequestID());
			String orderID = ifr.getParam("OrderID");
			// Only null falls back to "NONE" here; an empty OrderID passes through as empty.
			report.setOrderID(orderID == null ? "NONE" : orderID);
			report.setClOrdID(ifr.getParam("OrderQID"));
			report.setSecondaryClOrdID(ifr.getParam("OrderQTXT"));
			report.setInstrument(new Instrument("[N/A]"));
			report.setSide(SideFactory.UNDISCLOSED);
			report.setTransactTime(new UTCTimestamp());
			report.setExecID("0");
			report.setExecType(ExecTypeFactory.ORDER_STATUS);
			report.setOrdStatus(OrdStatusFactory.REJECTED);
			return report;
		}
	}

	/**
	 * Implements IProcessor directly rather than extending AProcessor, so it skips text cleanup
	 * and the fallback reply, and sends nothing.
	 */
	public class DummyProcessor implements IProcessor {
		private DummyProcessor() {
		}

		public void process(ITransportable ifr) {
			RejectProcessor.this.mLogger.error("do nothing " + ifr);
		}
	}

	/**
	 * Turns a rejected account query into a rejected CollateralInquiryAck with zero reports. The
	 * inquiry ID is taken from the reject's test request ID so the caller can match the ack to its
	 * request.
	 */
	public class CollateralInquiryAckProcessor extends AProcessor {

		public CollateralInquiryAckProcessor() {
			super("BB");
		}

		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			if (RejectProcessor.this.mLogger.isDebugEnabled()) {
				RejectProcessor.this.mLogger.debug("processing: " + tradingSessionID + "=" + tradingSessionSubID + " " + ifr);
			}
			CollateralInquiryAck cia = new CollateralInquiryAck();
			cia.setAccount(ifr.getParam("AcctReportID"));
			fillParties(ifr.getParams(), cia.getParties());
			cia.setCollInquiryID(ifr.getTestReqID());
			cia.setCollInquiryResult(CollInquiryResultFactory.OTHER);
			cia.setCollInquiryStatus(CollInquiryStatusFactory.REJECTED);
			cia.setFXCMErrorDetails(ifr.getErrorDetails());
			cia.setFXCMRequestRejectReason(ifr.getRequestReject());
			cia.setText(ifr.getErrorDetails());
			cia.setTotNumReports(0);
			cia.setTradingSessionID(tradingSessionID);
			cia.setTradingSessionSubID(tradingSessionSubID);
			return cia;
		}
	}

	/**
	 * Turns a rejected positions query into a rejected RequestForPositionsAck with zero position
	 * reports, keyed by the reject's test request ID.
	 */
	public class RequestForPositionsAckProcessor extends AProcessor {

		public RequestForPositionsAckProcessor() {
			super("AN");
		}
		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			if (RejectProcessor.this.mLogger.isDebugEnabled()) {
				RejectProcessor.this.mLogger.debug("processing: " + tradingSessionID + "=" + tradingSessionSubID + " " + ifr);
			}
			RequestForPositionsAck ria = new RequestForPositionsAck();		
			ria.setAccount(ifr.getParam("AcctReportID"));			
			ria.setFXCMErrorDetails(ifr.getErrorDetails());
			ria.setFXCMRequestRejectReason(ifr.getRequestReject());
			fillParties(ifr.getParams(), ria.getParties());
			ria.setPosMaintRptID("0");		
			ria.setPosReqID(ifr.getTestReqID());
			ria.setPosReqResult(PosReqResultFactory.OTHER);
			ria.setPosReqStatus(PosReqStatusFactory.REJECTED);			
			ria.setText(ifr.getErrorDetails());
			ria.setTotalNumPosReports(0);
			ria.setTradingSessionID(tradingSessionID);
			ria.setTradingSessionSubID(tradingSessionSubID);
			return ria;
		}
	}

	/**
	 * Builds a rejected ExecutionReport in one of two shapes. Reference type "AF" gives a
	 * list-style report with a placeholder instrument and zero price and quantity. Any other type
	 * fills in order details (instrument, side, type, time in force, currency, price, quantity)
	 * from the reject parameters.
	 */
	public class ExecutionReportProcessor extends AProcessor {

		public ExecutionReportProcessor(String rmt) {
			super(rmt);
		}

		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			if (RejectProcessor.this.mLogger.isDebugEnabled()) {
				RejectProcessor.this.mLogger.debug("processing: " + tradingSessionID + "=" + tradingSessionSubID + " " + ifr);
			}
			ExecutionReport report = new ExecutionReport();
			report.setAccount(ifr.getParam("AcctReportID"));
			report.setOrderID("NONE");
			fillParties(ifr.getParams(), report.getParties());
			report.setTradingSessionID(tradingSessionID);
			report.setTradingSessionSubID(tradingSessionSubID);
			report.setTransactTime(new UTCTimestamp());
			report.setExecID("0");
			report.setExecType(ExecTypeFactory.REJECTED);
			report.setLastRptRequested(true);
			report.setOrdStatus(OrdStatusFactory.REJECTED);
			report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
			report.setText(ifr.getErrorDetails());
			report.setTotNumReports(0);
			report.setFXCMErrorDetails(ifr.getErrorDetails());
			report.setFXCMRequestRejectReason(ifr.getRequestReject());
			// This double is a provisional value. The "AF" branch resets it to 0.0, and the other
			// branch replaces it with the lots conversion. Example: "1000" becomes 1000.0 here,
			// then lotsToAbsolute(1000, symID). "1.5" survives as 1.5 only because parseInt later
			// fails and is logged.
			String qty = ifr.getParam("Quantity");
			if (qty != null) {
				try {
					report.setOrderQty(Double.parseDouble(qty));
				} catch (Exception e) {
					RejectProcessor.this.mLogger.error(e.getMessage(), e);
				}
			}
			// Case-insensitive "Y" gives 1.0; a missing or any other value gives 0.0.
			report.setOrderPercent("Y".equalsIgnoreCase(ifr.getParam("NET_QTY_FLG")) ? 1.0 : 0.0);
			// map known database error codes to a reject reason
			report.setOrdRejReason(OrdRejReasonFactory.OTHER);
			// OTHER stays when no known code is found. The duplicate code is tested first, so text
			// containing both codes yields DUPLICATE_ORDER.
			if (ifr.getErrorDetails() != null) {
				if (ifr.getErrorDetails().indexOf("ORA-20199") != -1) {
					report.setOrdRejReason(OrdRejReasonFactory.DUPLICATE_ORDER);
				} else if (ifr.getErrorDetails().indexOf("ORA-20169") != -1) {
					report.setOrdRejReason(OrdRejReasonFactory.UNKNOWN_ORDER);
				}
			}
			// When SIDE does not decode, BuySell is tried next: "S" or "B" in any case maps to
			// SELL or BUY; anything else, including missing, maps to UNDISCLOSED.
			ISide s = SideFactory.toCode(ifr.getParam("SIDE"));
			if (s == null) {
				String sd = ifr.getParam("BuySell");
				if ("S".equalsIgnoreCase(sd))
					s = SideFactory.SELL;
				else if ("B".equalsIgnoreCase(sd))
					s = SideFactory.BUY;
				else
					s = SideFactory.UNDISCLOSED;
			}
			report.setSide(s);
			// Only the list-query handler (p2) has "AF"; the create and accept handler takes the
			// detailed branch.
			if ("AF".equals(this.mRefMsgType)) {
				report.setMassStatusReqID(ifr.getTestReqID());
				report.setInstrument(new Instrument("[N/A]"));
				report.setPrice(0.0);
				report.setOrderQty(0.0);
			} else {
				report.setListID(ifr.getParam("LIST_ID"));
				report.setClOrdID(ifr.getTestReqID());
				String qtxt = ifr.getParam("QTXT");
				if (qtxt != null && qtxt.length() > 0) {
					report.setSecondaryClOrdID(qtxt);
				}
				// findInstrument never returns null, so getInstrument() below is non-null. It may
				// still be the placeholder when CCY1CCY2 is missing or unknown to the session.
				Instrument i = findInstrument(ifr.getParams());
				report.setInstrument(i);
				String fxcmPoId = ifr.getParam("TradeID");
				if (fxcmPoId != null && fxcmPoId.length() > 0) {
					report.setFXCMPosID(fxcmPoId);
				}
				String orderType = ifr.getParam("OrderType");
				IFXCMOrdType t = null;
				if (orderType != null && orderType.length() > 0) {
					t = FXCMOrdTypeFactory.toCode(orderType);
				}
				// A missing, blank or unmapped OrderType leaves t2 null, and the report then
				// defaults to MARKET.
				IOrdType t2 = t != null ? FixFXMsgParser.toOrdType(t) : null;
				report.setOrdType(t2 != null ? t2 : OrdTypeFactory.MARKET);
				String gtc = ifr.getParam("GTC");
				// An exact, case-sensitive "Y" means good-till-cancel. Any other value is looked
				// up as a label, and IMMEDIATE_OR_CANCEL is used when that lookup finds nothing.
				if ("Y".equals(gtc)) {
					report.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
				} else {
					ITimeInForce item2 = TimeInForceFactory.toCodeByLabel(gtc);
					report.setTimeInForce(item2 == null ? TimeInForceFactory.IMMEDIATE_OR_CANCEL : item2);
				}
				try {
					// Non-forex securities supply their own currency. Forex and plain instruments
					// use the first three characters of the symbol, so "EUR/USD" gives "EUR". Any
					// exception here, such as a symbol shorter than three characters, is logged
					// and leaves the currency unset.
					if (report.getInstrument() instanceof TradingSecurity) {
						TradingSecurity sec = (TradingSecurity) report.getInstrument();
						if (!sec.isForex()) {
							report.setCurrency(sec.getCurrency());
						} else {
							report.setCurrency(report.getInstrument().getSymbol().substring(0, 3));
						}
					} else {
						report.setCurrency(report.getInstrument().getSymbol().substring(0, 3));
					}
				} catch (Exception e) {
					RejectProcessor.this.mLogger.error(e.getMessage(), e);
				}
				String price = ifr.getParam("Rate");
				if (price != null && price.length() > 0) {
					try {
						double dbl = Double.parseDouble(price);
						// For stop and stop-limit orders the rate fills both the stop price and
						// the price. This depends on OrdType having been set above, so the
						// order-type step must stay before this one.
						if (report.getOrdType() == OrdTypeFactory.STOP || report.getOrdType() == OrdTypeFactory.STOP_LIMIT) {
							report.setStopPx(dbl);
							report.setPrice(dbl);
						} else {
							report.setPrice(dbl);
						}
					} catch (Exception e) {
						RejectProcessor.this.mLogger.error(e.getMessage(), e);
					}
				}
				String quantity = ifr.getParam("Quantity");
				if (quantity != null && quantity.length() > 0) {
					try {
						// Quantity must be a whole number of lots. It is converted to an absolute
						// amount using the instrument's symbol ID, which is why the instrument
						// must already be resolved.
						int iQuantity = Integer.parseInt(quantity);
						report.setOrderQty(RejectProcessor.this.mSession.getParser().lotsToAbsolute(iQuantity, report.getInstrument().getFXCMSymID()));
					} catch (Exception e) {
						RejectProcessor.this.mLogger.error(e.getMessage(), e);
					}
				}
			}
			return report;
		}
	}

	/**
	 * Builds an OrderCancelReject for failed delete ("F") or rate-change ("G") requests. The
	 * reference type also selects CxlRejResponseTo.
	 */
	public class OrderCancelRejectProcessor extends AProcessor {

		public OrderCancelRejectProcessor(String rmt) {
			super(rmt);
		}

		public ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID) {
			if (RejectProcessor.this.mLogger.isDebugEnabled()) {
				RejectProcessor.this.mLogger.debug("processing: " + tradingSessionID + "=" + tradingSessionSubID + " " + ifr);
			}
			OrderCancelReject ocr = new OrderCancelReject();
			ocr.setAccount(ifr.getParam("AcctReportID"));
			String orderID = ifr.getParam("OrderID");
			// Null or empty IDs get placeholders: "NONE" for OrderID, and "[N/A]" for OrigClOrdID
			// below.
			ocr.setOrderID(orderID == null || orderID.length() == 0 ? "NONE" : orderID);
			String orq = ifr.getParam("OriginQID");
			ocr.setOrigClOrdID(orq == null || orq.length() == 0 ? "[N/A]" : orq);
			ocr.setClOrdID(ifr.getTestReqID());
			ocr.setSecondaryClOrdID(ifr.getParam("QTXT"));
			ocr.setTradingSessionID(tradingSessionID);
			ocr.setTradingSessionSubID(tradingSessionSubID);
			ocr.setTransactTime(new UTCTimestamp());
			ocr.setCxlRejReason(CxlRejReasonFactory.OTHER);
			// Only the unknown-order code is recognised here; every other error keeps reason
			// OTHER.
			if (ifr.getErrorDetails() != null && ifr.getErrorDetails().indexOf("ORA-20169") != -1) {
				ocr.setCxlRejReason(CxlRejReasonFactory.UNKNOWN_ORDER);
			}
			// "G" is answered as a cancel/replace response; any other reference type is treated as
			// a plain cancel.
			if (mRefMsgType.equals("G"))
				ocr.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST);
			else
				ocr.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REQUEST);
			ocr.setFXCMErrorDetails(ifr.getErrorDetails());
			ocr.setFXCMRequestRejectReason(ifr.getRequestReject());
			ocr.setOrdStatus(OrdStatusFactory.REJECTED);
			ocr.setText(ifr.getErrorDetails());
			return ocr;
		}
	}

	/**
	 * Base for the reply-building handlers. process is the fixed sequence (clean texts, build
	 * reply, fall back, send), and subclasses supply only onProcess.
	 */
	public abstract class AProcessor implements IProcessor {

		/**
		 * Set once per instance. It selects branches in subclasses and is copied into the fallback
		 * reject's RefMsgType.
		 */
		protected String mRefMsgType;

		/**
		 * Defaults the reference type to "j", the same value the outer fallback reject uses.
		 */
		public AProcessor() {
			this("j");
		}

		public AProcessor(String rmt) {
			mRefMsgType = rmt;
		}

		/**
		 * Copies the account ID and login ID from the parameters into the parties block. A null
		 * map leaves the parties untouched. An AcctID that does not parse as a long is logged and
		 * left unset, while LoginID is copied even when null.
		 */
		public void fillParties(Map params, Parties p) {
			if (params != null) {
				String acctID = (String) params.get("AcctID");
				if (acctID != null) {
					try {
						p.setFXCMAcctID(Long.parseLong(acctID));
					} catch (Exception e) {
						RejectProcessor.this.mLogger.error(e.getMessage(), e);
					}
				}
				p.setFXCMTraderLoginId((String) params.get("LoginID"));
			}
		}

		/**
		 * Resolves CCY1CCY2 through the session's security table. A missing, empty or unknown pair
		 * yields a new placeholder Instrument, so callers never receive null.
		 */
		public Instrument findInstrument(Map params) {
			Instrument i = null;
			if (params != null) {
				String ccy1ccy2 = (String) params.get("CCY1CCY2");
				if (ccy1ccy2 != null && ccy1ccy2.length() > 0) {
					i = RejectProcessor.this.mSession.getTradingSessionStatus().getSecurity(ccy1ccy2);
				}
			}
			return i == null ? new Instrument("[N/A]", 0, 0) : i;
		}
		public abstract ITransportable onProcess(FXCMRequestReject ifr, String tradingSessionID, String tradingSessionSubID);

		/**
		 * The cast assumes the outer router only passes reject messages; any other type throws
		 * ClassCastException here.
		 */
		public void process(ITransportable ifr) {
			FXCMRequestReject rj = (FXCMRequestReject) ifr;
			// strip line breaks from the reject texts
			if(rj.getErrorDetails()!=null){
				// CRLF, lone CR and lone LF are all removed rather than replaced, so "bad\r\nrate"
				// becomes "badrate". This runs before onProcess because every handler copies these
				// texts into its reply.
				rj.setErrorDetails(rj.getErrorDetails().replaceAll("\\r\\n|\\r|\\n", ""));
			}
			if(rj.getText()!=null){
				rj.setText(rj.getText().replaceAll("\\r\\n|\\r|\\n", ""));				
			}
			ITransportable f = onProcess(rj, RejectProcessor.this.mSession.getTradingSessionID(), RejectProcessor.this.mSession.getTradingSessionSubID());
			// A null reply from onProcess is still answered: a generic business reject carrying
			// this handler's reference type and the same session IDs.
			if (f == null) {
				BusinessMessageReject r = new BusinessMessageReject();
				f = r;
				r.setFXCMErrorDetails(rj.getErrorDetails());
				r.setFXCMRequestRejectReason(rj.getRequestReject());	
				r.setBusinessRejectReason(BusinessRejectReasonFactory.OTHER);
				r.setBusinessRejectRefID(rj.getTestReqID());
				r.setRefMsgType(this.mRefMsgType);
				r.setText(rj.getErrorDetails());
				r.setTradingSessionID(RejectProcessor.this.mSession.getTradingSessionID());
				r.setTradingSessionSubID(RejectProcessor.this.mSession.getTradingSessionSubID());
			}
			RejectProcessor.this.mSession.sendBackToUser(f);
		}
	}

	/**
	 * Dispatches a reject by command type when its referenced message type is absent or "U54"; any
	 * other reject is sent back untouched.
	 */
	public void process(ITransportable ifr) throws GenericException {
		FXCMRequestReject rj = (FXCMRequestReject) ifr;
		int msg = rj.getFXCMCommandID();
		// An unknown command ID can yield null here, which the check below treats the same as an
		// unmapped command.
		FXCMCommandType fc = FXCMCommandType.getCommandType(msg);
		// a missing referenced message type is treated as "U54"
		String rmt = rj.getRefMsgType() == null ? "U54" : rj.getRefMsgType();
		if ("U54".equals(rmt)) {
			IProcessor p = null;
			if (fc != null) {
				p = (IProcessor) mProcessors.get(fc);
			}
			if (p != null) {
				p.process(ifr);
			} else {
				// Used when the command is unknown or has no table entry. This path skips
				// line-break stripping, and its RefMsgType is fixed at "j".
				BusinessMessageReject r = new BusinessMessageReject();						
				r.setBusinessRejectReason(BusinessRejectReasonFactory.OTHER);
				r.setBusinessRejectRefID(rj.getTestReqID());
				r.setText(rj.getErrorDetails());
				// Appends the whole message's string form after a colon, so the details field
				// carries the full reject alongside the error text.
				r.setFXCMErrorDetails(rj.getErrorDetails() + ":" + ifr);
				r.setFXCMRequestRejectReason(rj.getRequestReject());
				r.setRefMsgType("j");
				this.mSession.sendBackToUser(r);
			}
		} else {
			// No text cleanup or rebuilding happens here; the original reject object itself is
			// returned to the user.
			this.mSession.sendBackToUser(ifr);
		}
	}
}
