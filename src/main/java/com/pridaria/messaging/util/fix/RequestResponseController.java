package com.pridaria.messaging.util.fix;

import com.pridaria.entity.ACode;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.request.CollateralInquiryProcessor;
import com.pridaria.messaging.util.fix.request.MarketDataRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderCancelReplaceRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderCancelRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderListProcessor;
import com.pridaria.messaging.util.fix.request.OrderMassStatusRequestProcessor;
import com.pridaria.messaging.util.fix.request.OrderSingleProcessor;
import com.pridaria.messaging.util.fix.request.OrderStatusRequestProcessor;
import com.pridaria.messaging.util.fix.request.PassThruReqProcessor;
import com.pridaria.messaging.util.fix.request.QuoteRequestProcessor;
import com.pridaria.messaging.util.fix.request.QuoteResponseProcessor;
import com.pridaria.messaging.util.fix.request.RequestForPositionsProcessor;
import com.pridaria.messaging.util.fix.request.SecurityListProcessor;
import com.pridaria.messaging.util.fix.request.SecurityStatusProcessor;
import com.pridaria.messaging.util.fix.request.TradingSessionStatusProcessor;
import com.pridaria.messaging.util.fix.request.UserRequestProcessor;
import com.pridaria.messaging.util.fix.response.DasMsgProcessor;
import com.pridaria.messaging.util.fix.response.MarketDataIncrementalProcessor;
import com.pridaria.messaging.util.fix.response.MarketDataSnapshotProcessor;
import com.pridaria.messaging.util.fix.response.PassThruRespProcessor;
import com.pridaria.messaging.util.fix.response.RejectProcessor;
import com.pridaria.messaging.util.fix.response.ResponseProcessor;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * This is the default controller used to process FXCM Messages and respond accordingly. <br />
 * It uses a variety of processors, keyed by message type, to accomplish the task.
 */
public class RequestResponseController {

    /**
     * Code 2 is never used. Status.equals compares identity, so callers must compare against these
     * shared constants; a freshly built Status(0, "Success") is not equal to SUCCESS.
     */
    public static final Status SUCCESS = new Status(0,"Success");
    public static final Status FAILURE = new Status(1,"Failure");
    public static final Status UNKNOWN = new Status(3,"Unknown");

    /**
     * Request and response processors live in separate maps, so one type string may have a
     * different handler in each. Adding under an existing key replaces the earlier processor.
     */
    private Map mRequestProcessors;
    private Map mResponseProcessors;
    private Log mLogger;

    /**
     * Default constructor
     * 
     * @param pStrategy
     *            {@link ISessionStrategy}
     */
    public RequestResponseController(ISessionStrategy pStrategy) {
        mLogger = Utils.getLog(RequestResponseController.class);

        mResponseProcessors = new HashMap();

        // Keys are matched exactly against the incoming message type string, so case and spelling
        // must be identical.
        addResponseProcessor("U60",
                new DasMsgProcessor(pStrategy));

        addResponseProcessor("U55", new ResponseProcessor(pStrategy));

        addResponseProcessor("U52",
                new RejectProcessor(pStrategy));

        addResponseProcessor("W",
                new MarketDataSnapshotProcessor(pStrategy));

        addResponseProcessor("X",
                new MarketDataIncrementalProcessor(pStrategy));

        addResponseProcessor("Y",
                new PassThruRespProcessor(pStrategy));

        mRequestProcessors = new HashMap();

        // one pass-through processor shared by several request types
        PassThruReqProcessor ptrp = new PassThruReqProcessor(pStrategy);
        // This one instance is the handler for six request types, so any state it keeps is shared
        // across all of them. Removing one key leaves it registered under the others.
        addRequestProcessor("1", ptrp);
        addRequestProcessor("U54", ptrp);
        addRequestProcessor("0", ptrp);
        addRequestProcessor("U50", ptrp);
        addRequestProcessor("U51", ptrp);

        // A literal key, dots included. It matches only a message type with exactly this text.
        addRequestProcessor("U54.Batch.Req", ptrp);

        addRequestProcessor("BE",
                new UserRequestProcessor(pStrategy));

        addRequestProcessor("BB",
                new CollateralInquiryProcessor(pStrategy));

        addRequestProcessor("AN",
                new RequestForPositionsProcessor(pStrategy));

        addRequestProcessor("g",
                new TradingSessionStatusProcessor(pStrategy));

        addRequestProcessor("V",
                new MarketDataRequestProcessor(pStrategy));

        addRequestProcessor("R",
                new QuoteRequestProcessor(pStrategy));

        addRequestProcessor("e",
                new SecurityStatusProcessor(pStrategy));

        addRequestProcessor("x",
                new SecurityListProcessor(pStrategy));

        addRequestProcessor("AF",
                new OrderMassStatusRequestProcessor(pStrategy));

        addRequestProcessor("F",
                new OrderCancelRequestProcessor(pStrategy));

        addRequestProcessor("G",
                new OrderCancelReplaceRequestProcessor(pStrategy));

        addRequestProcessor("D",
                new OrderSingleProcessor(pStrategy));

        addRequestProcessor("E",
                new OrderListProcessor(pStrategy));

        addRequestProcessor("AJ",
                new QuoteResponseProcessor(pStrategy));

        addRequestProcessor("H",
                new OrderStatusRequestProcessor(pStrategy));

    }

    /**
     * Adds a {@link IProcessor} to the internal '{@link Map}' of request processors.
     * 
     * @param pFilter
     *            request type to use as the key for the {@link Map}.
     * @param pProcessor
     *            {@link IProcessor} implementation to use as the value for the {@link Map}.
     */
    public void addRequestProcessor(String pFilter, IProcessor pProcessor) {
        mRequestProcessors.put(pFilter, pProcessor);
    }

    /**
     * Adds a {@link IProcessor} to the internal '{@link Map}' of response processors.
     * 
     * @param pFilter
     *            response type to use as the key for the {@link Map}.
     * @param pProcessor
     *            {@link IProcessor} implementation to use as the value for the {@link Map}.
     */
    public void addResponseProcessor(String pFilter, IProcessor pProcessor) {
        mResponseProcessors.put(pFilter, pProcessor);
    }

    /**
     * Attempts to process {@link IMessage}s using a pre-built internal {@link Map} of {@link IProcessor}s.
     * 
     * @param pRequest
     *            {@link IMessage} to process.
     * 
     * @return Status of [0] process succeeded / [1] process failed / [3] unknown result
     * 
     * @see IMessage
     */
    public Status processRequest(IMessage pRequest) {
        // UNKNOWN is returned when no processor is registered for the type, or when conversion
        // yields null. In both cases nothing is logged and the message is not processed.
        Status status = UNKNOWN;
        IProcessor processor = (IProcessor) mRequestProcessors.get(pRequest
                .getMsgType());


        if (processor != null) {
            // Conversion happens only after a processor is found, so unmapped types are never
            // converted.
            ITransportable req = FixObjectFactory.toObject(pRequest);

            if (req != null) {
                try {
                    processor.process(req);
                    status = SUCCESS;
                } catch (Exception e) {
                    mLogger.error(Util.getStackTraceAsString(e));
                    status = FAILURE;
                }
            }
        }

        return status;
    }

    /**
     * Attempts to process {@link IMessage}s using a pre-built internal {@link Map} of {@link IProcessor}s.
     * 
     * @param pResponse
     *            {@link IMessage} to process.
     * 
     * @return Status of [0] process succeeded / [1] process failed / [3] unknown result
     * 
     * @see IMessage
     */
    public Status processResponse(IMessage pResponse) {
        Status status = UNKNOWN;

        // The same rules as processRequest apply, but the lookup uses the response map.
        IProcessor processor = (IProcessor) mResponseProcessors
                .get(pResponse.getMsgType());

        if (processor != null) {
            ITransportable tran = FixObjectFactory.toObject(pResponse);
            if (tran != null) {
                try {
                    processor.process(tran);
                    status = SUCCESS;
                } catch (Exception e) {
                    mLogger.error(Util.getStackTraceAsString(e));
                    status = FAILURE;
                }
            }
        }

        return status;
    }

    /**
     * Attempts to process {@link ITransportable}s using a pre-built internal {@link Map} of {@link IProcessor}s.
     * 
     * @param pTransportable
     *            {@link ITransportable} to process.
     * 
     * @return Status of [0] process succeeded / [1] process failed / [3] unknown result
     * 
     * @see ITransportable
     */
    public Status processResponse(ITransportable pTransportable) {
        Status status = UNKNOWN;

        // A null input returns UNKNOWN without any lookup.
        if (pTransportable != null) {
            IProcessor processor = (IProcessor) mResponseProcessors
                    .get(pTransportable.getType().getCode());

            if (processor != null) {
                try {
                    processor.process(pTransportable);
                    status = SUCCESS;
                } catch (Exception e) {
                    mLogger.error(Util.getStackTraceAsString(e));
                    status = FAILURE;
                }
            }
        }

        return status;

    }

    /**
     * Removes a {@link IProcessor} from the internal '{@link Map}' of request processors.
     * 
     * @param pFilter
     *            request type to use as the key for the {@link Map}.
     */
    public void removeRequestProcessor(String pFilter) {
        mRequestProcessors.remove(pFilter);
    }

    /**
     * Removes a {@link IProcessor} from the internal '{@link Map}' of response processors.
     * 
     * @param pFilter
     *            response type to use as the key for the {@link Map}.
     */
    public void removeResponseProcessor(String pFilter) {
        mResponseProcessors.remove(pFilter);
    }

    /**
     * A status is a code/label pair on top of ACode. Instances are meant to be the shared
     * constants above.
     */
    public static final class Status extends ACode {

        /**
         * Constructs the status with the given code and description.
         * 
         * @param pCode
         *            value associated with the code.
         * @param pDetails
         *            description associated with the code.
         * @see ACode
         */
        public Status(int pCode, String pDetails) {
            // The int becomes the code string, so Status(3, "Unknown") has code "3". The details
            // text is passed as both remaining arguments.
            super(String.valueOf(pCode), pDetails, pDetails);
        }
        
        /**
         * Statuses are compared by identity.
         */
        public boolean equals(Object obj) {
            // A status equals only itself, never another instance with the same code.
            return this == obj;
        }

        /**
         * Produces "RequestResponseController:" followed by the label, then the code in
         * parentheses.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RequestResponseController:");
            buf.append(getLabel());
            buf.append(" (");
            buf.append(getCode());
            buf.append(")");

            return buf.toString();
        }
    }

}
