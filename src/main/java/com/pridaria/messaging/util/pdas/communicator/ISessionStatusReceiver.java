/*
 * Three updateStatus overloads: a status with text, connection details, or a subscription status
 * with a hint value.
 */
package com.pridaria.messaging.util.pdas.communicator;

public interface ISessionStatusReceiver {
  void updateStatus(int status, String text);
  void updateStatus(String wsAuth, String session, String encryptedConnectionPIN, int socket_port, int socket_port_sslEnabled, boolean socket_reuse );
	void updateStatus(int currentSubscriptionStatus, int hintTTL);
}
