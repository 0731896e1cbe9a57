/*
 * Contract for a job: accessors for state, priority, request and channel range, plus lifecycle
 * callbacks for starting work or communication, finishing, rescheduling, ticking, errors, cancel
 * and destroy. onAcceptResponse claims a response by request ID, and wait blocks until a given
 * state is reached.
 */
package com.pridaria.messaging.util.pdas.statemachine;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;

public abstract interface IJob
{
	public abstract boolean getCancel();
	public abstract int getCommChannelFirst();
	public abstract int getCommChannelLast();
	public abstract PriorityEnum getPriority();
	public abstract IMessage getRequest();
	public abstract JobStateEnum getState();
	public abstract boolean onAcceptResponse(IMessage aRes, String requestID);
	public abstract void onCancel();
	public abstract void onDestroy();
	public abstract void onError(GenericException aExc);
	public abstract void onFinishCommunication();
	public abstract void onReschedule();
	public abstract void onSendRequest();
	public abstract void onStartCommunication();
	public abstract void onStartWork();
	public abstract void onTick();
	public abstract void setCancel(boolean cancel);
	public abstract JobStateEnum setState(JobStateEnum state);
	public abstract boolean wait(JobStateEnum state, long aiTimeouInMillis, boolean abDestroyOnTimeout);
}
