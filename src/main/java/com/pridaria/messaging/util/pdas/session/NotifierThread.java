package com.pridaria.messaging.util.pdas.session;

/**
 * Interrupting also ends the dispatch loop: it clears mRun and raises -2 so a blocked waitAll
 * returns.
 */
class NotifierThread extends Thread {

	private final PDasSessionAdapter adapter;
	
	public NotifierThread(PDasSessionAdapter adapter, Runnable target) {
		super(target);
		this.adapter = adapter;
	}

	// Stops the dispatch loop and wakes it with the quit event (-2)
	@Override
	public void interrupt() {
		super.interrupt();
		adapter.mRun = false;
		adapter.mQueueNotifier.setEvent(-2);
	}
}
