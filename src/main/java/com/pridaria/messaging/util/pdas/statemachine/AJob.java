/*
 * Base job holding a state, priority, channel range, cancel flag and an event that callers block
 * on until the state changes. setState stores the new state under a lock and signals the event
 * with the state's int value, and setCancel signals -2. wait loops on that event until the wanted
 * state arrives, the event reports cancel, or a timeout occurs. getTimeInterval measures
 * wall-clock time since a stored mark, which subclasses use to count their timers down from
 * onTick.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import org.apache.commons.logging.LogFactory;

public abstract class AJob
	implements IJob
{
		private final org.apache.commons.logging.Log mLogger = LogFactory.getLog(AJob.class);

	protected PDasTransportSession mSession;
	protected JobStateEnum mJobState;
	protected PriorityEnum mPriority;
	protected int mCommChannelFirst;
	protected int mCommChannelLast;
	private Event mJobExecWaitEvent;
	private final Object mStateLock = new Object();
	private long mLastTime    = 0;
	private boolean mCancelled  = false;
	
	public AJob(PDasTransportSession session)
	{
		mSession = session;
		mJobState = JobStateEnum.jobWaiting;
		mPriority = PriorityEnum.prioLow;
		mCommChannelFirst = 1;
		mCommChannelLast = -1;
		mJobExecWaitEvent = Event.synchronizeEvent();
	}
	public boolean getCancel()
	{
		return mCancelled;
	}
	public int getCommChannelFirst()
	{
		return mCommChannelFirst;
	}
	public int getCommChannelLast()
	{
		return mCommChannelLast;
	}
	public PriorityEnum getPriority()
	{
		return mPriority;
	}
	public JobStateEnum getState()
	{
		synchronized (mStateLock)
		{
			return mJobState;
		}
	}
	@SuppressWarnings("unused")
	public long getTimeInterval(boolean bSetCurrentToLast)
	{
		long lCurrentTime = System.currentTimeMillis();
		// mLastTime starts at 0, so an unmarked first call returns the whole epoch time, which is
		// why subclasses call getTimeInterval(true) in their constructors. Example: mark at 1000,
		// call at 1250 returns 250 and, with the flag true, moves the mark to 1250.
		long lResuit = lCurrentTime - mLastTime;
		
		if(bSetCurrentToLast)
		{
			mLastTime = lCurrentTime;
		}
		return lResuit;
	}
	public void onCancel()
	{
		mLogger.debug("onCancel() " + this.getRequest());
	}
	public void onDestroy()
	{
		mLogger.debug("onDestroy() " + this.getRequest());
	}
	public void onSendRequest()
	{
		setState(JobStateEnum.jobWaitingForResponse);
	}
	public void setCancel(boolean cancel)
	{
		mCancelled = cancel;
		// -2 wakes up waiters as cancelled
		mJobExecWaitEvent.setEvent(-2);
	}
	public JobStateEnum setState(JobStateEnum state)
	{
		synchronized (mStateLock)
		{
			JobStateEnum old = getState();
			mJobState = state;
			
			if(mLogger.isDebugEnabled())
			{
				String sState = null;
				if(getRequest() != null)
				{
					sState = (getRequest().getMsgType() + " " + getRequest().getValueString("112"));
				}
				mLogger.debug("State Change: " + state.getType() + " " + sState);
			}
			// Threads blocked in wait() get this int value back from waitAll and compare it with
			// their target state.
			mJobExecWaitEvent.setEvent(state.intValue());
			
			return old;
		}
	}
	public boolean wait(JobStateEnum state, long aiTimeoutInMillis, boolean abDestroyOnTimeout)
	{
		int liCurState = mJobState.intValue();
		int liResuit;
		
		while(liCurState != state.intValue())
		{
			liResuit = mJobExecWaitEvent.waitAll(aiTimeoutInMillis);
			// The result of waitAll is -2 after a cancel, -1 after a timeout, or otherwise the int
			// value of the state just set.
			if(liResuit == -2)
			{
				// cancelled
				return false;
			}
				
			else
				if (liResuit == -1)
				{
					// timed out
					synchronized (mStateLock)
					{
						// On timeout the state is checked again under the lock. If the target was
						// reached in the meantime, the result is true. Otherwise the cancel flag
						// is set to abDestroyOnTimeout, which also signals -2 to other waiters,
						// and the result is false.
						if (mJobState != state)
						{
							setCancel(abDestroyOnTimeout);
							return false;
						}
					}
					return true;
				}
			// Any other state keeps the loop going, so a job passing through intermediate states
			// does not end the wait early.
			liCurState = liResuit;
		}
		
		return true;
	}
}
