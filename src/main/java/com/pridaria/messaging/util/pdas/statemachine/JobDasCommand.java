/*
 * Wraps one command message as a job. The constructor copies the message through the session's
 * factory, reads its request ID (tag 112) and command ID (tag 9028), stamps the session's trading
 * session ID and sub ID, and picks the start state. A sent command's response is claimed by
 * request ID and passed to the session, while command 37 is answered in onStartWork with a built
 * U55 message. onError and onCancel build a U52 error message for the session. Finishing, local
 * work and cancel each end in jobDestroy.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.LogFactory;

public class JobDasCommand extends AJob
{
	private final org.apache.commons.logging.Log mLogger = LogFactory.getLog(JobDasCommand.class);
	
	private IMessage mRequestMsg;
	private String mRequestID;
	private int mFXCMCommandID;
	
	public JobDasCommand(PDasTransportSession session, IMessage aFXCMCommand)
	{
		super(session);
		
		 mRequestMsg = session.getMessageFactory().createMessage(aFXCMCommand);
		 mRequestID = mRequestMsg.getValueString("112");
		 mFXCMCommandID = mRequestMsg.getValueInt("9028");
		 
		 mRequestMsg.setValue("336", mSession.getTradingSessionID());
		 mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
		 
		 // command 37 is answered locally without communication
		 if (mFXCMCommandID == 37)
		 {
			 setState(JobStateEnum.jobReadyToWork);
		 }
		 else
		 {
			 setState(JobStateEnum.jobReadyToCommunicate);
		 }
		if(mLogger.isDebugEnabled()) mLogger.debug("JobDasCommand Request: \n" + mRequestMsg);
	}
	public int getCommandID()
	{
		return mFXCMCommandID;
	}
	public IMessage getRequest()
	{
		return mRequestMsg;
	}
	public boolean onAcceptResponse(IMessage aRes, String requestID)
	{
		// The match is exact and case-sensitive against the ID read at construction. A null ID is
		// never accepted.
		if(requestID != null && requestID.equals(mRequestID))
		{
			if(mLogger.isDebugEnabled()) mLogger.debug("JobDasCommand Response: \n" + aRes);
			mSession.receiveMessage(aRes);
			return true;
		}
		return false;
	}
	public void onCancel()
	{
		// onError runs before the state changes, because its guard looks at the current state.
		onError(new GenericException("0001: Request cancelled"));
		setState(JobStateEnum.jobDestroy);
	}
	public void onError(GenericException aExc)
	{
		// No error message is built once the state's int value exceeds that of
		// jobWaitingForResponse.
		if (getState().intValue() > JobStateEnum.jobWaitingForResponse.intValue()) return;
		IMessageFactory messageFactory = mSession.getMessageFactory();
		IMessage lIMsg = messageFactory.createMessage(mSession.getSessionID(), "U52");
		
		lIMsg.setValue("336", mSession.getTradingSessionID());
		lIMsg.setValue("625", mSession.getTradingSessionSubID());
		lIMsg.setValue("112", mRequestMsg.getValueString("112"));
		lIMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
		// When the request carries tag 262, its value is echoed back in a field group keyed
		// LIST_ID.
		if(mRequestMsg.getValueString("262") != null)
		{
			IFieldGroupList lIFieldGroupList = messageFactory.createFieldGroupList();
			IFieldGroup lIFieldGroup = messageFactory.createFieldGroup();
			
			lIFieldGroup.setValue("9017", "LIST_ID");
			lIFieldGroup.setValue("9018", mRequestMsg.getValueString("262"));
			lIFieldGroupList.put(lIFieldGroup);
			lIMsg.setValue("9016", lIFieldGroupList);
		}
		// Tag 9025 is set to -1, and the exception text goes into both tag 58 and tag 9029.
		lIMsg.setValue("9025", -1);
		lIMsg.setValue("58", aExc.getMessage());
		lIMsg.setValue("9029", aExc.getMessage());
		mSession.receiveMessage(lIMsg);
	}
	public void onFinishCommunication()
	{
		if(mSession != null)
		{
			mSession.force();
		}
		setState(JobStateEnum.jobDestroy);
	}
	public void onReschedule()
	{
		//nothing to do
	}
	public void onStartCommunication()
	{
		mSession.setLastOutActivity(System.currentTimeMillis());
	}
	public void onStartWork()
	{
		IMessageFactory messageFactory = mSession.getMessageFactory();
		IMessage lIMsg = messageFactory.createMessage(mSession.getSessionID(), "U55");
		
		lIMsg.setValue("336", mSession.getTradingSessionID());
		lIMsg.setValue("625", mSession.getTradingSessionSubID());
		lIMsg.setValue("112", mRequestMsg.getValueString("112"));
		lIMsg.setValue("9028", mRequestMsg.getValueInt("9028"));
		IFieldGroupList lIFieldGroupList = mSession.getMessageFactory().createFieldGroupList();
		IFieldGroup lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		
		lIFieldGroup.setValue("9017", "DAS");
		// The reply holds a single field group keyed DAS with the value "0\n". The job then goes
		// straight to jobDestroy without any communication.
		lIFieldGroup.setValue("9018", "0\n");
		lIFieldGroupList.put(lIFieldGroup);
		lIMsg.setValue("9016", lIFieldGroupList);
		mSession.receiveMessage(lIMsg);
		setState(JobStateEnum.jobDestroy);
	}
	public void onTick()
	{
		//nothing to do
	}
}
