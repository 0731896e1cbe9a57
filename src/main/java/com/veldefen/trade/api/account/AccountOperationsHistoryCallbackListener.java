/*
 * Callback for a request for account operations history. It receives either the list of entries or
 * an error reason together with the request's session id.
 */
package com.veldefen.trade.api.account;

import com.veldefen.trade.api.notification.RequestErrorReason;

import java.util.List;

public interface AccountOperationsHistoryCallbackListener {
    void accountOperationsHistoryReceived(List<AccountOperationsHistoryWrapper> incomingOperations);
    void errorReceived(RequestErrorReason errorReason, String sessionId);
}
