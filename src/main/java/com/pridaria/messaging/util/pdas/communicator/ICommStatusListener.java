/*
 * Callbacks that Communicator fires around opening, closing, each batch's send and receive, and
 * errors.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.GenericException;

public interface ICommStatusListener {
  void onOpening();
  void onOpened();
  void onClosing();
  void onClosed();
  void onSending();
  void onSent();
  void onReceiving();
  void onReceived();
  void onError(GenericException error);
}
