/*
 * Pairs trading hosts with price hosts during host lookup. Only hosts of type trading yield
 * session descriptions, which also carry their price_terminal and S attributes.
 * getPriceChannelSessionDesc resolves a trading host's price_terminal to a separate host entry of
 * type price.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.TradingSessionDesc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HostDescV3 extends HostDescV2 {
  
  public HostDescV3(HostList hostList, String mainHost) {
    super(hostList, mainHost);
  }

  public TradingSessionDesc getPriceChannelSessionDesc(String hostName) {
    // Returns null unless the named host is a trading host whose price_terminal names a host of
    // type price.
    TradingSessionDesc sessionDesc = null;

    HostElement host = mHostList.getHost(hostName);
    if (host != null && "trading".equals(host.getHostType())) {
    	String priceTerminalName = host.getPriceChannelHostName();
    	if (priceTerminalName != null) 
    	{
    		HostElement priceHost = mHostList.getHost(priceTerminalName);
    		if (priceHost != null && priceHost.getHostType().equals("price")) {
    			// Terminal name and sub ID come from the price host; session ID and description
    			// come from the trading host.
    			String terminalName = priceHost.getName();
    			String subID = priceHost.getAttribute("subid");
    			String sessionID = host.getAttribute("id");
    			String description = host.getAttribute("description");
    			
    			// A missing subid falls back to the price terminal's name, and a missing id falls
    			// back to a fixed default session ID.
    			if (subID == null) subID = terminalName;
    			if (sessionID == null) sessionID = "FXCM";
    			sessionDesc = new TradingSessionDesc(subID, sessionID, terminalName, description);
    		}
    	}
    }
    return sessionDesc;
  }
  
  public TradingSessionDesc[] retrieveSessionDescriptions() {
    List sessionDescriptions = new ArrayList();
    
    Vector hostElements = mHostList.getHosts();
    if (hostElements != null && hostElements.size() > 0) {
      for (int i = 0; i < hostElements.size(); i++) {
        HostElement element = (HostElement) hostElements.get(i);
        String hostType = element.getHostType();
        // Price hosts and hosts without a type are left out.
        if (!"trading".equals(hostType)) {
          continue;
        }
        String terminalName = element.getName();
        String subID = element.getAttribute("subid");
        String sessionID = element.getAttribute("id");
        String description = element.getAttribute("description");
        String pinRequired = element.getAttribute("pin");
        String errorCodeStr = element.getAttribute("err_code");
        String errorMessage = element.getAttribute("err_message");
        String priceTerminal = element.getAttribute("price_terminal");
        String switcher = element.getAttribute("S");
        // Same completeness rule as HostDescV2: name, subid and id must all be present.
        if (terminalName != null && subID != null && sessionID != null) {
          TradingSessionDesc sessionDesc = new TradingSessionDesc(subID, sessionID,
                                              terminalName, description);
          sessionDescriptions.add(sessionDesc);
          if (pinRequired != null && "Y".equalsIgnoreCase(pinRequired)) {
            sessionDesc.setProperty("PIN_REQUIRED", pinRequired); 
          }
          if (errorCodeStr != null || errorMessage != null) {
            sessionDesc.setErrorCode((errorCodeStr != null) ? Integer.parseInt(errorCodeStr) : -1);
            sessionDesc.setErrorMessage(errorMessage);
          }
          // The price terminal name and the S attribute are passed on as properties only when
          // present.
          if (priceTerminal != null) {
            sessionDesc.setProperty("PRICE_TERMINAL", priceTerminal);
          }
          if (switcher != null) {
            sessionDesc.setProperty("S", switcher);
          }
        }
      }
    }
    
    return (TradingSessionDesc[]) sessionDescriptions.toArray(
                                    new TradingSessionDesc[sessionDescriptions.size()]);
  }

}
