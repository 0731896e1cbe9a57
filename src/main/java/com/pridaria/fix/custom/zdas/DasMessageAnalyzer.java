/*
 * Classifies DAS message text by its leading keyword and translates it to a FIX message-type
 * string. Each predicate tests one prefix with startsWith, and each DasMessage overload reads the
 * text with getMessage and applies the same test as its String twin. getFixMsgType is the combined
 * mapping: the String form walks the same prefixes in a fixed chain, and the int form maps numeric
 * codes to the same set of type strings. Null input yields false or an empty string rather than an
 * exception.
 */
package com.pridaria.fix.custom.zdas;

public class DasMessageAnalyzer {

  public static String getFixMsgType(DasMessage msg) {
    // Delegates to the String overload, so a null message and unrecognised text both give an empty
    // string.
    return (msg != null)
      ? getFixMsgType(msg.getMessage())
      : "";
  }

  public static boolean isCollateralReport(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("ACCT")
      : false;
  }

  public static boolean isEmail(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("MAIL")
      : false;
  }

  public static boolean isExecutionReport(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("ORDER")
      : false;
  }

  public static boolean isLogon(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("LOGON")
      : false;
  }

  public static boolean isNews(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("NEWS")
      : false;
  }

  public static boolean isOffer(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("OFFER")
      : false;
  }

  public static boolean isPositionReport(DasMessage msg) {
    boolean ret = false;
    if(msg != null) {
      String s = msg.getMessage();
      // Open and closed trade lines both count as position reports, so "CLSDTRADE..." is true here
      // as well as "TRADE...".
      ret = s.startsWith("TRADE") || s.startsWith("CLSDTRADE");
    }
    return ret;
  }

  public static boolean isSecurityStatus(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("INSTRMT")
      : false;
  }

  public static boolean isTradingSessionStatus(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("PARAM")
      : false;
  }
  
  public static boolean isRFQ(DasMessage msg) {
    return (msg != null)
      ? msg.getMessage().startsWith("RFQ")
      : false;
  }

  public static boolean isCollateralReport(String s) {
    return (s != null)
      ? s.startsWith("ACCT")
      : false;
  }

  public static boolean isEmail(String s) {
    return (s != null)
      ? s.startsWith("MAIL")
      : false;
  }

  public static boolean isExecutionReport(String s) {
    return (s != null)
      ? s.startsWith("ORDER")
      : false;
  }

  public static boolean isLogon(String s) {
    return (s != null)
      ? s.startsWith("LOGON")
      : false;
  }

  public static boolean isNews(String s) {
    return (s != null)
      ? s.startsWith("NEWS")
      : false;
  }

  public static boolean isOffer(String s) {
    return (s != null)
      ? s.startsWith("OFFER")
      : false;
  }

  public static boolean isPositionReport(String s) {
    // The short-circuit && keeps startsWith from being called on null, giving the same false
    // result as the ternary form of the other String predicates.
    return (s != null) && (s.startsWith("TRADE") || s.startsWith("CLSDTRADE"));
  }

  public static boolean isSecurityStatus(String s) {
    return (s != null)
      ? s.startsWith("INSTRMT")
      : false;
  }

  public static boolean isTradingSessionStatus(String s) {
    return (s != null)
      ? s.startsWith("PARAM")
      : false;
  }

  /**
   * Tests prefixes in order and returns on the first match; for example "ORDER..." gives "8" and
   * "CLSDTRADE..." gives "AP". Text starting with LOGON or NEWS has a predicate above but no
   * branch here, so it falls through to the empty string, as null does.
   */
  public static String getFixMsgType(String s) {

    if(s != null) {
      if(s.startsWith("OFFER")) {
        return "W";
      }
      else if(s.startsWith("MAIL")) {
        return "C";
      }
      else if(s.startsWith("ACCT")) {
        return "BA";
      }
      else if(s.startsWith("ORDER")) {
        return "8";
      }
      else if(s.startsWith("TRADE") || s.startsWith("CLSDTRADE")) {
        return "AP";
      }
      else if(s.startsWith("INSTRMT")) {
        return "f";
      }
      else if(s.startsWith("PARAM")) {
        return "h";
      }
      else if(s.startsWith("RFQ")) {
        return "R";
      }
    }

    return "";
  }
  
  /**
   * Maps numeric codes to the same type strings as the prefix mapping. The switch has no default,
   * so any unlisted value such as 0 or 7 leaves ret as the empty string.
   */
  public static String getFixMsgType(int msgType) {

    String ret = "" ;
    
    switch ( msgType ) {
		case 1:
			ret = "W";
			break;
			
		case 2:
			ret = "C";
			break;
			
		case 3:
			ret = "BA" ;
			break;
			
		case 4:
			ret = "8";
			break;
			
		case 6:
			ret = "AP";
			break;
			
		case 10:
			ret = "f";
			break;
			
		case 9:
			ret = "h";
			break;
			
		case 5:
			ret = "R";
			break;
				
    }

    return ret;
  }
  
}
