package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.web.HttpContentGetter;
import com.pridaria.messaging.util.web.HttpParameter;
import com.pridaria.util.logging.Utils;

import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Reads descriptor from given HOST.
 *
 */
public class HostReader {

  /**
   * Logger for fetch failures and, at debug level, the raw descriptor text.
   */
  private final Log mLogger;

  private HttpContentGetter mGetter;

  /**
   * Constructor
   */
    public HostReader() {
        mLogger = Utils.getLog(HostReader.class);
        mGetter = new HttpContentGetter();
    }

    /**
     * Sets proxy parameters
     * @param host proxy host
     * @param port proxy port number
     * @param eid user id
     * @param password password
     * @param b HTTP 1.1 version of the protocol (not used)
     */
    public void setProxyParameters(String host, int port, String eid, String password, boolean b) {
        mGetter.setProxyServer(host, port);
        mGetter.setBasicProxyAuth(eid, password);
    }

  /**
   * Reads descriptor from HOST.
   *
   * @param host HOST as URL string
   * @param pid PID, Personal ID
   * @param sid Session ID (for example EUR)
   * @param station station name
   * @return HostDesc object
   * @throws com.pridaria.GenericException if the content is empty
   */
  public HostDesc read(String host, String pid, String sid, String station)
      throws GenericException {
    // A null host yields null instead of an exception, so callers must check the result.
    if (host == null)
      return null;

    String content = null;
    try {
      content = getHttpContent(host, pid, sid, true, station);
    } catch (Exception ex) {
      mLogger.error("", ex);
    }
    if (content != null && mLogger.isDebugEnabled()) {
      mLogger.debug("HTML Data Received.");
      mLogger.debug("--------");
      mLogger.debug(content);
      mLogger.debug("--------");
    }
    if ((content == null || content.indexOf("Error")>= 0 || content.indexOf("ERROR") >= 0) &&
        ! host.startsWith("file://"))
      try {
        content = getHttpContent(host, pid, sid, false, station);
      } catch (Exception ex) {
        mLogger.error("", ex);
      }

    // Both attempts failing, or an empty body, raise GenericException. The pid is passed on as the
    // user type.
    if ((content == null || content.length() == 0))
      throw new GenericException("Request to \"" + host + "\" returns empty content");
    else
      return readFromXML(content, pid, sid);
  }

  /**
   * Parses the descriptor text into a HostList. The "version" attribute picks the HostDesc class,
   * and a missing version counts as 1.0. A non-numeric version throws NumberFormatException.
   */
  public HostDesc readFromXML(String content, String userType, String trdSessionId)
    throws GenericException {
    if (content != null && mLogger.isDebugEnabled()) {
      mLogger.debug("HTML Data Received.");
      mLogger.debug("--------");
      mLogger.debug(content);
      mLogger.debug("--------");
    }
    CfxParser parser = new CfxParser();
    HostList root = (HostList) parser.parseContent(content);
    parser.clear();

    String strVersion = root.getAttribute("version");
    double dVersion = (strVersion != null) ? Double.parseDouble(strVersion) : 1.0;
    return createHostDesc(root, dVersion, userType);
  }


  /**
   * Returns HTTP content from given host.
   *
   * @param host HOST as URL string
   * @param pid PID, Personal ID
   * @param sid Session ID (for example EUR)
   * @param post true for HTTP POST, false for HTTP GET
   * @param station station name
   * @return String
   * @throws Exception
   */
  private String getHttpContent(String host, String pid, String sid, boolean post,
                                String station)
    throws Exception
  {
    Vector lHttpParams = new Vector();
    // Millisecond timestamp, so requests made in different milliseconds differ.
    lHttpParams.add(new HttpParameter("ID", String.valueOf(System.currentTimeMillis())));
    lHttpParams.add(new HttpParameter("PN", (pid == null) ? "" : pid));
    lHttpParams.add(new HttpParameter("SN", (sid == null) ? "" : sid));
    // Unlike PN and SN, a null station is not replaced by "".
    lHttpParams.add(new HttpParameter("LN", station));
    lHttpParams.add(new HttpParameter("MV", "3"));
    return getHttpContent(host, lHttpParams, post);
  }

  public String getHttpContent(String aURL, Vector aHttpParams,
      boolean aMethod) {
    if (mLogger.isDebugEnabled()) {
      if (aMethod)
        mLogger.debug("Getting HTML Data by method POST from " + aURL);
      else
        mLogger.debug("Getting HTML Data by method GET from " + aURL);
    }
    int nCycles = (aURL.startsWith("file://")) ? 1 : 3;
    String ReturnContent = null;
    for (int i = 0; i < nCycles; i++) {
      try {
        ReturnContent = mGetter.getTextContent(aURL, aMethod, aHttpParams);
      } catch (Exception ex) {
        mLogger.debug(ex.getMessage(), ex);
      }
      if (ReturnContent != null)
        break;
    }
    return ReturnContent;
  }

  private HostDesc createHostDesc(HostList root, double dVersion, String aUserType) {
    HostDesc lHostDesc;
    // Versions 3.0 and 4.0 share HostDescV3. Any other value, including the 1.0 default, gets the
    // base HostDesc.
    if (dVersion == 3.0 || dVersion == 4.0) {
      lHostDesc = new HostDescV3(root, aUserType);
    }
    else if (dVersion == 2.0) {
      lHostDesc = new HostDescV2(root, aUserType);
    }
    else {
      lHostDesc = new HostDesc(root);
    }

    return lHostDesc;
  }
}
