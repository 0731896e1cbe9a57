package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

/**
 * Job that sends a single request message and waits for the response with the same request ID.
 */
public class JobDasRequest extends AJob {
    /**
     * Copy of the original request message. Used as request.
     */
    private IMessage mRequestMsg;
    /**
     * Original message request id.
     */
    private String mRequestID;
    /**
     * Response message
     */
    private IMessage mResponseMsg;

    /**
     * Constructor.
     *
     * @param session the session.
     * @param request the original request message.
     */
    public JobDasRequest(PDasTransportSession session, IMessage request) {
        // The request ID is read once, here, from the stored message. Matching in onAcceptResponse
        // always uses this value, so it must be non-null.
        super(session);
        // Store a copy of the original request message.
        mRequestMsg = session.getMessageFactory().createMessage(request);
        // Get request ID.
        mRequestID = mRequestMsg.getValueString("112");
        // No response available.
        mResponseMsg = null;
        // Job is ready to communicate when created.
        setState(JobStateEnum.jobReadyToCommunicate);
    }

    /**
     * Method to retrieve the message to send to server.
     *
     * @return prepared message.
     */
    @Override
    public IMessage getRequest() {
        return mRequestMsg;
    }

    /**
     * Method to retrieve the response received from server.
     *
     * @return response message received.
     */
    public IMessage getResponse() {
        return mResponseMsg;
    }

    /**
     * Method called from message receiver to verify if Job can process message. The response is accepted
     * if its requestID matches this job's request ID.
     *
     * @param msg       to check for
     * @param requestID to check for
     * @return true if accepted
     */
    @Override
    public boolean onAcceptResponse(IMessage msg, String requestID) {
        // A null requestID never matches. The comparison ignores case, and mRequestID is the
        // receiver, so it has to be set.
        if (requestID != null && mRequestID.equalsIgnoreCase(requestID)) {
            // The latest matching message is kept, so a second match replaces the first.
            mResponseMsg = msg;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Method called when GenericException occurred from any job's method. Builds an error response.
     *
     * @param err what happened.
     */
    @Override
    public void onError(GenericException err) {
        // Prepare response message here
        mResponseMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "BF");
        // The error response carries the session's own trading session fields, like a reply routed
        // back to this session.
        mResponseMsg.setValue("336", mSession.getTradingSessionID());
        mResponseMsg.setValue("625", mSession.getTradingSessionSubID());

        // The request ID and the "9028" value are copied from the request so the caller can pair
        // this error response with its request.
        mResponseMsg.setValue("112", mRequestMsg.getValueString("112"));
        mResponseMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
        // Set status code
        mResponseMsg.setValue("926", 2);
        // Set error message
        mResponseMsg.setValue("927", err.getMessage());
    }

    /**
     * Method called when communication has finished. Marks the job as done.
     */
    @Override
    public void onFinishCommunication() {
        // The job goes to done and never to reschedule, so each instance sends exactly one
        // request.
        setState(JobStateEnum.jobDone);
    }

    /**
     * Method called to reschedule job.
     */
    @Override
    public void onReschedule() {
    }

    /**
     * Method called if request must be sent over network.
     */
    @Override
    public void onStartCommunication() {
        // Session fields are filled at send time, so the values current at sending are used, not
        // those from construction.
        mRequestMsg.setSessionID(mSession.getSessionID());
        mRequestMsg.setValue("336", mSession.getTradingSessionID());
        mRequestMsg.setValue("625", mSession.getTradingSessionSubID());

        // StateMachine.run sets jobStartedCommunicaton right after this call returns, which
        // replaces this state.
        setState(JobStateEnum.jobWaitingForResponse);
    }

    /**
     * Method called to start job on local machine.
     */
    @Override
    public void onStartWork() {
    }

    /**
     * Method called periodically while the job is waiting.
     */
    @Override
    public void onTick() {
    }
}
