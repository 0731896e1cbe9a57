/*
 * Turns server replies to FIX-style requests into messages for the user, or into updates of the
 * session's trading status. process reads the command id of each incoming response and hands it to
 * the processor registered for that command in a lookup table filled by the constructor. A
 * response with no known command whose referenced message type is "V" is treated as chart data and
 * split into candle snapshots instead. Most processors extend AMsgProcessor, which pulls the raw
 * DAS payload, the request id and the session identifiers, lets the subclass build a list of
 * outgoing messages, and sends that list through the shared session only when it is not empty. All
 * inner processors reach the same session and the fillParties helper of the enclosing instance.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.Parties;
import com.pridaria.fix.Party;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.AFXCMMessage;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.DBParamUtil;
import com.pridaria.messaging.util.fix.ExecutionReportEx;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Response message processor.
 * These messages are sent by the server in response to various requests.
 */
public class ResponseProcessor implements IProcessor {
	/**
	 * Logger obtained per instance; used for the debug output of the price stream and trading
	 * profile parsing, and for swallowed errors.
	 */
	private Log mLogger = Utils.getLog(this);
    /**
     * Maps FXCMCommandType to the IProcessor that handles its response; several command types
     * share one processor instance.
     */
    private HashMap mProcessors = new HashMap();
    /**
     * Supplies the parser, the trading session ids, the user kind and the trading session status,
     * and is the only route for sending messages back to the user.
     */
    private ISessionStrategy mSession;

    /**
     * Builds one instance of each processor and registers it under every command it serves, so
     * commands that differ only in scope (trader, login, account, dealer, position id and so on)
     * share one handler. A command with no entry here is ignored by process. The processors are
     * inner classes, so they hold this instance and use mSession through it.
     */
    public ResponseProcessor(ISessionStrategy session) {
        AccountProcessor accountProcessor = new AccountProcessor();
        OrderProcessor orderProcessor = new OrderProcessor();
        OpenPositionProcessor ppProcessor = new OpenPositionProcessor();
        ClosedPositionProcessor cpProcessor = new ClosedPositionProcessor();
        OrderStatusProcessor ostatusProcessor = new OrderStatusProcessor();
        OfferProcessor tgetProcessor = new OfferProcessor();
        UserResponseProcessor userProcessor = new UserResponseProcessor();
        SysParamsProcessor sysParamsProcessor = new SysParamsProcessor();
        PriceStreamProcessor priceStreamProcessor = new PriceStreamProcessor();
        TProfileProcessor tprofileProcessor = new TProfileProcessor();
        InstrumentProcessor instrumentProcessor = new InstrumentProcessor();
        mProcessors.put(FXCMCommandType.GET_TRADER_ACCOUNTS,accountProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_ORDERS,orderProcessor);
        mProcessors.put(FXCMCommandType.GET_OFFERS,tgetProcessor);
        mProcessors.put(FXCMCommandType.GET_SELECTED_OFFERS,tgetProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_INSTRUMENTS,instrumentProcessor);
        mProcessors.put(FXCMCommandType.GET_INSTRUMENTS_EX,instrumentProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_ORDERS,orderProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_ORDERS,orderProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_ORDERS,orderProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDER_HISTORY,orderProcessor);
        mProcessors.put(FXCMCommandType.GET_TRADER_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_ACCT_ACCOUNTS,accountProcessor);
        mProcessors.put(FXCMCommandType.GET_LOGIN_ACCOUNTS,accountProcessor);
        mProcessors.put(FXCMCommandType.GET_POSID_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDERID_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_QID_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_QTXT_OPENPOSITIONS,ppProcessor);
        mProcessors.put(FXCMCommandType.GET_POSID_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_ORDERID_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_QID_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_QTXT_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_DEALER_ACCOUNTS,accountProcessor);//same as GET_TRADER_ACCOUNTS
        mProcessors.put(FXCMCommandType.GET_ORDER_STATUS,ostatusProcessor);
        mProcessors.put(FXCMCommandType.GET_SNAPSHOT_CLOSEDPOSITIONS,cpProcessor);
        mProcessors.put(FXCMCommandType.GET_CHECK_SESSION,userProcessor);
        mProcessors.put(FXCMCommandType.GET_SYSTEM_PARAMETERS,sysParamsProcessor);
        mProcessors.put(FXCMCommandType.GET_PRICESTREAMS,priceStreamProcessor);
        mProcessors.put(FXCMCommandType.GET_TPROFILES,tprofileProcessor);
        mSession = session;
    }

    /**
     * Builds the acknowledgement that goes before a batch of position reports; reports must not be
     * null. If there is at least one report, the ack takes the PosMaintRptID of the first one, the
     * report count, a valid-request result and a completed status. If there are none, it carries
     * maint id "0", a count of 0, reject reason code 2, a no-positions-found result, a rejected
     * status, and the two caller-supplied texts as error details and text.
     */
    private RequestForPositionsAck createAck(
        Map params,
        String reqId,
        PositionReport[] reports,
        String errorTest,
        String statusTest,
        String tradingSessionID,
        String tradingSessionSubID)
        {
        RequestForPositionsAck ack = new RequestForPositionsAck();

        ack.setAccount((String)params.get("AcctReportID"));
        ack.setPosReqID(reqId);
        if (reports.length > 0)
        {
            ack.setPosMaintRptID(reports[0].getPosMaintRptID());
            ack.setTotalNumPosReports(reports.length);
            ack.setPosReqResult(PosReqResultFactory.VALID_REQUEST);
            ack.setPosReqStatus(PosReqStatusFactory.COMPLETED);
        }
        else
        {
            ack.setPosMaintRptID("0");
            ack.setTotalNumPosReports(0);
            ack.setFXCMErrorDetails(errorTest);
            ack.setFXCMRequestRejectReason(2);
            ack.setPosReqResult(PosReqResultFactory.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA);
            ack.setPosReqStatus(PosReqStatusFactory.REJECTED);
            ack.setText(statusTest);
        }
        ack.setTradingSessionID(tradingSessionID);
        ack.setTradingSessionSubID(tradingSessionSubID);
        return ack;
    }

    /**
     * Turns a chart reply into one MarketDataSnapshot per line of the DAS payload and sends each
     * one to the user on its own, not as a list. The instrument is looked up by the value of
     * parameter "55", and the timing interval comes from parameter "9011" parsed as an int, so a
     * non-numeric value makes Integer.parseInt throw out of this method.
     */
    private void parseChartResponse(FXCMResponse response) {
        String das = response.getParam("DAS");
        TradingSecurity security = mSession.getParser().getTradingSessionStatus().getSecurity(response.getParam("55"));
        IFXCMTimingInterval timingInterval = FXCMTimingIntervalFactory.toCode(Integer.parseInt(response.getParam("9011")));
        // Each line is one bar whose fields are separated by semicolons: field 0 is the open
        // timestamp, fields 1 to 4 are bid open, close, high and low, and fields 5 to 8 are ask
        // open, close, high and low.
        String[] data = Util.splitToArray(das, "\n");
        for(int i =0; i < data.length; i++)
        {
            String[] item = Util.splitToArray(data[i],";");
            MarketDataSnapshot msd = new com.pridaria.fix.entity.MarketDataSnapshot();
            msd.setMDReqID(response.getRequestID());
            msd.setTradingSessionID(mSession.getTradingSessionID());
            msd.setTradingSessionSubID(mSession.getTradingSessionSubID());
            msd.setInstrument(security);
            msd.setFXCMTimingInterval(timingInterval);
            // Marks the end of the series: with three lines, the flags are 1, 1, 2, so the
            // receiver can tell when the last bar has arrived.
            if (i == data.length -1)
            {
                msd.setFXCMContinuousFlag(2);
            }
            else
            {
                msd.setFXCMContinuousFlag(1);
            }
            // Snapshots are marked complete but not tradeable.
            msd.setTradeable(false);
            msd.setComplete(true);
            msd.setOpenTimestamp(new UTCTimestamp(item[0]));
            // Each price is parsed on its own: a field that is missing or not a number leaves only
            // that price unset, and the bar is still sent.
            try
            {
                msd.setBidOpen(Double.parseDouble(item[1]));
            }catch(Exception e){}
            try
            {
                msd.setBidClose(Double.parseDouble(item[2]));
            }catch(Exception e){}
            try
            {
                msd.setBidHigh(Double.parseDouble(item[3]));
            }catch(Exception e){}
            try
            {
                msd.setBidLow(Double.parseDouble(item[4]));
            }catch(Exception e){}
            try
            {
                msd.setAskOpen(Double.parseDouble(item[5]));
            }catch(Exception e){}
            try
            {
                msd.setAskClose(Double.parseDouble(item[6]));
            }catch(Exception e){}
            try
            {
                msd.setAskHigh(Double.parseDouble(item[7]));
            }catch(Exception e){}
            try
            {
                msd.setAskLow(Double.parseDouble(item[8]));
            }catch(Exception e){}
            this.mSession.sendBackToUser(msd);
        }
    }

    /**
     * Stamps each report with the request id, the total count and the parties from params, and
     * appends it to the outgoing list after any ack the caller has already added. Only the last
     * report has LastRptRequested set to true: with 3 reports the flags are false, false, true. An
     * empty array adds nothing.
     */
    private void sendPositions(
        PositionReport[] reports,
        String reqId,
        List fix,
        Map params)
    {
        if (reports.length > 0)
        {
            for (int idx = 0; idx < reports.length; idx++)
            {
                PositionReport report = reports[idx];

                report.setPosReqID(reqId);
                report.setTotalNumPosReports(reports.length);
                fillParties(params, report.getParties());
                if (idx == reports.length - 1)
                {
                    report.setLastRptRequested(true);
                }
                else
                {
                    report.setLastRptRequested(false);
                }
                fix.add(report);
            }
        }
    }

    /**
     * Fills in party data from the request parameters without overwriting what the parser already
     * set. A null params map leaves the parties unchanged; parties itself must be non-null when
     * params is non-null.
     */
    public void fillParties(Map params, Parties parties)
    {
        if (params!= null)
        {
            String acctID = (String)params.get("AcctID");
            if (acctID!= null)
            {
                // The account id from params is used only while the parties still hold 0; a value
                // that is not a number is dropped without a log entry.
                if (parties.getFXCMAcctID()==0)
                {
                    try
                    {
                        parties.setFXCMAcctID(Long.parseLong(acctID));
                    }catch(Exception e)
                    {

                    }
                }
            }

            String loginID = (String)params.get("LoginID");
            if (loginID!= null)
            {
                // The login id from params is used only when the parties have none yet.
                if (parties.getFXCMTraderLoginId()==null)
                {
                    parties.setFXCMTraderLoginId(loginID);
                }
            }
            // PARTIES holds bracketed groups, each a comma list of three party values followed by
            // name/value pairs for sub-parties.
            String p = (String)params.get("PARTIES");
            if (p!= null)
            {
                try
                {
                    // Worked example: a chunk "a,b,c,x,y]" loses its last character to become
                    // "a,b,c,x,y", giving Party(a,b,c) with sub-party (x,y). The loop adds j by 2,
                    // so an odd number of values after the first three makes vals[j+1] go out of
                    // range.
                    String[] sparties = Util.splitToArray(p,"[");
                    for (int idx = 0; idx < sparties.length; idx++)
                    {
                        String sparty = sparties[idx];
                        // strip the closing bracket
                        sparty = sparty.substring(0,sparty.length()-1);
                        String [] vals = Util.splitToArray(sparty, ",");
                        Party party = new Party(vals[0],vals[1],vals[2]);
                        for (int j = 3; j < vals.length;j+=2)
                        {
                            party.setSubParty(vals[j],vals[j+1]);
                        }
                        parties.addParty(party);

                    }
                }catch(Exception e)
                {
                    this.mLogger.error(e.getMessage(),e);
                }
            }
        }
    }
    
    /**
     * Entry point for every server response; the message must be an FXCMResponse or the cast
     * throws. A response whose command id maps to no FXCMCommandType and whose RefMsgType is "V"
     * is chart data. Any other response goes to the processor registered for its command, and one
     * with no registered processor (including a null command) is dropped without notice.
     */
    public void process(ITransportable message) throws GenericException
	{
        FXCMResponse fr = (FXCMResponse)message;
        FXCMCommandType cmd = FXCMCommandType.getCommandType(fr.getFXCMCommandID());
        if (cmd == null && "V".equals(fr.getRefMsgType())){
        	this.parseChartResponse(fr);
        }else{
	        IProcessor proc = (IProcessor)this.mProcessors.get(cmd);
	        if (proc != null)
	        {
	            proc.process(message);
	        }
        }
	}

    /**
     * Template for response handlers: process gathers the shared inputs, onProcess fills the list,
     * and the list is sent as a whole. The constructor is private, so only classes nested in
     * ResponseProcessor can extend it.
     */
    public abstract class AMsgProcessor implements IProcessor {

        private AMsgProcessor() {}

        /**
         * Subclasses append outgoing messages to the list in the order the user should get them;
         * they may also leave it empty and only update session state. das is the raw payload,
         * testReqId is the id of the request being answered, and params are the response's own
         * parameters.
         */
        public abstract void onProcess(List fixbackToUser,
                                       String das,
                                       String testReqID,
                                       String tradingSessionID,
                                       String tradingSessionSubID,
                                       int userKind,
                                       Map params);

        public void process(ITransportable itransportable) throws GenericException {
            AFXCMMessage fr = (FXCMResponse)itransportable;
            String das = fr.getParam("DAS");
            String testReqId = fr.getTestReqID();
            // A fresh Vector per response, so no output is shared between calls or between
            // commands that use the same processor.
            List fix = new Vector();
            onProcess(fix,
                    das,
                    testReqId,
                    mSession.getTradingSessionID(),
                    mSession.getTradingSessionSubID(),
                    mSession.getUserKind(),
                    fr.getParams());
            // Nothing is sent when the subclass added no messages, which is how the system
            // parameter, price stream, trading profile and instrument handlers stay silent.
            if (!fix.isEmpty())
                mSession.sendBackToUser(fix);
        }
    }

    /**
     * Answers an account request with one CollateralInquiryAck followed by one CollateralReport
     * per parsed account.
     */
    public class AccountProcessor extends AMsgProcessor {

        private AccountProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            CollateralReport[]
                reports =  mSession.getParser().parseInitialAccountRetrieval(das,
                                                           tradingSessionID,
                                                           tradingSessionSubID);
            CollateralInquiryAck collateralInquiryAck = new CollateralInquiryAck();
            collateralInquiryAck.setCollInquiryID(testReqId);
            collateralInquiryAck.setAccount((String)params.get("AcctReportID"));
            fillParties(params, collateralInquiryAck.getParties());
            // With no reports, the status is still COMPLETED, but the result is OTHER and reject
            // reason code 2 and explanatory texts are set, so the user gets an answer instead of
            // silence.
            if (reports.length > 0)
            {
                collateralInquiryAck.setCollInquiryResult(CollInquiryResultFactory.SUCCESSFUL);
                collateralInquiryAck.setCollInquiryStatus(CollInquiryStatusFactory.COMPLETED);
                collateralInquiryAck.setTotNumReports(reports.length);
            }
            else
            {
                collateralInquiryAck.setCollInquiryResult(CollInquiryResultFactory.OTHER);
                collateralInquiryAck.setCollInquiryStatus(CollInquiryStatusFactory.COMPLETED);
                collateralInquiryAck.setFXCMErrorDetails("No account in response");
                collateralInquiryAck.setFXCMRequestRejectReason(2);
                collateralInquiryAck.setText("No Collateral Report in response");
                collateralInquiryAck.setTotNumReports(0);
            }
            collateralInquiryAck.setTradingSessionID(tradingSessionID);
            collateralInquiryAck.setTradingSessionSubID(tradingSessionSubID);
            // The ack is added first and on every path, so the list is never empty and this
            // response is always sent.
            fix.add(collateralInquiryAck);
            for (int idx = 0; idx < reports.length; idx++)
            {
                CollateralReport report = reports[idx];
                report.setCollInquiryID(testReqId);
                report.setTotNumReports(reports.length);
                fillParties(params, report.getParties());
                // Only the final report is flagged as last; with two accounts the flags are false,
                // true.
                if (idx == reports.length - 1)
                {
                    report.setLastRptRequested(true);
                }
                else
                {
                    report.setLastRptRequested(false);
                }
                fix.add(report);
            }
        }

    }

    /**
     * Answers order queries with one ExecutionReport per parsed order, tagged with ORDER_STATUS
     * and with the request id as MassStatusReqID; no separate ack comes before them.
     */
    public class OrderProcessor extends AMsgProcessor {

        private OrderProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            ExecutionReportEx[]
                reports =  mSession.getParser().parseOrders(das, tradingSessionID, tradingSessionSubID, userKind);
            if (reports.length > 0)
            {
                for (int idx = 0; idx < reports.length; idx++)
                {
                    ExecutionReportEx report = reports[idx];

                    report.setExecType(ExecTypeFactory.ORDER_STATUS);
                    report.setMassStatusReqID(testReqId);
                    report.setTotNumReports(reports.length);
                    fillParties(params, report.getParties());
                    // Only the last order is flagged as last; each report also carries the total
                    // count so the user can check that none is missing.
                    if (idx == reports.length - 1)
                    {
                        report.setLastRptRequested(true);
                    }
                    else
                    {
                        report.setLastRptRequested(false);
                    }
                    fix.add(report);
                }
            }
            else
            {
               // With no orders, a single placeholder report stands in as the answer: order id
               // "NONE", instrument "[N/A]", zero quantity and price, an undisclosed side,
               // rejected status, reject reason code 2, and LastRptRequested true, so the user
               // sees the request end.
               ExecutionReport er = new ExecutionReport();
               er.setAccount((String)params.get("AcctReportID"));
               er.setOrderID("NONE");
               er.setMassStatusReqID(testReqId);
               er.setInstrument(new Instrument("[N/A]"));
               fillParties(params, er.getParties());
               er.setTradingSessionID(tradingSessionID);
               er.setTradingSessionSubID(tradingSessionSubID);
               er.setTransactTime(new UTCTimestamp());
               er.setExecID("0");
               er.setExecType(ExecTypeFactory.ORDER_STATUS);
               er.setLastRptRequested(true);
               er.setOrdStatus(OrdStatusFactory.REJECTED);
               er.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
               er.setOrderQty(0);
               er.setPrice(0);
               er.setSide(SideFactory.UNDISCLOSED);
               er.setText("no order(s) found");
               er.setTotNumReports(0);
               er.setFXCMErrorDetails("no order(s) found");
               er.setFXCMRequestRejectReason(2);
               fix.add(er);
            }
        }

    }

    /**
     * Answers open position queries with a RequestForPositionsAck followed by the parsed position
     * reports.
     */
    public class OpenPositionProcessor extends AMsgProcessor {

        private OpenPositionProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            PositionReport[]
                reports =  mSession.getParser().parseOpenTrades(das, tradingSessionID, tradingSessionSubID, userKind);
            RequestForPositionsAck
                ack = createAck(
                          params,
                          testReqId,
                          reports,
                          "No open positions in response",
                          "No positions in response",
                          tradingSessionID,
                          tradingSessionSubID);
            // Parties are filled on the ack as well as on each report in sendPositions.
            fillParties(params, ack.getParties());
            fix.add(ack);
            sendPositions(reports, testReqId, fix, params);
        }

    }

    /**
     * Same flow as the open position handler, for closed positions. The ClosedPositionReport array
     * is passed where PositionReport[] is expected, which compiles only because
     * ClosedPositionReport is a PositionReport subtype.
     */
    public class ClosedPositionProcessor extends AMsgProcessor {

        private ClosedPositionProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            ClosedPositionReport[]
                reports =  mSession.getParser().parseClosedTrades(das, tradingSessionID, tradingSessionSubID, userKind);
            RequestForPositionsAck
                ack = createAck(
                          params,
                          testReqId,
                          reports,
                          "No close positions in response",
                          "No trades in response",
                          tradingSessionID,
                          tradingSessionSubID);
            fillParties(params, ack.getParties());
            fix.add(ack);
            sendPositions(reports, testReqId, fix, params);
        }

    }

    /**
     * Answers a single order status request with the one report the parser returns, tagged with
     * the request id as OrdStatusReqID. The parser result must be non-null, since its setters are
     * called right away.
     */
    public class OrderStatusProcessor extends AMsgProcessor {

        private OrderStatusProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            ExecutionReportEx
                report =       mSession.getParser().parseOrder(das, tradingSessionID, tradingSessionSubID, userKind);
            report.setOrdStatusReqID(testReqId);
            report.setExecType(ExecTypeFactory.ORDER_STATUS);
            fillParties(params, report.getParties());
            fix.add(report);
        }

    }

    /**
     * Answers offer requests with market data snapshots, restricted to the symbols listed in the
     * comma-separated "symbols" parameter when it is present.
     */
    public class OfferProcessor extends AMsgProcessor {

        private OfferProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            MarketDataSnapshot[]
                reports = mSession.getParser().parseOffers(das, tradingSessionID, tradingSessionSubID, userKind);
            // A null symbol list means no filter, so every parsed offer is kept.
            Vector symbolsVector = null;
            if (params!= null)
            {

                String symbolsStr = (String)params.get("symbols");
                if (symbolsStr != null)
                {
                    symbolsVector = Util.split(symbolsStr, ",");
                }

            }
            List finalReportsList = new ArrayList();
            for (int i = 0; i < reports.length; i++)
            {
               MarketDataSnapshot offer = reports[i];
               // An offer whose symbol cannot be read is skipped instead of failing the whole
               // reply.
               try
               {
                 if (symbolsVector == null || symbolsVector.contains(offer.getInstrument().getSymbol()))
                 {
                   finalReportsList.add(offer);
                 }
               }catch(Exception e)
               {

               }
            }
            // When the filter leaves nothing, one reject with UNKNOWNSYMBOL and instrument "[N/A]"
            // is sent instead of snapshots, and its text names the requested symbols.
            if (finalReportsList.isEmpty())
            {
                MarketDataRequestReject reject = new MarketDataRequestReject();
                reject.setMDReqID(testReqId);
                reject.setMDReqRejReason(MDReqRejReasonFactory.UNKNOWNSYMBOL);
                reject.setText("No symbols found matching this request: " + params.get("symbols"));
                reject.setInstrument(new Instrument("[N/A]"));
                fix.add(reject);
            }
            else
            {
              for (int idx = 0; idx < finalReportsList.size(); idx++)
              {
                  MarketDataSnapshot report = (MarketDataSnapshot)finalReportsList.get(idx);
                  report.setMDReqID(testReqId);
                  // As with chart data, flag 2 marks the last snapshot and 1 every earlier one:
                  // with offers A, B, C the flags are 1, 1, 2.
                  if (idx == finalReportsList.size()-1)
                  {
                      report.setFXCMContinuousFlag(2);
                  }
                  else
                  {
                      report.setFXCMContinuousFlag(1);
                  }
                  fix.add(report);
              }
            }
        }

    }

    /**
     * Answers a session check with a fixed UserResponse: it reads nothing from the payload, uses
     * the placeholder user name "[N/A]" and always sets user status 1.
     */
    public class UserResponseProcessor extends AMsgProcessor {

        private UserResponseProcessor() {}

        public void onProcess(List fix,
                              String das,
                              String testReqId,
                              String tradingSessionID,
                              String tradingSessionSubID,
                              int userKind,
                              Map params) {
            UserResponse resp = new UserResponse();
            resp.setUsername("[N/A]");
            resp.setUserRequestID(testReqId);
            resp.setUserStatus(1);
            fix.add(resp);
        }

    }

    /**
     * Applies server system parameters to the parser's trading session status; it adds no
     * messages, so the user gets no reply. A null parameter array is skipped.
     */
    public class SysParamsProcessor extends AMsgProcessor {

         private SysParamsProcessor() {}

         public void onProcess(List fix,
                               String das,
                               String testReqId,
                               String tradingSessionID,
                               String tradingSessionSubID,
                               int userKind,
                               Map params) {
             TradingSessionStatusAdj tss = mSession.getParser().getTradingSessionStatus();
             Parameter params1[] =  mSession.getParser().parseSystemParameters(das);
             if (params1 != null)
             {
               for (int i=0; i < params1.length; i++)
               {
                  // Each name/value pair is handed to DBParamUtil, which decides how it maps onto
                  // the status object.
                  DBParamUtil.fill(tss,params1[i].getName(),params1[i].getValue());
               }
             }
         }
    }


    /**
     * Registers price streams on the session's trading status from lines of the form "id;name" and
     * sends nothing back.
     */
    public class PriceStreamProcessor extends AMsgProcessor {

         private PriceStreamProcessor() {}

         public void onProcess(List fix,
                               String das,
                               String testReqId,
                               String tradingSessionID,
                               String tradingSessionSubID,
                               int userKind,
                               Map params) {
             String[] das1 = Util.splitToArray(das,"\n");
             for (int i=0; i < das1.length; i++)
             {
                String[] psargs =Util.splitToArray( das1[i],";");
                // Lines that do not split into exactly two fields are skipped, but a line with two
                // fields and a non-numeric id throws NumberFormatException out of the method, and
                // the lines after it are not processed.
                if (psargs.length == 2)
                {
                    int id = Integer.parseInt(psargs[0]);
                    String name = psargs[1];
                    PriceStream ps = new PriceStream(id,name);
                    mLogger.debug("parsing pricestream: '" + das1[i] + "' "+ ps);
                    mSession.getTradingSessionStatus().setPriceStream(ps);
                }
             }
         }
    }


    /**
     * Applies the trading profile's per-symbol adjustments to securities already known to the
     * session status. Only lines for the session's own profile are used, and nothing is sent to
     * the user.
     */
    public class TProfileProcessor extends AMsgProcessor {

         private TProfileProcessor() {}

         public void onProcess(List fix,
                               String das,
                               String testReqId,
                               String tradingSessionID,
                               String tradingSessionSubID,
                               int userKind,
                               Map params) {
             String[] das1 = Util.splitToArray(das,"\n");
             // Lines are first filtered by the prefix "<profile id>-"; with profile id 7, only
             // lines starting with "7-" are looked at further.
             String profileID = mSession.getTradingSessionStatus().getTradeProfileID()+"-";
             for (int i=0; i < das1.length; i++)
             {
                if (!das1[i].startsWith(profileID))continue;
                mLogger.debug("parsing tpoffer: '" + das1[i]);
                String[] psargs =Util.splitToArray( das1[i],";");
                if (psargs.length > 1)
                {
                   // The second field must also equal the profile id, compared without regard to
                   // case. From there the line needs at least 11 fields, and field 2 must be a
                   // number, because those reads happen outside any try block.
                   if (psargs[1].equalsIgnoreCase(mSession.getTradingSessionStatus().getTradeProfileID()))
                   {
                       String symbolID = psargs[2];
                       TradingSecurityAdj ts = mSession.getTradingSessionStatus().getTradingSecurityAdj(Integer.parseInt(symbolID));
                       // Symbols the session status does not know are skipped.
                       if (ts != null)
                       {
                           // Field layout used: 3 is the stream id, 5 the bid adjustment, 6 the
                           // ask adjustment, 8 the factor and 10 the stream name; fields 4, 7 and
                           // 9 are not read.
                           String stremID = psargs[3];
                           String bidadj = psargs[5];
                           String askadj = psargs[6];
                           String factor = psargs[8];
                           String streamName = psargs[10];
                           mLogger.debug("before "+ ts );
                           // Each setter is guarded on its own, so a bad factor is logged while
                           // the adjustments and the stream are still applied.
                           try
                           {
                           ts.setFactor(Integer.parseInt(factor));
                           }catch(Exception e)
                           {
                              mLogger.error(e.getMessage(), e);
                           }
                           try
                           {
                           ts.setBidAdjustment(Double.parseDouble(bidadj));
                           }catch(Exception e)
                           {
                              mLogger.error(e.getMessage(), e);
                           }
                           try
                           {
                           ts.setAskAdjustment(Double.parseDouble(askadj));
                           }catch(Exception e)
                           {
                              mLogger.error(e.getMessage(), e);
                           }
                           try
                           {
                           ts.setPriceStream(new com.pridaria.fix.PriceStream(Integer.parseInt(stremID),streamName));
                           }catch(Exception e)
                           {
                              mLogger.error(e.getMessage(), e);
                           }
                           mLogger.debug("after  "+ ts );
                       }
                   }
                }

             }
         }
    }

    /**
     * Hands the raw instrument payload to the parser to store; no message goes back to the user.
     */
    public class InstrumentProcessor extends AMsgProcessor {

         private InstrumentProcessor() {}

         public void onProcess(List fix,
                               String das,
                               String testReqId,
                               String tradingSessionID,
                               String tradingSessionSubID,
                               int userKind,
                               Map params) {
           mSession.getParser().setInstruments(das);
         }
    }
}
