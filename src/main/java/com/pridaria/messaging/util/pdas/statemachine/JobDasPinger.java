/*
 * Keep-alive job that sends a U54 request with command ID 37 after mPingTimeout milliseconds of
 * counted time. While the session state is 2, onTick subtracts elapsed time and moves to
 * jobReadyToCommunicate at zero or below. onStartCommunication builds the request with a fresh
 * request ID and the session's broadcast, message and mail IDs, and records outgoing activity. A
 * matching response is only acknowledged, not forwarded. onFinishCommunication refills the timer
 * and goes through jobReschedule back to jobWaiting.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.LogFactory;

public class JobDasPinger extends AJob
{
	private final org.apache.commons.logging.Log mLogger = LogFactory.getLog(JobDasPinger.class);
	
	protected IMessage mRequestMsg;
	protected String mRequestID;
	protected long mPingTimer;
	protected long mPingTimeout;
	public JobDasPinger(PDasTransportSession session, long aiPingTimeout)
	{
		super(session);
		mPingTimeout = aiPingTimeout;
		mPingTimer = mPingTimeout;
		mRequestID = null;
		mRequestMsg = null;
		// Sets the time mark so that the first onTick measures elapsed time from construction.
		getTimeInterval(true);
		
	}
	public IMessage getRequest()
	{
		return mRequestMsg;
	}
	public boolean onAcceptResponse(IMessage aRes, String requestID)
	{
		mLogger.debug("onAcceptResponse()");
		// The response is claimed only by a case-insensitive request ID match, and its content is
		// discarded.
		if(requestID != null && mRequestID.equalsIgnoreCase( requestID))
		{
			return true;
		}
		return false;
	}
	public void onError(GenericException aExc)
	{
		//nothing to do
	}
	public void onFinishCommunication()
	{
		mLogger.debug("onFinishCommunication()");
		// Example: a timeout of 30000 means the next ping follows 30000 ms of counted time after
		// this finish.
		mPingTimer = mPingTimeout;
		setState(JobStateEnum.jobReschedule);
	}
	public void onReschedule()
	{
		mLogger.debug("onReschedule()");
		setState(JobStateEnum.jobWaiting);
	}
	public void onStartCommunication()
	{
		mLogger.debug("onStartCommunication() start");
		mRequestID = mSession.getNextRequestID();
		mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "U54");
		mRequestMsg.setSessionID(mSession.getSessionID());
		mRequestMsg.setValue("336", mSession.getTradingSessionID());
		mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
		mRequestMsg.setValue("112", mRequestID);
		mRequestMsg.setValue("9028", "37");
		IFieldGroupList lIFieldGroupList = mSession.getMessageFactory().createFieldGroupList();
		IFieldGroup lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		lIFieldGroup.setValue("9017", "BrcastID");
		lIFieldGroup.setValue("9018", mSession.getBrcastID());
		lIFieldGroupList.put(lIFieldGroup);
		lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		lIFieldGroup.setValue("9017", "MsgID");
		lIFieldGroup.setValue("9018", mSession.getMsgID());
		lIFieldGroupList.put(lIFieldGroup);
		lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		lIFieldGroup.setValue("9017", "MailID");
		lIFieldGroup.setValue("9018", mSession.getMailID());
		lIFieldGroupList.put(lIFieldGroup);
		mRequestMsg.setValue("9016", lIFieldGroupList);
		// The send time is recorded as the session's last outgoing activity.
		mSession.setLastOutActivity(System.currentTimeMillis());
		mLogger.debug("onStartCommunication() finish");
	}
	public void onStartWork()
	{
		//nothing to do		
	}
	public void onTick()
	{
		// session state 2: connected
		if(mSession.getSessionState() == 2)
		{
			// When the state is not 2 the mark is not moved, so time spent disconnected is
			// subtracted in full on the first connected tick.
			mPingTimer = mPingTimer - getTimeInterval(true);
			if(mPingTimer <= 0L)
			{
				mLogger.debug("onTick()");
				setState(JobStateEnum.jobReadyToCommunicate);
			}
		}
	}	
}
