/*
 * Converts a client order list into one batch message for the server, and picks how to build it
 * from the list's contingency settings. process dispatches to one of five inner processors held in
 * fields. A plain list becomes a create-order batch. OTO, ELS and OTOCO share processContingency,
 * which adds the primary order first and links the secondaries to it. Anything else takes the OCO
 * bulk path. Each order is converted by the inherited buildFXCMRequest, and an order that fails
 * gets its own rejected ExecutionReport and is left out of the batch. A failure to send the batch
 * yields one list-level reject.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.ABatchMessage;
import com.pridaria.fix.custom.AFXCMMessage;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.ArrayList;
import java.util.List;

public class OrderListProcessor extends OrderSingleProcessor {

    /**
     * These dispatch targets are created once with the processor and reused, so process allocates
     * no handler per message.
     */
    private IProcessor mNONE = new NONE();
    private IProcessor mOTO = new OTO();
    private IProcessor mELS = new ELS();
    private IProcessor mOCO = new OCO();
    private IProcessor mOTOCO = new OTOCO();
	public OrderListProcessor(ISessionStrategy session) {
		super(session);
	}

	/**
	 * Handles lists with neither a contingency ID nor a contingency type: every order goes into a
	 * create-order batch keyed by the list ID, with no contingency fields set.
	 */
	public final class NONE implements IProcessor {
		private NONE() {
		}

		public void process(ITransportable message) {
			OrderList orderList = (OrderList) message;
			ABatchMessage batchRequest = new BatchRequest();
			batchRequest.setRefMsgType("U54");
			batchRequest.setFXCMCommandID(FXCMCommandType.CREATE_ORDER.getType());
			batchRequest.setMDReqID(orderList.getListID());

            OrderSingle[] orders = orderList.getOrders();
			for (int i = 0; i < orders.length; i++) {
				OrderSingle order = orders[i];
                if (order instanceof OrderSingle) {
					try {
						AFXCMMessage fxcmRequest = buildFXCMRequest(order);
						batchRequest.addMessage(fxcmRequest);
					} catch (Exception e) {
						mLogger.error(e.getMessage(), e);
                        ExecutionReport reject = buildReject(order, e);
                        reject.setListID(orderList.getListID());
						mSession.sendBackToUser(reject);
					}
				}
			}

			batchRequest.setTransactTime(orderList.getTransactTime());
			mLogger.debug(new StringBuffer()
					.append("sending batchrequest = ").append(batchRequest)
					.toString());
			// Only a GenericException from sending is caught here, and it produces a single reject
			// for the whole list via buildReject(OrderList, ...).
			try {
				mSession.sendToServer(batchRequest);
			} catch (GenericException ge) {
				mLogger.error(ge.getMessage(), ge);
                ExecutionReport reject = buildReject(orderList, ge);
                mSession.sendBackToUser(reject);                
			}
		}
	}

	/**
	 * OTO, ELS and OTOCO differ only in the numeric contingency code each hands to
	 * processContingency, which writes it onto the batch.
	 */
	public final class OTO implements IProcessor {
		private OTO() {
		}

		public void process(ITransportable message) {
			processContingency((OrderList) message, 2);
		}
	}

	public final class ELS implements IProcessor {
		private ELS() {
		}

		public void process(ITransportable message) {
			processContingency((OrderList) message, 3);
		}
	}

	/**
	 * Catches every list that no other branch of process matches, including a list with a
	 * contingency ID but no type. It uses the contingency bulk command. For each order it copies
	 * the list's contingency type and ID, plus the order's account, order ID and a non-zero party
	 * account ID, into the request parameters.
	 */
	public final class OCO implements IProcessor {
		private OCO() {
		}

		public void process(ITransportable message) {
			OrderList orderList = (OrderList) message;
			ABatchMessage batchRequest = new BatchRequest();
			batchRequest.setRefMsgType("U54");
			batchRequest.setFXCMCommandID(FXCMCommandType.CONTINGENCY_BULK.getType());
			batchRequest.setMDReqID(orderList.getListID());
			// The batch's contingency type is set to the OCO code whenever the list has any
			// contingency type. A list with only a contingency ID gets none on the batch.
			if (orderList.getContingencyType() != null)
				batchRequest.setContingencyType(Integer.parseInt(
								ContingencyTypeFactory.OCO.getCode()));

            OrderSingle[] orders = orderList.getOrders();
			for (int i = 0; i < orders.length; i++) {
				OrderSingle order = orders[i];
				try {
					AFXCMMessage fxcmRequest = buildFXCMRequest(order);
					if (orderList.getContingencyType() != null)
						fxcmRequest.setParam("CONTINGENCY_TYPE", orderList
								.getContingencyType().getCode());
					if (orderList.getFXCMContingencyID() != null)
						fxcmRequest.setParam("CONTINGENCY_ID", orderList
								.getFXCMContingencyID());
					if (order.getAccount() != null)
						fxcmRequest.setParam("AcctReportID", order
								.getAccount());
					if (order.getOrderID() != null)
						fxcmRequest
								.setParam("OrderID", order.getOrderID());
					// A party account ID of 0 counts as absent, so AcctID is sent only for a
					// non-zero value; for example 12345 becomes the string "12345".
					if (order.getParties() != null
							&& order.getParties().getFXCMAcctID() != 0)
						fxcmRequest
								.setParam("AcctID", String.valueOf(order
										.getParties().getFXCMAcctID()));
					batchRequest.addMessage(fxcmRequest);
				} catch (Exception e) {
					mLogger.error(e.getMessage(), e);
					ExecutionReport txReject = buildReject(order, e);
					txReject.setListID(orderList.getListID());
					mSession.sendBackToUser(txReject);
				}
			}

			batchRequest.setTransactTime(orderList.getTransactTime());
			mLogger.debug(new StringBuffer()
					.append("sending batchrequest = ").append(batchRequest)
					.toString());
			try {
				mSession.sendToServer(batchRequest);
			} catch (GenericException ge) {
				mLogger.error(ge.getMessage(), ge);
				ExecutionReport txReject = buildReject(orderList, ge);
				mSession.sendBackToUser(txReject);
			}
		}
	}

	public final class OTOCO implements IProcessor {
		private OTOCO() {
		}

		public void process(ITransportable message) {
			processContingency((OrderList) message, 4);
		}
	}

	/**
	 * Builds a list-level reject for when there is no single order to report. It uses the list ID,
	 * the placeholder order ID "NONE", exec ID "0", UNDISCLOSED side and REJECTED statuses. The
	 * exception message is carried as both error details and Text.
	 */
	public ExecutionReport buildReject(OrderList orderSingle, Exception e) {
		ExecutionReport report = new ExecutionReport();
		report.setOrderID("NONE");

		report.setListID(orderSingle.getListID());

		report.setTradingSessionID(mSession.getTradingSessionID());
		report.setTradingSessionSubID(mSession.getTradingSessionSubID());

		report.setTransactTime(new UTCTimestamp());
		report.setExecID("0");
		report.setExecType(ExecTypeFactory.REJECTED);
		report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
		report.setFXCMErrorDetails(e.getMessage());
		report.setFXCMRequestRejectReason(0);
		report.setLastRptRequested(true);
		report.setOrdStatus(OrdStatusFactory.REJECTED);
		report.setSide(SideFactory.UNDISCLOSED);
		report.setText(e.getMessage());
		report.setTotNumReports(0);
		return report;
	}

	/**
	 * Builds a contingent batch in two passes so the primary order is added before any secondary.
	 * The first pass treats orders whose ClOrdLinkID is "1" as primary and queues the rest. The
	 * second pass tags each secondary with the primary's request ID as PRIMARY_QID.
	 */
	private void processContingency(OrderList orderList,
			int contingencyType) {
		ABatchMessage batchMessage = new BatchRequest();
		batchMessage.setRefMsgType("U54");
		batchMessage.setFXCMCommandID(FXCMCommandType.CREATE_ORDER.getType());
		batchMessage.setMDReqID(orderList.getListID());
		batchMessage.setContingencyType(contingencyType);
		OrderSingle[] orders = orderList.getOrders();
		List orderQueue = new ArrayList();
		String primaryReqID = null;
		for (int i = 0; i < orders.length; i++) {
			OrderSingle order = orders[i];
			if ("1".equals(order.getClOrdLinkID())) {
				// process primary order, try to build real fxcm
				// request for it.
				mLogger.debug("primary order = " + order);
				primaryReqID = order.getRequestID();
				try {
					AFXCMMessage fxcmMessage = buildFXCMRequest(order);
					batchMessage.addMessage(fxcmMessage);
				} catch (Exception e) {
					mLogger.error(e.getMessage(), e);
					ExecutionReport executionReport = buildReject(order, e);
					executionReport.setListID(orderList.getListID());
					mSession.sendBackToUser(executionReport);
					return;
				}
			} else {
				orderQueue.add(order);
			}
		}
		// Secondaries keep their original list order. When no order had link ID "1", primaryReqID
		// is still null at this point.
		for (int i = 0; i < orderQueue.size(); i++) {
			OrderSingle order = (OrderSingle) orderQueue.get(i);
			mLogger.debug("secondary order = " + order);
			try {
				AFXCMMessage fxcmMessage = buildFXCMRequest(order);
				fxcmMessage.setParam("PRIMARY_QID", primaryReqID);
				batchMessage.addMessage(fxcmMessage);
			} catch (Exception e) {
				mLogger.error(e.getMessage(), e);
				ExecutionReport executionReport = buildReject(order, e);
				executionReport.setListID(orderList.getListID());
				mSession.sendBackToUser(executionReport);
			}
		}
		batchMessage.setTransactTime(orderList.getTransactTime());
		mLogger.debug(new StringBuffer().append("sending batchrequest = ")
				.append(batchMessage).toString());
		try {
			mSession.sendToServer(batchMessage);
		} catch (GenericException ge) {
			mLogger.error(ge.getMessage(), ge);
			ExecutionReport executionReport = buildReject(orderList, ge);
			mSession.sendBackToUser(executionReport);
		}
	}

	/**
	 * The no-contingency check must come first. ContingencyType is then compared by reference to
	 * the factory constants, so any type not identical to OTO, ELS or OTOCO falls through to the
	 * OCO processor. So does a null type combined with a contingency ID; for example, a list with
	 * contingency ID "C1" and no type goes to OCO.
	 */
	public void process(ITransportable message) throws GenericException {
        OrderList orderList = (OrderList) message;

        // dispatch list as per coresponding processor
        mLogger.debug(orderList);
        if ((orderList.getFXCMContingencyID() == null) && (orderList.getContingencyType() == null)) {
            mNONE.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.OTO) {
            mOTO.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.ELS) {
            mELS.process(orderList);
        } else if (orderList.getContingencyType() == ContingencyTypeFactory.OTOCO) {
            mOTOCO.process(orderList);
        } else {
            mOCO.process(orderList);
        }
	}

}
