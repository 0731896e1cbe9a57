package com.veldefen.aidl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for IAB related broadcasts. Simply forwards to the callback
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Called once per received broadcast; the intent itself is not passed on.
	 */
	public interface ReceiveListener {
		void onReceived();
	}

	private ReceiveListener listener;

	@Override
    public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving while no listener is set are ignored.
		if (listener != null) {
			listener.onReceived();
		}
    }
}
