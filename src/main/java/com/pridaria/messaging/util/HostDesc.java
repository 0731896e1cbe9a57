/*
 * Wraps a parsed host list and looks up hosts by name, refusing any host whose status is not
 * active.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.TradingSessionDesc;

public class HostDesc { 
 
 
  protected HostList mHostList; 
 
   
  public HostDesc(HostList hostList) { 
    mHostList = hostList; 
  } 
   
  /** 
   * @param hostName 
   * @return HostElement 
   * @throws GenericException 
   */ 
  public HostElement get(String hostName) throws GenericException { 
    // Returns null when there is no list or no host of that name. A found host whose status is
    // anything but active, including a missing status, throws with its inactive_text.
    HostElement ret = null; 
    if (mHostList != null) { 
      ret = mHostList.getHost(hostName); 
      if (ret != null) { 
        if (!"active".equals(ret.getStatus())) { 
          throw new GenericException(ret.getInactiveText());
        } 
      } 
    } 
    return ret; 
  } 
   
  public OpentokenElement getOpentoken() { 
    return mHostList.getOpentoken(); 
  } 
   
  public TradingSessionDesc[] retrieveSessionDescriptions() { 
    // This base class reports no session descriptions; HostDescV2 and HostDescV3 build them.
    return null; 
  } 

}
