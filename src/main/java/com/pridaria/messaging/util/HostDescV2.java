/*
 * Adds error reporting and session descriptions to host lookup. The constructor reads err_code and
 * err_message from the list's attributes, and get also throws for a found host that carries those
 * attributes. retrieveSessionDescriptions turns each complete host element into a
 * TradingSessionDesc with its PIN and error details.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.TradingSessionDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HostDescV2 extends HostDesc  {
  
  /**
   * Code used when the list's err_code is the text AUTH_ERR.
   */
  protected static final int AUTH_ERROR = 3000;
  
  private String mMainHost;
  private int mErrorCode;
  private String mErrorMessage;

  public HostDescV2(HostList hostList, String mainHost) {
    super(hostList);
    mMainHost = mainHost;
    initErrorFromHostList();
  }
  
  private void initErrorFromHostList() {
    // With neither attribute set, the code stays 0 and the message null; with only a message, the
    // code is -1. A non-numeric err_code other than AUTH_ERR makes the constructor throw
    // NumberFormatException.
    String errorCodeStr = mHostList.getAttribute("err_code");
    String errorMessage = mHostList.getAttribute("err_message");
    if (errorCodeStr != null || errorMessage != null) {
      mErrorCode = -1;
      if (errorCodeStr != null && "AUTH_ERR".equals(errorCodeStr)) {
        mErrorCode = AUTH_ERROR;
      }
      else if (errorCodeStr != null) {
        mErrorCode = Integer.parseInt(errorCodeStr);
      }
      mErrorMessage = (errorMessage == null) ? null : errorMessage;
    }
  }
  
  /**
   * @param hostName
   * @return HostElement
   * @throws GenericException
   */
  public HostElement get(String hostName) throws GenericException {
    // The base check runs first, so an inactive host throws with its inactive text before the
    // error attributes are read.
    HostElement ret = super.get(hostName);
    if (ret != null) {
      String errorCodeStr = ret.getAttribute("err_code");
      String errorMessage = ret.getAttribute("err_message");
      if (errorCodeStr != null || errorMessage != null) {
        // A missing code becomes -1. err_code 5 with err_message x gives Error Code: 5: x, and a
        // missing message prints as null.
        int errCode = (errorCodeStr != null) ? Integer.parseInt(errorCodeStr) : -1;
        throw new GenericException("Error Code: " + errCode + ": " + errorMessage);
      }
    }
    return ret;
  }
  
  public int getErrorCode() {
    return mErrorCode;
  }
  
  public String getErrorMessage() {
    return mErrorMessage;
  }
  
  public String getMainHost() {
    return mMainHost;
  }
  
  public TradingSessionDesc[] retrieveSessionDescriptions() {
    List sessionDescriptions = new ArrayList();
    
    Vector hostElements = mHostList.getHosts();
    if (hostElements != null && hostElements.size() > 0) {
      for (int i = 0; i < hostElements.size(); i++) {
        HostElement element = (HostElement) hostElements.get(i);
        String terminalName = element.getName();
        String subID = element.getAttribute("subid");
        String sessionID = element.getAttribute("id");
        String description = element.getAttribute("description");
        String pinRequired = element.getAttribute("pin");
        String errorCodeStr = element.getAttribute("err_code");
        String errorMessage = element.getAttribute("err_message");
        // Hosts missing name, subid or id are skipped; the rest are listed in the host list's
        // order.
        if (terminalName != null && subID != null && sessionID != null) {
          TradingSessionDesc sessionDesc = new TradingSessionDesc(subID, sessionID,
                                            terminalName, description);
          sessionDescriptions.add(sessionDesc);
          // PIN_REQUIRED is set only for Y, in either case.
          if (pinRequired != null && "Y".equalsIgnoreCase(pinRequired)) {
            sessionDesc.setProperty("PIN_REQUIRED", pinRequired); 
          }
          if (errorCodeStr != null || errorMessage != null) {
            // An error message alone sets code -1, as in get.
            sessionDesc.setErrorCode((errorCodeStr != null) ? Integer.parseInt(errorCodeStr) : -1);
            sessionDesc.setErrorMessage(errorMessage);
          }
        }
      }
    }
    
    return (TradingSessionDesc[]) sessionDescriptions.toArray(
                                    new TradingSessionDesc[sessionDescriptions.size()]);
  }

}
