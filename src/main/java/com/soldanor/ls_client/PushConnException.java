package com.soldanor.ls_client;

/**
  Exception for failures of the connection to the push server: a broken or closed stream, an I/O
  or encoding error, a missing connection setting.
 */
public class PushConnException extends Exception {

  public PushConnException(String msg) {
    super(msg);
  }

  public PushConnException(Throwable cause) {
    super(cause);
  }

  public PushConnException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
