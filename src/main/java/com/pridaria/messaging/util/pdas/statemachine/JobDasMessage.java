/*
 * Polling job that periodically requests broadcast, message and mail data from the server. While
 * the session state is 2, onTick counts mPullTimer down by elapsed time and switches to
 * jobReadyToCommunicate at zero or below. onStartCommunication then builds a U54 request with a
 * fresh request ID and the session's current broadcast, message and mail IDs. onAcceptResponse
 * handles a matching U60 reply by updating the pull timer and the session's IDs, then hands the
 * reply to the session. onFinishCommunication moves to jobReschedule, and onReschedule returns to
 * jobWaiting.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;
import com.pridaria.util.Util;

import java.util.StringTokenizer;

import org.apache.commons.logging.LogFactory;

public class JobDasMessage extends AJob
{

	private final org.apache.commons.logging.Log mLogger = LogFactory.getLog(JobDasMessage.class);
	
	/**
	 * These constants serve both as the only communication channel number used and as indices into
	 * the sub-ID array parsed from replies.
	 */
	public static final int IBRCAST_ID = 0;
	public static final int IMSG_ID = 1;
	public static final int IMAIL_ID = 2;
	protected IMessage mRequestMsg;
	protected String mRequestID;
	protected long mPullTimer;
	protected long mPullingInterval;
	protected long mPullSticking;
	
	public JobDasMessage(PDasTransportSession session, long aiPullingInterval, long aiPullSticking)
	{
		super(session);
		
		mPullingInterval = aiPullingInterval;
		mPullSticking = aiPullSticking;
		mCommChannelFirst = IBRCAST_ID;
		mCommChannelLast = IBRCAST_ID;
		// The first poll happens one full interval after construction.
		mPullTimer = mPullingInterval;
		mRequestID = null;
		mRequestMsg = null;
		// Sets the time mark so that the first onTick measures elapsed time from construction.
		getTimeInterval(true);
	}

	public void force(long aiPullTimer)
	{
		// The countdown can only be shortened. Example: with a timer of 5000, force(1000) makes it
		// 1000, while force(8000) leaves it at 5000.
		if(aiPullTimer < mPullTimer)
			mPullTimer = aiPullTimer;
	}
	public IMessage getRequest()
	{
		return mRequestMsg;
	}
	public boolean onAcceptResponse(IMessage aRes, String requestID)
	{
		if(requestID != null && mRequestID.equalsIgnoreCase( requestID))
		{
			String lSMSGType = aRes.getValueString("35");
			if((lSMSGType != null))
				if(lSMSGType.equals("U60"))
				{
					String lSTimer = aRes.getValueString("9011");
					
					if(lSTimer != null)
					{
						// The value in tag 9011 replaces the countdown directly. Integer.parseInt
						// throws NumberFormatException on non-numeric text. A negative value is
						// refilled later in onReschedule.
						mPullTimer = Integer.parseInt(lSTimer);
					}
					String lSurl = aRes.getValueString("58");
					if(lSurl == null) return true;
					// Tag 58 holds newline-separated entries. Only the first entry is used,
					// because the loop stops once liCurPos reaches 1.
					StringTokenizer parser = new StringTokenizer(lSurl, "\n");
					
					if(parser.countTokens() == 0) return true;
					int liCurPos = 0;
					
					while(parser.hasMoreTokens() && liCurPos < 1)
					{
						String lSEntityType = parser.nextToken().trim();
						// A one-character token is treated as a prefix line, and the following
						// token is parsed instead. Example: "B\nx;y;10;20;30" parses
						// "x;y;10;20;30".
						if(lSEntityType.length() == 1)
						{
							if(!parser.hasMoreTokens()) return true;
							lSEntityType = parser.nextToken();
						}
						if(liCurPos == IBRCAST_ID)
						{
							String[] lArstrFields = Util.splitToArray(lSEntityType, ";");
							if(lArstrFields.length == 0) return true;
							mSession.onReceiving(IBRCAST_ID);
							// broadcast, message and mail ids are the 3rd to 5th fields
							String[] lAstrSubIDs = new String[3];
							// Example: "x;y;10;20;30" gives broadcast 10, message 20 and mail 30.
							// With only four fields the mail ID stays null and is still passed to
							// setMailID.
							if(lArstrFields.length > 2) lAstrSubIDs[IBRCAST_ID] = lArstrFields[2];
							if(lArstrFields.length > 3) lAstrSubIDs[IMSG_ID] = lArstrFields[3];
							if(lArstrFields.length > 4) lAstrSubIDs[IMAIL_ID] = lArstrFields[4];
							String lSBrcId = lAstrSubIDs[JobDasMessage.IBRCAST_ID];
							
							// Without both a broadcast and a message ID the method returns early,
							// so onReceived and receiveMessage are skipped for this reply.
							if((lSBrcId == null) || (lAstrSubIDs[IMSG_ID] == null))
							{
								return true;
							}
							mSession.setBrcastID(lSBrcId);
							mSession.setMsgID(lAstrSubIDs[IMSG_ID]);
							mSession.setMailID(lAstrSubIDs[IMAIL_ID]);
						}
						liCurPos ++;
					}
					mSession.onReceived(IBRCAST_ID);
				}
				else
				{
					// A non-U60 reply with a matching ID is only logged and is still forwarded
					// below.
					mLogger.debug("JobDasMessage::!!! Not a DASMESSAGE");
				}
			mSession.receiveMessage(aRes);
			return true;
		}
		return false;
	}
	public void onError(GenericException aExc)
	{		//nothing to do
	}
	public void onFinishCommunication()
	{
		mLogger.debug("onFinishCommunication()");
		setState(JobStateEnum.jobReschedule);
	}
	public void onReschedule()
	{
		mLogger.debug("onReschedule()");
		// Only a negative timer is refilled. A timer at exactly zero is kept and fires again on
		// the next connected tick.
		if(mPullTimer < 0) mPullTimer = mPullingInterval;
		setState(JobStateEnum.jobWaiting);
	}
	public void onStartCommunication()
	{
		mLogger.debug("JobDasMessage::onStartCommunication() start");
		
		mRequestID = mSession.getNextRequestID();
		mRequestMsg = mSession.getMessageFactory().createMessage(mSession.getSessionID(), "U54");
		mRequestMsg.setSessionID(mSession.getSessionID());
		mRequestMsg.setValue("336", mSession.getTradingSessionID());
		mRequestMsg.setValue("625", mSession.getTradingSessionSubID());
		mRequestMsg.setValue("112", mRequestID);
		mRequestMsg.setValue("9028", "0");
		// WaitTime is added only for a positive sticking value, while the TimeOut group below is
		// always sent.
		if(mPullSticking > 0L)
		{
			mRequestMsg.setValue("WaitTime", mPullSticking);
		}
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
		lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		lIFieldGroup.setValue("9017", "MessageFlags");
		// The connection's message flags are sent as a decimal string.
		lIFieldGroup.setValue("9018", Long.toString(mSession.getConParams().mlMsgFlags));
		lIFieldGroupList.put(lIFieldGroup);
		
		// The POLL_INSTRUMENT group is added only when that session parameter is non-empty.
		String sPollInstrument = mSession.getParameter("POLL_INSTRUMENT");
		if(sPollInstrument != null && sPollInstrument.length() > 0) {
			mLogger.debug("POLL_INSTRUMENT = " + sPollInstrument);
			lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
			lIFieldGroup.setValue("9017", "POLL_INSTRUMENT");
			lIFieldGroup.setValue("9018", sPollInstrument);
			lIFieldGroupList.put(lIFieldGroup);
		}
		
		lIFieldGroup = mSession.getMessageFactory().createFieldGroup();
		lIFieldGroup.setValue("9017", "TimeOut");
		lIFieldGroup.setValue("9018", mPullSticking);
		lIFieldGroupList.put(lIFieldGroup);
		mRequestMsg.setValue("9016", lIFieldGroupList);
		mLogger.debug("JobDasMessage::onStartCommunication() finish");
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
			// When the state is not 2 the mark is not moved, so a disconnected period is
			// subtracted in full on the first connected tick.
			mPullTimer -= getTimeInterval(true);
			if(mPullTimer <= 0L)
			{
				setState(JobStateEnum.jobReadyToCommunicate);
			}
		}
	}
}
