/*
 * Checked exception that carries a message and, optionally, a cause; if attaching the cause fails,
 * that failure is logged through commons-logging instead of thrown.
 */
package com.pridaria;

import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

public class GenericException
  extends Exception
{
  
  private Log moLog;
  
  public GenericException(String s)
  {
    super(s);
    moLog = Utils.getLog(GenericException.class);
  }
  
  public GenericException(String s, Throwable throwable)
  {
    super(s);
    moLog = Utils.getLog(GenericException.class);
    
    // exception chaining is only available from Java 1.4 on
    if (Double.parseDouble(System.getProperty("java.specification.version")) >= 1.4
        || Double.parseDouble(System.getProperty("java.specification.version")) < 1.0)
      try
      {
        // super(s) leaves the cause unset, so initCause attaches it here; fillInStackTrace then
        // records the trace again from this point.
        initCause(throwable);
        fillInStackTrace();
      }
      catch (Exception exception)
      {
        moLog.error("", exception);
      }
  }
}
