/*
 * Routes each line of a batched DAS message to a handler chosen by the text before the line's
 * first semicolon, and sends the FIX objects built from handled lines back to the user. process
 * splits the message on newlines, skips lines whose message channel is switched off in the
 * session's message flags, and hands each remaining line to its handler wrapped in a copy of the
 * full message. Every handler extends AProcessor, which collects results in a list and sends them
 * only when the list is non-empty. Handlers are inner classes that share the outer session for
 * parsing, state lookup and sending; TPOfferProcessor, InstrmtProcessor and ParamProcessor also
 * change state held by the session.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.fix.custom.zdas.DasMessageAnalyzer;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.ExecutionReportEx;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class DasMsgProcessor implements IProcessor {

    private ISessionStrategy mSession;
    /**
     * Maps a line's type token, such as OFFER or TPOFFER, to its handler. It is filled once in the
     * constructor and only read by process.
     */
    private HashMap mProcessors;
    private final Log mLogger;

    public DasMsgProcessor(ISessionStrategy aSession) {
        super();
        mSession = aSession;
        mLogger = Utils.getLog(DasMsgProcessor.class);
        mProcessors = new HashMap();
        mProcessors.put("OFFER", new OfferProcessor());
        mProcessors.put("TRADE", new TradeProcessor());
        mProcessors.put("ORDER", new OrderProcessor());
        mProcessors.put("CLSDTRADE", new ClosedTradeProcessor());
        mProcessors.put("ACCT", new AccountProcessor());
        mProcessors.put("PARAM", new ParamProcessor());
        mProcessors.put("INSTRMT", new InstrmtProcessor());
        mProcessors.put("MAIL", new MailProcessor());
        mProcessors.put("RFQ", new RFQProcessor());
        mProcessors.put("SESSN", new SessionProcessor());
        mProcessors.put("TPOFFER", new TPOfferProcessor());
    }

    /**
     * Builds a one-record message: a copy of the full message's values with the text replaced by a
     * single line. It returns null when the session is missing or closed or either input is null,
     * and AProcessor.process then does nothing for that line.
     */
    private DasMessage createDummyDasMessage(DasMessage aFullMessage, String aSplitMessage) {
        if (mSession == null || aSplitMessage == null || aFullMessage == null || mSession.isClosed())
            return null;
        DasMessage dummy = new DasMessage();
        dummy.fill(aFullMessage);
        //just dummy values
        dummy.setMessage(aSplitMessage);
        return dummy;
    }


    public void process(ITransportable aSeparatedMessage) throws GenericException {
        if (aSeparatedMessage == null) {
            return;
        }
        try {
            DasMessage indata = (DasMessage) aSeparatedMessage;

            // Each newline-separated line is one record, and each record is handled on its own.
            String[] resps = Util.splitToArray(indata.getMessage(), "\n");

            for (int i = 0; i < resps.length; i++) {
                final String respStr = resps[i];
                try {
                // This check comes before the type token is read, so a line on a switched-off
                // channel never reaches a handler.
                if (!FixObjectFactory.isMsgReceiveOn(mSession.getMsgFlags(),
                        FixObjectFactory.getMessageChannel(DasMessageAnalyzer.getFixMsgType(respStr))))
                    continue;
                int pos = respStr.indexOf(";");
                // pos > 0 requires a non-empty type token, so a line with no semicolon or one
                // starting with a semicolon is dropped. A token with no handler, for example an
                // unknown prefix, is dropped too; "TRADE;..." goes to TradeProcessor.
                if (pos > 0) {
                    String type = respStr.substring(0, pos);
                    IProcessor theProc = (IProcessor) mProcessors.get(type);
                    if (theProc != null)
                        theProc.process(createDummyDasMessage(indata, respStr));
                }
                }
                catch (Exception e) {
                    // A line whose handler throws is logged, and the later lines of the batch are
                    // still processed.
                    mLogger.error(Util.getStackTraceAsString(e));
                }
            }
        }
        catch (Exception e) {
            // An exception outside the handling of a single line ends the batch.
            mLogger.error(Util.getStackTraceAsString(e));
        }
    }

    /**
     * Turns an ACCT line into a collateral report marked as the last report requested.
     */
    public class AccountProcessor extends AProcessor {

        private AccountProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            CollateralReport cr = mSession.getParser().parseAccount(aData, aTsID, aTssID);
            if (cr != null) {
                cr.setLastRptRequested(true);
                aResponses.add(cr);
            }
        }
    }

    /**
     * Turns a CLSDTRADE line into a position report marked both as the last report requested and
     * as unsolicited.
     */
    public class ClosedTradeProcessor extends AProcessor {

        private ClosedTradeProcessor() {
            super();
        }

        public void onProcess(
                List aResponses,
                String aData,
                String aTsID,
                String aTssID,
                int aUserKind)
                throws GenericException {

            PositionReport pr = mSession.getParser().parseClosedTrade(aData, 0, aTsID, aTssID, aUserKind);
            if (pr != null) {
                pr.setLastRptRequested(true);
                pr.setUnsolicitedIndicator(true);
                aResponses.add(pr);
            }
        }

    }

    /**
     * Applies an INSTRMT line to the security already held in session state and reports it with a
     * SecurityStatus.
     */
    public class InstrmtProcessor extends AProcessor {

        private InstrmtProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            TradingSecurityAdj sRcvd = mSession.getParser().parseInstrument(aData, 0);
            if (sRcvd != null) {
                TradingSecurityAdj s = mSession.getTradingSessionStatus().getTradingSecurityAdj(sRcvd.getFXCMSymID());
                TradingSecurityAdj realS = null;
                // The update is accepted only when the stored security exists and both it and the
                // parsed one have equal, non-null price streams. TPOfferProcessor can change the
                // stored stream, and that decides which INSTRMT lines are accepted.
                if (s != null && s.getPriceStream() != null && sRcvd.getPriceStream() != null && s.getPriceStream().equals(sRcvd.getPriceStream())) {
                    // fill changes the object held by the session's trading session status, so
                    // later lookups by symbol ID see the new values.
                    s.fill(sRcvd);
                    realS = s;
                }

                if (realS != null) {
                    SecurityStatus ss = new SecurityStatus();
                    ss.setTradingSecurity(realS);
                    ss.setTradingSessionID(aTsID);
                    ss.setTradingSessionSubID(aTssID);
                    aResponses.add(ss);
                }
                else {
                    //incorrect price stream, ignoring
                    mLogger.debug("ignoring,incorrect stream: " + sRcvd);
                }
            }
        }
    }

    /**
     * Base of every handler. Its constructor is private, so only code inside DasMsgProcessor can
     * create handlers.
     */
    public abstract class AProcessor implements IProcessor {

        private AProcessor() {
        }

        /**
         * Passes the line text together with the session's IDs and user kind to onProcess, which
         * adds any results to a fresh list. A null message, such as one from createDummyDasMessage
         * on a closed session, produces nothing.
         */
        public void process(ITransportable aMessage) throws GenericException {
            List resp = new Vector();
            if (aMessage != null) {
                onProcess(resp,
                        ((DasMessage) aMessage).getMessage(),
                        mSession.getTradingSessionID(),
                        mSession.getTradingSessionSubID(),
                        mSession.getUserKind()
                );

                // Every object a handler adds to the list goes back to the user in one call, and
                // an empty list sends nothing.
                if (!resp.isEmpty())
                    mSession.sendBackToUser(resp);
            }
        }

        public abstract void onProcess(List aResponses, String aData, String aTsID, String aTssID, int aUserKind)
            throws GenericException ;
    }


    /**
     * Turns a MAIL line into an EMail message when the parser returns one.
     */
    public class MailProcessor extends AProcessor {

        private MailProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            EMail em = mSession.getParser().parseMail(aData, aTsID, aTssID);
            if (em != null)
                aResponses.add(em);
        }
    }

    /**
     * Turns an OFFER line into a market data snapshot tied to the session's own security object.
     */
    public class OfferProcessor extends AProcessor {

        private OfferProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            MarketDataSnapshot mds = mSession.getParser().parseOffer(aData, aTsID, aTssID, aUserKind);
            if (mds != null) {
                String symbol = mds.getInstrument().getSymbol();
                // The parsed instrument is replaced by the security the session holds for the same
                // symbol.
                mds.setInstrument(mSession.getTradingSessionStatus().getSecurity(symbol));
                String bidCondition = mds.getBidQuoteCondition();
                String askCondition = mds.getAskQuoteCondition();
                int bidType = mds.getBidQuoteType();
                int askType = mds.getAskQuoteType();
                // The snapshot is tradeable only when both sides have condition "A" and quote type
                // 1. For example, bid "A"/1 and ask "A"/0 give false.
                boolean isTradeable = "A".equals(bidCondition) && bidType == 1 &&
                                            "A".equals(askCondition) && askType == 1;
                mds.setTradeable(isTradeable);
                aResponses.add(mds);
            }
        }
    }

    /**
     * Turns an ORDER line into an execution report and adds a quote when the order was requoted.
     */
    public class OrderProcessor extends AProcessor {

        private OrderProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            ExecutionReportEx er = mSession.getParser().parseOrder(aData, aTsID, aTssID, aUserKind);
            if (er != null){
                er.setLastRptRequested(true);
                aResponses.add(er);
                if (er.getFXCMOrdStatus() == FXCMOrdStatusFactory.REQUOTED) {
                    // we need to create on-the-fly quote for requotes;
                    Quote q = new Quote();
                    q.setAccount(er.getAccount());
                    q.setInstrument(er.getInstrument());
                    q.setParties(er.getParties());
                    q.setTradingSessionID(aTsID);
                    q.setTradingSessionSubID(aTssID);
                    q.setTransactTime(new UTCTimestamp());
                    // The requote carries one price on one side: a sell order fills the bid, and
                    // any other side fills the offer.
                    if (SideFactory.SELL == er.getSide())
                        q.setBidPx(er.getPrice());
                    else
                        q.setOfferPx(er.getPrice());

                    // The quote ID comes from the order ID, so an order with ID 123 gets
                    // "Requote-123".
                    String quoteId = "Requote-" + er.getOrderID();

                    q.setQuoteID(quoteId);
                    q.setQuoteReqID(null); //no request
                    q.setQuoteType(QuoteTypeFactory.INDICATIVE); //one price - indicative
                    q.setSide(er.getSide());
                    q.setOrderQty(er.getOrderQty());

                    // The quote is valid until now plus the order's lifetime in seconds. For
                    // example, a lifetime of 5 gives now + 5 s, and a lifetime of 0 or less gives
                    // now.
                    Calendar validUntilTimeCal = Calendar.getInstance();
                    if (er.getLifeTime() > 0)
                        validUntilTimeCal.add(Calendar.SECOND, er.getLifeTime());

                    q.setValidUntilTime(new UTCTimestamp(validUntilTimeCal.getTime()));
                    q.setCurrency(er.getCurrency());
                    aResponses.add(q);
                }
            }
        }
    }

    /**
     * Applies a PARAM line to the session and reports a changed parameter set through the trading
     * session status.
     */
    public class ParamProcessor extends AProcessor {

        private ParamProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            Parameter param = mSession.getParser().parseParam(aData);
            if (param != null) {
                // A status is sent only when updateParam reports a change, so a line that changes
                // nothing sends nothing.
                if (mSession.updateParam(param)) { /* send update */
                    // These setters change the session's own status object, not a copy, before it
                    // is sent as an unsolicited message with no request ID.
                    TradingSessionStatus tss = mSession.getTradingSessionStatus();
                    tss.setTradingSessionID(mSession.getTradingSessionID());
                    tss.setTradingSessionSubID(mSession.getTradingSessionSubID());
                    tss.setTradSesReqID(null);
                    tss.setTransactTime(new UTCTimestamp());
                    tss.setUnsolicitedIndicator("Y");
                    aResponses.add(tss);
                }
            }

        }
    }

    /**
     * Logs the user out when a SESSN line reports that this session was deleted.
     */
    public class SessionProcessor extends AProcessor {

        private SessionProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            mLogger.debug("processing = " + aData);
            String[] params;
            params = Util.splitToArray(aData, ";");
            // Fields 1 and 2 are read below, so a line with fewer than three fields is ignored.
            if (params.length < 3)
                return;

            String action = params[1];
            // Matches a line such as "SESSN;D;<id>" where <id> equals this session's ID. A "d"
            // matches too, and another session's ID does not.
            if ("D".equalsIgnoreCase(action) && mSession.getSessionID().equals(params[2])) {
                Logout lo = new Logout();
                lo.setText("Trading session lost, please reconnect.");
                aResponses.add(lo);
            }
        }
    }

    /**
     * Turns a TRADE line into a position report marked both as the last report requested and as
     * unsolicited.
     */
    public class TradeProcessor extends AProcessor {

        private TradeProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            PositionReport tr = mSession.getParser().parseTrade(aData, aTsID, aTssID, aUserKind);
            if (tr != null) {
                tr.setLastRptRequested(true);
                tr.setUnsolicitedIndicator(true);
                aResponses.add(tr);
            }
        }
    }

    /**
     * Turns an RFQ line into a quote when the parser returns one.
     */
    public class RFQProcessor extends AProcessor {

        private RFQProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

            Quote q = mSession.getParser().parseRFQ(aData, aTsID, aTssID);
            if (q != null)
                aResponses.add(q);
        }
    }
    
    /**
     * Updates the stored security from a TPOFFER line. It never adds to the response list, so
     * AProcessor sends nothing, and its only effect is on session state.
     */
    public class TPOfferProcessor extends AProcessor {

        private TPOfferProcessor() {
            super();
        }

        public void onProcess(
            List aResponses,
            String aData,
            String aTsID,
            String aTssID,
            int aUserKind)
            throws GenericException {

        	// Fields are read by fixed index up to 14, so the line needs at least 15
        	// semicolon-separated fields, or this method throws.
        	String fields[] = Util.splitToArray(aData, ";"); 
        	String tradeProfId = fields[2];
        	// Lines for another trade profile are ignored, and the comparison ignores case.
        	if (!tradeProfId.equalsIgnoreCase(mSession.getTradingSessionStatus().getTradeProfileID()))
        		return;

        	mLogger.debug("processing = " + aData);
        	
        	String symID = fields[3];
        	
        	// A non-numeric symbol ID throws out of this method. DasMsgProcessor.process logs it
        	// and goes on with the next line of the batch.
        	TradingSecurityAdj sec = mSession.getTradingSessionStatus().getTradingSecurityAdj(Integer.parseInt(symID));
        	// A symbol ID that the session does not hold leaves everything unchanged.
        	if (sec == null)
        		return;

        	String priceStreamID = fields[7];
        	String bidAdj = fields[9];
        	String askAdj = fields[10];
        	String factor = fields[12];
        	String nameAbbr = fields[14];
        	
        	mLogger.debug("before " + sec);
        	PriceStream ps = null;
            // Each value is set in its own try block, so a bad value such as a non-numeric factor
            // is logged and skips only that one setting.
            try {
                ps = new PriceStream(Integer.parseInt(priceStreamID), nameAbbr);
                sec.setPriceStream(ps);
            }catch(Exception e) {
                mLogger.error(e.getMessage(), e);
            }

            try {
                int f = Integer.parseInt(factor);
            	sec.setFactor(f);
            }catch(Exception e) {
                mLogger.error(e.getMessage(), e);
            }

            try {
            	sec.setBidAdjustment(Double.parseDouble(bidAdj));
            }catch(Exception e) {
                mLogger.error(e.getMessage(), e);
            }

            try {
            	sec.setAskAdjustment(Double.parseDouble(askAdj));
            }catch(Exception e) {
                mLogger.error(e.getMessage(), e);
            }
        	mLogger.debug("after  " + sec);

        }
    }
}
