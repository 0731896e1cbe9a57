/*
 * Base for request processors, which turn client messages into `FXCMRequest` commands sent through
 * a shared `ISessionStrategy`. The guard helpers throw `GenericException` with the caller's text
 * when a value is zero or null. `buildFXCMRequest` stamps the session IDs, the request ID and the
 * standard parameters, and `request` builds and sends in one step. Subclasses supply `process`.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.util.logging.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Abstract Request Processor: contains some convenience shared resources.
 *
 */
public abstract class ARequestProcessor implements IProcessor {

  protected final Log mLogger = Utils.getLog(this);


  /**
   * Zero counts as missing: 5 returns "5", 0 throws with `err`, and negative values pass.
   */
  public String toStringSafe(long value, String err) throws GenericException {
    if (value == 0) {
      throw new GenericException(err);
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * Both 0.0 and -0.0 equal 0, so both throw; NaN passes and becomes "NaN".
   */
  public String toStringSafe(double value, String err) throws GenericException {
    if (value == 0) {
      throw new GenericException(err);
    } else {
      return String.valueOf(value);
    }
  }

  public String toStringSafe(String value, String err) throws GenericException {
    if (value == null) {
      throw new GenericException(err);
    } else {
      return value;
    }
  }

  public ARequestProcessor(ISessionStrategy session) {
    super();
    mSession = session;
  }

  public String avoidNull(String s) {
    return (s == null) ? "" : s;
  }

  /**
   * Build the FXCMRequest message
   * 
   * @param cmdType
   * @param params
   * @param requestID
   * @return FXCMRequest
   */
  public FXCMRequest buildFXCMRequest(FXCMCommandType cmdType, Map params, String requestID)
      throws GenericException {
    final FXCMRequest request = new FXCMRequest();
    String qid;
    // A null `requestID` takes the session's next ID, and the same `qid` goes into both
    // `TestReqID` and the `QID` parameter.
    qid = (requestID == null) ? mSession.getNextRequestID() : requestID;

    request.setTradingSessionID(mSession.getTradingSessionID());
    request.setTradingSessionSubID(mSession.getTradingSessionSubID());
    request.setTestReqID(qid);
    request.setFXCMCommandID(cmdType.getType());
    // The caller's map is copied, not changed; a `Hashtable` rejects null keys and values, so a
    // null entry in `params` throws `NullPointerException` here.
    final Hashtable params2 = new Hashtable();
    if (params != null)
      params2.putAll(params);
    // The standard entries are put after the caller's, so they overwrite any caller values under
    // `SID`, `TraderID` or `QID`.
    params2.put("SID", mSession.getSessionID());
    // user kind 24: dealer
    if (mSession.getUserKind() != 24) {
      params2.put("TraderID", String.valueOf(mSession.getUserID()));
    }
    params2.put("QID", qid);
    request.setParams(params2);

    if (mLogger.isDebugEnabled()) {
      final StringBuffer debugSb = new StringBuffer();
      debugSb.append("RequestID = ").append(qid);
      debugSb.append("; FXCMCommand = ").append(cmdType);
      debugSb.append("; Params=").append(params2);
      mLogger.debug(debugSb.toString());
    }

    return request;
  }

  public void request(FXCMCommandType cmdType, Map params, String requestID)
      throws GenericException {
    final FXCMRequest request = buildFXCMRequest(cmdType, params, requestID);
    mSession.sendToServer(request);
  }

  /**
   * @param quantity
   * @param symID
   * @return The FXCM Quantity String (lots)
   */
  public String toQuantityStringSafe(double quantity, int symID, String err)
      throws GenericException {
    // The session parser converts the absolute amount into lots for that symbol; a result of zero
    // lots throws with `err`.
    long l = mSession.getParser().absoluteToLots(quantity, symID);
    if (l == 0) throw new GenericException(err);
    return String.valueOf(l);
  }

  /*
   * data members
   * 
   */

  /** session strategy interface */
  protected final ISessionStrategy mSession;
}
