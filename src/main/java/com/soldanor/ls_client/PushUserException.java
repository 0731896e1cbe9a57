package com.soldanor.ls_client;

/**
  Exception carrying an error code and a message for the user.
 */
public class PushUserException extends Exception {
  private int code;

  /**
   * The message is passed through unchanged, and the code is kept beside it.
   */
  public PushUserException(int errorCode, String msg) {
    super(msg);

    code = errorCode;
  }
}
