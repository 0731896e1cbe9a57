/*
 * Turns an order cancel/replace request into one of two commands. A plain order gets a
 * `CHANGE_ORDER_RATE` command; when a contingency ID or type is set, it gets a batch wrapping one
 * `CONTINGENCY_BULK` command. Quantities are converted to lots, and the rate is taken from the
 * stop, limit or peg fields. Any `GenericException` raised while building or sending becomes an
 * `OrderCancelReject` returned to the user instead of being thrown.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.ABatchMessage;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

public class OrderCancelReplaceRequestProcessor extends ARequestProcessor {

  public OrderCancelReplaceRequestProcessor(ISessionStrategy session) {
    super(session);
  }

  private void sendReject(OrderCancelReplaceRequest ocrr, String error) {
    final OrderCancelReject reject = new OrderCancelReject();
    String s;
    s = ocrr.getOrderID();
    // Missing or empty IDs are replaced with the placeholders "NONE" and "[N/A]".
    reject.setOrderID((s == null || s.length() == 0) ? "NONE" : s);
    s = ocrr.getOrigClOrdID();
    reject.setOrigClOrdID((s == null || s.length() == 0) ? "[N/A]" : s);
    reject.setAccount(ocrr.getAccount());
    // The reject's `ClOrdID` is the incoming request's request ID.
    reject.setClOrdID(ocrr.getRequestID());
    // User's Request
    reject.setSecondaryClOrdID(ocrr.getSecondaryClOrdID());
    // internal use
    reject.setTradingSessionID(mSession.getTradingSessionID());
    reject.setTradingSessionSubID(mSession.getTradingSessionSubID());
    reject.setTransactTime(new UTCTimestamp());
    // Every reject is marked as an answer to a cancel/replace, with reason OTHER and status
    // REJECTED, and the error text goes into both detail fields.
    reject.setCxlRejReason(CxlRejReasonFactory.OTHER);
    reject.setCxlRejResponseTo(CxlRejResponseToFactory.ORDER_CANCEL_REPLACE_REQUEST);
    reject.setFXCMRequestRejectReason(0);
    reject.setOrdStatus(OrdStatusFactory.REJECTED);
    reject.setFXCMErrorDetails(error);
    reject.setText(error);
    mSession.sendBackToUser(reject);
  }

  public void process(ITransportable msg) throws GenericException {
    OrderCancelReplaceRequest ocrr = (OrderCancelReplaceRequest) msg;
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("OrderCancelReplaceRequest to send: " + ocrr);
    }
    try {
      Map params = new HashMap();
      // The plain path runs only when both contingency fields are null.
      if (ocrr.getFXCMContingencyID() == null && ocrr.getContingencyType() == null) {
        if (ocrr.getSecondaryClOrdID() != null) {
          params.put("QTXT", ocrr.getSecondaryClOrdID());
        }
        if (ocrr.getOrigClOrdID() != null) {
          params.put("OriginQID", ocrr.getOrigClOrdID());
        }

        // A zero quantity means no change and is left out; an offer ID of 0 means the symbol is
        // unknown, and a resolved ID is written back into the instrument.
        if (ocrr.getOrderQty() != 0 && ocrr.getInstrument() != null) {
          final int sym =
              mSession.getParser().getOfferId(ocrr.getInstrument().getSymbol());
          if (sym == 0)
            throw new GenericException("Invalid currency pair: " + ocrr.getInstrument());
          ocrr.getInstrument().setFXCMSymID(sym);
          params.put("ORDR_QTY",
              toQuantityStringSafe(ocrr.getOrderQty(), sym, "No Quantity specified"));
        }

        // Leaves quantity is handled the same way under `Quantity`; it and `ORDR_QTY` may both be
        // sent.
        if (ocrr.getLeavesQty() != 0 && ocrr.getInstrument() != null) {
          final int sym =
              mSession.getParser().getOfferId(ocrr.getInstrument().getSymbol());
          if (sym == 0)
            throw new GenericException("Invalid currency pair: " + ocrr.getInstrument());
          ocrr.getInstrument().setFXCMSymID(sym);
          params.put("Quantity",
              toQuantityStringSafe(ocrr.getLeavesQty(), sym, "No LeavesQuantity specified"));

        }

        PegInstruction pi;
        // Trailing Stops Functionalities
        if ((pi = ocrr.getPegInstructions()) != null) {
          if (pi.getFXCMPegFluctuatePts() != 0) {
            params
                .put("TrailUpdatePips", String.valueOf(pi.getFXCMPegFluctuatePts()));
          }
        }

        boolean isPriceSpecified = true;

        double price = 0D;

        // With neither a stop nor a limit price, peg instructions decide: peg price type 3 sends
        // `PEG_TYPE` "0" and 4 sends "1", other types send no `PEG_TYPE`, and the offset is still
        // required. Without peg instructions the rate stays 0, so the `Rate` check throws and a
        // reject is sent.
        if (ocrr.getStopPx() == 0 && ocrr.getPrice() == 0) {
          if (pi != null) {
            if (pi.getPegPriceType() == 3)
              params.put("PEG_TYPE", "0");
            else if (pi.getPegPriceType() == 4)
              params.put("PEG_TYPE", "1");
            params.put("PRICE_OFFSET_PIPS",
                toStringSafe(pi.getPegOffsetValue(), "Error: Must Supply PegOffsetValue"));
            // If the 'user' is using the above Peg feature for changing the
            // limit order, there is no need to pass along a fixed price.
            isPriceSpecified = false;
          }
        } else {
          // For stop orders the rate is the peg offset, else the stop price, else the limit price;
          // for example, an offset of 0, StopPx 1.2050 and Price 1.2040 give a `Rate` of 1.2050.
          if (ocrr.getOrdType() == OrdTypeFactory.STOP
              || ocrr.getOrdType() == OrdTypeFactory.STOP_LIMIT) {
            // STOP (with OPTIONAL Limit Rate)
            if (pi != null)
              price = pi.getPegOffsetValue();
            if (price == 0) {
              price = ocrr.getStopPx();
            }
            if (price == 0) {
              // We might as well set an OPTIONAL limit rate.
              price = ocrr.getPrice();
            }

          } else {
            // Other order types use the limit price, so a limit order carrying only a stop price
            // throws "No Price specified".
            price = ocrr.getPrice();
          }
        }
        // isPriceSpecified controls whether we are sending ANY price at all.
        if (isPriceSpecified) {
          params.put("Rate", toStringSafe(price, "Error: No Price specified"));
        }

        // A null order ID or account throws, and a reject is sent.
        params.put("OrderID",
            toStringSafe(ocrr.getOrderID(), "Error: Must Supply OrderID"));
        params.put("AcctReportID",
            toStringSafe(ocrr.getAccount(), "Error: Must Supply Account"));

        request(FXCMCommandType.CHANGE_ORDER_RATE, params, ocrr.getRequestID());

      } else {
        // OCO - Change Order Rate Functionality:

        final ABatchMessage bulk = new BatchRequest();
        // Marks the batch as wrapping cancel/replace-type messages.
        bulk.setRefMsgType("U54");
        final FXCMCommandType ct = FXCMCommandType.CONTINGENCY_BULK;
        bulk.setFXCMCommandID(ct.getType());

        if (ocrr.getContingencyType() != null) {
          // The contingency code is parsed as an int; a non-numeric code throws
          // `NumberFormatException`, which the `GenericException` handler does not catch.
          bulk.setContingencyType(Integer.parseInt(ocrr.getContingencyType().getCode()));
        }
        if (ocrr.getAccount() != null) {
          params.put("AcctReportID", ocrr.getAccount());
        }

        params.put("OrderID",
            toStringSafe(ocrr.getOrderID(), "Error: Must Supply OrderID"));
        // A null account throws here, so the contingency path also needs an account.
        params.put("AcctReportID",
            toStringSafe(ocrr.getAccount(), "Error: Must Supply Account"));

        // `CONTINGENCY_TYPE` is added only when both fields are set, while the batch itself
        // carries the type whenever it is present.
        if (ocrr.getContingencyType() != null && ocrr.getFXCMContingencyID() != null) {
          params.put("CONTINGENCY_TYPE", ocrr.getContingencyType().getCode());
        }
        if (ocrr.getFXCMContingencyID() != null) {
          params.put("CONTINGENCY_ID", ocrr.getFXCMContingencyID());
        }

        // `AcctID` is added only when it is non-zero.
        if (ocrr.getParties() != null && ocrr.getParties().getFXCMAcctID() != 0) {
          params.put("AcctID",
              String.valueOf(ocrr.getParties().getFXCMAcctID()));
        }

        // The inner command reuses the request ID and gets the standard session parameters from
        // `buildFXCMRequest`.
        bulk.addMessage(buildFXCMRequest(ct, params, ocrr.getRequestID()));
        mLogger.debug("br = " + bulk);
        mSession.sendToServer(bulk);
      }
    } catch (GenericException e) {
      // Send FIX reject - we failed.
      sendReject(ocrr, e.getMessage());
    }
  }
}
