/*
 * Adds a session ID, trading session IDs and a session state to the message params. Only the state
 * is guarded, by mStateLock. setSessionState swaps in a new state and returns the one it replaced;
 * for example, with state 1, setSessionState(2) returns 1. New objects start in sessionEmpty.
 */
package com.pridaria.messaging.util.pdas.session;

public class SessionParams extends DasMessageParams {

	protected String mSessionID;
	protected int mState = SessionState.sessionEmpty;
	protected String mTradingSessionID;
	protected String mTradingSessionSubID;

	private final Object mStateLock = new Object();

	public SessionParams() {
		super();
	}
	
	public String getSessionID() {
		return mSessionID;
	}

	public int getSessionState() {
		synchronized (mStateLock) {
			return mState;
		}
	}

	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	public void setSessionID(String value) {
		// A null value leaves the ID null.
		mSessionID = null;
		if (value != null) {
			mSessionID = value;
		}
	}

	public int setSessionState(int aState) {
		synchronized (mStateLock) {
			int res = mState;
			mState = aState;
			return res;
		}
	}

	public void setTradingSessionID(String value) {
		mTradingSessionID = value;
	}

	public void setTradingSessionSubID(String value) {
		mTradingSessionSubID = value;
	}
}
