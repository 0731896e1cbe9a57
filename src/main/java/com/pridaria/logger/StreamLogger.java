/*
 * Background thread that sleeps until Logger calls notifyAll, then removes queued LogMessage
 * entries from the front of the shared vector and prints each with println to its own writer,
 * skipping entries without one.
 */
package com.pridaria.logger;

import java.util.Vector;

public class StreamLogger extends Thread {
	private Vector messages;

	public StreamLogger(Vector messages) {
		this.messages = messages;

		synchronized (this) {
			start();
		}
	}

	private void log() {
		while (messages.size() > 0) {
			LogMessage logMessage = (LogMessage) messages.remove(0);

			if (logMessage.getPrintWriter() != null) {
				logMessage.getPrintWriter().println(logMessage.getMessage());
			}
		}
	}

	public void run() {

		// An interrupt only triggers an early drain; ThreadDeath is rethrown to end the thread,
		// and any other error is printed while the loop goes on.
		while (true) {
			try {
				try {
					synchronized (this) {
						wait();
					}
				} catch (InterruptedException ie) {
				}

				log();
			} catch (ThreadDeath t) {
				if (t != null) {
					throw t;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
