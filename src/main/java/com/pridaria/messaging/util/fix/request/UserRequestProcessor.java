package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a User Request (BE) into an FXCM command: a password change (UserRequestType 3) into CHANGE_PASSWORD,
 * a status request (4) into GET_CHECK_SESSION; logon and logoff (1, 2) go to the server as they are. The
 * request's own parameters go along.
 */
public class UserRequestProcessor extends ARequestProcessor {

  /** FIX UserRequestType: change password for user */
  private static final int CHANGE_PASSWORD = 3;
  /** FIX UserRequestType: request individual user status */
  private static final int USER_STATUS = 4;

  public UserRequestProcessor(ISessionStrategy session) {
    super(session);
  }

  public void process(ITransportable msg) throws GenericException {
    final UserRequest request = (UserRequest) msg;
    final Map params = new HashMap();
    if (request.getParams() != null) {
      params.putAll(request.getParams());
    }
    switch (request.getUserRequestType()) {
      case CHANGE_PASSWORD:
        params.put("LoginID", toStringSafe(request.getUsername(), "No user name specified"));
        params.put("OldPassword", toStringSafe(request.getPassword(), "No password specified"));
        params.put("NewPassword", toStringSafe(request.getNewPassword(), "No new password specified"));
        request(FXCMCommandType.CHANGE_PASSWORD, params, request.getRequestID());
        break;
      case USER_STATUS:
        request(FXCMCommandType.GET_CHECK_SESSION, params, request.getRequestID());
        break;
      default:
        mSession.sendToServer(request);
        break;
    }
  }
}
