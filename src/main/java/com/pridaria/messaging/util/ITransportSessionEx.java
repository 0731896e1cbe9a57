package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * Transport session that can be bound to an existing server session by its ID, request, response
 * and message indexes.
 */
public interface ITransportSessionEx extends ITransportSession {

  /**
   * Attaches transport session
   * @param sessionId Session ID
   * @param requestId Request ID
   * @param responseId Response ID
   * @param messageIndex Message index
   * @param sequenceIndex Message sequence index
   * @return true if the transport session was attached
   */
  public boolean attach(String sessionId, String requestId, String responseId,
                       String messageIndex, String sequenceIndex) throws GenericException;
}
