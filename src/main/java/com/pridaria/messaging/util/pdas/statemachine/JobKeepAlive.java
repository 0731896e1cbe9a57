package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.UniversalUserSession;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;
import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

/**
 * Job that periodically sends TestRequest messages to keep the session alive.
 */
public class JobKeepAlive extends AJob {

    private final Log mLogger;
    private final Log mTraceMessageLogger;

    /**
     * Interval to wait before TestRequest message send.
     */
    protected long mTestRequestTimeout;
    /**
     * TestRequest message request id
     */
    protected String mRequestID;
    /**
     * Request message
     */
    protected IMessage mRequestMsg;
    /**
     * count of unanswered requests
     */
    protected int mUnansweredRequests;

    /**
     * Constructor
     *
     * @param session            worked on.
     * @param testRequestTimeout to wait before sending.
     */
    public JobKeepAlive(PDasTransportSession session, long testRequestTimeout) {
        super(session);

        mLogger = Utils.getLog(JobKeepAlive.class);
        // The trace logger uses the UniversalUserSession message category, so keep-alive traffic
        // is traced with the other session messages.
        mTraceMessageLogger = Utils.getLog("develop.trace.message." + UniversalUserSession.class.getName());
        mTestRequestTimeout = testRequestTimeout;
        mCommChannelFirst = 0;
        mCommChannelLast = 0;
        mRequestID = null;
        mRequestMsg = null;
        mUnansweredRequests = 0;

        // Starts the interval timer, so the first check counts from construction.
        getTimeInterval(true);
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
     * Method called from message receiver to verify if Job can process message. The response is accepted
     * if its requestID matches the last TestRequest id.
     *
     * @param msg       to check for
     * @param requestID to check for
     * @return true if accepted
     */
    @Override
    public boolean onAcceptResponse(IMessage msg, String requestID) {
        mLogger.debug("JobKeepAlive.onAcceptResponse()");
        // mRequestID is null until the first send. equalsIgnoreCase(null) returns false, so
        // nothing is accepted before then.
        boolean accepted = false;

        // Set job as accepted response if request id is ok.
        if (requestID != null && requestID.equalsIgnoreCase(mRequestID)) {
            // Response received, reset unanswered requests count
            mUnansweredRequests = 0;
            accepted = true;
        }

        return accepted;
    }

    /**
     * Method called when GenericException occurred from any job's method.
     *
     * @param err what happened.
     */
    @Override
    public void onError(GenericException err) {
        // do nothing
    }

    /**
     * Method called when communication has finished. Logs the sent message and reschedules the job.
     */
    @Override
    public void onFinishCommunication() {
        mLogger.debug("JobKeepAlive.onFinishCommunication() sent = " + mRequestMsg);
        // The guard means FixObjectFactory.toObject only runs when trace logging is on.
        if (mTraceMessageLogger.isTraceEnabled()) mTraceMessageLogger.trace("out >>> " + FixObjectFactory.toObject(mRequestMsg));

        // The job reschedules rather than finishing, so it stays queued. StateMachine moves it to
        // the queue end and calls onReschedule.
        setState(JobStateEnum.jobReschedule);
    }

    /**
     * Method called to reschedule job.
     */
    @Override
    public void onReschedule() {
        mLogger.debug("JobKeepAlive.onReschedule()");
        // Restart timer.
        getTimeInterval(true);
        // Back in waiting, the job gets onTick on every pass of the run loop.
        setState(JobStateEnum.jobWaiting);
    }

    /**
     * Method called before send request
     */
    @Override
    public void onSendRequest() {
        // Each send counts as unanswered until a matching reply arrives or onTick sees recent
        // activity.
        mUnansweredRequests++;
        setState(JobStateEnum.jobWaitingForResponse);
    }

    /**
     * Method called if request must be sent over network.
     */
    @Override
    public void onStartCommunication() {
        // Every TestRequest gets a fresh ID, and only the reply to the latest one is accepted.
        mRequestID = mSession.getNextRequestID();
        // Create TestRequest message.
        mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "1");
        mRequestMsg.setSessionID(mSession.getSessionID());
        mRequestMsg.setValue("336", mSession.getTradingSessionID());
        mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
        // Set request id.
        mRequestMsg.setValue("112", mRequestID);
        mLogger.debug("JobKeepAlive.onStartCommunication() sending = " + mRequestMsg);
        // Records this send as outgoing activity, which onTick uses to measure idle time.
        mSession.setLastOutActivity(System.currentTimeMillis());
    }

    /**
     * Method called to start job on local machine.
     */
    @Override
    public void onStartWork() {
        // do nothing here
    }

    /**
     * Method called periodically to check whether a TestRequest has to be sent.
     */
    @Override
    public void onTick() {

        // Check for TestRequest conditions
        long unansweredTicks = 6;
        // The job only acts in session state 2. In any other state it simply stays waiting.
        if (mSession.getSessionState() == 2) {
            // Time since the older of the last in and out activities
            long delta = System.currentTimeMillis() - (mSession.getLastInActivity() < mSession.getLastOutActivity() ?
                    mSession.getLastInActivity() : mSession.getLastOutActivity());

            // Idle time is counted from the older of the last incoming and outgoing activity.
            // Example: timeout 30000, last in 10000 ms ago, last out 40000 ms ago, so delta is
            // 40000 and the check passes.
            if (delta > mTestRequestTimeout) {
                // The job's own timer, restarted in onReschedule, must also exceed the timeout.
                // This paces repeated requests even while the session stays idle.
                long timeToNextTick = getTimeInterval(false);
                if (timeToNextTick > mTestRequestTimeout) {// Activate sending of message.
                    String version = mSession.getServerVersion();

                    // A null version, or one starting with "1.", gets no keep-alive. A non-null
                    // version must have at least two characters here.
                    if (version == null || "1.".equals(version.substring(0, 2))) {
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("PDas server does not support 'SessionKeepAlive' feature." +
                                    " PDas server version is " + version);
                        }
                        // Rescheduling restarts the timer, so the check repeats only after another
                        // timeout.
                        setState(JobStateEnum.jobReschedule);
                    } else {
                        mLogger.debug("mUnansweredRequests::" + mUnansweredRequests);

                        // Counts 0 to 5 allow a send. After six requests with no reply, the next
                        // due check closes the session.
                        if (mUnansweredRequests < unansweredTicks) {
                            setState(JobStateEnum.jobReadyToCommunicate);
                        } else {
                            setState(JobStateEnum.jobReschedule);
                            mLogger.debug("Keep Alive forced job rescedule 1");
                            // The job is already marked for reschedule, so it stays queued after
                            // the session is closed.
                            mSession.onClosed();
                            mLogger.debug("Keep Alive forced job rescedule 2");
                        }
                    }
                }
            } else {
                // Any traffic within the timeout counts as liveness and clears the unanswered
                // count, not only replies.
                if (mUnansweredRequests > 0) {
                    mLogger.debug("reset mUnansweredRequests::" + mUnansweredRequests);
                    mUnansweredRequests = 0;
                }
            }
        }
    }
}
